/*
 * Robolectric tests of the past-hours list and editor screens, run against the provider that
 * UiTesting registers. record inserts one fixed row: 12 flights, 90 minutes total and P1, 30 P1
 * night and 45 P2. The list shows these stored minutes as h:mm or as decimal hours. detail checks
 * that an intent resolves to the editor before building it, type fills fields by id, and row and
 * num read back what was saved. Loaders fill the views after setup, so list and types poll with
 * waitFor until rows or spinner entries appear.
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.insert;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.resolver;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class PastHoursScreensTest extends UiTesting {
  /**
   * Provider URI of the past-hours table, used for inserts, queries and editor intents.
   */
  private static final Uri PAST = FlightLog.PastHours.CONTENT_URI;

  /**
   * insert stores each value as its string; times are in minutes, so 90 shows in the list as 1:30.
   */
  private static Uri record(String aircraft) {
    return insert(PAST, "aircraft", aircraft, "num_flights", 12, "tot_duration", 90, "tot_time_p1", 90,
        "tot_time_night_p1", 30, "tot_time_p2", 45, "tot_time_night_p2", 0, "notes", "old log");
  }

  /**
   * Returns once the list adapter has a row, so a record must be inserted first or waitFor fails
   * after five seconds.
   */
  private static PastHoursListActivity list() {
    PastHoursListActivity a = Robolectric.buildActivity(PastHoursListActivity.class).setup().get();
    waitFor(() -> rows(a).getAdapter().getCount() > 0);
    return a;
  }

  private static ListView rows(PastHoursListActivity a) {
    // The list lives in the ListFragment with id pasthours_list.
    return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.pasthours_list)).getListView();
  }

  /**
   * Renders row 0 into a fresh view and reads the TextView with the given id; only the first row
   * is ever read.
   */
  private static String cell(PastHoursListActivity a, int id) {
    ListView lv = rows(a);
    return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
  }

  /**
   * Copies the intent with the MIME type the provider gives for its data, asserts the manifest
   * sends it to the editor, then builds the editor from the original intent.
   */
  private static PastHoursDetailActivity detail(Intent intent) {
    assertEquals(PastHoursDetailActivity.class.getName(),
        new Intent(intent).setDataAndType(intent.getData(), resolver().getType(intent.getData()))
            .resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
    return Robolectric.buildActivity(PastHoursDetailActivity.class, intent).setup().get();
  }

  /**
   * Waits until the aircraft spinner holds count entries, that is, until its loader has delivered
   * the types.
   */
  private static void types(Activity a, int count) {
    waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.type)).getCount() == count);
  }

  /**
   * pairs alternate a view id and the text to set, as if typed; an odd length throws on the last
   * id.
   */
  private static void type(Activity a, Object... pairs) {
    for (int i = 0; i < pairs.length; i += 2) {
      ((TextView) a.findViewById((Integer) pairs[i])).setText((String) pairs[i + 1]);
    }
  }

  /**
   * Asserts the query found a row and returns the cursor positioned on it.
   */
  private static Cursor row(Uri uri) {
    Cursor c = resolver().query(uri, null, null, null, null);
    assertTrue(c.moveToFirst());
    return c;
  }

  /**
   * Reads a column as a double, so the assertions compare with a zero delta.
   */
  private static double num(Cursor c, String column) {
    return c.getDouble(c.getColumnIndexOrThrow(column));
  }

  @Test
  public void listsRecordsWithTimesAsHoursMinutesOrDecimal() {
    // With timeformat at its default the row shows h:mm: 90 gives 1:30, 30 gives 0:30 and 45 gives
    // 0:45.
    record("C172");
    PastHoursListActivity a = list();
    assertEquals("C172", cell(a, R.id.aircraft));
    assertEquals("12", cell(a, R.id.numFlight));
    assertEquals("1:30", cell(a, R.id.duration));
    assertEquals("0:30", cell(a, R.id.p1Nite));
    assertEquals("0:45", cell(a, R.id.p2Tot));
    // With timeformat off, a freshly built list shows decimal hours to one place: 90 minutes gives
    // 1.5 and 45 minutes (0.75 h) gives 0.8.
    PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("timeformat", false).commit();
    a = list();
    assertEquals("1.5", cell(a, R.id.p1Tot));
    assertEquals("0.8", cell(a, R.id.p2Tot));
  }

  @Test
  public void addsRecordFromTheMenuInMinutesWithDerivedDayTimesAndTotals() {
    // Two types make the spinner choice matter; selecting position 1 is saved as C172.
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "B738");
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "C172");
    PastHoursListActivity list = Robolectric.buildActivity(PastHoursListActivity.class).setup().get();
    shadowOf(list).clickMenuItem(R.id.add_pasthours);
    PastHoursDetailActivity a = detail(shadowOf(list).getNextStartedActivity());
    types(a, 2);
    ((AdapterView<?>) a.findViewById(R.id.type)).setSelection(1);
    // The inputs mix forms. The duration 3:15 becomes 195, P1 total 2:30 becomes 150, and P1 night
    // typed as decimal 0.5 becomes 30. Day P1 is derived as 150 - 30 = 120. Takeoffs total 3 + 1 =
    // 4, and landings total 2, since no night landings are typed.
    type(a, R.id.numFlight, "7", R.id.duration, "3:15", R.id.p1Tot, "2:30", R.id.p1Nite, "0.5",
        R.id.numDayTakeoff, "3", R.id.numNiteTakeoff, "1", R.id.numDayLand, "2");
    shadowOf(a).clickMenuItem(R.id.save_pasthours);
    assertTrue(a.isFinishing());
    Cursor c = row(PAST);
    assertEquals("C172", c.getString(c.getColumnIndexOrThrow("aircraft")));
    assertEquals(195, num(c, "tot_duration"), 0);
    assertEquals(150, num(c, "tot_time_p1"), 0);
    assertEquals(30, num(c, "tot_time_night_p1"), 0);
    assertEquals(120, num(c, "tot_time_day_p1"), 0);
    assertEquals(4, num(c, "tot_num_takeoff"), 0);
    assertEquals(2, num(c, "tot_num_landings"), 0);

    // With the pasthours setting on, the editor saves its record under the aircraft '*', which the
    // query below selects; P2 typed as 1.25 hours is stored as 75 minutes.
    PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("pasthours", true).commit();
    PastHoursDetailActivity all = detail(new Intent(Intent.ACTION_INSERT, PAST));
    type(all, R.id.p2Tot, "1.25");
    shadowOf(all).clickMenuItem(R.id.save_pasthours);
    c = resolver().query(PAST, null, "aircraft='*'", null, null);
    assertTrue(c.moveToFirst());
    assertEquals(75, num(c, "tot_time_p2"), 0);
  }

  @Test
  public void editsARecordTappedInTheList() {
    // The record exists before the list loads, and the matching type C172 is added afterwards, so
    // the editor's spinner holds one entry.
    Uri uri = record("C172");
    PastHoursListActivity list = list();
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "C172");
    ListView lv = rows(list);
    // The id argument carries the row id, from which the list builds the edit URI asserted equal
    // to uri.
    lv.performItemClick(lv, 0, ContentUris.parseId(uri));
    Intent edit = shadowOf(list).getNextStartedActivity();
    assertEquals(uri, edit.getData());
    PastHoursDetailActivity a = detail(edit);
    types(a, 1);
    assertEquals("1:30", ((TextView) a.findViewById(R.id.p1Tot)).getText().toString());
    // Night P1 of 60 out of the unchanged 90 P1 minutes leaves a derived day P1 of 30.
    type(a, R.id.p1Nite, "1:00");
    shadowOf(a).clickMenuItem(R.id.save_pasthours);
    Cursor c = row(uri);
    assertEquals(60, num(c, "tot_time_night_p1"), 0);
    assertEquals(30, num(c, "tot_time_day_p1"), 0);
    assertEquals("C172", c.getString(c.getColumnIndexOrThrow("aircraft")));
  }

  @Test
  public void aPickedAircraftOutlivesRecreation() {
    Uri uri = record("C172");
    // Three types; the selection of position 1 below is saved as B738, not the record's stored
    // C172.
    for (String name : new String[] {"A320", "B738", "C172"}) {
      insert(FlightLog.Aircraft.CONTENT_URI, "name", name);
    }
    ActivityController<PastHoursDetailActivity> c = Robolectric.buildActivity(PastHoursDetailActivity.class,
        new Intent(Intent.ACTION_EDIT, uri)).setup();
    types(c.get(), 3);
    ((AdapterView<?>) c.get().findViewById(R.id.type)).setSelection(1);
    // Recreation destroys and rebuilds the editor, and the types reload; the picked type must
    // survive rather than revert to the record's value.
    c.recreate();
    types(c.get(), 3);
    shadowOf(c.get()).clickMenuItem(R.id.save_pasthours);
    assertEquals("B738", value(uri, "aircraft", null));
  }

  @Test
  public void deletesARecordAfterConfirmation() {
    Uri uri = record("C172");
    PastHoursListActivity list = list();
    ListFragment f = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.pasthours_list);
    // Context item 1 on row 0 asks for confirmation; the row stays until the positive button is
    // pressed, then its removal is polled with waitFor.
    assertTrue(f.onContextItemSelected(rowItem(1, 0, ContentUris.parseId(uri))));
    Dialog d = ShadowDialog.getLatestDialog();
    assertEquals(1, count(PAST));
    ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> count(PAST) == 0);
  }

  @Test
  public void refusesASecondRecordForTheSameAircraft() {
    // A record already exists for C172, the only type, so the second save fails. The editor shows
    // a Database error dialog with the provider's message and stays open, and the table still
    // holds one row.
    record("C172");
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "C172");
    PastHoursDetailActivity a = detail(new Intent(Intent.ACTION_INSERT, PAST));
    types(a, 1);
    shadowOf(a).clickMenuItem(R.id.save_pasthours);
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals("Database error", ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    assertEquals("Failed to insert row into " + PAST,
        ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    assertFalse(a.isFinishing());
    assertEquals(1, count(PAST));
  }

  @Test
  public void helpOpensTheListAndEditorPages() {
    // The list and the editor each open their own Info page from their help items.
    PastHoursListActivity list = Robolectric.buildActivity(PastHoursListActivity.class).setup().get();
    shadowOf(list).clickMenuItem(R.id.help);
    Intent help = shadowOf(list).getNextStartedActivity();
    assertEquals(Info.class.getName(), help.getComponent().getClassName());
    assertEquals("pasthourslist.html", help.getStringExtra(list.getString(R.string.extra_page)));
    PastHoursDetailActivity a = detail(new Intent(Intent.ACTION_INSERT, PAST));
    shadowOf(a).clickMenuItem(R.id.help);
    assertEquals("pasthourseditor.html",
        shadowOf(a).getNextStartedActivity().getStringExtra(a.getString(R.string.extra_page)));
  }
}
