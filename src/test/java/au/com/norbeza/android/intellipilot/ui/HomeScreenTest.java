/*
 * Robolectric tests of the home screen, reached the way the launcher starts the app, with rows
 * inserted through the providers that UiTesting registers. launch resolves the package's launch
 * intent to its activity and sets it up. The tests then read the count tiles and the tip, and
 * follow the intents started by the drawer, the tiles, the options menu and the tip. The first
 * launch starts the about page, so each test takes that intent off the queue first, and later
 * getNextStartedActivity calls see only the intent of the action under test.
 */
package au.com.norbeza.android.intellipilot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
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
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends UiTesting {

  /**
   * Builds the activity named in the manifest's launcher entry rather than HomeActivity directly,
   * so the test also covers that entry; the cast throws ClassCastException if the entry names
   * another activity.
   */
  private static HomeActivity launch() throws Exception {
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    return (HomeActivity) Robolectric.buildActivity(start, launcher).setup().get();
  }

  /**
   * Fails unless the intent addresses Info, then returns its page extra, whose key is the
   * extra_page string resource; this is null when the extra is absent.
   */
  private static String page(Intent intent) {
    assertEquals(Info.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_page));
  }

  /**
   * Depth-first walk that appends the text of each shown TextView with non-empty text, one per
   * line; the children of a ViewGroup are visited in index order.
   */
  private static void print(View view, StringBuilder out) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void startsFromTheLauncherWithCountsAndATipAndShowsAboutOnce() throws Exception {
    // One aircraft type and two registrations, so the tiles read 0 flights, 1 aircraft and 2
    // regos, matching the tile-to-screen pairs in the next test.
    UiTesting.insert(FlightLog.Aircraft.CONTENT_URI, "name", "B738");
    UiTesting.insert(FlightLog.Rego.CONTENT_URI, "name", "VH-ABC", "type", "B738");
    UiTesting.insert(FlightLog.Rego.CONTENT_URI, "name", "VH-XYZ", "type", "B738");
    HomeActivity home = launch();
    assertEquals("0", ((TextView) home.findViewById(R.id.info_text1)).getText().toString());
    assertEquals("1", ((TextView) home.findViewById(R.id.info_text2)).getText().toString());
    assertEquals("2", ((TextView) home.findViewById(R.id.info_text3)).getText().toString());
    String tip = ((TextView) home.findViewById(R.id.tip)).getText().toString();
    // The tip is picked from the tips array, so only membership can be asserted, not which entry.
    assertTrue(Arrays.asList(home.getResources().getStringArray(R.array.tips)).contains(tip));
    assertEquals("aboutthis.html", page(shadowOf(home).getNextStartedActivity()));

    StringBuilder screen = new StringBuilder();
    // Dumps all visible window text to standard output for the test log; nothing asserts on it.
    print(home.getWindow().getDecorView(), screen);
    System.out.println(screen);

    // A second launch in the same test starts nothing, so the about page appears only on the first
    // launch.
    assertNull(shadowOf(launch()).getNextStartedActivity());
  }

  @Test
  public void eachDrawerItemAndTileOpensItsScreen() throws Exception {
    HomeActivity home = launch();
    // Discards the about-page intent so the loop reads only drawer intents.
    shadowOf(home).getNextStartedActivity();
    NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
    // Each pair holds a drawer item id and what it must open: an activity class, or an Info page
    // name for the info entries.
    Object[][] items = {
        { R.id.nav_logbook, FlightListActivity.class }, { R.id.nav_summary, FlightSummaryActivity.class },
        { R.id.nav_aircraft, AircraftListActivity.class }, { R.id.nav_reg, RegoListActivity.class },
        { R.id.nav_airport, AirportListActivity.class }, { R.id.nav_pasthours, PastHoursListActivity.class },
        { R.id.nav_backup, BackupActivity.class }, { R.id.nav_export, ExportListActivity.class },
        { R.id.nav_settings, SettingsActivity.class }, { R.id.nav_info_help, "home.html" },
        { R.id.nav_info_about, "aboutthis.html" }, { R.id.nav_info_hist, "history.html" } };
    for (Object[] item : items) {
      // Fires the item through the menu's callback, as a tap would.
      drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
      Intent intent = shadowOf(home).getNextStartedActivity();
      if (item[1] instanceof String) {
        assertEquals(item[1], page(intent));
      } else {
        assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
      }
      // Each target is also built from the intent it received, and must not finish at once; a
      // screen that rejects its intent would finish.
      Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
          .setup().get();
      assertFalse(screen.isFinishing());
    }

    // Tile TextViews; the click is performed on each text's parent, the tile container.
    Object[][] tiles = { { R.id.info_text1, FlightListActivity.class }, { R.id.info_text2, AircraftListActivity.class },
        { R.id.info_text3, RegoListActivity.class } };
    for (Object[] tile : tiles) {
      ((View) home.findViewById((Integer) tile[0]).getParent()).performClick();
      assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void theOptionsMenuAndTheTipOpenTheirScreens() throws Exception {
    HomeActivity home = launch();
    shadowOf(home).getNextStartedActivity();
    // Calls the handler directly with a fake item instead of going through an inflated menu.
    home.onOptionsItemSelected(new RoboMenuItem(R.id.add_flight));
    Intent add = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, add.getAction());
    // The add intent carries an action and data. resolved asks the manifest which activity takes
    // them, using the type the provider reports for the data.
    assertEquals(FlightDetailActivity.class.getName(), resolved(add));
    home.onOptionsItemSelected(new RoboMenuItem(R.id.help));
    assertEquals("home.html", page(shadowOf(home).getNextStartedActivity()));

    TextView tip = (TextView) home.findViewById(R.id.tip);
    // Finds the shown tip's position in tips, so the parallel tips_links array gives the page a
    // tap must open; a tip at index 2 must open tips_links[2].
    int index = Arrays.asList(home.getResources().getStringArray(R.array.tips)).indexOf(tip.getText().toString());
    tip.performClick();
    assertEquals(home.getResources().getStringArray(R.array.tips_links)[index], page(shadowOf(home).getNextStartedActivity()));
  }
}
