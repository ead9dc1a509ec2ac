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
 * An activity representing a list of Past Hours. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link PastHoursDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link PastHoursListFragment} and the item details (if present) is a
 * {@link PastHoursDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link PastHoursListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class PastHoursListActivity extends AppCompatActivity implements
		PastHoursListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean isTwoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();

		// if no data URI was provided, use the past hours URI
		if (intent.getData() == null) {
			intent.setData(FlightLog.PastHours.CONTENT_URI);
		}

		setContentView(R.layout.activity_pasthours_list);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The layout chosen for the device decides the mode. Only two-pane layouts contain the
		// detail container.
		if (findViewById(R.id.pasthours_detail_container) != null) {
			// The detail container view is present only in the
			// two-pane layouts. If this view is present, then the
			// activity should be in two-pane mode.
			isTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((PastHoursListFragment) getSupportFragmentManager().findFragmentById(
					R.id.pasthours_list))
					.setChoiceEnabled(true);
		}

	}

	/**
	 * Callback method from {@link PastHoursListFragment.Callbacks} indicating
	 * that an existing item is being edited.
	 */
	@Override
	public void onEditRequested(long itemId) {
		// The item URI is the collection URI with the id appended, for example ".../5" for itemId
		// 5.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), itemId);
		if (isTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			// The "uri" and "action" keys must match what PastHoursDetailFragment reads. An
			// unrecognised action makes the fragment finish its host.
			arguments.putLong(
					"pasthours_id", itemId);
			arguments.putString(
					"uri", uri.toString());
			arguments.putString(
					"action", Intent.ACTION_EDIT);

			PastHoursDetailFragment fragment = new PastHoursDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.pasthours_detail_container,
					fragment).commit();
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent intent = new Intent(Intent.ACTION_EDIT, uri);
			startActivity(intent);
		}
	}

	/**
	 * Callback method from {@link PastHoursListFragment.Callbacks} indicating
	 * that the user requested to add a new item.
	 */
	@Override
	public void onAddRequested() {
		if (isTwoPane) {
			Bundle arguments = new Bundle();
			arguments.putString(
					"action", Intent.ACTION_INSERT);
			// Inserts receive the collection URI itself, not an item URI, and the fragment inserts
			// into it.
			arguments.putString("uri", this.getIntent()
					.getDataString());

			PastHoursDetailFragment fragment = new PastHoursDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.pasthours_detail_container,
					fragment).commit();
		} else {
			// The same collection URI is passed when the detail screen runs as its own activity.
			Intent intent = new Intent(Intent.ACTION_INSERT, getIntent()
					.getData());
			startActivity(intent);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pasthours_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.add_pasthours:
			onAddRequested();
			break;
		case R.id.help:
			ActivityUtil.openInfoPage(this, "pasthourslist.html",
					"PastHours List Info");
			break;
		default:
			handled = super.onOptionsItemSelected(item);

		}
		return handled;
	}

}
