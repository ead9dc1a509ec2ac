package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

/**
 * An activity representing a list of Aircraft. This activity has different presentations for handset and tablet-size
 * devices. On handsets, the activity presents a list of items, which when touched, lead to a
 * {@link AircraftDetailActivity} representing item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p/>
 * The activity makes heavy use of fragments. The list of items is a {@link AircraftListFragment} and the item details
 * (if present) is a {@link AircraftDetailFragment}.
 * <p/>
 * This activity also implements the required {@link AircraftListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class AircraftListActivity extends ActionBarActivity implements AircraftListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet device.
     */
    private boolean twoPane;

    /**
     * The row URI is the activity's data URI with the id appended; for example, id 7 appends "/7".
     */
    @Override
    public void onItemSelected(long id) {
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
        // In two-pane mode replace() drops the current detail fragment without calling its
        // handleBack, so any unsaved edits there are lost.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by adding or replacing the detail fragment
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putLong("aircraft_id", id);
            arguments.putString("uri", uri.toString());
            arguments.putString("action", Intent.ACTION_EDIT);
            arguments.putString("mode", "standard");
            AircraftDetailFragment fragment = new AircraftDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.aircraft_detail_container, fragment).commit();

        } else {
            // In single-pane mode, simply start the detail activity for the selected item ID.
            startActivity(new Intent(Intent.ACTION_EDIT, uri));
        }
    }

    /**
     * Opens the aircraft editor with action INSERT
     */
    @Override
    public void onAddAircraft() {
        // Insert passes the collection URI rather than a row URI.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by adding or replacing the detail fragment
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("action", Intent.ACTION_INSERT);
            arguments.putString("uri", getIntent().getDataString());
            arguments.putString("mode", "standard");
            AircraftDetailFragment fragment = new AircraftDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.aircraft_detail_container, fragment).commit();

        } else {
            // In single-pane mode, simply start the detail activity for a new item.
            startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
        }
    }

    /**
     * The detail fragment removes itself on save or discard, so the next Back then reaches
     * finish().
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.aircraft_detail_container);
        if (frag != null) {
            ((AircraftDetailFragment) frag).handleBack();
        } else {
            // If the Detail Pane was not visible, simply finish
            // and go up
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The default is set on the intent before any callback reads getIntent().getData() to
        // build row URIs.
        if (intent.getData() == null) {
            intent.setData(FlightLog.Aircraft.CONTENT_URI);
        }
        setContentView(R.layout.activity_aircraft_list);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Two-pane mode is detected only by the layout containing the detail container.
        if (findViewById(R.id.aircraft_detail_container) != null) {
            // The detail container view will be present only in the large-screen layouts. If this view is present,
            // then the activity should be in two-pane mode.
            twoPane = true;
            // In two-pane mode, list items should be given the 'activated' state when touched.
            ((AircraftListFragment) getSupportFragmentManager().findFragmentById(R.id.aircraft_list)).setActivateOnItemClick(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aircraft_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // This is the same path as the context menu's add entry.
            case R.id.add_aircraft:
                onAddAircraft();
                break;
            case R.id.help:
                ActivityUtil.openInfoPage(this, "aircraftlist.html", "Aircraft List Info");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
