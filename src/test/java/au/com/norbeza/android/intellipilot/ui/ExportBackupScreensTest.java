/*
 * Covers the export screen, the export file list and the backup screen end to end against mounted
 * external storage. Tests seed one row per table with tables(), reach ExportActivity through the
 * list's export menu so that its result can be fed back, and confirm each action through ok(),
 * which clicks the dialog's positive button and runs pending main-looper work. Export output is
 * read back from files under intellipilot/export, taking the newest for a table by sorted name.
 * Backups are made under intellipilot/backup and then restored or deleted through the backup
 * list's context menu, and a storage folder that cannot be created must leave both lists empty.
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.insert;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import au.com.norbeza.android.intellipilot.AviationCode.Airport;
import au.com.norbeza.android.intellipilot.FlightLog.Aircraft;
import au.com.norbeza.android.intellipilot.FlightLog.Flight;
import au.com.norbeza.android.intellipilot.FlightLog.PastHours;
import au.com.norbeza.android.intellipilot.FlightLog.Rego;
import au.com.norbeza.android.intellipilot.R;

@RunWith(RobolectricTestRunner.class)
public class ExportBackupScreensTest extends UiTesting {
  /**
   * The root under which the export and backup folders are looked up.
   */
  private final File ext = Environment.getExternalStorageDirectory();
  private ExportListActivity list;

  /**
   * Runs before every test, so each screen sees external storage as mounted.
   */
  @Before
  public void mount() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /**
   * Every seeded flight has the same time, route and 90-minute duration, so only the date tells
   * flights apart in the date-range checks.
   */
  private static void flight(String date) {
    insert(Flight.CONTENT_URI, "depart_date", date, "depart_time", "10:00", "from_airport", "YSSY", "to_airport", "YMML", "duration", 90);
  }

  /**
   * Puts one row in each of the five exported tables, so each export file should hold a header and
   * one data line; ZZZZ is a form-style airport alongside the bundled ones.
   */
  private static void tables() {
    flight("2024-01-10");
    insert(PastHours.CONTENT_URI, "aircraft", "B738");
    insert(Aircraft.CONTENT_URI, "name", "B738");
    insert(Rego.CONTENT_URI, "name", "VH-ABC", "type", "B738");
    insert(Airport.CONTENT_URI, "icao", "ZZZZ", "name", "Test field");
  }

  private static SharedPreferences.Editor prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
  }

  /** Clicks OK on the latest (support) alert dialog. */
  private static void ok() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper lets the work posted by the click finish before the test inspects
    // files or dialogs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String message() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * The list is kept in the field because the export test later delivers ExportActivity's result
   * back to it.
   */
  private ExportActivity exportScreen() {
    list = Robolectric.buildActivity(ExportListActivity.class).setup().get();
    list.onOptionsItemSelected(new RoboMenuItem(R.id.export));
    // The export screen is started for a result, so it is built from that recorded intent.
    return Robolectric.buildActivity(ExportActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
  }

  private static void export(ExportActivity a) {
    a.onOptionsItemSelected(new RoboMenuItem(R.id.export));
    ok();
  }

  /** The lines of the newest export file of a table. */
  private List<String> lines(String table) throws Exception {
    // Names embed a timestamp in year-month-day, then hour-minute-second order, so a lexical sort
    // puts the newest file last; with no match the last-element lookup throws.
    File[] files = new File(ext, "intellipilot/export").listFiles((d, n) -> n.endsWith("_" + table + ".csv"));
    Arrays.sort(files);
    File last = files[files.length - 1];
    assertTrue(last.getName().matches("export_\\d{4}-\\d\\d-\\d\\dT\\d{6}_" + table + ".csv"));
    return Files.readAllLines(last.toPath());
  }

  @Test
  public void exportsEveryTableAsQuotedCsvWithItsHeader() throws Exception {
    tables();
    ExportActivity a = exportScreen();
    export(a);
    // Headers use display names such as dep date rather than column names, and every field is
    // double-quoted.
    assertTrue(lines("flight").get(0).startsWith("\"dep date\",\"dep time\",\"from\","));
    assertTrue(lines("flight").get(1).startsWith("\"2024-01-10\",\"10:00\",\"YSSY\","));
    assertTrue(lines("airport").get(1).startsWith("\"Test field\","));
    // Each table must give exactly two lines, the header and its single seeded row; airport holds
    // only ZZZZ, so bundled airports are left out.
    for (String table : new String[] { "flight", "pasthours", "aircraft", "reg", "airport" }) {
      List<String> lines = lines(table);
      assertEquals(2, lines.size());
      assertTrue(lines.get(1).matches("\".*\"") && lines.get(0).matches("\".*\""));
    }
    // The second OK dismisses the completion dialog, after which the screen must report RESULT_OK.
    ok();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    // Feeding the result back makes the list reload and show the five new files.
    shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
    assertEquals(5, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
  }

  /**
   * month0 is zero-based, as DatePickerDialog expects, so 1 means February.
   */
  private static void pick(ExportActivity a, int button, int year, int month0, int day) {
    a.findViewById(button).performClick();
    DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    d.updateDate(year, month0, day);
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void tabSeparatorAndDateRangesLimitFlightsButNeverExportBundledAirports() throws Exception {
    tables();
    flight("2024-02-10");
    flight("2024-03-10");
    // The separator preference switches to tabs and, as the assertions show, drops the quotes.
    prefs().putBoolean("separator", true).commit();
    ExportActivity a = exportScreen();
    a.findViewById(R.id.radioBetween).performClick();
    // With the range from the 1st to the 28th of February, only the February flight falls inside,
    // giving the header plus one line.
    pick(a, R.id.fromDate, 2024, 1, 1);
    pick(a, R.id.toDate, 2024, 1, 28);
    export(a);
    assertEquals(2, lines("flight").size());
    assertTrue(lines("flight").get(1).startsWith("2024-02-10\t10:00\tYSSY\t"));
    assertEquals(2, lines("airport").size());
    // Since uses only the from date, so the February and March flights are exported, February
    // first.
    a.findViewById(R.id.radioSince).performClick();
    export(a);
    assertEquals("2024-02-10", lines("flight").get(1).substring(0, 10));
    assertEquals(3, lines("flight").size());
    // Up to uses only the to date, keeping January and February.
    a.findViewById(R.id.radioUpto).performClick();
    export(a);
    assertEquals("2024-01-10", lines("flight").get(1).substring(0, 10));
    assertEquals(3, lines("flight").size());
    // The airport export stays at header plus ZZZZ whatever range is chosen.
    assertEquals(2, lines("airport").size());
  }

  @Test
  public void incrementalExportsOnlyChangedRowsUntilReset() throws Exception {
    tables();
    ExportActivity a = exportScreen();
    // In incremental mode the first export holds every row, and later ones hold only rows changed
    // since the previous export.
    a.findViewById(R.id.radioIncr).performClick();
    export(a);
    assertEquals(2, lines("flight").size());
    // The pause stamps the new flight after the first export, so only it counts as changed.
    Thread.sleep(5);
    flight("2024-05-01");
    export(a);
    assertEquals(2, lines("flight").size());
    assertTrue(lines("flight").get(1).startsWith("\"2024-05-01\""));
    // Tables with no changes still get a file, holding only the header.
    assertEquals(1, lines("aircraft").size());
    // After a reset the next export again holds both flights and the aircraft row.
    a.onOptionsItemSelected(new RoboMenuItem(R.id.reset_incr));
    export(a);
    assertEquals(3, lines("flight").size());
    assertEquals(2, lines("aircraft").size());
  }

  @Test
  public void alsoEmailSendsTheFilesToTheAddress() {
    tables();
    // Turning on alsoemail with an address makes the export also start a send-multiple intent
    // wrapped for the chooser.
    prefs().putBoolean("alsoemail", true).putString("email", "pilot@example.com").commit();
    ExportActivity a = exportScreen();
    export(a);
    // The started activity carries the send intent in EXTRA_INTENT.
    Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    assertEquals("pilot@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    // All five files are attached, with airport last.
    assertEquals(5, files.size());
    assertTrue(new File(files.get(4).getPath()).getName().endsWith("_airport.csv"));
  }

  private static String row(ListView list, int position, int id) {
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
  }

  @Test
  public void exportListShowsFilesNewestFirstRefreshesAndDeletes() throws Exception {
    File dir = new File(ext, "intellipilot/export");
    dir.mkdirs();
    File old = new File(dir, "export_2001-09-09T120000_flight.csv");
    // 1536 bytes must print as 1.5K (1536 / 1024 = 1.5); the later 2 * 1024 * 1024 byte file must
    // print as 2.0M.
    Files.write(old.toPath(), new byte[1536]);
    // Sets an old modification time, which the date column must show.
    old.setLastModified(1000036800000L);
    ExportListActivity a = Robolectric.buildActivity(ExportListActivity.class).setup().get();
    ListView view = (ListView) a.findViewById(R.id.list);
    assertEquals("1.5K", row(view, 0, R.id.size));
    assertTrue(row(view, 0, R.id.date).startsWith("2001-09-09 "));
    Files.write(new File(dir, "export_2024-02-01T000000_flight.csv").toPath(), new byte[2 * 1024 * 1024]);
    ((ViewGroup) view.getParent()).getChildAt(0).performClick();
    view = (ListView) a.findViewById(R.id.list);
    assertEquals("export_2024-02-01T000000_flight.csv", row(view, 0, R.id.name));
    assertEquals("2.0M", row(view, 0, R.id.size));
    // Context item 2 at position 1 deletes the older file, which is second in newest-first order.
    a.onContextItemSelected(rowItem(2, 1, 0));
    ok();
    assertEquals(1, view.getAdapter().getCount());
    assertFalse(old.exists());
  }

  private BackupActivity backUp() {
    BackupActivity.dbPaths[0] = ""; // a device process keeps one data folder, each test has its own
    prefs().putString("email", "pilot@example.com").commit(); // the preferences file exists
    // The backup is confirmed through ok(), and the success message is checked here so every
    // caller starts from a completed backup.
    BackupActivity a = Robolectric.buildActivity(BackupActivity.class).setup().get();
    a.onOptionsItemSelected(new RoboMenuItem(R.id.backup));
    ok();
    assertEquals("Backup completed", message());
    return a;
  }

  @Test
  public void backUpZipsThePreferencesAndBothDatabases() throws Exception {
    prefs().putString("pilot", "Test Pilot").commit();
    BackupActivity a = backUp();
    File[] zips = new File(ext, "intellipilot/backup").listFiles();
    assertEquals(1, zips.length);
    // The name carries a timestamp plus a fixed suffix, and the list must show it.
    assertTrue(zips[0].getName().matches("backup_\\d{4}-\\d\\d-\\d\\dT\\d{6}_3.0-9.zip"));
    assertEquals(zips[0].getName(), row((ListView) a.findViewById(R.id.list), 0, R.id.name));
    List<String> names = new ArrayList<>();
    try (ZipFile zip = new ZipFile(zips[0])) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        names.add(new File(e.getName()).getName());
      }
      // The first entry is the preferences file, so it must contain the pilot name stored above.
      assertTrue(new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes()).contains("Test Pilot"));
    }
    // Entry names are compared without their folders, in the order preferences, flight.db,
    // aviation.db.
    assertEquals(Arrays.asList("au.com.norbeza.android.intellipilot_preferences.xml", "flight.db", "aviation.db"), names);
  }

  @Test
  public void restoreBringsBackTheDatabasesAsAtTheBackup() {
    flight("2024-01-10");
    BackupActivity a = backUp();
    flight("2024-02-10");
    insert(Airport.CONTENT_URI, "icao", "ZZZZ");
    // Counted after ZZZZ is added, so one fewer after the restore shows that aviation.db was
    // rolled back too.
    int airports = count(Airport.CONTENT_URI);
    // Context item 1 on the only backup restores it.
    a.onContextItemSelected(rowItem(1, 0, 0));
    ok();
    assertEquals("Restore completed", message());
    assertEquals(1, count(Flight.CONTENT_URI));
    assertEquals(airports - 1, count(Airport.CONTENT_URI));
    // Inserting after the restore shows the restored flight database still accepts writes.
    flight("2024-03-10");
    assertEquals(2, count(Flight.CONTENT_URI));
  }

  @Test
  public void deleteRemovesTheBackupFile() {
    BackupActivity a = backUp();
    // Context item 2 deletes the backup file.
    a.onContextItemSelected(rowItem(2, 0, 0));
    ok();
    assertEquals(0, new File(ext, "intellipilot/backup").list().length);
    assertEquals(0, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
  }

  @Test
  public void aFolderThatCannotBeMadeLeavesBothListsEmpty() throws Exception {
    ext.mkdirs();
    // A plain file named intellipilot stops the folder from being made.
    Files.write(new File(ext, "intellipilot").toPath(), new byte[0]);
    BackupActivity a = Robolectric.buildActivity(BackupActivity.class).setup().get();
    assertEquals("Failed to create backup directory. Exiting.", message());
    ok();
    assertTrue(a.isFinishing());
    ListView exports = (ListView) Robolectric.buildActivity(ExportListActivity.class).setup().get().findViewById(R.id.list);
    // With no folder the export list has no files.
    assertEquals(0, exports.getAdapter().getCount());
  }

  @Test
  public void helpItemsOpenTheExportAndBackupPages() {
    Activity[] screens = { exportScreen(), list, Robolectric.buildActivity(BackupActivity.class).setup().get() };
    String[] pages = { "export.html", "export.html", "backup.html" };
    for (int i = 0; i < 3; i++) {
      // exportScreen already started an activity from the list, so queued intents are cleared so
      // that only the help intent is read.
      shadowOf(screens[i]).clearNextStartedActivities();
      screens[i].onOptionsItemSelected(new RoboMenuItem(R.id.help));
      assertEquals(pages[i], shadowOf(screens[i]).getNextStartedActivity().getStringExtra(screens[i].getString(R.string.extra_page)));
    }
  }
}
