package au.com.norbeza.android.intellipilot.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.R;

/**
 * An activity representing a single Rego detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link RegoDetailFragment}.
 */
public class RegoDetailActivity extends AppCompatActivity {
	/**
	 * "standard" unless the launching intent supplies a "mode" extra; "dialog" hides the Up
	 * button.
	 */
	private String mode = "standard";

	SharedPreferences prefs;
	String autosaveMode;

	@Override
	public void onBackPressed() {
		// The fragment decides what Back does (close, save, or ask). super is not called, so the
		// activity closes only if that handler closes it, and Back does nothing when the container
		// is empty.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.rego_detail_container);
		if (fragment != null) {
			((RegoDetailFragment) fragment).handleBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("mode")) {
			mode = getIntent().getStringExtra("mode");
		}

		if (mode.equals("dialog")) {
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		autosaveMode = prefs.getString(getString(R.string.autosave), "D");
		
		setContentView(R.layout.activity_rego_detail);

		// Show the Up button in the action bar.
		if (mode.equals("standard")) {
			// Up is shown only in standard mode.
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

			// The fragment reads action, uri and mode from these arguments when its view is set
			// up, so mode must always be present.
			arguments.putString("rego_id", getIntent()
					.getStringExtra("rego_id"));
			arguments.putString("uri", getIntent().getDataString());

			arguments.putString("action", getIntent().getAction());
			arguments.putString("mode", mode);

			RegoDetailFragment fragment = new RegoDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rego_detail_container, fragment).commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rego_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventProcessed = false;
		int id = item.getItemId();
		// Up goes the way of Back, so handleBackPressed applies the autosave rule.
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button.
			this.onBackPressed();
			eventProcessed = true;
		}

		if (!eventProcessed) {
			eventProcessed = super.onOptionsItemSelected(item);
		}
		return eventProcessed;
	}

}
