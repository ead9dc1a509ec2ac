package au.com.norbeza.android.intellipilot;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.norbeza.android.intellipilot.FlightLog.Flight;

@RunWith(RobolectricTestRunner.class)
public class FlightProviderTest {

  @Test
  public void insertsAndListsFlightsNewestFirst() {
    Robolectric.setupContentProvider(FlightProvider.class, "au.com.norbeza.android.intellipilot.Flight");
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues();
    values.put("depart_date", "2024-01-01");
    values.put("depart_time", "10:00");
    resolver.insert(Flight.CONTENT_URI, values);
    values.put("depart_date", "2024-02-01");
    Uri second = resolver.insert(Flight.CONTENT_URI, values);
    Cursor c = resolver.query(Flight.CONTENT_URI, new String[] { "_id", "depart_date" }, null, null, null);
    c.moveToFirst();
    assertEquals("2024-02-01", c.getString(1));
    assertEquals(2, c.getCount());
    c.close();
  }
}
