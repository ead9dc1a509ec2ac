/*
 * Holds static helpers: a linear search returning a string's first index or -1, and a launcher
 * that opens the Info screen.
 */
package au.com.norbeza.android.intellipilot.util;

import android.app.Activity;
import android.content.Intent;

import au.com.norbeza.android.intellipilot.R;

public class ActivityUtil {
  
  public static int indexOfString(String[] strings, String string) {
    for (int i = 0; i < strings.length; i++) {
      if (string.equals(strings[i])) {
        return i;
      }
    }
    return -1;
  }

  public static void openInfoPage(Activity activity, String resourceHtml, String title){
    Intent intent = new Intent(activity, Info.class);
    // Extra keys come from string resources, so Info must read them using the same resource ids.
    intent.putExtra(activity.getString(R.string.extra_page), resourceHtml);
    intent.putExtra(activity.getString(R.string.extra_title), title);
    activity.startActivity(intent);
  }



}
