package au.com.norbeza.android.intellipilot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UiTesting {

  private static SettingsActivity openFromHomeMenu() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    shadowOf(home).getNextStartedActivity();
    home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
  }

  private static String row(ListFragment fragment, int count, int matchId, String match, int readId) {
    ListView list = fragment.getListView();
    UiTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    for (int i = 0; i < count; i++) {
      android.view.View row = list.getAdapter().getView(i, null, list);
      if (((TextView) row.findViewById(matchId)).getText().toString().contains(match)) {
        return ((TextView) row.findViewById(readId)).getText().toString();
      }
    }
    return null;
  }

  @Test
  public void offersEverySettingTheCodeReadsWithItsDefaultAndChoices() {
    SettingsActivity settings = openFromHomeMenu();
    String[][] lists = { { "autosave", "D", "D S" }, { "decplace", "1", "1 2" }, { "dual", "D", "D C I" },
        { "airportcode", "I", "I A F" }, { "airportsort", "N", "N" }, { "flightairport", "A", "A E" },
        { "durationpilottime", "A", "A E" }, { "durationinstrtime", "A", "A E" }, { "nighttime", "T", "T S" },
        { "p1", "Captain", "Captain" }, { "p2", "Co-pilot", "Co-pilot" }, { "defappr", null, "ILS1 GOA" }, { "theme", "D", "D" } };
    for (String[] list : lists) {
      ListPreference preference = (ListPreference) settings.findPreference(list[0]);
      assertEquals(list[0], list[1], preference.getValue());
      assertTrue(list[0], Arrays.asList(preference.getEntryValues()).containsAll(Arrays.asList(list[2].split(" "))));
    }
    String[] checks = { "timeformat+", "showcrew-", "showcomment+", "pasthours-", "position+", "xc-", "crewpos-",
        "departnow-", "switch1-", "alsoemail-", "separator-" };
    for (String check : checks) {
      String key = check.substring(0, check.length() - 1);
      assertEquals(key, check.endsWith("+"), ((CheckBoxPreference) settings.findPreference(key)).isChecked());
    }
    for (String text : new String[] { "pilot", "defdepairport", "defarrairport", "defaircraft", "flightnum", "email" }) {
      Preference preference = settings.findPreference(text);
      assertTrue(text, preference instanceof android.preference.EditTextPreference);
    }
  }

  @Test
  public void theScreensFollowAChangedSetting() {
    UiTesting.insert(FlightLog.Flight.CONTENT_URI, "depart_date", "2024-01-01", "depart_time", "10:00", "duration", 90);
    SettingsActivity settings = openFromHomeMenu();
    ((CheckBoxPreference) settings.findPreference("timeformat")).setChecked(false);
    ((ListPreference) settings.findPreference("airportcode")).setValue("F");
    ((ListPreference) settings.findPreference("autosave")).setValue("S");

    FlightListActivity flights = Robolectric.buildActivity(FlightListActivity.class).setup().get();
    assertEquals("1.5", row((ListFragment) flights.getSupportFragmentManager().findFragmentById(R.id.flight_list), 1, R.id.duration, "", R.id.duration));

    AirportListActivity airports = Robolectric.buildActivity(AirportListActivity.class).setup().get();
    assertEquals("LAX", row((ListFragment) airports.getSupportFragmentManager().findFragmentById(R.id.airport_list), 14, R.id.name, "Los Angeles", R.id.code));

    AircraftDetailActivity editor = Robolectric.buildActivity(AircraftDetailActivity.class,
        new Intent(Intent.ACTION_INSERT, FlightLog.Aircraft.CONTENT_URI)).setup().get();
    ((EditText) editor.findViewById(R.id.name)).setText("C172");
    editor.onBackPressed();
    UiTesting.waitFor(() -> UiTesting.resolver().query(FlightLog.Aircraft.CONTENT_URI, null, "name='C172'", null, null).getCount() == 1);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("autosave", "").equals("S"));
  }
}
