/*
 * Robolectric tests of the flight list and flight editor screens working on the real content
 * provider. Each test starts with one aircraft type and one rego from the @Before method, stores
 * flights through flight(), then builds the list or editor, drives widgets and dialogs, and
 * compares joined column values from get() or on-screen text. The list loads asynchronously, so
 * helpers wait on adapter counts, and dialog button listeners run through the main looper, which
 * click() drains. Preferences set inside a test change how times, positions and airport codes are
 * shown or saved.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.DateTimePicker;
import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class FlightScreensTest extends UiTesting {
  private static final Uri URI = FlightLog.Flight.CONTENT_URI;

  @Before
  public void regoAndType() {
    // The B737 type must exist before the rego that points to it, and the editor shows it as the
    // aircraft for VH-ABC.
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "B737", "type", "Aeroplane", "engine", "Turbofan",
        "engine_count", "2", "simulator", "N", "notes", "");
    insert(FlightLog.Rego.CONTENT_URI, "name", "VH-ABC", "type", "B737", "notes", "");
  }

  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /** A stored flight; later pairs override the defaults. */
  private static Uri flight(Object... more) {
    // Dates and times form a 10:00 to 11:30 flight of 90 minutes with all of it as P1.
    Object[] base = {"depart_date", "2024-01-10", "depart_time", "10:00", "arrive_date", "2024-01-10",
        "arrive_time", "11:30", "from_airport", "YSSY", "to_airport", "YMML", "duration", 90, "rego", "VH-ABC",
        "aircraft", "B737", "captain", "Y", "flying", "Y", "xc", "N", "deadhead", "N", "schedule", "N",
        "position1", "Captain", "position2", "Co-pilot", "comments", "", "time_total_p1", 90, "modified", 1};
    Object[] all = Arrays.copyOf(base, base.length + more.length);
    // The extra pairs are placed after the base pairs in one key and value array.
    System.arraycopy(more, 0, all, base.length, more.length);
    return insert(URI, all);
  }

  private static ListView listView(Activity a) {
    return (ListView) a.findViewById(android.R.id.list);
  }

  private static FlightListActivity list() {
    FlightListActivity a = Robolectric.buildActivity(FlightListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)).setup().get();
    // get() ends each row with a semicolon, so splitting with limit -1 gives rows plus one parts:
    // two rows give three, and an empty table gives one, meaning zero rows.
    waitFor(() -> listView(a).getAdapter().getCount() == get(URI, "_id").split(";", -1).length - 1);
    return a;
  }

  private static FlightListFragment fragment(FlightListActivity a) {
    return (FlightListFragment) a.getSupportFragmentManager().findFragmentById(R.id.flight_list);
  }

  private static String texts(View v, int... ids) {
    StringBuilder s = new StringBuilder();
    for (int id : ids) {
      s.append(((TextView) v.findViewById(id)).getText()).append(" ");
    }
    // trim() drops the separator added after the last value.
    return s.toString().trim();
  }

  private static String texts(Activity a, int... ids) {
    return texts(a.getWindow().getDecorView(), ids);
  }

  private static void set(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  private static void pick(Activity a, int button, int y, int m, int d, int h, int min) {
    a.findViewById(button).performClick();
    Dialog dlg = ShadowDialog.getLatestDialog();
    DateTimePicker p = (DateTimePicker) dlg.findViewById(R.id.DateTimePicker);
    // Month is zero-based: 4 gives May, as the saved 2024-05-01 shows.
    p.updateDate(y, m, d);
    p.updateTime(h, min);
    dlg.findViewById(R.id.SetDateTime).performClick();
  }

  private static void suggest(AutoCompleteTextView v, String typed, int count) {
    v.setText(typed);
    // Suggestions are filtered asynchronously, so the test waits for the expected count before
    // using the adapter.
    waitFor(() -> v.getAdapter().getCount() == count);
  }

  /** Opens the search dialog and fills condition 1 and, when given, a From date (month 0-based). */
  private static Dialog search(FlightListActivity a, int field, String value, int... from) {
    shadowOf(a).clickMenuItem(R.id.search_flight);
    Dialog dlg = ShadowDialog.getLatestDialog();
    ((RadioButton) dlg.findViewById(from.length > 0 ? R.id.radioBetween : R.id.radioAll)).setChecked(true);
    if (from.length > 0) {
      dlg.findViewById(R.id.fromDate).performClick();
      DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
      // updateDate takes a zero-based month, so 2024, 1, 1 is 2024-02-01.
      date.updateDate(from[0], from[1], from[2]);
      date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
    ((Spinner) dlg.findViewById(R.id.field1)).setSelection(field);
    ((EditText) dlg.findViewById(R.id.value1)).setText(value);
    return dlg;
  }

  /** AlertDialog buttons run their listeners through the looper. */
  private static void click(Dialog dlg, int which) {
    ((AlertDialog) dlg).getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String criteria(Activity a) {
    TextView c2 = (TextView) a.findViewById(R.id.criteria2);
    // The second criteria line counts only while it is visible, so a hidden leftover text reads as
    // empty.
    return ((TextView) a.findViewById(R.id.criteria)).getText() + "|"
        + (c2.getVisibility() == View.VISIBLE ? c2.getText() : "");
  }

  @Test
  public void listShowsFlightsNewestFirstWithTheirDetails() {
    flight();
    flight("depart_date", "2024-03-10", "arrive_date", "2024-03-10", "to_airport", "YBBN", "duration", 75);
    int[] ids = {R.id.depDate, R.id.depTime, R.id.arrTime, R.id.duration, R.id.from, R.id.to, R.id.rego, R.id.aircraft};
    ListView lv = listView(list());
    // The March flight is row 0 and January row 1, so rows are newest first; duration 75 minutes
    // shows as 1:15.
    assertEquals("2024-03-10 10:00 11:30 1:15 YSSY YBBN VH-ABC B737", texts(lv.getAdapter().getView(0, null, lv), ids));
    assertEquals("2024-01-10 10:00 11:30 1:30 YSSY YMML VH-ABC B737", texts(lv.getAdapter().getView(1, null, lv), ids));
    // With timeformat off durations show as decimal hours: 90 minutes becomes 1.5.
    prefs().edit().putBoolean("timeformat", false).commit();
    ListView decimal = listView(list());
    assertEquals("1.5", texts(decimal.getAdapter().getView(1, null, decimal), R.id.duration));
  }

  @Test
  public void newFlightIsInsertedWithItsComputedTimes() throws Exception {
    // Position off and durationinstrtime N lead to the expected row below: the full time goes to
    // P2, captain is N and instrument time is 0.
    prefs().edit().putBoolean("position", false).putString("durationinstrtime", "N").commit();
    FlightDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    // A new flight starts with the aircraft of the only stored rego.
    assertEquals("B737", texts(a, R.id.aircraftLabel));
    pick(a, R.id.depDateTime, 2024, 4, 1, 22, 30);
    pick(a, R.id.arrDateTime, 2024, 4, 2, 1, 15);
    // 22:30 to 01:15 the next day is 2 hours 45 minutes, saved as 165.
    assertEquals("2:45", texts(a, R.id.duration));
    AutoCompleteTextView from = (AutoCompleteTextView) a.findViewById(R.id.from);
    suggest(from, "YS", 1);
    from.showDropDown();
    // The dropdown is shown through the looper, so it is drained before a suggestion is selected.
    shadowOf(Looper.getMainLooper()).idle();
    from.setListSelection(0);
    from.performCompletion();
    set(a, R.id.to, "YMML");
    shadowOf(a).clickMenuItem(R.id.save_flight);
    assertEquals("2024-05-01|22:30|2024-05-02|01:15|YSSY|YMML|165|VH-ABC|B737|0|165|0|N;",
        get(URI, "depart_date", "depart_time", "arrive_date", "arrive_time", "from_airport", "to_airport", "duration",
            "rego", "aircraft", "time_total_p1", "time_total_p2", "time_instructions", "captain"));
    assertTrue(a.isFinishing());
  }

  @Test
  public void refusedFlightShowsItsMessageAndInsertsNothing() throws Exception {
    FlightDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    set(a, R.id.from, "ZZZZ");
    set(a, R.id.to, "YMML");
    shadowOf(a).clickMenuItem(R.id.save_flight);
    Dialog dlg = ShadowDialog.getLatestDialog();
    // Both problems are listed in one message: ZZZZ is no valid airport and no arrival was picked.
    assertEquals("- From airport is not valid!\n- Arr data/time not supplied!\n",
        ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
    assertEquals("", get(URI, "_id"));
    assertFalse(a.isFinishing());
  }

  @Test
  public void tappingARowEditsItAndUntickingXcOrDeadheadClearsTheirTimes() throws Exception {
    Uri uri = flight("xc", "Y", "time_xc", 90);
    FlightListActivity l = list();
    // The row id passed here becomes the _id in the edit URI checked below.
    listView(l).performItemClick(null, 0, ContentUris.parseId(uri));
    Intent sent = shadowOf(l).getNextStartedActivity();
    assertEquals(Intent.ACTION_EDIT + " " + uri, sent.getAction() + " " + sent.getData());
    FlightDetailActivity a = start(sent);
    assertEquals("2024-01-10  10:00 2024-01-10  11:30 YSSY YMML 1:30 1:30 B737",
        texts(a, R.id.depDateTime, R.id.arrDateTime, R.id.from, R.id.to, R.id.duration, R.id.p1Tot, R.id.aircraftLabel));
    CheckBox xc = (CheckBox) a.findViewById(R.id.xc);
    assertTrue(xc.isChecked());
    xc.setChecked(false);
    ((CheckBox) a.findViewById(R.id.deadhead)).setChecked(true);
    set(a, R.id.to, "YBBN");
    shadowOf(a).clickMenuItem(R.id.save_flight);
    // Unticking xc sets time_xc to 0; ticking deadhead fills time_deadhead with the 90-minute
    // duration; the regex drops the 13-digit millisecond modified stamp.
    assertEquals("YBBN|N|0|Y|90|", get(uri, "to_airport", "xc", "time_xc", "deadhead", "time_deadhead", "modified")
        .replaceAll("\\d{13};$", ""));
    // The same intent reopens the saved row for a second edit.
    a = start(sent);
    ((CheckBox) a.findViewById(R.id.deadhead)).setChecked(false);
    shadowOf(a).clickMenuItem(R.id.save_flight);
    assertEquals("N|0;", get(uri, "deadhead", "time_deadhead"));
  }

  @Test
  public void contextMenuDeletesAfterConfirmation() {
    Uri uri = flight();
    FlightListActivity l = list();
    // Context item 1 only asks for confirmation; the row stays until the positive button is
    // clicked.
    fragment(l).onContextItemSelected(rowItem(1, 0, ContentUris.parseId(uri)));
    assertFalse(get(URI, "_id").isEmpty());
    click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("", get(URI, "_id"));
    waitFor(() -> listView(l).getAdapter().getCount() == 0);
  }

  @Test
  public void searchRequeriesTheListAndResetShowsAllAgain() {
    flight();
    flight("depart_date", "2024-02-10", "rego", "VH-XYZ");
    flight("depart_date", "2024-03-10");
    FlightListActivity l = list();
    // Field 4 is Rego; from 2024-02-01 only the March VH-ABC flight matches, as January is too
    // early and February has VH-XYZ.
    click(search(l, 4, "VH-ABC", 2024, 1, 1), DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> listView(l).getAdapter().getCount() == 1);
    assertEquals("Selected records (Dep date DESC order)|>= 2024-02-01; Rego=VH-ABC ", criteria(l));
    // The neutral button resets the search, bringing back all three rows and hiding the second
    // criteria line.
    click(search(l, 0, ""), DialogInterface.BUTTON_NEUTRAL);
    waitFor(() -> listView(l).getAdapter().getCount() == 3);
    assertEquals("All records (Dep date DESC order)|", criteria(l));
  }

  @Test
  public void searchStaysReachableAfterNoHitsAndClearsTheOldCriteria() {
    flight();
    FlightListActivity l = list();
    // A search with no hits leaves an empty list, but the search menu must still open the dialog.
    click(search(l, 4, "NONE"), DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> listView(l).getAdapter().getCount() == 0);
    // An empty value with All dates selected matches every row again.
    click(search(l, 0, ""), DialogInterface.BUTTON_POSITIVE);
    waitFor(() -> listView(l).getAdapter().getCount() == 1);
    assertEquals("All records (Dep date DESC order)|", criteria(l));
  }

  @Test
  public void faaSuggestionsSortByTheFaaCode() throws Exception {
    // Codes shown and sorted as FAA: typing L gives two matches, and LAX sorts before the inserted
    // LZZ.
    prefs().edit().putString("airportcode", "F").putString("airportsort", "C").commit();
    insert(AviationCode.Airport.CONTENT_URI, "name", "Test", "icao", "KLZZ", "iata", "AAA", "faa", "LZZ");
    FlightDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    AutoCompleteTextView from = (AutoCompleteTextView) a.findViewById(R.id.from);
    suggest(from, "L", 2);
    // Column 1 of the suggestion cursor holds the code shown for the chosen type.
    assertEquals("LAX", ((Cursor) from.getAdapter().getItem(0)).getString(1));
  }

  @Test
  public void helpItemsOpenTheirPages() throws Exception {
    FlightListActivity l = list();
    shadowOf(l).clickMenuItem(R.id.help);
    Intent list = shadowOf(l).getNextStartedActivity();
    FlightDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    shadowOf(a).clickMenuItem(R.id.detail_help);
    Intent detail = shadowOf(a).getNextStartedActivity();
    String key = l.getString(R.string.extra_page);
    assertEquals(Info.class.getName() + " " + Info.class.getName(),
        list.getComponent().getClassName() + " " + detail.getComponent().getClassName());
    // Both help items open the Info page, each with its own page name in the extra_page extra.
    assertEquals("flightlist.html flighteditor.html", list.getStringExtra(key) + " " + detail.getStringExtra(key));
  }
}
