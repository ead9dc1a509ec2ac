/*
 * Exercises the airport list and editor screens against the bundled airport data, checking list
 * contents and order, inserts, edits, deletes, state kept across recreation, and the sun-time, map
 * and help actions. list() stores the code and sort preferences before building the list, so the
 * loader reads them, and then waits until rows appear. editor() gives the intent the provider's
 * MIME type, checks that the manifest routes it to AirportDetailActivity, and waits until the
 * country spinner has been filled before returning. Stored values are read back one column at a
 * time by ICAO code with column().
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.resolver;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.intellipilot.AviationCode.Airport;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class AirportScreensTest extends UiTesting {

  /**
   * The preferences are committed before the activity is built so that the list's first load
   * already uses them.
   */
  private static AirportListFragment list(String code, String sort) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("airportcode", code).putString("airportsort", sort).commit();
    AirportListActivity a = Robolectric.buildActivity(AirportListActivity.class).setup().get();
    AirportListFragment f = (AirportListFragment) a.getSupportFragmentManager().findFragmentById(R.id.airport_list);
    waitFor(() -> f.getListView().getCount() > 0);
    return f;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** Starts the editor the manifest resolves for the intent, once its countries are loaded. */
  private static AirportDetailActivity editor(Intent intent) {
    // An intent built from a bare content URI carries no type; setting the resolver's type lets
    // resolveActivity match the editor's intent filter.
    intent.setDataAndType(intent.getData(), resolver().getType(intent.getData()));
    assertEquals(AirportDetailActivity.class.getName(),
        intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
    AirportDetailActivity a = Robolectric.buildActivity(AirportDetailActivity.class, intent).setup().get();
    waitFor(() -> ((Spinner) a.findViewById(R.id.country)).getCount() > 0);
    return a;
  }

  /**
   * The arguments alternate view id name and text, e.g. name then Test Field; each id is looked up
   * by resource name, so a misspelt name resolves to id 0 and no view.
   */
  private static AirportDetailActivity newAirport(String... idsAndTexts) {
    AirportDetailActivity a = editor(new Intent(Intent.ACTION_INSERT, Airport.CONTENT_URI));
    for (int i = 0; i < idsAndTexts.length; i += 2) {
      ((EditText) a.findViewById(a.getResources().getIdentifier(idsAndTexts[i], "id", a.getPackageName())))
          .setText(idsAndTexts[i + 1]);
    }
    return a;
  }

  /**
   * Country rows come from a cursor whose column 1 holds the country code; the loop keeps scanning
   * after a match, so the last matching row wins.
   */
  private static void selectCountry(Spinner country, String code) {
    for (int i = 0; i < country.getCount(); i++) {
      if (code.equals(((Cursor) country.getItemAtPosition(i)).getString(1))) {
        country.setSelection(i);
      }
    }
  }

  /**
   * Returns the column of the airport with the given ICAO code, or null when no such row exists,
   * which the delete test relies on.
   */
  private static String column(String column, String icao) {
    return value(Airport.CONTENT_URI, column, "icao=?", icao);
  }

  @Test
  public void listsTheBundledAirportsByThePickedCode() {
    // Code preference A with sort C lists the 14 bundled airports by code, starting with ADL;
    // comparing against a sorted copy proves the order.
    ListView view = list("A", "C").getListView();
    List<String> codes = new ArrayList<>();
    for (int i = 0; i < view.getCount(); i++) {
      codes.add(text(view.getAdapter().getView(i, null, view), R.id.code));
    }
    List<String> sorted = new ArrayList<>(codes);
    sorted.sort(null);
    assertEquals(14, codes.size());
    assertEquals(sorted, codes);
    assertEquals("ADL", codes.get(0));
    assertEquals("Adelaide International", text(view.getAdapter().getView(0, null, view), R.id.name));
  }

  @Test
  public void addsAnAirportFromTheForm() {
    AirportDetailActivity a = newAirport("name", "Test Field", "city", "Testville", "state", "NSW", "icao", "YTST",
        "iata", "TST", "longitude", "150.5", "latitude", "-33.5", "altitude", "100", "notes", "grass");
    // The country spinner is already filled, because newAirport waited for it.
    selectCountry((Spinner) a.findViewById(R.id.country), "NZ");
    ((Spinner) a.findViewById(R.id.tz)).setSelection(
        Arrays.asList(a.getResources().getStringArray(R.array.time_zone)).indexOf("+12:00"));
    ((CheckBox) a.findViewById(R.id.dst)).setChecked(true);
    shadowOf(a).clickMenuItem(R.id.save_airport);
    assertTrue(a.isFinishing());
    // The icao column is the lookup key, so it is not checked again; a form-added airport stores
    // system as N, and the checked DST box is stored as Y.
    for (String[] expected : new String[][] {{"name", "Test Field"}, {"city", "Testville"}, {"state", "NSW"},
        {"country", "NZ"}, {"iata", "TST"}, {"latitude", "-33.5"}, {"altitude", "100"}, {"tz", "+12:00"},
        {"dst", "Y"}, {"notes", "grass"}, {"system", "N"}}) {
      assertEquals(expected[1], column(expected[0], "YTST"));
    }
  }

  @Test
  public void aNewAirportGoesBackToTheCallerWithItsCodes() {
    // On insert the editor hands the typed ICAO, IATA and FAA codes back as result extras.
    AirportDetailActivity a = newAirport("icao", "YTST", "iata", "TST", "faa", "FTS");
    shadowOf(a).clickMenuItem(R.id.save_airport);
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    Intent result = shadowOf(a).getResultIntent();
    assertEquals("YTST", result.getStringExtra("icao"));
    assertEquals("TST", result.getStringExtra("iata"));
    assertEquals("FTS", result.getStringExtra("faa"));
  }

  @Test
  public void editsTheTappedAirport() {
    AirportListFragment f = list("I", "C");
    ListView view = f.getListView();
    view.performItemClick(null, 0, view.getItemIdAtPosition(0));
    AirportDetailActivity a = editor(shadowOf(f.getActivity()).getNextStartedActivity());
    assertEquals("Toronto Pearson International", ((EditText) a.findViewById(R.id.name)).getText().toString());
    ((EditText) a.findViewById(R.id.city)).setText("Mississauga");
    shadowOf(a).clickMenuItem(R.id.save_airport);
    assertTrue(a.isFinishing());
    // Only the city was typed; the country and time zone loaded into the spinners must be saved
    // back unchanged, and the modified stamp must be set.
    assertEquals("Mississauga", column("city", "CYYZ"));
    assertEquals("CA", column("country", "CYYZ"));
    assertEquals("-05:00", column("tz", "CYYZ"));
    assertTrue(Long.parseLong(column("modified", "CYYZ")) > 0);
  }

  @Test
  public void upSavesTheEditedAirportWhenAutosaveSaves() {
    // Autosave S makes Up save the edit without asking.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("autosave", "S").commit();
    // Row id 1 is the Sydney airport, as the sun and map tests below confirm.
    AirportDetailActivity a = editor(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Airport.CONTENT_URI, 1)));
    ((EditText) a.findViewById(R.id.city)).setText("Up");
    shadowOf(a).clickMenuItem(android.R.id.home);
    assertTrue(a.isFinishing());
    assertEquals("Up", value(ContentUris.withAppendedId(Airport.CONTENT_URI, 1), "city", null));
  }

  @Test
  public void aPickedCountryOutlivesRecreation() {
    ActivityController<AirportDetailActivity> c = Robolectric.buildActivity(AirportDetailActivity.class,
        new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Airport.CONTENT_URI, 1))).setup();
    waitFor(() -> ((Spinner) c.get().findViewById(R.id.country)).getCount() > 0);
    selectCountry((Spinner) c.get().findViewById(R.id.country), "NZ");
    // Recreation tears down the activity, so the spinner is a new view that refills
    // asynchronously; since the pick was never saved, NZ can only come back from saved instance
    // state.
    c.recreate();
    Spinner restored = (Spinner) c.get().findViewById(R.id.country);
    waitFor(() -> restored.getCount() > 0);
    assertEquals("NZ", ((Cursor) restored.getSelectedItem()).getString(1));
  }

  @Test
  public void deletesAnAirportAfterConfirmation() {
    AirportListFragment f = list("I", "C");
    // Context item 1 asks for confirmation; after OK the list drops from 14 to 13 rows and CYYZ is
    // gone.
    f.onContextItemSelected(rowItem(1, 0, f.getListView().getItemIdAtPosition(0)));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> f.getListView().getCount() == 13);
    assertEquals(null, column("name", "CYYZ"));
  }

  /**
   * Turns an h:m:s field into decimal hours, e.g. 05:30:36 gives 5 + 30/60 + 36/3600 = 5.51.
   */
  private static double hours(View dialogView, int id) {
    String[] hms = text(dialogView, id).split(":");
    return Integer.parseInt(hms[0]) + Integer.parseInt(hms[1]) / 60.0 + Integer.parseInt(hms[2]) / 3600.0;
  }

  @Test
  public void showsTodaysSunTimesAtTheAirport() {
    AirportDetailActivity a = editor(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Airport.CONTENT_URI, 1)));
    shadowOf(a).clickMenuItem(R.id.sunrise);
    View d = ShadowDialog.getLatestDialog().findViewById(R.id.sunriseUtc).getRootView();
    // Expected times come from an independent calculation at Sydney's coordinates in GMT, so they
    // are UTC hours; zenith 96 gives civil dawn and dusk, and 90 gives sunrise and sunset.
    AstronomicalCalendar sydney = new AstronomicalCalendar(
        new GeoLocation("YSSY", -33.9461, 151.1772, 0, TimeZone.getTimeZone("Etc/GMT")));
    double[] utc = {sydney.getUTCSunrise(96), sydney.getUTCSunrise(90), sydney.getUTCSunset(90),
        sydney.getUTCSunset(96)};
    int[][] ids = {{R.id.dawnUtc, R.id.dawnLocal}, {R.id.sunriseUtc, R.id.sunriseLocal},
        {R.id.sunsetUtc, R.id.sunsetLocal}, {R.id.duskUtc, R.id.duskLocal}};
    // The local offset follows the dialog's DST box, 10 or 11 hours, and local times wrap past
    // midnight, e.g. 19.5 UTC plus 10 gives 29.5 % 24 = 5.5.
    int offset = ((CheckBox) d.findViewById(R.id.dst2)).isChecked() ? 11 : 10;
    for (int i = 0; i < 4; i++) {
      // A tolerance of 0.05 hours allows three minutes of difference between the two calculations.
      assertEquals(utc[i], hours(d, ids[i][0]), 0.05);
      assertEquals((utc[i] + offset) % 24, hours(d, ids[i][1]), 0.05);
    }
    // The heading joins the ICAO and IATA codes with a slash.
    assertEquals("YSSY / SYD", text(d, R.id.airport2));
  }

  @Test
  public void showsTheAirportOnAHybridMap() {
    AirportDetailActivity a = editor(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Airport.CONTENT_URI, 1)));
    shadowOf(a).clickMenuItem(R.id.map);
    // The map screen is built from the intent the editor sent, so the airport's name and position
    // must travel in it.
    MapsActivity m = Robolectric.buildActivity(MapsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    GoogleMap map = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).map;
    // The activity must show a hybrid map with the marker at the airport's coordinates and the
    // camera centred on it at zoom 12.
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    assertEquals("Sydney Kingsford Smith International", map.marker.getTitle());
    assertEquals(-33.9461, map.marker.getPosition().latitude, 1e-6);
    assertEquals(151.1772, map.marker.getPosition().longitude, 1e-6);
    assertEquals(map.marker.getPosition(), map.camera.target);
    assertEquals(12, map.camera.zoom, 0);
  }

  @Test
  public void helpOpensTheListAndEditorPages() {
    AirportListFragment f = list("I", "N");
    // The help item goes straight to the activity's handler rather than through a menu click.
    f.getActivity().onOptionsItemSelected(new RoboMenuItem(R.id.help));
    Intent listHelp = shadowOf(f.getActivity()).getNextStartedActivity();
    AirportDetailActivity a = editor(new Intent(Intent.ACTION_INSERT, Airport.CONTENT_URI));
    shadowOf(a).clickMenuItem(R.id.detail_help);
    Intent editorHelp = shadowOf(a).getNextStartedActivity();
    String key = a.getString(R.string.extra_page);
    assertEquals(Info.class.getName(), listHelp.getComponent().getClassName());
    assertEquals("airportlist.html", listHelp.getStringExtra(key));
    assertEquals(Info.class.getName(), editorHelp.getComponent().getClassName());
    assertEquals("airporteditor.html", editorHelp.getStringExtra(key));
  }
}
