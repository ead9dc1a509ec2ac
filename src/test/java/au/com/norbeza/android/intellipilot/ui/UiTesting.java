package au.com.norbeza.android.intellipilot.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the screen tests: loaders run on background threads, the main looper is paused. */
final class UiTesting {
  private UiTesting() {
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
