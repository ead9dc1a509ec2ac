/*
 * Lists past-hours records per aircraft from FlightLog.PastHours.CONTENT_URI, loaded by a
 * CursorLoader sorted by aircraft and shown through a SimpleCursorAdapter. A custom ViewBinder
 * formats the hour totals according to preferences read once in onCreate, and hides the notes view
 * when notes are empty. Item clicks and the edit and add context actions go to the host activity
 * through Callbacks, which onAttach requires the activity to implement. Delete is handled here,
 * through a confirmation dialog and the content resolver. The activated row position is saved in
 * onSaveInstanceState and restored in onViewCreated.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;

public class PastHoursListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Column order matters: the ViewBinder and the context menu read by index, so 3 to 7 are the
	 * five hour totals, 8 is notes and 1 is aircraft.
	 */
	private static final String[] projection = { BaseColumns._ID,
			"aircraft", "num_flights",
			"tot_duration", "tot_time_p1",
			"tot_time_night_p1",
			"tot_time_p2",
			"tot_time_night_p2", "notes",
			"tot_num_takeoff", "tot_num_landings" };

	/**
	 * Host activities must implement this; the row id passed to onEditRequested is the _ID value
	 * of the clicked record.
	 */
	public interface Callbacks {		
		public void onEditRequested(long id);
		public void onAddRequested();
	}

	/**
	 * Used while no activity is attached, so clicks or menu actions arriving then do nothing
	 * instead of dereferencing null. The override at onDetach() restores it.
	 */
	private static Callbacks noOpCallbacks = new Callbacks() {			

		@Override
		public void onEditRequested(long id) {
		}

		@Override
		public void onAddRequested() {
		}
	};

	private SimpleCursorAdapter adapter;
	private Callbacks callbacks = noOpCallbacks;
	/**
	 * Holds INVALID_POSITION until a row is clicked or restored, and only a valid value is written
	 * to the saved state.
	 */
	private int activatedPosition = AdapterView.INVALID_POSITION;
	boolean timeFormatPref;
	DecimalFormat decimalFormat;
	String decimalPlacesPref;
	SharedPreferences prefs;
	
	public PastHoursListFragment() {
	}

	/**
	 * A true time-format preference selects TimeUtil.formatMinutes; otherwise the hours go through
	 * the DecimalFormat chosen in onCreate.
	 */
	private String formatHours(double hours) {
		return timeFormatPref ? TimeUtil.formatMinutes(hours)
				: TimeUtil.formatDecimalHours(hours, decimalFormat);
	}

	/**
	 * INVALID_POSITION unchecks the previously activated row instead of checking a new one; either
	 * way the field then records the new position.
	 */
	private void setActivatedPosition(int position) {
		if (position == AdapterView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	/**
	 * loaderID is ignored because this fragment registers only loader 1.
	 */
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
		// Create the query loader for the past hours data supplied by the
		// content provider
		return new CursorLoader(getActivity(),
				FlightLog.PastHours.CONTENT_URI, projection, null /* selection */,
				null /* args */, "aircraft");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A ListFragment given its own layout needs a ListView with id android.R.id.list in it, or
		// getListView fails.
		return inflater.inflate(R.layout.pasthourslist, null, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast on attach, so later callbacks.* calls never have to check the activity type.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		callbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] from = { "aircraft",
				"num_flights", "tot_duration",
				"tot_time_p1",
				"tot_time_night_p1",
				"tot_time_p2",
				"tot_time_night_p2", "notes",
				"tot_num_takeoff", "tot_num_landings" };
		final int[] to = { R.id.aircraft, R.id.numFlight, R.id.duration,
				R.id.p1Tot, R.id.p1Nite, R.id.p2Tot, R.id.p2Nite, R.id.notes, R.id.numTakeoff, R.id.numLand };
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		// Preferences are read only here, so a change in settings takes effect once the fragment
		// is created again.
		timeFormatPref = prefs
				.getBoolean(getString(R.string.timeformat), true);
		decimalPlacesPref = prefs
				.getString(getString(R.string.decplace), "1");
		
		// Any decimal-places value other than "1" gives two digits; for example,
		// DecimalFormat("#0.0") turns 12.34 into "12.3" and "#0.00" turns it into "12.34".
		if ("1".equals(decimalPlacesPref)) {
			decimalFormat = new DecimalFormat("#0.0");
		} else {
			decimalFormat = new DecimalFormat("#0.00");
		}
		

		// Loader 1 with no arguments; its cursor reaches the adapter through onLoadFinished.
		getLoaderManager().initLoader(1, null, this);

		// The adapter starts with no cursor, and flag 0 turns off the adapter's own requery
		// because the loader supplies fresh cursors.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.pasthourslist_item, null, from, to,
				0);
		// Returning false hands a column back to SimpleCursorAdapter's default text binding, which
		// is what happens for aircraft, flight count, takeoffs and landings.
		adapter.setViewBinder(new android.support.v4.widget.SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean bound = true;
				if (columnIndex == 3) {
					((TextView) view).setText(formatHours(cursor
							.getDouble(3)));
				} else if (columnIndex == 4) {
					((TextView) view).setText(formatHours(cursor
							.getDouble(4)));
				} else if (columnIndex == 5) {
					((TextView) view).setText(formatHours(cursor
							.getDouble(5)));
				} else if (columnIndex == 6) {
					((TextView) view).setText(formatHours(cursor
							.getDouble(6)));
				} else if (columnIndex == 7) {
					((TextView) view).setText(formatHours(cursor
							.getDouble(7)));
				} else if (columnIndex == 8) {
					TextView notesView = (TextView) view;
					// Visibility is set in both branches because list rows are recycled, so a row
					// hidden for empty notes must be shown again when reused. A null notes value
					// goes to the else branch and shows empty text.
					if ("".equals(cursor.getString(8))) {
						notesView.setVisibility(View.GONE);
					} else {
						notesView.setVisibility(View.VISIBLE);
						notesView.setText(cursor.getString(8));
					}
				} else {
					bound = false;
				}
				return bound;
			}

		});

		// Set the adapter to show the past hours records.
		setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, as the loader owns and closes it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Intent options only apply when there are records to act on
		boolean hasItems = getListAdapter().getCount() > 0;
		if (hasItems) {
			Uri uri = ContentUris.withAppendedId(
					FlightLog.PastHours.CONTENT_URI, getSelectedItemId());

			// Add options for the currently selected record
			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];
			// Add options that can apply for all records
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics,
					intent, 0, items);
			if (items[0] != null) {
				// Specify a shortcut for the edit option
				items[0].setShortcut('1', 'e');
			}

		} else {
			// An empty list drops any alternative items left from an earlier call.
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Registering the fragment routes long-presses to onCreateContextMenu below.
		getListView().setOnCreateContextMenuListener(this);
		getListView().setFastScrollEnabled(true);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState
					.getInt("activated_position"));
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Only the field is updated; no row is checked here.
		activatedPosition = position;

		callbacks.onEditRequested(id);
	}

	/**
	 * In CHOICE_MODE_NONE the setItemChecked calls in setActivatedPosition highlight nothing.
	 */
	public void setChoiceEnabled(boolean enabled) {
		getListView().setChoiceMode(
				enabled ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		callbacks = noOpCallbacks;
	}

	/**
	 * Ids 1 to 3 are the ones added in onCreateContextMenu; anything else returns false so another
	 * handler can take it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Get extra information for the entry you are editing
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("PastHoursListFragment", "bad menuInfo", e);
			return false;
		}

		switch (item.getItemId()) {
		case 2:
			// Add a new pasthours record
			callbacks.onAddRequested();
		
			return true;
		case 3:
			// Edit the pasthours
			callbacks.onEditRequested(info.id);

			return true;
		// The row is deleted only from the dialog's OK button; Cancel leaves it.
		case 1:
			// Delete the pasthours record
			// Build a data URI that represents the PastHoursID that will be
			// deleted
			final Uri uri = ContentUris
					.withAppendedId(FlightLog.PastHours.CONTENT_URI, info.id);

			// Create and show the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Delete Past Hours Confirmation")
					.setMessage("Are you sure that you want to delete this Past Hours record?")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									getActivity().getContentResolver()
											.delete(uri, null, null);
								}
							}).show();

			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt("activated_position", activatedPosition);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("PastHoursListFragment", "bad menuInfo", e);
			return;
		}

		// Verify that the list item is not a header or footer
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor != null) {

			// Column 1 is aircraft, so the menu header names the record's aircraft.
			menu.setHeaderTitle(cursor
					.getString(1));

			// Ids 3, 2 and 1 must match the cases in onContextItemSelected.
			menu.add(Menu.NONE, 3, Menu.NONE,
					R.string.menu_edit_pasthours);
			menu.add(Menu.NONE, 2, Menu.NONE,
					R.string.menu_add_pasthours);			
			menu.add(Menu.NONE, 1, Menu.NONE,
					R.string.menu_delete_pasthours);
		}
	}
}
