/*
 * Exercises the flight log provider through a content resolver. It covers flight insert, update
 * and delete with list order, and duplicate-name rejection in the rego, aircraft and past-hours
 * tables. It also checks date-range summaries and the in-place upgrade of a version 8 database
 * file.
 */
package au.com.norbeza.android.intellipilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.norbeza.android.intellipilot.FlightLog.Aircraft;
import au.com.norbeza.android.intellipilot.FlightLog.Flight;
import au.com.norbeza.android.intellipilot.FlightLog.PastHours;
import au.com.norbeza.android.intellipilot.FlightLog.Rego;
import au.com.norbeza.android.intellipilot.FlightLog.Summary;

@RunWith(RobolectricTestRunner.class)
public class FlightProviderTest {
  private ContentResolver resolver;

  @Before
  public void setUp() {
    Robolectric.setupContentProvider(FlightProvider.class, "au.com.norbeza.android.intellipilot.Flight");
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Every flight gets one day takeoff, no night takeoff and flight number QF1, so only date,
   * aircraft and duration vary. Returns the new row's URI.
   */
  private Uri flight(String date, String aircraft, double duration) {
    ContentValues v = new ContentValues();
    v.put("depart_date", date);
    v.put("depart_time", "10:00");
    v.put("aircraft", aircraft);
    v.put("duration", duration);
    v.put("num_day_takeoff", 1);
    v.put("num_night_takeoff", 0);
    v.put("flight_num", "QF1");
    return resolver.insert(Flight.CONTENT_URI, v);
  }

  /**
   * The args go in as selection arguments with no selection, so summary URIs must apply them in
   * their own query. getColumnIndexOrThrow makes a missing column fail instead of reading the
   * wrong one.
   */
  private String first(Uri uri, String column, String[] args) {
    Cursor c = resolver.query(uri, new String[] { column }, null, args, null);
    try {
      return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
    } finally {
      c.close();
    }
  }

  @Test
  public void flightsAreInsertedListedNewestFirstUpdatedAndDeleted() {
    flight("2024-01-01", "B738", 60);
    Uri second = flight("2024-02-01", "B738", 90);
    // With no sort the later date comes first, so the list is newest first; after the delete the
    // earlier flight leads again.
    assertEquals("2024-02-01", first(Flight.CONTENT_URI, "depart_date", null));

    ContentValues change = new ContentValues();
    change.put("comments", "changed");
    assertEquals(1, resolver.update(second, change, null, null));
    assertEquals("changed", first(second, "comments", null));

    assertEquals(1, resolver.delete(second, null, null));
    assertEquals("2024-01-01", first(Flight.CONTENT_URI, "depart_date", null));
  }

  @Test
  public void regosAircraftAndPastHoursRefuseADuplicateName() {
    Object[][] tables = { { Rego.CONTENT_URI, "name" }, { Aircraft.CONTENT_URI, "name" }, { PastHours.CONTENT_URI, "aircraft" } };
    for (Object[] table : tables) {
      ContentValues v = new ContentValues();
      v.put((String) table[1], "B738");
      Uri row = resolver.insert((Uri) table[0], v);
      assertEquals("B738", first(row, (String) table[1], null));
      // A second insert of the same value must throw SQLException; returning quietly fails the
      // test.
      try {
        resolver.insert((Uri) table[0], v);
        fail("duplicate accepted in " + table[0]);
      } catch (SQLException expected) {
      }
      v.put((String) table[1], "A320");
      assertEquals(1, resolver.update(row, v, null, null));
      // Deletes through a URI rebuilt from the parsed id rather than through the returned URI
      // itself.
      assertEquals(1, resolver.delete(ContentUris.withAppendedId((Uri) table[0], ContentUris.parseId(row)), null, null));
    }
  }

  @Test
  public void summariesSumTheRangeAndAircraft() {
    flight("2024-01-01", "B738", 60);
    flight("2024-01-15", "A320", 30);
    flight("2024-01-20", "B738", 45);
    flight("2024-02-01", "B738", 90);
    String[] range = { "2024-01-01", "2024-02-01", "B7%" };
    // Trace: only B738 flights from 2024-01-01 up to, but not on, 2024-02-01 count, so the total
    // is 60 + 45 = 105. The A320 fails the B7% pattern and the 90 on the end date is excluded.
    // Each counted flight has one takeoff, giving 2.
    assertEquals(105, Double.parseDouble(first(Summary.CONTENT_URI, "tot_duration", range)), 0);
    assertEquals("2", first(Summary.CONTENT_URI, "tot_num_takeoff", range));

    Cursor c = resolver.query(Summary.AIRCRAFT_CONTENT_URI, null, null, new String[] { "2024-01-01", "2024-02-01" }, null);
    // Two rows match the two aircraft flown in the range, B738 and A320.
    assertEquals(2, c.getCount());
    c.close();

    assertEquals("QF1", first(Flight.FLIGHT_NUM_URI, "flight_num", null));

    ContentValues past = new ContentValues();
    past.put("aircraft", "B738");
    past.put("tot_duration", 600);
    resolver.insert(PastHours.CONTENT_URI, past);
    // The % pattern matches any aircraft, so the past-hours summary returns the 600 inserted just
    // above.
    assertEquals(600, Double.parseDouble(first(PastHours.SUMMARY_CONTENT_URI, "tot_duration", new String[] { "%" })), 0);
  }

  @Test
  public void aVersion8DatabaseIsUpgradedInPlace() {
    String path = RuntimeEnvironment.getApplication().getDatabasePath("flight.db").getPath();
    // Writes a version 8 schema directly to flight.db before any resolver query, so the provider
    // must upgrade it when it opens it. The parent directory may not exist yet.
    RuntimeEnvironment.getApplication().getDatabasePath("flight.db").getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
    old.execSQL("CREATE TABLE flights (_id INTEGER PRIMARY KEY, depart_date DATE, depart_time TIME, captain TEXT,"
        + " time_total_p1 REAL, time_total_p2 REAL, duty_start_date DATE, duty_start_time TIME, duty_end_date DATE,"
        + " duty_end_time TIME, comments TEXT)");
    old.execSQL("CREATE TABLE pasthours (_id INTEGER PRIMARY KEY, aircraft TEXT)");
    old.execSQL("INSERT INTO flights VALUES (1, '2012-05-01', '08:00', 'N', 60, 0, '2012-05-01', '08:00', '2012-05-01', '14:30', 'kept')");
    old.execSQL("INSERT INTO flights VALUES (2, '2012-05-02', '08:00', 'Y', 0, 60, '', '', '', '', 'second')");
    old.setVersion(8);
    old.close();

    Uri first = ContentUris.withAppendedId(Flight.CONTENT_URI, 1);
    // Duty runs 08:00 to 14:30 on one date, 6.5 hours, read as 390. Row 1 stored captain N with P1
    // time, and row 2 stored Y with P2 time. They must read Y and N, so the upgrade sets the flag
    // from those times.
    assertEquals("390", first(first, "duty_hours", null));
    assertEquals("Y", first(first, "captain", null));
    assertEquals("kept", first(first, "comments", null));
    Uri second = ContentUris.withAppendedId(Flight.CONTENT_URI, 2);
    assertEquals("N", first(second, "captain", null));
    assertEquals("", first(second, "duty_hours", null));
    ContentValues type = new ContentValues();
    type.put("name", "B738");
    // The old file had no aircraft table, so this insert shows the upgrade created one.
    assertEquals("B738", first(resolver.insert(Aircraft.CONTENT_URI, type), "name", null));
  }
}
