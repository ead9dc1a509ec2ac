/*
 * Robolectric tests that drive the flight editor's extra actions against real content-provider
 * rows. The static source() helper stores one rego and one Sydney to Melbourne flight, and most
 * tests open FlightDetailActivity on it with ACTION_EDIT. They then click menu items, context
 * items or buttons, feed back activity results, save, and read the stored columns or on-screen
 * text. Cases that loop, such as the airport code types and autosave modes, reopen the same row on
 * each pass, so each pass starts from whatever the one before it saved.
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.insert;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.resolver;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.contacts.ContactAccessorTest;
import au.com.norbeza.android.intellipilot.AviationCode.Airport;
import au.com.norbeza.android.intellipilot.FlightLog.Aircraft;
import au.com.norbeza.android.intellipilot.FlightLog.Flight;
import au.com.norbeza.android.intellipilot.FlightLog.Rego;
import au.com.norbeza.android.intellipilot.R;

@RunWith(RobolectricTestRunner.class)
public class FlightEditorExtrasTest extends UiTesting {
  /**
   * Prefix of the intent actions the list sends; the LEG, RETURN or CREW suffix is appended in the
   * first test.
   */
  private static final String ACTION = "au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_";

  /** YSSY→YMML on 2012-03-01 (a year TimeUtil.getDaylightFlag knows) 08:30–10:00 UTC, across dusk. */
  private static Uri source() {
    // The flight's rego and aircraft refer to this row, so it is inserted before the flight.
    insert(Rego.CONTENT_URI, "name", "VH-ABC", "type", "B738");
    // Times are minutes: duration 90 is 1:30, split as 60 P1 and 30 dual, which the toggle test
    // moves between columns.
    return insert(Flight.CONTENT_URI, "depart_date", "2012-03-01", "depart_time", "08:30", "arrive_date",
        "2012-03-01", "arrive_time", "10:00", "from_airport", "YSSY", "to_airport", "YMML", "duration", 90,
        "time_total_p1", 60, "time_total_dual", 30, "rego", "VH-ABC", "aircraft", "B738", "trip_id", "T1",
        "flying", "Y", "xc", "Y", "deadhead", "N", "schedule", "Y", "position1", "Captain", "position2",
        "Co-pilot", "name1", "Al", "name2", "Bo", "name5", "", "name6", "", "comments", "old");
  }

  private static void pref(String key, String value) {
    // commit() writes at once, so an activity built on the next line already reads the new value.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
  }

  private static FlightDetailActivity open(String action, Uri uri) {
    return Robolectric.buildActivity(FlightDetailActivity.class, new Intent(action, uri)).setup().get();
  }

  private static FlightDetailFragment fragment(FlightDetailActivity a) {
    return (FlightDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.flight_detail_container);
  }

  private static TextView view(Activity a, int id) {
    return (TextView) a.findViewById(id);
  }

  private static String text(Activity a, int id) {
    return view(a, id).getText().toString();
  }

  private static String text(Dialog d, int id) {
    return ((TextView) d.findViewById(id)).getText().toString();
  }

  private static String column(Uri uri, String name) {
    return value(uri, name, null);
  }

  private static IntentForResult started(FlightDetailActivity a, int request) {
    IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
    // Fragment-started requests carry the fragment's index in the upper 16 bits, so only the low
    // 16 bits are compared with the code the fragment asked for.
    assertEquals(request, sent.requestCode & 0xffff);
    return sent;
  }

  @Test
  public void legReturnAndCrewFlightStartFromTheListedFlightAndSaveAsNewRows() {
    long id = ContentUris.parseId(source());
    FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, new Intent()).setup().get();
    FlightListFragment listed = (FlightListFragment) list.getSupportFragmentManager().findFragmentById(R.id.flight_list);
    // The list loads its cursor asynchronously, so the context item is only sent once the single
    // source row is in the adapter.
    waitFor(() -> listed.getListAdapter() != null && listed.getListAdapter().getCount() == 1);
    String[] actions = { "LEG", "RETURN", "CREW" };
    // Context item ids paired by position with the actions above: 4 gives LEG, 3 gives RETURN and
    // 5 gives CREW.
    int[] items = { 4, 3, 5 };
    for (int i = 0; i < 3; i++) {
      listed.onContextItemSelected(rowItem(items[i], 0, id));
      Intent sent = shadowOf(list).getNextStartedActivity();
      assertEquals(ACTION + actions[i], sent.getAction());
      assertEquals(FlightDetailActivity.class.getName(), resolved(sent));
      // The sent intent is run as a real editor so the prefilled fields can be saved as a new row.
      FlightDetailActivity a = Robolectric.buildActivity(FlightDetailActivity.class, sent).setup().get();
      for (int field : new int[] { R.id.from, R.id.to }) {
        // Fields the action leaves blank get YBBN so that the save is not refused for a missing
        // airport.
        if (text(a, field).isEmpty()) {
          view(a, field).setText("YBBN");
        }
      }
      // New rows need an arrival time before they can be saved, so the picker's default is
      // accepted.
      view(a, R.id.arrDateTime).performClick();
      ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
      shadowOf(a).clickMenuItem(R.id.save_flight);
      assertEquals(true, a.isFinishing());
    }
    // Only rows with a larger _id than the source are read, in insert order, so they come back as
    // leg, return, crew.
    Cursor c = resolver().query(Flight.CONTENT_URI, null, "_id>?", new String[] { "" + id }, "_id");
    String saved = "";
    while (c.moveToNext()) {
      for (String name : new String[] { "from_airport", "to_airport", "trip_id", "name1", "schedule" }) {
        saved += c.getString(c.getColumnIndexOrThrow(name)) + " ";
      }
    }
    c.close();
    // Leg keeps YMML as its from and gets YBBN; return swaps to YMML to YSSY; crew has both
    // airports blank, so both become YBBN, and its empty trip id gives the double space. Crew name
    // and schedule carry over in all three.
    assertEquals("YMML YBBN T1 Al Y YMML YSSY T1 Al Y YBBN YBBN  Al Y ", saved);
  }

  @Test
  public void autoDayNightPutsTheNightTimeAndCountsAlongTheGreatCircle() {
    FlightDetailActivity a = open(Intent.ACTION_EDIT, source());
    shadowOf(a).clickMenuItem(R.id.auto_daynight);
    // Expected layout is day|night takeoffs / day|night landings: departure at 08:30 UTC is before
    // YSSY dusk at 08:57:02, so the takeoff is by day, while the landing counts as night.
    assertEquals("1|/|1", text(a, R.id.numDayTakeoff) + "|" + text(a, R.id.numNiteTakeoff) + "/"
        + text(a, R.id.numDayLand) + "|" + text(a, R.id.numNiteLand));
    // The night share lands in the P1 column, where the source row holds 60 minutes.
    assertEquals("0:54", text(a, R.id.p1Nite));
  }

  @Test
  public void sunriseAndSunsetShowForTheFromAndToAirports() {
    FlightDetailFragment f = fragment(open(Intent.ACTION_EDIT, source()));
    // Context item 24 opens the dialog for the departure airport and time, and item 27 below shows
    // YMML.
    f.onContextItemSelected(new RoboMenuItem(24));
    Dialog d = ShadowDialog.getLatestDialog();
    assertEquals("YSSY 2012-03-01  08:30 (UTC)", text(d, R.id.airport2) + " " + text(d, R.id.time));
    assertEquals("19:17:36 19:42:39 08:32:02 08:57:02", text(d, R.id.dawnUtc) + " " + text(d, R.id.sunriseUtc) + " "
        + text(d, R.id.sunsetUtc) + " " + text(d, R.id.duskUtc));
    // 08:32:02 UTC plus the 11-hour Sydney offset on that date gives 19:32:02 local.
    assertEquals("19:32:02", text(d, R.id.sunsetLocal));
    f.onContextItemSelected(new RoboMenuItem(27));
    assertEquals("YMML", text(ShadowDialog.getLatestDialog(), R.id.airport2));
  }

  @Test
  public void picSicAndDualIcusInstructorToggleMoveTheTimes() {
    Uri uri = source();
    FlightDetailActivity a = open(Intent.ACTION_EDIT, uri);
    // PIC toggle moves the 60 P1 minutes to P2; the first instructor toggle relabels the dual
    // total as ICUS.
    shadowOf(a).clickMenuItem(R.id.toggle_pic);
    shadowOf(a).clickMenuItem(R.id.toggle_instructor);
    assertEquals("ICUS Tot", text(a, R.id.dualTotLabel));
    // The second instructor toggle moves the 30 dual minutes into the instruct column, as the
    // saved row shows.
    shadowOf(a).clickMenuItem(R.id.toggle_instructor);
    shadowOf(a).clickMenuItem(R.id.save_flight);
    assertEquals("0 60 0 30", column(uri, "time_total_p1") + " " + column(uri, "time_total_p2") + " "
        + column(uri, "time_total_dual") + " " + column(uri, "time_total_instruct"));
  }

  @Test
  public void aContactPickedFromTheCrewSearchButtonFillsThatCrewName() {
    // Registers the test contacts provider so the picked contact URI can be resolved to a name.
    Robolectric.setupContentProvider(ContactAccessorTest.Contacts.class, ContactsContract.AUTHORITY);
    FlightDetailActivity a = open(Intent.ACTION_EDIT, source());
    a.findViewById(R.id.btnSearch3).performClick();
    IntentForResult pick = started(a, 28);
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    // The result appends contact id 7 to the pick URI; the name is then filled asynchronously,
    // hence the wait.
    shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(pick.intent.getData(), "7")));
    waitFor(() -> "Jane Pilot".equals(text(a, R.id.name3)));
  }

  @Test
  public void aRegoAddedFromTheRegoFieldIsSelected() {
    // The rego dialog's type spinner needs at least one aircraft type to select.
    insert(Aircraft.CONTENT_URI, "name", "A320");
    FlightDetailActivity a = open(Intent.ACTION_EDIT, source());
    fragment(a).onContextItemSelected(new RoboMenuItem(20));
    IntentForResult sent = started(a, 20);
    assertEquals(RegoDialogActivity.class.getName(), sent.intent.getComponent().getClassName());
    RegoDialogActivity dialog = Robolectric.buildActivity(RegoDialogActivity.class, sent.intent).setup().get();
    Spinner types = (Spinner) dialog.findViewById(R.id.type);
    // The spinner's cursor loads asynchronously, and saving before a type is selected would not
    // produce the result checked below.
    waitFor(() -> types.getSelectedItem() != null);
    view(dialog, R.id.name).setText("VH-NEW");
    dialog.findViewById(R.id.btnSave).performClick();
    shadowOf(a).receiveResult(sent.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    Cursor selected = (Cursor) ((Spinner) a.findViewById(R.id.rego)).getSelectedItem();
    // Column 1 of the selected spinner cursor holds the rego name.
    assertEquals("VH-NEW", selected.getString(1));
  }

  @Test
  public void anAirportAddedFromTheFromOrToFieldLandsByTheAirportCodeType() {
    Uri uri = source();
    insert(Airport.CONTENT_URI, "icao", "YTST", "iata", "TST", "faa", "TS1");
    String[][] cases = { { "I", "22", "YTST" }, { "A", "25", "TST" }, { "F", "25", "TS1" } };
    for (String[] c : cases) {
      pref("airportcode", c[0]);
      FlightDetailActivity a = open(Intent.ACTION_EDIT, uri);
      int request = Integer.parseInt(c[1]);
      fragment(a).onContextItemSelected(new RoboMenuItem(request));
      IntentForResult sent = started(a, request);
      assertEquals(AirportDetailActivity.class.getName(), resolved(sent.intent));
      // The result carries all three codes, so the field shows the one chosen by the preference.
      shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK,
          new Intent().putExtra("icao", "YTST").putExtra("iata", "TST").putExtra("faa", "TS1"));
      assertEquals(c[2], text(a, request == 22 ? R.id.from : R.id.to));
    }
  }

  @Test
  public void anEditedFlightKeepsItsAircraftAndPickedArrivalThroughRecreation() {
    Uri uri = source();
    insert(Aircraft.CONTENT_URI, "name", "B38M");
    // Retyping every rego to B38M checks that the stored flight's own aircraft value is kept
    // instead of being rederived from the rego.
    android.content.ContentValues retyped = new android.content.ContentValues();
    retyped.put("type", "B38M");
    resolver().update(Rego.CONTENT_URI, retyped, null, null);
    ActivityController<FlightDetailActivity> c = Robolectric.buildActivity(FlightDetailActivity.class,
        new Intent(Intent.ACTION_EDIT, uri)).setup();
    // The arrival text is set directly, without the picker, and must survive recreate() to be
    // saved as 10:30.
    view(c.get(), R.id.arrDateTime).setText("2012-03-01  10:30");
    c.recreate();
    shadowOf(c.get()).clickMenuItem(R.id.save_flight);
    assertEquals("B738 10:30", column(uri, "aircraft") + " " + column(uri, "arrive_time"));
  }

  @Test
  public void backFollowsAutosave() {
    Uri uri = source();
    // Each case is the autosave preference and the comment expected afterwards: D discards and
    // leaves old, S saves through Up, A saves after the positive answer in the back dialog.
    String[][] cases = { { "D", "old" }, { "S", "S" }, { "A", "A" } };
    for (String[] c : cases) {
      pref("autosave", c[0]);
      FlightDetailActivity a = open(Intent.ACTION_EDIT, uri);
      view(a, R.id.comment).setText(c[0]);
      // Mode S leaves through the home (Up) item, the other modes through back.
      if ("S".equals(c[0])) shadowOf(a).clickMenuItem(android.R.id.home); else a.onBackPressed();
      if ("A".equals(c[0])) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      }
      // Saving and finishing may complete after the click returns, so the test waits before
      // reading the row.
      waitFor(a::isFinishing);
      assertEquals(c[1], column(uri, "comments"));
    }
  }
}
