package au.com.norbeza.android.intellipilot.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import au.com.norbeza.android.intellipilot.AviationProvider;
import au.com.norbeza.android.intellipilot.FlightProvider;

/**
 * Shared steps of the screen tests: loaders run on background threads, the main looper is paused.
 * Each test registers the providers anew, so that a loader left running by an earlier test cannot
 * register them on that test's context and data folder.
 */
class UiTesting {

  @Before
  public void registerProviders() {
    Robolectric.setupContentProvider(FlightProvider.class, "au.com.norbeza.android.intellipilot.Flight");
    Robolectric.setupContentProvider(AviationProvider.class, "au.com.norbeza.android.intellipilot.Aviation");
  }

  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  static Uri insert(Uri uri, Object... pairs) {
    ContentValues values = new ContentValues();
    for (int i = 0; i < pairs.length; i += 2) {
      values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
    }
    return resolver().insert(uri, values);
  }

  /** The rows a query returns, each value followed by "|", the last of a row by ";". */
  static String get(Uri uri, String... cols) {
    Cursor c = resolver().query(uri, cols, null, null, null);
    StringBuilder s = new StringBuilder();
    while (c.moveToNext()) {
      for (int i = 0; i < cols.length; i++) {
        s.append(c.getString(i)).append(i < cols.length - 1 ? "|" : ";");
      }
    }
    c.close();
    return s.toString();
  }

  /** The first matching row's value of a column, or null when no row matches. */
  static String value(Uri uri, String column, String selection, String... args) {
    try (Cursor c = resolver().query(uri, new String[] {column}, selection, args, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  static int count(Uri uri) {
    try (Cursor c = resolver().query(uri, null, null, null, null)) {
      return c.getCount();
    }
  }

  /** The activity the manifest resolves an intent to, its data type asked of the provider. */
  static String resolved(Intent intent) {
    Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(resolver()));
    return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(typed, 0).activityInfo.name;
  }

  /** Starts the activity the manifest resolves the sent intent to. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T start(Intent sent) throws Exception {
    return (T) Robolectric.buildActivity(Class.forName(resolved(sent)).asSubclass(Activity.class), sent).setup().get();
  }

  /** A context-menu item chosen on the list row at a position, with the row's id. */
  static RoboMenuItem rowItem(int item, int position, long id) {
    return new RoboMenuItem(item) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return new AdapterView.AdapterContextMenuInfo(null, position, id);
      }
    };
  }

  /** Runs the main looper until the condition holds, for up to five seconds. */
  static void waitFor(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 5000;
    try {
      while (true) {
        shadowOf(Looper.getMainLooper()).idle();
        if (condition.call()) {
          return;
        }
        if (System.currentTimeMillis() > end) {
          fail("condition not met in time");
        }
        Thread.sleep(10);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
