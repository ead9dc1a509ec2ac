/*
 * Queries the aviation provider's bundled airport and country data through a content resolver. It
 * then inserts, updates and deletes one airport by its row URI, reading single values back with a
 * shared helper.
 */
package au.com.norbeza.android.intellipilot;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.norbeza.android.intellipilot.AviationCode.Airport;
import au.com.norbeza.android.intellipilot.AviationCode.Country;

@RunWith(RobolectricTestRunner.class)
public class AviationProviderTest {
  private ContentResolver resolver;

  @Before
  public void setUp() {
    Robolectric.setupContentProvider(AviationProvider.class, "au.com.norbeza.android.intellipilot.Aviation");
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Projects only the requested column, so it sits at index 0. Returns null for an empty result
   * and closes the cursor even when reading throws.
   */
  private String first(Uri uri, String column, String selection, String[] args, String sort) {
    Cursor c = resolver.query(uri, new String[] { column }, selection, args, sort);
    try {
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      c.close();
    }
  }

  @Test
  public void theBundledDatabaseAnswersByCodeAndCountriesSortByName() {
    assertEquals("-08:00", first(Airport.CONTENT_URI, "tz", "icao=?", new String[] { "KLAX" }, null));
    // With no sort the first airport must be CYYZ, which pins the provider's default order.
    assertEquals("CYYZ", first(Airport.CONTENT_URI, "icao", null, null, null));
    Cursor c = resolver.query(Country.CONTENT_URI, new String[] { "name" }, null, null, null);
    // Starting from the empty string lets the first name pass, since "" compares at or below any
    // string. After that, each name must not sort before the one before it.
    String previous = "";
    while (c.moveToNext()) {
      assertEquals(true, previous.compareTo(c.getString(0)) <= 0);
      previous = c.getString(0);
    }
    c.close();
  }

  @Test
  public void anInsertedAirportGetsItsDefaultsAndIsUpdatedAndDeletedById() {
    ContentValues v = new ContentValues();
    v.put("icao", "ZZZZ");
    Uri row = resolver.insert(Airport.CONTENT_URI, v);
    // Only icao was supplied, so notes and altitude come from the provider's defaults. Altitude is
    // read as text, hence "0".
    assertEquals("", first(row, "notes", null, null, null));
    assertEquals("0", first(row, "altitude", null, null, null));

    v.put("name", "Test field");
    assertEquals(1, resolver.update(row, v, null, null));
    assertEquals("Test field", first(row, "name", null, null, null));
    assertEquals(1, resolver.delete(row, null, null));
    assertEquals(null, first(Airport.CONTENT_URI, "_id", "icao=?", new String[] { "ZZZZ" }, null));
  }
}
