/*
 * Drives the aircraft-type list and editor screens under Robolectric and checks both what they
 * show and what ends up in the aircraft table. Rows are seeded through the content provider with
 * type(), and list screens are built and then awaited with waitFor until their loader has filled
 * the adapter. Results are read back with row(), which renders each row as pipe-separated columns
 * ending in a semicolon, or an empty string when the table is empty. The editor is reached from
 * the list's menu, from a row click or straight from an intent via start, and saving, deleting,
 * back navigation and help are each checked end to end.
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
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class AircraftScreensTest extends UiTesting {
  private static final Uri URI = FlightLog.Aircraft.CONTENT_URI;

  /**
   * Seeds one aircraft type with fixed Helicopter, Turbofan, two-engine, non-simulator values, so
   * tests that vary only the name can compare against the same expected row.
   */
  private static Uri type(String name) {
    return insert(URI, "name", name, "type", "Helicopter", "engine", "Turbofan", "engine_count", "2",
        "simulator", "N", "notes", "");
  }

  /**
   * The column order here fixes the field order in every expected string, e.g.
   * B737|Helicopter|Turbofan|2|N| for a row seeded by type().
   */
  private static String row(Uri uri) {
    return get(uri, "name", "type", "engine", "engine_count", "simulator", "notes");
  }

  /**
   * The list fills asynchronously, so the activity is returned only once the adapter reaches the
   * expected row count; a wrong count means the wait never succeeds.
   */
  private static AircraftListActivity list(int rows) {
    AircraftListActivity a = Robolectric.buildActivity(AircraftListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), AircraftListActivity.class)).setup().get();
    waitFor(() -> listView(a).getAdapter().getCount() == rows);
    return a;
  }

  private static ListView listView(Activity a) {
    return (ListView) a.findViewById(android.R.id.list);
  }

  /**
   * The spinner arguments are positions, not values: as the assertions show, type 0 is Aeroplane,
   * engine 0 is Piston and 1 is Turboprop, and count position 1 reads as 1.
   */
  private static void fill(Activity a, String name, int type, int engine, int count, boolean sim, String notes) {
    ((EditText) a.findViewById(R.id.name)).setText(name);
    ((Spinner) a.findViewById(R.id.type)).setSelection(type);
    ((Spinner) a.findViewById(R.id.engine)).setSelection(engine);
    ((Spinner) a.findViewById(R.id.enginecount)).setSelection(count);
    ((CheckBox) a.findViewById(R.id.simulator)).setChecked(sim);
    ((EditText) a.findViewById(R.id.notes)).setText(notes);
  }

  @Test
  public void listsTypesByNameWithTypeEngineAndCount() {
    type("B737");
    insert(URI, "name", "A320", "type", "Simulator", "engine", "Piston", "engine_count", "1", "simulator", "Y",
        "notes", "sim");
    // A320 is inserted second but must come first, which checks that the list is ordered by name
    // rather than by insertion.
    ListView lv = listView(list(2));
    StringBuilder shown = new StringBuilder();
    for (int i = 0; i < 2; i++) {
      View v = lv.getAdapter().getView(i, null, lv);
      for (int id : new int[] {R.id.name, R.id.type, R.id.engine, R.id.enginecount, R.id.notes}) {
        TextView t = v.findViewById(id);
        // Only visible fields are collected, so B737's empty notes field must be hidden: a visible
        // empty one would add a second space after 2 and break the expected string. The simulator
        // flag is not among the checked ids.
        shown.append(t.getVisibility() == View.VISIBLE ? t.getText() + " " : "");
      }
    }
    assertEquals("A320 Simulator Piston 1 sim B737 Helicopter Turbofan 2 ", shown.toString());
  }

  @Test
  public void addItemInsertsANewType() throws Exception {
    AircraftListActivity l = list(0);
    shadowOf(l).clickMenuItem(R.id.add_aircraft);
    Intent sent = shadowOf(l).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, sent.getAction());
    assertEquals(URI, sent.getData());
    AircraftDetailActivity a = start(sent);
    // These positions become the stored row C172|Aeroplane|Piston|1|Y|club, with the checked
    // simulator box stored as Y.
    fill(a, "C172", 0, 0, 1, true, "club");
    shadowOf(a).clickMenuItem(R.id.save_aircraft);
    assertEquals("C172|Aeroplane|Piston|1|Y|club;", row(URI));
    assertTrue(a.isFinishing());
  }

  @Test
  public void tappingARowEditsIt() throws Exception {
    Uri b737 = type("B737");
    AircraftListActivity l = list(1);
    // The item id passed is the row id parsed from the inserted URI, so the editor must receive
    // exactly that row's URI.
    listView(l).performItemClick(null, 0, ContentUris.parseId(b737));
    Intent sent = shadowOf(l).getNextStartedActivity();
    assertEquals(Intent.ACTION_EDIT, sent.getAction());
    assertEquals(b737, sent.getData());
    AircraftDetailActivity a = start(sent);
    assertEquals("B737", ((EditText) a.findViewById(R.id.name)).getText().toString());
    // The spinners are set from the stored row, so their selected items must echo the seeded
    // values.
    assertEquals("Helicopter Turbofan 2", ((Spinner) a.findViewById(R.id.type)).getSelectedItem() + " "
        + ((Spinner) a.findViewById(R.id.engine)).getSelectedItem() + " "
        + ((Spinner) a.findViewById(R.id.enginecount)).getSelectedItem());
    ((EditText) a.findViewById(R.id.notes)).setText("800");
    shadowOf(a).clickMenuItem(R.id.save_aircraft);
    assertEquals("B737|Helicopter|Turbofan|2|N|800;", row(b737));
  }

  @Test
  public void contextMenuDeletesAfterConfirmation() {
    Uri b737 = type("B737");
    AircraftListActivity l = list(1);
    AircraftListFragment f = (AircraftListFragment) l.getSupportFragmentManager().findFragmentById(R.id.aircraft_list);
    // Selecting the context item only opens a confirmation dialog, which is why the row is still
    // present until the positive button is clicked.
    f.onContextItemSelected(rowItem(1, 0, ContentUris.parseId(b737)));
    assertEquals("B737|Helicopter|Turbofan|2|N|;", row(URI));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> listView(l).getAdapter().getCount() == 0);
    assertEquals("", row(URI));
  }

  @Test
  public void dialogModeReturnsTheNewName() throws Exception {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), AircraftDialogActivity.class);
    i.setAction(Intent.ACTION_INSERT);
    i.setData(URI);
    // The dialog mode extra makes the save button return RESULT_OK with the new name under the
    // type extra, as well as storing the row.
    i.putExtra("mode", "dialog");
    AircraftDetailActivity a = start(i);
    fill(a, "PC12", 0, 1, 1, false, "");
    a.findViewById(R.id.btnSave).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertEquals("PC12", shadowOf(a).getResultIntent().getStringExtra("type"));
    assertEquals("PC12|Aeroplane|Turboprop|1|N|;", row(URI));
    assertTrue(a.isFinishing());
  }

  @Test
  public void duplicateNameShowsDatabaseErrorAndKeepsTheTable() throws Exception {
    type("B737");
    // A second B737 must raise a Database error dialog, leave the original row untouched and keep
    // the editor open.
    AircraftDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    fill(a, "B737", 1, 0, 1, true, "dup");
    shadowOf(a).clickMenuItem(R.id.save_aircraft);
    TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
    assertEquals("Database error", title.getText().toString());
    assertEquals("B737|Helicopter|Turbofan|2|N|;", row(URI));
    assertFalse(a.isFinishing());
  }

  @Test
  public void backFollowsTheAutosavePreference() throws Exception {
    Uri b737 = type("B737");
    // Each autosave mode is tried on the same row: D leaves the edit unsaved, S saves it on Up,
    // and A asks first and saves once the positive button is chosen. The expected notes are
    // therefore empty for D and the mode letter otherwise.
    for (String mode : new String[] {"D", "S", "A"}) {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
          .putString("autosave", mode).commit();
      AircraftDetailActivity a = start(new Intent(Intent.ACTION_EDIT, b737));
      ((EditText) a.findViewById(R.id.notes)).setText(mode);
      // Up is used for S and back for the others, so both navigation paths are covered.
      if (mode.equals("S")) shadowOf(a).clickMenuItem(android.R.id.home); else a.onBackPressed();
      if (mode.equals("A")) {
        // In mode A the editor must not finish until the question is answered.
        assertFalse(a.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      }
      waitFor(a::isFinishing);
      assertEquals("B737|Helicopter|Turbofan|2|N|" + (mode.equals("D") ? "" : mode) + ";", row(b737));
    }
  }

  @Test
  public void helpItemsOpenTheirPages() throws Exception {
    AircraftListActivity l = list(0);
    shadowOf(l).clickMenuItem(R.id.help);
    Intent listHelp = shadowOf(l).getNextStartedActivity();
    AircraftDetailActivity a = start(new Intent(Intent.ACTION_INSERT, URI));
    shadowOf(a).clickMenuItem(R.id.detail_help);
    // The page name travels under an extra key read from resources, so the test looks the key up
    // instead of hardcoding it.
    String key = l.getString(R.string.extra_page);
    Intent[] sent = {listHelp, shadowOf(a).getNextStartedActivity()};
    assertEquals(Info.class.getName(), sent[0].getComponent().getClassName());
    assertEquals(Info.class.getName(), sent[1].getComponent().getClassName());
    assertEquals("aircraftlist.html aircrafteditor.html", sent[0].getStringExtra(key) + " " + sent[1].getStringExtra(key));
  }
}
