/*
 * Shows the logged flights in a list backed by a CursorLoader over the flight content URI, and
 * lets the user filter and sort them through a search dialog. The loader reads the current
 * selection, arguments and sort order from fields each time it is created, so buildSearchQuery and
 * resetSearch store new values and then restart loader 1. A view binder turns raw cursor columns
 * into row text, crew lists, row shading and per-trip colours. Row clicks and context menu items
 * go to the hosting activity through Callbacks, and the search dialog and its date and quick-range
 * dialogs are created once, cached and refreshed before each show.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class FlightListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Column names of the flight table as used in the query and the adapter mapping; _id is the
	 * row key column that CursorAdapter requires.
	 */
	final static class Projection {
		static final String FLIGHT_ID = "_id";
		static final String TRIP_ID = "trip_id";
		static final String DEPART_DATE = "depart_date";
		static final String DEPART_TIME = "depart_time";
		static final String ARRIVE_DATE = "arrive_date";
		static final String ARRIVE_TIME = "arrive_time";
		static final String DURATION = "duration";
		static final String FROM_CODE = "from_airport";
		static final String TO_CODE = "to_airport";
		static final String CAPTAIN = "captain";
		static final String FLYING = "flying";
		static final String REGO = "rego";
		static final String AIRCRAFT = "aircraft";
		static final String COMMENTS = "comments";
		static final String SCHEDULE = "schedule";
		static final String NAME1 = "name1";
		static final String NAME2 = "name2";
		static final String NAME3 = "name3";
		static final String NAME4 = "name4";
		static final String NAME5 = "name5";
		static final String NAME6 = "name6";
		static final String DEADHEAD = "deadhead";
	};

	/**
	 * The order here fixes each column's cursor index, and the view binder in onCreate switches on
	 * those indices (5 duration, 8 captain, 9 flying, 12 comments, 13 schedule, 14 to 19 crew
	 * names, 20 deadhead, 21 trip id), so inserting or moving a column here shifts every case
	 * there.
	 */
	private final static String[] PROJECTION_COLUMNS = { Projection.FLIGHT_ID,
			Projection.DEPART_DATE, Projection.DEPART_TIME,
			Projection.ARRIVE_DATE, Projection.ARRIVE_TIME,
			Projection.DURATION, Projection.FROM_CODE, Projection.TO_CODE,
			Projection.CAPTAIN, Projection.FLYING, Projection.REGO,
			Projection.AIRCRAFT, Projection.COMMENTS, Projection.SCHEDULE,
			Projection.NAME1, Projection.NAME2, Projection.NAME3,
			Projection.NAME4, Projection.NAME5, Projection.NAME6,
			Projection.DEADHEAD, Projection.TRIP_ID };

	// Context menu item ids
	private static final int CONTEXT_MENU_DELETE_FLIGHT = 1;
	private static final int CONTEXT_MENU_ADD_FLIGHT = 2;
	private static final int CONTEXT_MENU_ADD_RETURN = 3;
	private static final int CONTEXT_MENU_ADD_LEG = 4;
	private static final int CONTEXT_MENU_ADD_CREW = 5;
	private static final int CONTEXT_MENU_EDIT_FLIGHT = 7;

	/**
	 * Implemented by the host activity; onFlightSelected receives a flight row id, and
	 * onFlightAction receives an intent action string plus the URI it applies to.
	 */
	public interface Callbacks {
		public void onFlightSelected(long flightId);
		public void onFlightAction(String action, Uri flightUri);
	}

	/**
	 * Used before onAttach and after onDetach so that callback calls made while detached do
	 * nothing instead of failing on a null reference.
	 */
	private static Callbacks NO_OP_CALLBACKS = new Callbacks() {
		@Override
		public void onFlightSelected(long flightId) {}
		@Override
		public void onFlightAction(String action, Uri flightUri) {}
	};

	private Callbacks callbacks = NO_OP_CALLBACKS;
	/**
	 * Position of the item the user last clicked, kept across configuration changes through
	 * onSaveInstanceState under "activated_position".
	 */
	private int activatedPosition = ListView.INVALID_POSITION;
	private SimpleCursorAdapter flightAdapter;
	/**
	 * Selection, arguments and sort order for the next loader creation; a null selection and null
	 * arguments load all flights.
	 */
	private String searchSelection;
	private String[] searchSelectionArgs;
	private String sortOrder = Projection.DEPART_DATE + " DESC, " + Projection.DEPART_TIME + " DESC";
	/**
	 * Header labels: the first describes the record set and sort, the second lists the active
	 * search conditions and is hidden when there are none.
	 */
	TextView criteriaText, criteria2Text;

	/**
	 * Display preferences are read once in onCreate, so a change made in settings shows only when
	 * the fragment is created again.
	 */
	boolean useDecimalHours;
	String decimalPlaces;
	DecimalFormat decimalFormat;
	SharedPreferences preferences;
	boolean showCrew, showComment;
	int theme;

	/**
	 * Dialogs cached by id: 0 search, 1 from date, 2 to date, 3 quick range.
	 */
	SparseArray<Dialog> dialogs;

    /**
     * Arrays loaded from resources in onCreate. searchFields with searchFieldRefs, and sortByItems
     * with sortByRefs, are read at the same spinner position, so each pair must keep the same
     * length and order; the Refs entries go into the SQL text unchanged.
     */
    String [] booleanOperators;
    String [] searchFields;
    String [] searchFieldRefs;
	String [] booleanValues;
    String [] sortByItems;
    String [] sortByRefs;
    String [] sortOrderItems;
    /**
     * quickRangeDays holds, at each label's position, the day offset that applyQuickRange adds to
     * today; 0 means all records.
     */
    String [] quickRangeLabels;
    int [] quickRangeDays;
    /**
     * Views of the search dialog, assigned in createSearchDialog; code that reads them, including
     * dialogs 1 to 3, may run only after dialog 0 has been created.
     */
    RadioButton radioAll;
    RadioButton radioBetween;
    Button fromDateButton;
    Button toDateButton;
    Button searchQuickButton;
    TextView fromDateLabel;
    TextView toDateLabel;
    Spinner bool2Spinner;
    Spinner sortBySpinner;
    Spinner sortOrderSpinner;
    Spinner boolOp1Spinner;
    Spinner boolOp2Spinner;
    Spinner field1Spinner;
    Spinner field2Spinner;
    EditText value1Edit;
    EditText value2Edit;

	
	/**
	 * Stores the picked date and writes it into the From button text, which buildSearchQuery later
	 * reads as the query value.
	 */
	private DatePickerDialog.OnDateSetListener fromDateListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view,
						int year, int monthOfYear, int dayOfMonth) {
					fromYear = year;
					fromMonth = monthOfYear;
					fromDay = dayOfMonth;
					updateFromDateLabel();
				}
			};

			

	/**
	 * Same as the From listener but for the end date and the To button.
	 */
	private DatePickerDialog.OnDateSetListener toDateListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view,
						int year, int monthOfYear, int dayOfMonth) {
					toYear = year;
					toMonth = monthOfYear;
					toDay = dayOfMonth;

					updateToDateLabel();
				}
			};
	/**
	 * Set to the current instant before each read below, so every "today" taken from it is the
	 * date in GMT, the zone flights are entered in, not the local date.
	 */
	final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	/**
	 * Date fields behind the two pickers; months are zero-based as in Calendar, so the label code
	 * adds 1.
	 */
	private int fromYear;
	private int fromMonth;
	private int fromDay;
	private int toYear;
	private int toMonth;
	private int toDay;
	 /**
	  * Colour cycle for trip indicators; a new trip takes the colour at nextColorIndex, which
	  * wraps to 0 after lastColorIndex, so with these ten entries the eleventh trip seen reuses
	  * the first colour.
	  */
	 int [] tripColors = {Color.RED, Color.BLUE, Color.GREEN, -8388480, Color.CYAN, Color.GREEN, -29696, Color.DKGRAY, -16181, -10496};
	 int lastColorIndex = tripColors.length - 1;
	 int nextColorIndex = 0;
	 /**
	  * Trip id to assigned colour, kept for the fragment's lifetime so a trip keeps its colour
	  * across reloads and scrolling.
	  */
	 HashMap<String, Integer> colorByTrip = new HashMap<String, Integer>();


	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FlightListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment's
		// search item.
		setHasOptionsMenu(true);
		
		booleanValues = getResources().getStringArray(R.array.boolean1);
        booleanOperators = getResources().getStringArray(R.array.booleanop);
		searchFields = getResources().getStringArray(R.array.searchfield);
		searchFieldRefs = getResources().getStringArray(R.array.searchfield_ref);
		sortByItems = getResources().getStringArray(R.array.sortby);
		sortByRefs = getResources().getStringArray(R.array.sortby_ref);
		sortOrderItems = getResources().getStringArray(R.array.sortorder);
		quickRangeLabels = getResources().getStringArray(R.array.quickrange);
		quickRangeDays = getResources().getIntArray(R.array.quickrange_number);


		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		useDecimalHours = preferences.getBoolean(
				getString(R.string.timeformat), true);
		showCrew = preferences.getBoolean(getString(R.string.showcrew),false);
		showComment = preferences.getBoolean(getString(R.string.showcomment),true);
		theme = "D".equals(preferences.getString(getString(R.string.theme),"D")) ? android.R.style.Theme :android.R.style.Theme_Light;
		// Any value other than "1" selects two decimal places.
		decimalPlaces = preferences.getString(getString(R.string.decplace),"1");
	    if ("1".equals(decimalPlaces)) 
	    	decimalFormat = new DecimalFormat("#0.0");
	    else
	    	decimalFormat = new DecimalFormat("#0.00");

		// Each source column is paired with the view at the same index in toViews; both arrays
		// have 14 entries and must stay aligned.
		final String[] fromColumns = { Projection.DEPART_DATE,
				Projection.DEPART_TIME, Projection.ARRIVE_TIME,
				Projection.DURATION, Projection.FROM_CODE, Projection.TO_CODE,
				Projection.CAPTAIN, Projection.FLYING, Projection.REGO,
				Projection.AIRCRAFT, Projection.COMMENTS, Projection.SCHEDULE,
				Projection.NAME1, Projection.TRIP_ID };
		final int[] toViews = { R.id.depDate, R.id.depTime, R.id.arrTime,
				R.id.duration, R.id.from, R.id.to, R.id.captain, R.id.flying,
				R.id.rego, R.id.aircraft, R.id.comments, R.id.schedule, R.id.crews, R.id.tripIndic };

		// Loader 1 is the only loader here; its query comes from onCreateLoader.
		getLoaderManager().initLoader(1, null, this);
		// Created with no cursor; onLoadFinished swaps one in.
		flightAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.flightlist_item, null, fromColumns, toViews, 0);
		// columnIndex is the cursor column index from PROJECTION_COLUMNS, not the position in
		// fromColumns. Returning true means the case set the view itself; false leaves the
		// adapter's default text binding, which covers depart date, times, airports, rego and
		// aircraft.
		flightAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				switch (columnIndex) {
				// Duration is read as a double and formatted by formatHours according to the time
				// format preference.
				case 5:
					((TextView) view).setText(formatHours(cursor
							.getDouble(5)));
					return true;
				// Deadhead (column 20) is checked first and overrides the captain flag, so a
				// deadhead leg shows DHead even when column 8 is Y.
				case 8:
					TextView captainView = (TextView) view;
					if ("Y".equals(cursor
							.getString(20))) {
						captainView.setText("DHead");
					} else if ("Y".equals(cursor
							.getString(8))) {
						captainView.setText("PIC");
					} else {
						captainView.setText("SIC");
					}
					return true;
				// Same precedence as the captain case: deadhead rows show no flying marker.
				case 9:
					TextView flyingView = (TextView) view;
					if ("Y".equals(cursor
							.getString(20))) {
						flyingView.setText("");
					} else if ("Y".equals(cursor
							.getString(9))) {
						flyingView.setText("(F)");
					} else {
						flyingView.setText("(NF)");
					}
					return true;
				// Hidden when comments are turned off in preferences or the comment is the empty
				// string.
				case 12:
					TextView commentView = (TextView) view;
					if (showComment) {
						if ("".equals(cursor.getString(12))) {
						    commentView.setVisibility(View.GONE);
						} else {
							commentView.setVisibility(View.VISIBLE);
							commentView.setText(cursor.getString(12));
						}
					} else {
						commentView.setVisibility(View.GONE);
					}
					return true;
				// Schedule flag Y tints the whole row, the RelativeLayout holding the schedule
				// view; resource 0 clears the tint, needed because a recycled row keeps its
				// previous background.
				case 13:
					RelativeLayout rlayout = (RelativeLayout) ((TextView) view).getParent();
					if ("Y".equals(cursor
							.getString(13))) {
						rlayout.setBackgroundResource(R.color.lightyellow);						
					} else {
						rlayout.setBackgroundResource(0);
					}
					return true;
				// Joins name1 with each non-empty name2 to name6, separated by "; "; e.g. names A,
				// empty, B give "A; B". The view is hidden when the crew preference is off or the
				// joined text is empty.
				case 14:
					TextView crewView = (TextView) view;
					if (showCrew) {
						int i = 15;
						StringBuffer crews = new StringBuffer(cursor.getString(14));
						while (i <= 19) {
							if (! "".equals(cursor.getString(i)))
							   crews.append("; ").append(cursor.getString(i));
							i++;
						}
						if (crews.length() == 0) {
							crewView.setVisibility(View.GONE);
						} else {
							view.setVisibility(View.VISIBLE);
							crewView.setText(crews.toString());
						}
					} else {
						crewView.setVisibility(View.GONE);
					}
					return true;
				// Rows with a trip id show the indicator in that trip's colour, taking the next
				// colour of the cycle the first time a trip is seen; rows without one hide it.
				case 21:
					TextView tripInd = (TextView) view;
					String trip = cursor.getString(21);
					if ((trip != null) && (!"".equals(trip))) {
						tripInd.setVisibility(View.VISIBLE);
						if (colorByTrip.containsKey(trip)) {
							tripInd.setTextColor(colorByTrip.get(trip));
						} else {
							tripInd.setTextColor(tripColors[nextColorIndex]);
							colorByTrip.put(trip, tripColors[nextColorIndex]);
							nextColorIndex += 1;
							if (nextColorIndex > lastColorIndex) nextColorIndex=0; 
						}
					} else {
						tripInd.setVisibility(View.GONE);
					}
					return true;
				}

				return false;
			}
		});
		setListAdapter(flightAdapter);
	}

	/**
	 * Picks the TimeUtil formatter by the useDecimalHours flag; the false branch passes
	 * decimalFormat with the configured number of places.
	 */
	private String formatHours(double decimalHours) {
		if (useDecimalHours) {
			return TimeUtil.formatMinutes(decimalHours);
		} else {
			return TimeUtil.formatDecimalHours(decimalHours, decimalFormat);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registers this fragment so onCreateContextMenu runs when a row is long-pressed.
		getListView().setOnCreateContextMenuListener(this);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState
					.getInt("activated_position"));
		}

		// Header views looked up here; resetSearch and buildSearchQuery write into them.
		criteriaText = (TextView)view.findViewById(R.id.criteria);
		criteria2Text = (TextView)view.findViewById(R.id.criteria2);
		
		getListView().setFastScrollEnabled(true);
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
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		callbacks = NO_OP_CALLBACKS;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Remembers the position for saved state and passes the row id, taken from the _id column,
		// to the host.
		activatedPosition = position;
		callbacks.onFlightSelected(id);
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give
		// items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION unchecks the previously activated item; any other position checks that one.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	/**
	 * Reads the search fields at the moment the loader is created, which is why a new query needs
	 * restartLoader rather than initLoader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(),
				FlightLog.Flight.CONTENT_URI, FlightListFragment.PROJECTION_COLUMNS,
				searchSelection, searchSelectionArgs, sortOrder);
	}

	/**
	 * swapCursor does not close the old cursor; the loader owns and closes it.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		flightAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list no longer
		// reads from it.
		flightAdapter.swapCursor(null);
		Log.d("FlightListFragment", "Loader Reset");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flightlist, null, false);
	}

	/**
	 * Fill in the context menu header with the departure date of the flight.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Casts the incoming data object into the type for AdapterView
			// objects.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			// If the menu object can't be cast, logs an error.
			Log.e("FlightListFragment", "bad menuInfo", e);
			return;
		}
		// Gets the data associated with the item at the selected position.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor != null){
			// The adapter item is the cursor moved to the pressed row, so column 1 is that
			// flight's depart date.
			menu.setHeaderTitle(cursor.getString(1));
            // Items appear in the order added; their ids decide the action in
            // onContextItemSelected.
            menu.add(0, CONTEXT_MENU_EDIT_FLIGHT, 0, R.string.menu_edit_flight); 
            menu.add(0, CONTEXT_MENU_ADD_LEG, 0, R.string.menu_add_leg);
            menu.add(0, CONTEXT_MENU_ADD_RETURN, 0, R.string.menu_add_return);
            menu.add(0, CONTEXT_MENU_ADD_CREW, 0, R.string.menu_add_crew);
            menu.add(0, CONTEXT_MENU_ADD_FLIGHT, 0, R.string.menu_add_flight);
            menu.add(0, CONTEXT_MENU_DELETE_FLIGHT, 0, R.string.menu_delete_flight); 
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Obtain a reference to the menu item's additional information.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException exception) {
			Log.e("FlightListFragment", "bad menuInfo", exception);
			return false;
		}

		switch (item.getItemId()) {
		case CONTEXT_MENU_DELETE_FLIGHT: {
            // The URI is built from the pressed row's id before the dialog opens, so OK deletes
            // that flight even if the list changes meanwhile.
            final Uri flightUri = ContentUris.withAppendedId(FlightLog.Flight.CONTENT_URI, info.id);
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
			deleteDialog.setTitle("Delete Flight Confirmation");
			deleteDialog.setMessage("Are you sure that you want to delete this flight?");
			deleteDialog.setNegativeButton(android.R.string.cancel, null);
			deleteDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes through the content resolver with no extra selection; the
							// row id in the URI picks the flight.
							getActivity().getContentResolver().delete(flightUri,
									null, null);
						}
					});
			deleteDialog.show();
			return true;
		}
		// Editing takes the same path as a normal row click.
		case CONTEXT_MENU_EDIT_FLIGHT: {
			callbacks.onFlightSelected(info.id);
			return true;
		}
		case CONTEXT_MENU_ADD_FLIGHT: {
			// A new flight goes to the collection URI, independent of the pressed row.
			callbacks.onFlightAction(Intent.ACTION_INSERT, FlightLog.Flight.CONTENT_URI);
			return true;
		}
		case CONTEXT_MENU_ADD_LEG: {
			// Leg, return and crew actions append the row id to the data URI of the host
			// activity's intent, so that intent must carry a URI.
			Uri uri = ContentUris.withAppendedId(getActivity().getIntent().getData(), info.id);
			callbacks.onFlightAction("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_LEG", uri);
			return true;
		}
		case CONTEXT_MENU_ADD_RETURN: {
			Uri uri = ContentUris.withAppendedId(getActivity().getIntent().getData(), info.id);
			callbacks.onFlightAction("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_RETURN", uri);
			return true;
		}
		case CONTEXT_MENU_ADD_CREW: {
			Uri uri = ContentUris.withAppendedId(getActivity().getIntent().getData(), info.id);
			callbacks.onFlightAction("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_CREW", uri);
			return true;
		}
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.flight_list_fragment_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the same entry point a layout click handler would; the view argument is unused, so
		// null is passed.
		switch (item.getItemId()) {
		case R.id.search_flight:
			searchFlights(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// When the given selection is empty, remove the default items from the
		// menu.
		if (getListAdapter().getCount() > 0) {
			// Offer the alternative actions (such as edit) for the selected flight.
			Uri uri = ContentUris.withAppendedId(FlightLog.Flight.CONTENT_URI, getSelectedItemId());
			// getSelectedItemId refers to the list's current selection, which feeds this edit
			// intent.
			Intent [] specifics = {new Intent(Intent.ACTION_EDIT, uri)};
			MenuItem [] items = new MenuItem[1];
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			// Adds items for activities handling ACTION_EDIT on this URI first, then any
			// alternatives for it; items[0] receives the item for the specific edit intent, or
			// null when nothing handles it.
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
					null, specifics, intent, Menu.NONE, items);
			// If the Edit menu item exists, adds shortcuts for it.
			MenuItem editItem = items[0];
			if (editItem != null) {
				editItem.setShortcut('1', 'e');
			}
		} else {
			// If the list is empty, removes any existing alternative actions
			// from the menu
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}
	}

	public void searchFlights(View view) {
		// The count is of the rows currently loaded, so it stands for the stored flights only while
		// no search condition is active; after a search the dialog always opens.
		if (getListAdapter().getCount() == 0 && (searchSelection == null || searchSelection.length() == 0)) {
			new AlertDialog.Builder(getActivity()).setTitle("No Flights available").setMessage("You do not have any flights recorded yet!")
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			showDialog(0);
		}
	}

	/**
	 * Creates dialog id on first use, caches it, and prepares it before every show; createDialog
	 * returns null for ids other than 0 to 3.
	 */
	public void showDialog(int id) {
		if (dialogs == null) {
			dialogs = new SparseArray<Dialog>();
		}
		// Dialogs are created once and reused
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = createDialog(id);
			dialogs.put(id, dialog);
		}
		// Preparing on each show realigns the pickers with the current fields, since a cached
		// dialog keeps the date it last showed.
		prepareDialog(id, dialog);
		dialog.show();
	}
	
	protected Dialog createDialog(int id) {
	    Dialog dialog;
		switch(id) {
		case 0  :
			// do the work to define the Search Flight dialog
	    	dialog = createSearchDialog();
	    	break;
		// Pickers start at the fields' values when first created; later shows are aligned by
		// prepareDialog.
		case 1 :
			// do the work to define the From date dialog
	        dialog = new DatePickerDialog(getActivity(),
	                fromDateListener,
	                fromYear, fromMonth, fromDay);
	        break;
		case 2 :
			// do the work to define the To date dialog
	        dialog = new DatePickerDialog(getActivity(),
	                toDateListener,
	                toYear, toMonth, toDay);
	        break;
		case 3 :
			// do the work to define the quick range dialog
			 AlertDialog.Builder quickRangeDialog = new AlertDialog.Builder(getActivity());
			 quickRangeDialog.setTitle("Pick a quick range");
			 // Tapping an entry passes its index to applyQuickRange, which looks up the offset at
			 // the same index.
			 quickRangeDialog.setItems(quickRangeLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyQuickRange(which);
					}
				});
			 dialog = quickRangeDialog.create();
			 break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * Only the date pickers need refreshing; the search and quick range dialogs keep their state
	 * between shows.
	 */
	protected void prepareDialog(int id, Dialog dialog) {
		switch(id) {
		case 1  :
			// do the work to update the From date dialog
			((DatePickerDialog)dialog).updateDate(fromYear, fromMonth, fromDay);
			break;
		// While To still shows its placeholder, the picker opens on the From date instead of the
		// older to-fields, so an end date is picked starting from the begin date.
		case 2 :
			// do the work to update the To date dialog
			if ("(End)".equals(toDateButton.getText().toString().trim())) {
				toYear = fromYear;
				toMonth = fromMonth;
				toDay = fromDay;
			}
			((DatePickerDialog)dialog).updateDate(toYear, toMonth, toDay);
			break;
		}
	}
	
	/**
	 * Builds the search dialog once; the view fields assigned here stay bound to this dialog for
	 * later shows and for resetSearch and buildSearchQuery.
	 */
	private Dialog createSearchDialog() {
 		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.searchflight, null);
		radioAll = (RadioButton) layout.findViewById(R.id.radioAll);
		// Checking All unchecks Between, disables both date controls, restores their placeholder
		// texts and sets both dates to today in GMT; buildSearchQuery tests those exact
		// placeholder strings.
		radioAll.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioBetween.setChecked(false);
					fromDateButton.setEnabled(false);
					fromDateButton.setText("(Begin)");
					fromDateLabel.setEnabled(false);
					toDateButton.setEnabled(false);
					toDateButton.setText("(End)");
					toDateLabel.setEnabled(false);
					calendar.setTimeInMillis(System.currentTimeMillis());
					fromYear = calendar.get(Calendar.YEAR);
					fromMonth = calendar.get(Calendar.MONTH);
					fromDay = calendar.get(Calendar.DAY_OF_MONTH);
					toYear = fromYear;
					toMonth = fromMonth;
					toDay = fromDay;
				}
			}
		});
		radioBetween = (RadioButton) layout.findViewById(R.id.radioBetween);
		// Between only enables the date controls; the buttons keep their placeholders until a date
		// is picked or a quick range is applied.
		radioBetween.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fromDateButton.setEnabled(true);
					fromDateLabel.setEnabled(true);
					toDateButton.setEnabled(true);
					toDateLabel.setEnabled(true);
				}
			}
		});
		searchQuickButton = (Button) layout.findViewById(R.id.searchQuick);
		searchQuickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showDialog(3);
			}
		});
        fromDateLabel = (TextView) layout.findViewById(R.id.fromDateLabel);
        toDateLabel = (TextView) layout.findViewById(R.id.toDateLabel);
		fromDateButton = (Button) layout.findViewById(R.id.fromDate);
		// The text "(Begin)" means no start limit in buildSearchQuery and must match that check
		// exactly.
		fromDateButton.setText("(Begin)");
		fromDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showDialog(1);
			}
		});
		toDateButton = (Button) layout.findViewById(R.id.toDate);
		// The text "(End)" means no end limit and is also tested by prepareDialog.
		toDateButton.setText("(End)");
		toDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showDialog(2);
			}
		});
		// Both pickers open on today in GMT until a date is chosen.
		calendar.setTimeInMillis(System.currentTimeMillis());
		fromYear = calendar.get(Calendar.YEAR);
		fromMonth = calendar.get(Calendar.MONTH);
		fromDay = calendar.get(Calendar.DAY_OF_MONTH);
		toYear = fromYear;
		toMonth = fromMonth;
		toDay = fromDay;
		
		sortBySpinner = (Spinner) layout.findViewById(R.id.sortby);
		ArrayAdapter<String> sortByAdapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, sortByItems);
		sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortBySpinner.setAdapter(sortByAdapter);
		sortOrderSpinner = (Spinner) layout.findViewById(R.id.sortorder);
		ArrayAdapter<String> sortOrderAdapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, sortOrderItems);
		sortOrderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortOrderSpinner.setAdapter(sortOrderAdapter);

		bool2Spinner = (Spinner) layout.findViewById(R.id.bool2);
		ArrayAdapter<String> bool2Adapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, booleanValues);
		bool2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bool2Spinner.setAdapter(bool2Adapter);

		boolOp1Spinner = (Spinner) layout.findViewById(R.id.boolop1);
		ArrayAdapter<String> boolOp1Adapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, booleanOperators);
		boolOp1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		boolOp1Spinner.setAdapter(boolOp1Adapter);

		boolOp2Spinner = (Spinner) layout.findViewById(R.id.boolop2);
		ArrayAdapter<String> boolOp2Adapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, booleanOperators);
		boolOp2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		boolOp2Spinner.setAdapter(boolOp2Adapter);

		field1Spinner = (Spinner) layout.findViewById(R.id.field1);
		ArrayAdapter<String> field1Adapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, searchFields);
		field1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		field1Spinner.setAdapter(field1Adapter);
		// Position 0 of searchFields means no field: the value box is cleared and disabled, and
		// buildSearchQuery adds no condition for it.
		field1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    if (position == 0) {
			    	value1Edit.setEnabled(false);
			    	value1Edit.setText("");
			    } else {
			    	value1Edit.setEnabled(true);
			    }
			}
            @Override
			public void onNothingSelected(AdapterView<?> parent) {
           }
		});

		field2Spinner = (Spinner) layout.findViewById(R.id.field2);
		ArrayAdapter<String> field2Adapter = new ArrayAdapter<String>(getActivity(),
	        android.R.layout.simple_spinner_item, searchFields);
		field2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		field2Spinner.setAdapter(field2Adapter);
		field2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			    if (position == 0) {
			    	value2Edit.setEnabled(false);
			    	value2Edit.setText("");
			    } else {
			    	value2Edit.setEnabled(true);
			    }
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
		

		value1Edit = (EditText) layout.findViewById(R.id.value1);
		value2Edit = (EditText) layout.findViewById(R.id.value2);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Search flights");
		dialog.setView(layout);
		dialog.setNegativeButton(android.R.string.cancel, null);
		// Reset restores all defaults and reloads every flight; OK builds and applies a query from
		// the current controls.
		dialog.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetSearch();
			}
		});
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buildSearchQuery();
			}
		});
		return dialog.create();
	}
	
	/**
	 * Writes year-MM-DD with two-digit month and day, adding 1 to the zero-based month; e.g. month
	 * field 2 and day 7 give "03" and "07". This text is what the query compares with depart_date.
	 */
	private void updateFromDateLabel() {
		
		fromDateButton.setText(new StringBuilder().append(fromYear).append("-").append(TimeUtil.padTwoDigits(fromMonth + 1)).append("-")
				.append(TimeUtil.padTwoDigits(fromDay)));
    }
    
    private void updateToDateLabel() {
		toDateButton.setText(new StringBuilder().append(toYear).append("-").append(TimeUtil.padTwoDigits(toMonth + 1)).append("-")
				.append(TimeUtil.padTwoDigits(toDay)));
    }
    
    /**
     * Restores every control and the query to defaults; the sort here matches the field
     * initialiser, and restarting loader 1 makes onCreateLoader read the cleared selection.
     */
    private void resetSearch() {
		// Checking All runs its listener, which also resets the date buttons to their
		// placeholders.
		radioAll.setChecked(true);
		calendar.setTimeInMillis(System.currentTimeMillis());
		fromYear = calendar.get(Calendar.YEAR);
		fromMonth = calendar.get(Calendar.MONTH);
		fromDay = calendar.get(Calendar.DAY_OF_MONTH);
		toYear = fromYear;
		toMonth = fromMonth;
		toDay = fromDay;
		sortBySpinner.setSelection(0);
		sortOrderSpinner.setSelection(0);
		bool2Spinner.setSelection(0);
		boolOp1Spinner.setSelection(0);
		boolOp2Spinner.setSelection(0);
		field1Spinner.setSelection(0);
		field2Spinner.setSelection(0);
		value1Edit.setText("");
		value1Edit.setEnabled(false);
		value2Edit.setText("");
		value2Edit.setEnabled(false);
		searchSelection = null;
		searchSelectionArgs = null;
		sortOrder = Projection.DEPART_DATE + " DESC, " + Projection.DEPART_TIME + " DESC";
		getLoaderManager().restartLoader(1, null, this);
		criteriaText.setText("All records (Dep date DESC order)");
		criteria2Text.setText("");
		criteria2Text.setVisibility(View.GONE);
	}
	
	/**
	 * Offset 0 selects All; any other value sets To to today in GMT and From to today plus the
	 * offset, e.g. an offset of -7 puts From seven days before To. Both labels are rewritten so
	 * buildSearchQuery sees dates instead of placeholders.
	 */
	private void applyQuickRange(int rangeIndex) {
		int daysToAdd = quickRangeDays[rangeIndex];
		if (daysToAdd == 0) {
			radioAll.setChecked(true);
		} else {
			radioBetween.setChecked(true);
			calendar.setTimeInMillis(System.currentTimeMillis());
			toYear = calendar.get(Calendar.YEAR);
			toMonth = calendar.get(Calendar.MONTH);
			toDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Cloned so adding the offset does not move the shared calendar that To was read from.
			Calendar day =(Calendar)calendar.clone();
			day.add(Calendar.DAY_OF_MONTH, daysToAdd);
			fromYear = day.get(Calendar.YEAR);
			fromMonth = day.get(Calendar.MONTH);
			fromDay = day.get(Calendar.DAY_OF_MONTH);
			updateFromDateLabel();
			updateToDateLabel();
		}
	}
	
	/**
	 * Builds the WHERE text in sb, the matching arguments in argList and a readable summary in
	 * criteria, then stores them and restarts the loader. The date part applies only when Between
	 * is checked: one placeholder left gives a <= or >= bound on depart_date, none gives between ?
	 * and ?.
	 */
	private void buildSearchQuery() {
		StringBuffer sb = new StringBuffer();
		StringBuffer criteria = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		if (radioBetween.isChecked()) {
			String from = fromDateButton.getText().toString();
			String to = toDateButton.getText().toString();
			// Both placeholders still showing means no date limit, even with Between checked.
			if (!"(Begin)".equals(from) || !"(End)".equals(to)) {
				if ("(Begin)".equals(from)) {
					// Every condition uses ? placeholders. Values are added to argList in the same
					// order, and that order must match the placeholders.
					sb.append(Projection.DEPART_DATE).append("<=").append("?");
					criteria.append("<=").append(" ").append(to);
					argList.add(to);
				} else if ("(End)".equals(to)) {
					sb.append(Projection.DEPART_DATE).append(">=").append("?");
					criteria.append(">=").append(" ").append(from);
					argList.add(from);
				} else {
					sb.append(Projection.DEPART_DATE).append(" between ").append("?")
					  .append(" and ").append("?");
					criteria.append(from).append(" to ").append(to);
					argList.add(from);
					argList.add(to);
				}
			}
		}
		// Field 2 is read only inside the field 1 branch, so choosing field 2 alone adds nothing.
		int fieldSelected = field1Spinner.getSelectedItemPosition();
		int baseLength = sb.length();
		if (fieldSelected != 0) {
			// With a date condition present, the field tests are wrapped in parentheses so an "or"
			// chosen in bool2 joins only the two field tests, e.g. depart_date>=? and (ref1=? or
			// ref2=?). The operator text from boolOp1Spinner goes into the SQL unchanged, while
			// the value always goes through a ? argument.
			if (baseLength > 0) {sb.append(" and ").append("("); criteria.append(";").append(" ");}
			sb.append(searchFieldRefs[fieldSelected])
    		  .append(boolOp1Spinner.getSelectedItem())
    		  .append("?");
    	    criteria.append(field1Spinner.getSelectedItem())
    	      .append(boolOp1Spinner.getSelectedItem())
    	      .append(value1Edit.getText().toString());
    	    argList.add(value1Edit.getText().toString());
    	    fieldSelected = field2Spinner.getSelectedItemPosition();
    	    if (fieldSelected != 0) {
    	    	// The connective is the booleanValues entry at the bool2 position, inserted as SQL
    	    	// text between the two tests.
    	    	sb.append(" ").append(booleanValues[bool2Spinner.getSelectedItemPosition()]).append(" ").append(searchFieldRefs[fieldSelected])
    	    	 .append(boolOp2Spinner.getSelectedItem())
    	    	 .append("?");
    	    	criteria.append(" ").append(booleanValues[bool2Spinner.getSelectedItemPosition()])
    	    	.append(" ").append(field2Spinner.getSelectedItem()).append(boolOp2Spinner.getSelectedItem())
    	    	.append(value2Edit.getText().toString());
    	        argList.add(value2Edit.getText().toString());
    	    }
    	    if (baseLength > 0) sb.append(")");
    	}
		
		String order;
		int sortSelected = sortBySpinner.getSelectedItemPosition();
		int sortOrderSelected = sortOrderSpinner.getSelectedItemPosition();
		// Sort position 0 means departure date then time, with order position 0 as DESC and any
		// other as ASC; other sort fields append the order item's own text, so sortOrderItems
		// entries must be SQL directions.
		if (sortSelected == 0) {
			if (sortOrderSelected == 0)
				order = Projection.DEPART_DATE + " DESC, " + Projection.DEPART_TIME + " DESC";
			else
			    order = Projection.DEPART_DATE + " ASC, " + Projection.DEPART_TIME + " ASC";
		} else {
				order = sortByRefs[sortSelected] + " " + sortOrderSpinner.getSelectedItem();
		}
		// Placeholders and arguments were added in the same order, so params[i] fills the i-th ?;
		// with no conditions both sb and the array are empty.
		String [] params = new String[argList.size()];
		argList.toArray(params);
		Log.d("FlightListFragment", "Select: "+ sb.toString() + ", Parms: " + params + ", Order: " + order);
		// An empty selection string is stored here where resetSearch stores null; searchFlights
		// treats both as no active condition.
		searchSelection = sb.toString();
		searchSelectionArgs = params;
		sortOrder = order;
		getLoaderManager().restartLoader(1, null, this);
		// "Selected" only when some condition was added; the header also names the chosen sort
		// item and direction.
		String searchCriteria = (sb.length() > 0) ? "Selected" : "All";
		criteriaText.setText(searchCriteria + " records (" + sortBySpinner.getSelectedItem() +
   		 " " + sortOrderSpinner.getSelectedItem() + " order)");
		if (criteria.length() > 0) {
			criteria2Text.setText(criteria.append(" ").toString());
			criteria2Text.setVisibility(View.VISIBLE);
		} else {
			criteria2Text.setText("");
			criteria2Text.setVisibility(View.GONE);
		}
	}
}
