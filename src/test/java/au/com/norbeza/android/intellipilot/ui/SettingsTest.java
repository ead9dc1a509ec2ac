/*
 * Opens the settings screen as a user does, from the home options menu, and checks the kind,
 * default and choices of each preference key. Each lists row holds a key, its expected default
 * value and space-separated values that must be among the entry values; defappr's default is null.
 * Each checks entry ends with + for a box checked by default and - for unchecked. The remaining
 * keys must be text preferences.
 */
package au.com.norbeza.android.intellipilot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import au.com.norbeza.android.intellipilot.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UiTesting {

  private static SettingsActivity openFromHomeMenu() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // Drops the about-page intent from the first launch so the next intent is the settings one.
    shadowOf(home).getNextStartedActivity();
    home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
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
      // The key is the failure message, so a failing assertion names the setting.
      assertEquals(list[0], list[1], preference.getValue());
      // containsAll lets the preference offer more choices than the listed ones, which are
      // required.
      assertTrue(list[0], Arrays.asList(preference.getEntryValues()).containsAll(Arrays.asList(list[2].split(" "))));
    }
    String[] checks = { "timeformat+", "showcrew-", "showcomment+", "pasthours-", "position+", "xc-", "crewpos-",
        "departnow-", "switch1-", "alsoemail-", "separator-" };
    for (String check : checks) {
      // Strips the trailing sign: "timeformat+" gives the key timeformat, expected checked.
      String key = check.substring(0, check.length() - 1);
      assertEquals(key, check.endsWith("+"), ((CheckBoxPreference) settings.findPreference(key)).isChecked());
    }
    for (String text : new String[] { "pilot", "defdepairport", "defarrairport", "defaircraft", "flightnum", "email" }) {
      Preference preference = settings.findPreference(text);
      assertTrue(text, preference instanceof android.preference.EditTextPreference);
    }
  }
}
