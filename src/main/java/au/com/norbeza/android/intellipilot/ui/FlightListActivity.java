package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

/**
 * An activity representing a list of Flights. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link FlightDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FlightListFragment} and the item details (if present) is a
 * {@link FlightDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link FlightListFragment.Callbacks} interface to listen for item selections.
 */
public class FlightListActivity extends AppCompatActivity
        implements FlightListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean twoPane;

    /**
     * Callback method from {@link FlightListFragment.Callbacks} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public void onFlightSelected(long id) {
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);

        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            // The id is stored as a long. Selecting from the list always opens the flight for
            // editing, in both modes.
            arguments.putLong("flight_id", id);
            arguments.putString("uri",
                    uri.toString());
            arguments.putString("action",
                    Intent.ACTION_EDIT);
            FlightDetailFragment fragment = new FlightDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flight_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            startActivity(
                new Intent(Intent.ACTION_EDIT, uri));
        }
    }

    /**
     * Callback method from {@link FlightListFragment.Callbacks} requesting
     * the given action on the given URI.
     */
    @Override
    public void onFlightAction(String action, Uri uri) {
        // The two-pane path hands any action to the fragment. The single-pane path starts an
        // activity only for the four actions listed below and ignores all others.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("action", action);
            arguments.putString("uri",
                    uri.toString());
            FlightDetailFragment fragment = new FlightDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flight_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the requested action.
            switch (action) {
            // Insert uses the list's own data URI, not the uri argument.
            case Intent.ACTION_INSERT:
                startActivity(
                    new Intent(Intent.ACTION_INSERT, getIntent().getData()));
                break;
            // These three actions keep the uri given by the caller.
            case "au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_LEG":
            case "au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_RETURN":
            case "au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_CREW":
                startActivity(
                    new Intent(action, uri));
                break;
            }
        }
    }

    /**
     * The detail fragment gets the back press when one is present. Otherwise the list finishes,
     * which is always the case on handsets, where the container does not exist.
     */
    @Override
    public void onBackPressed() {
        FlightDetailFragment fragment = 
            (FlightDetailFragment)
                getSupportFragmentManager()
                    .findFragmentById(R.id.flight_detail_container);
        if (fragment != null) {
            fragment.handleBack();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults the data URI before anything reads it. onFlightSelected and the insert action
        // both build on getIntent().getData(), and the home screen starts this activity without
        // data.
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(FlightLog.Flight.CONTENT_URI);
        }

        setContentView(R.layout.activity_flight_list);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView, because the inflated layout decides two-pane mode.
        if (findViewById(R.id.flight_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            twoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FlightListFragment) getSupportFragmentManager().findFragmentById(R.id.flight_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flight_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean taken;
        switch (item.getItemId()) {
            // Routed through onFlightAction so that tablets show the new-flight form in the detail
            // pane instead of starting another activity.
            case R.id.add_flight:
                onFlightAction(Intent.ACTION_INSERT, FlightLog.Flight.CONTENT_URI);
                taken = true;
                break;
            case R.id.help:
                ActivityUtil.openInfoPage(this, "flightlist.html", "Flight List Info");
                taken = true;
                break;
            default:
                taken = super.onOptionsItemSelected(item);
        }
        return taken;
    }
}
