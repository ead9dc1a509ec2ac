/*
 * Checks the info-page flow under Robolectric: the intent that ActivityUtil.openInfoPage starts is
 * captured and used to launch Info. The test then checks that Info's WebView loads the named
 * asset, that its title matches, and that its link handler turns a mailto link into a send intent.
 */
package au.com.norbeza.android.intellipilot.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import au.com.norbeza.android.intellipilot.R;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

  @Test
  public void opensTheNamedPageWithItsTitleAndSendsMailtoLinks() {
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityUtil.openInfoPage(caller, "backup.html", "Backup Info");
    Intent intent = shadowOf(caller).getNextStartedActivity();

    Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
    WebView view = (WebView) info.findViewById(R.id.helpview);
    assertEquals("file:///android_asset/backup.html", shadowOf(view).getLastLoadedUrl());
    assertEquals("Backup Info", info.getTitle());

    // Calls the client that Info installed directly, in place of a tap on the link.
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:pilot@example.com?subject=Hi");
    Intent mail = shadowOf(info).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    // The address is expected without the ?subject part.
    assertEquals("pilot@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }
}
