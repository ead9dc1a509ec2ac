package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

/**
 * An activity representing a list of Airports. In single-pane mode a
 * selected item is opened through an edit intent; in two-pane mode the list
 * of items and the item details are shown side-by-side.
 * <p>
 * The list of items is a {@link AirportListFragment} and the item details
 * (if present) is a {@link AirportDetailFragment}.
 * <p>
 * This activity also implements the required {@link AirportListFragment.Callbacks}
 * interface to listen for item selections.
 */
public class AirportListActivity extends AppCompatActivity
		implements AirportListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean isTwoPane;
	/**
	 * -1 means no airport is shown in the detail pane.
	 */
	private long selectedId = -1L;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedId = savedInstanceState.getLong("selected_id", -1L);
		}

		Intent intent = getIntent();
		// Without a data URI, the airport content URI is used. Item URIs and the insert URI are
		// both built from it.
		if (intent.getData() == null) {
			intent.setData(AviationCode.Airport.CONTENT_URI);
		}

		// Set the content view
		setContentView(R.layout.activity_airport_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Two-pane mode is decided only by whether the layout has the detail container.
		if (findViewById(R.id.airport_detail_container) != null) {
			// The detail container view is present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			isTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((AirportListFragment) getSupportFragmentManager().findFragmentById(
					R.id.airport_list)).setActivateOnItemClick(true);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("selected_id", selectedId);
	}

	/**
	 * Callback method from {@link AirportListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
    public void onItemSelected(long id) {

        // long id is a SQLite _ID
        Uri airportUri = ContentUris.withAppendedId(getIntent().getData(), id);

		// The fragment needs "uri" and "action". Without them it finishes its host.
		if (isTwoPane) {
            selectedId = id;

			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.

			Bundle args = new Bundle();
			args.putLong("airport_id", id);
			args.putString("uri", airportUri.toString());
			args.putString("action", Intent.ACTION_EDIT);
			AirportDetailFragment fragment = new AirportDetailFragment();
			fragment.setArguments(args);

			getSupportFragmentManager().beginTransaction().replace(R.id.airport_detail_container, fragment).commit();
		} else {
            // In single-pane mode, simply start the editor
            // for the selected item.
            Intent intent = new Intent(Intent.ACTION_EDIT, airportUri);
            startActivity(intent);
		}
	}

	/**
	 * Callback method from {@link AirportListFragment.Callbacks}
	 * indicating that the item with the given ID was deleted.
	 */
    @Override
    public void onItemDeleted(long id) {

        if (isTwoPane) {
            // Only closes the detail pane when it shows the deleted airport.
            if (selectedId == id) {
                // Close the detail fragment
                Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.airport_detail_container);
                getSupportFragmentManager().beginTransaction().remove(detailFragment).commit();
                selectedId = -1L;
            }
        }
    }

    @Override
    public void onAddItem() {
        // Clearing the choices and selectedId keeps a later delete from matching the new, unsaved
        // airport.
        if (isTwoPane) {
            // clear selection on listview
            ListView list = ((AirportListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.airport_list)).getListView();
            list.clearChoices();
            selectedId = -1L;

            // create bundle for new airport detail fragment
            Bundle args = new Bundle();
            args.putString("action", Intent.ACTION_INSERT);
            args.putString("uri", getIntent().getDataString());

            AirportDetailFragment fragment = new AirportDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.airport_detail_container, fragment).commit();

        } else {
            // launch activity to add new airport
            Intent intent = new Intent(Intent.ACTION_INSERT, getIntent().getData());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // send back button click to the detail fragment so it can handle it
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.airport_detail_container);

        // Anything in the detail container is treated as an AirportDetailFragment, so only that
        // type may be placed there. In single-pane mode the container is absent and back finishes
        // the list.
        if (frag != null) {
            ((AirportDetailFragment) frag).handleBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.airport_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.add_airport:
                onAddItem();
                return true;
            case R.id.help:
                ActivityUtil.openInfoPage(this,
                        "airportlist.html", "Airport List Info");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
