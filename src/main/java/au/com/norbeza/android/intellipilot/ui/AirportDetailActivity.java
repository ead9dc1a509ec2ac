package au.com.norbeza.android.intellipilot.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import au.com.norbeza.android.intellipilot.R;

import java.lang.reflect.Field;

/**
 * An activity hosting a single {@link AirportDetailFragment}.
 */
public class AirportDetailActivity extends ActionBarActivity {
    /**
     * Holds the autosave preference, not a launch mode.
     */
    String autosaveMode;
    SharedPreferences preferences;

    /**
     * Back is routed to the fragment's handleBackPressed. Unlike AircraftDetailActivity, nothing calls
     * finish() when the container is empty.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.airport_detail_container);
        if (frag != null) {
            ((AirportDetailFragment) frag).handleBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on Honeycomb or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pretend there is no permanent menu key so that the overflow menu is shown in the ActionBar
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                // Clearing this private ViewConfiguration field makes the action bar show the
                // overflow menu on devices with a menu key. Any failure, such as the field being
                // absent, is swallowed and the default behaviour kept.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "D" is the same default as in AircraftDetailFragment.
        autosaveMode = preferences.getString(getString(R.string.autosave), "D");

        setContentView(R.layout.activity_airport_detail);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("airport_id", getIntent().getStringExtra("airport_id"));
            // getDataString() gives null when the intent has no data, and that null is passed on.
            arguments.putString("uri", getIntent().getDataString());
            arguments.putString("action", getIntent().getAction());
            AirportDetailFragment fragment = new AirportDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.airport_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.airport_detail_menu, menu);
        return true;
    }

    /**
     * Before Honeycomb the menu key opens the options menu explicitly, and the event counts as
     * handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Fix the menu key press so that it works properly for pre-Honeycomb
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up goes the way of Back, through handleBackPressed.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
