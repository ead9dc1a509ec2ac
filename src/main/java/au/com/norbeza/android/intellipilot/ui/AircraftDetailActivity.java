package au.com.norbeza.android.intellipilot.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.R;

/**
 * Hosts a single AircraftDetailFragment. The launching intent supplies the action, the data URI
 * and an optional "mode" extra. Without that extra the mode stays "standard".
 */
public class AircraftDetailActivity extends ActionBarActivity {

    private String mode = "standard";

    /**
     * Back goes to the fragment so that its autosave setting decides between saving, discarding or
     * asking. The activity finishes directly only when the container is empty.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.aircraft_detail_container);
        if (frag != null) {
            ((AircraftDetailFragment) frag).handleBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before super.onCreate and setContentView.
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getStringExtra("mode");
        }
        if (mode.equals("dialog")) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft_detail);

        // Only standard mode gets an Up button. Dialog mode closes through the fragment's own
        // buttons.
        if (mode.equals("standard")) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("aircraft_id", getIntent().getStringExtra("aircraft_id"));
            arguments.putString("uri", getIntent().getData().toString());
            arguments.putString("action", getIntent().getAction());
            // The fragment reads the mode from its arguments, not from this activity.
            arguments.putString("mode", mode);
            AircraftDetailFragment fragment = new AircraftDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.aircraft_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aircraft_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up goes the way of Back, so handleBack applies the autosave rule.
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
