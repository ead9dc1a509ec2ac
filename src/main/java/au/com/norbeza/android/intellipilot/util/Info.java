/*
 * Shows a bundled help page in a full-screen WebView with no title bar. onCreate reads the page
 * name and title from the launching intent, prepends a resource prefix and loads the result. A
 * WebViewClient sends mailto links to a send intent and market links to a view intent, and loads
 * every other link in place. Load errors appear as a toast, and failed intent launches appear as a
 * dialog.
 */
package au.com.norbeza.android.intellipilot.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import au.com.norbeza.android.intellipilot.R;

public class Info extends Activity {
  private WebView webView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestFeature must run before setContentView, or the window throws.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.info);

    webView = (WebView) findViewById(R.id.helpview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);

    final Activity activity = this;

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100, while the window progress scale runs to 10000,
        // so 50 becomes 5000.
        activity.setProgress(progress * 100);
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity, "Error! " + description, Toast.LENGTH_SHORT).show();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("mailto:")) {
          MailTo mt = MailTo.parse(url);

          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("plain/text");
          // EXTRA_EMAIL and EXTRA_CC take a String array, so each single address is wrapped in one.
          // A link with no CC puts no address.
          intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
          intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
          intent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] { mt.getCc() });
          intent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
          try {
            startActivity(intent);
          } catch (Exception ex) {
            new AlertDialog.Builder(webView.getContext()).setTitle("Mail client error").setMessage(ex.getLocalizedMessage()).setPositiveButton(android.R.string.ok,
                null).show();
          }
          // This runs after the try block, so the page reloads even when no mail client could
          // start.
          webView.reload();
        } else if (url.startsWith("market:")) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(intent);
          } catch (Exception ex) {
            new AlertDialog.Builder(webView.getContext()).setTitle("Market access error").setMessage(ex.getLocalizedMessage()).setPositiveButton(android.R.string.ok,
                null).show();
          }
        } else {
          // Loading through loadUrl keeps ordinary links inside this WebView rather than handing
          // them to an external browser.
          webView.loadUrl(url);
        }
        // Returning true tells the WebView that this method handled every URL, including the ones
        // it loads itself.
        return true;
      }
    });

    String page = getIntent().getStringExtra(getString(R.string.extra_page));
    String title = getIntent().getStringExtra(getString(R.string.extra_title));
    // If the page extra is absent, string concatenation yields the prefix followed by "null".
    webView.loadUrl(getString(R.string.content_prefix) + page);
    setTitle(title);
  }
}
