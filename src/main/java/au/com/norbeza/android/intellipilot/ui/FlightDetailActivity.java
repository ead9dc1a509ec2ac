package au.com.norbeza.android.intellipilot.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.R;

/**
 * An activity representing a single Flight detail screen. This activity is only
 * used on handset devices. On tablet-size devices, item details are presented
 * side-by-side with a list of items in a {@link FlightListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link FlightDetailFragment}.
 */
public class FlightDetailActivity extends AppCompatActivity {

    /**
     * Back goes to the detail fragment whenever one is in the container. The activity finishes
     * here only when the container is empty; while a fragment is present, closing the screen is
     * left to its handleBack.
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
        setContentView(R.layout.activity_flight_detail);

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
            // The launching intent must carry a data URI, because it is turned into a string for
            // the fragment. The id, URI and action are passed through as strings.
            arguments.putString("flight_id",
                    getIntent().getStringExtra("flight_id"));
            arguments.putString("uri",
                    getIntent().getData().toString());
            arguments.putString("action",
                    getIntent().getAction());
            FlightDetailFragment fragment = new FlightDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flight_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flight_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean taken;
        switch (item.getItemId()) {
            // Up goes the way of Back, returning to whichever screen launched this one rather than
            // building a parent screen.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                taken = true;
                break;
            default:
                taken = super.onOptionsItemSelected(item);
        }
        return taken;
    }
}
