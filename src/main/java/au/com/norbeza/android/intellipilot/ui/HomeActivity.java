/*
 * Shows the home screen: a navigation drawer, a randomly chosen tip, and row counts for flights,
 * aircraft and registrations read from the content provider. onCreate loads the tip arrays and
 * preferences, builds the layout and drawer, picks a tip index and fills in the counts. onTipClick
 * later reuses that tip index, so it depends on onCreate having run. Drawer items, menu items and
 * the click handlers each start another activity or open an info page through ActivityUtil. A
 * stored version preference makes the about page open once whenever the version string changes.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

public class HomeActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled from resources in onCreate; tips and tipLinks are read with the same index, so entry
     * i of one must match entry i of the other.
     */
    String[] tips;
    String[] tipLinks;
    /**
     * Set once in onCreate and read again by onTipClick, so the opened link belongs to the tip on
     * screen.
     */
    int tipIndex = 0;
    SharedPreferences preferences;
    TextView tipView;

    /**
     * Asks the provider for a single count(*) column instead of fetching rows, then reads column 0
     * of the first row and closes the cursor before returning. The query runs synchronously on the
     * calling thread.
     */
    private int countRows(Uri uri) {
        Cursor cursor 
            = getContentResolver()
                .query(uri,
                    new String[] { "count(*) AS count" },
                    null, null, null);
        cursor.moveToFirst();
        int result 
            = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Ids not matched by any branch start nothing. The drawer is still closed and true is returned
     * for every item, so each one counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_logbook) {
            startActivity(
                new Intent(this, FlightListActivity.class));
        } 
        else if (id == R.id.nav_summary) {
            startActivity(
                new Intent(this, FlightSummaryActivity.class));
        } 
        else if (id == R.id.nav_aircraft) {
            startActivity(
                new Intent(this, AircraftListActivity.class));
        } 
        else if (id == R.id.nav_reg) {
            startActivity(
                new Intent(this, RegoListActivity.class));
        } 
        else if (id == R.id.nav_airport) {
            startActivity(
                new Intent(this, AirportListActivity.class));
        } 
        else if (id == R.id.nav_pasthours) {
            startActivity(
                new Intent(this, PastHoursListActivity.class));
        } 
        else if (id == R.id.nav_backup) {
            startActivity(
                new Intent(this, BackupActivity.class));
        } 
        else if (id == R.id.nav_export) {
            startActivity(
                new Intent(this, ExportListActivity.class));
        } 
        else if (id == R.id.nav_settings) {
            startActivity(
                new Intent(this, SettingsActivity.class));
        } 
        else if (id == R.id.nav_info_help) {
            ActivityUtil.openInfoPage(this, "home.html", "Home");
        } 
        else if (id == R.id.nav_info_about) {
            ActivityUtil.openInfoPage(this, "aboutthis.html", "About This");
        } 
        else if (id == R.id.nav_info_hist) {
            ActivityUtil.openInfoPage(this, "history.html", "History");
        } 

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Takes a View so it fits a click-handler signature; the view itself is unused, as in the
     * other on...Click methods.
     */
    public void onAircraftClick(View ignored) {
        Intent intent = new Intent(this, AircraftListActivity.class);
        startActivity(intent);
    }

    /**
     * An open drawer takes Back first; the activity's default Back behaviour runs only once the
     * drawer is closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } 
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tips = getResources().getStringArray(R.array.tips);
        tipLinks = getResources().getStringArray(R.array.tips_links);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; syncState afterwards makes
        // its icon match whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        tipView = (TextView)findViewById(R.id.tip);
        // Math.random() is in [0, 1), so truncating it times the length gives an index from 0 to
        // length-1. For example, with 5 tips and 0.93 the product is 4.65, which becomes index 4.
        tipIndex = Double.valueOf(Math.random() * tips.length).intValue();
        tipView.setText(tips[tipIndex]);

        TextView info;
        info = (TextView)findViewById(R.id.info_text1);
        // Each count is a separate query made while onCreate runs.
        info.setText(String.valueOf(countRows(FlightLog.Flight.CONTENT_URI)));
        info = (TextView)findViewById(R.id.info_text2);
        info.setText(String.valueOf(countRows(FlightLog.Aircraft.CONTENT_URI)));
        info = (TextView)findViewById(R.id.info_text3);
        info.setText(String.valueOf(countRows(FlightLog.Rego.CONTENT_URI)));

        // Show the about page once after each version change.
        String storedVersion
            = preferences.getString(getString(R.string.stored_version), "");
        // On the first run the stored value is the default "", which never equals the version
        // string, so the about page opens. After that it opens again only when the version string
        // changes.
        if (!storedVersion.equals(getString(R.string.version))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.stored_version), getString(R.string.version));
            // commit() writes the new version before the about page opens, so the next onCreate
            // finds a matching value and skips the page.
            editor.commit();
            ActivityUtil.openInfoPage(this, "aboutthis.html", "About");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    public void onFlightClick(View ignored) {
        Intent intent = new Intent(this, FlightListActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean taken;
        int id = item.getItemId();

        if (id == R.id.add_flight) {
            // Starts the insert by action and flight URI rather than by class, so whichever
            // activity handles ACTION_INSERT for that URI receives it.
            startActivity(new Intent(Intent.ACTION_INSERT, FlightLog.Flight.CONTENT_URI));
            taken = true;
        }
        else if (id == R.id.help) {
            ActivityUtil.openInfoPage(this, "home.html", "Home");
            taken = true;
        }
        else if (id == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            taken = true;
        }
        else {
            // Items this activity does not handle fall through to the superclass, whose result is
            // returned unchanged.
            taken = super.onOptionsItemSelected(item);
        }

        return taken;
    }

    public void onRegoClick(View ignored) {
        Intent intent = new Intent(this, RegoListActivity.class);
        startActivity(intent);
    }

    public void onTipClick(View ignored) {
        ActivityUtil.openInfoPage(this, tipLinks[tipIndex], "Tip");
    }

}
