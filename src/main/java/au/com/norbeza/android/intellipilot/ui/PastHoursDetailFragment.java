/*
 * Shows and edits one saved summary of past flying hours: flight and duty totals, instrument,
 * cross-country and deadhead time, takeoff and landing counts, and total and night time per pilot
 * role. onViewCreated reads the "action" and "uri" arguments; for an edit, loadRecord copies the
 * row into text fields, and for an insert the fields start as laid out. A loader fills the
 * aircraft spinner, and onLoadFinished selects the stored type once. Saving runs fillValues, which
 * parses the fields and derives day times and combined counts, then inserts or updates through the
 * content resolver and closes the fragment.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * A fragment representing a single PastHours detail screen. This fragment is
 * either contained in a {@link PastHoursListActivity} in two-pane mode (on
 * tablets) or a {@link PastHoursDetailActivity} on handsets.
 */
public class PastHoursDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Projection used by loadRecord; the day-time columns and tot_num_takeoff/tot_num_landings are
	 * requested but not read into fields, because fillValues recomputes them from the total and
	 * night values on every save.
	 */
	private static final String[] summaryColumns = {
			"aircraft",
			"num_flights",
			"tot_duration",
			"tot_num_day_takeoff",
			"tot_num_day_landings",
			"tot_num_night_takeoff",
			"tot_num_night_landings",
			"tot_num_takeoff",
			"tot_num_landings",
			"tot_time_instruments",
			"tot_time_sim_instruments",
			"tot_time_day_p1",
			"tot_time_day_p2",
			"tot_time_day_dual",
			"tot_time_day_icus",
			"tot_time_day_instruct",
			"tot_time_night_p1",
			"tot_time_night_p2",
			"tot_time_night_dual",
			"tot_time_night_icus",
			"tot_time_night_instruct",
			"tot_time_p1",
			"tot_time_p2",
			"tot_time_dual",
			"tot_time_icus",
			"tot_time_instruct",
			"tot_time_xc",
			"tot_time_deadhead",
			"tot_duty_hours",
			"notes" };

	/**
	 * Bound in bindViews; time fields hold text in formatTime's format and are read back with
	 * TimeUtil.parseMinutes, while the takeoff and landing fields are parsed as integers.
	 */
	EditText totalP1Field, totalP2Field, totalDualField, totalIcusField,
			totalInstructField, nightP1Field, nightP2Field, nightDualField,
			nightIcusField, nightInstructField, numFlightsField,
			numDayTakeoffField, durationField, dutyHoursField, xcField,
			deadheadField, instrumentsField, simInstrumentsField,
			numNightTakeoffField, numDayLandingsField, numNightLandingsField,
			notesField;
	/**
	 * Bound only when allAircraftMode is false and null otherwise, so every use first checks
	 * allAircraftMode.
	 */
	Spinner aircraftSpinner;
	/**
	 * Made visible only in all-aircraft mode, in place of the spinner.
	 */
	TextView typeLabel;
	DecimalFormat decimalFormat;
	boolean useHoursMinutes;
	String autoSaveMode;
	boolean allAircraftMode;// if true, all aircraft types are combined in a single record
	String decimalPlaces;
	SharedPreferences prefs;
	/**
	 * 0 for edit and 1 for insert; saveRecord inserts on 1 and updates on any other value.
	 */
	private int actionMode;
	/**
	 * Lives only inside loadRecord and is closed at its end.
	 */
	private Cursor cursor;
	/**
	 * For an edit this is the row's own URI; for an insert it is the collection URI the row is
	 * added to.
	 */
	private Uri dataUri;
	/**
	 * Aircraft name from the loaded record, replaced by the saved-state value on recreation;
	 * onLoadFinished applies it once.
	 */
	private String aircraftType;
	private boolean aircraftInitialised = false;
	private SimpleCursorAdapter aircraftAdapter;
	/**
	 * Column order matters: onSaveInstanceState and fillValues read the name with getString(1),
	 * which is "name" here.
	 */
	static String[] aircraftProjection;
	private Pattern timePattern = Pattern
			.compile("([0-9]*:[0-5][0-9])|([0-9]*(\\.[0-9][0-9]?)?)");
	
	public PastHoursDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if (getArguments().containsKey("pasthours_id")) {
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		autoSaveMode= prefs.getString(getString(R.string.autosave), "D");
		// Hours:minutes display and per-aircraft records are the defaults when the preferences are
		// unset.
		useHoursMinutes = prefs.getBoolean(getString(R.string.timeformat), true);
		allAircraftMode = prefs.getBoolean(getString(R.string.pasthours), false);
		decimalPlaces= prefs.getString(getString(R.string.decplace), "1");
		// Any value other than "1" gives two decimals, so a value of 1.5 is shown as "1.5" with
		// "#0.0" and "1.50" with "#0.00".
		if ("1".equals(decimalPlaces)){
			this.decimalFormat = new DecimalFormat("#0.0");
		}else{
			this.decimalFormat = new DecimalFormat("#0.00");			
		}

		// Set before initLoader because onCreateLoader reads it to build the aircraft query.
		aircraftProjection = new String[] { "_id", "name" };
		
		String[] fromColumns = { "name" };
		int[] to = { android.R.id.text1 };
		getLoaderManager().initLoader(1, null, this);
		// Starts without a cursor; onLoadFinished swaps the aircraft rows in and onLoaderReset
		// swaps them out, mapping each row's "name" into text1.
		aircraftAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null, fromColumns, to, 0);
		aircraftAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Drops the adapter's hold on the old cursor when the loader's data is discarded.
		aircraftAdapter.swapCursor(null);
	}

	/**
	 * Only loader id 1 is started, so every call builds the same query: all aircraft sorted by
	 * name.
	 */
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        return new CursorLoader(getActivity(),FlightLog.Aircraft.CONTENT_URI,
        		aircraftProjection, null, null, "name");
	}

	/**
	 * The stored type is applied to the spinner once, when editing a per-aircraft record or when the
	 * screen is recreated. aircraftInitialised stops later cursor reloads from overriding the
	 * user's choice. aircraftType is set by loadRecord or from the saved state.
	 */
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		aircraftAdapter.swapCursor(data);
		// In insert mode with no saved state this skips, leaving the spinner on its first row and
		// the flag false.
		if (!allAircraftMode && (!aircraftInitialised && (actionMode==0 || aircraftType != null))){
			selectAircraftType(aircraftType);
			aircraftInitialised= true;			
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_pasthours_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// retrieve references to UI controls
		bindViews(view);
		// Both arguments come from the list activity's fragment arguments or from the detail
		// activity.
		String action = getArguments().getString("action");
		String uriStr = getArguments().getString("uri");
		if (Intent.ACTION_EDIT.equals(action)) {
			actionMode = 0;
			dataUri = Uri.parse(uriStr);
			loadRecord();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			actionMode = 1;
			dataUri = Uri.parse(uriStr);
			prepareInsert();
		} else {
			// Any other action ends the host activity, which in two-pane mode is the list activity
			// itself.
			Log.e("PastHoursDetail",
					"Unknown PastHoursDetail action, exiting");
			getActivity().finish();
		}
		// A recreated screen selects the aircraft picked before, once the aircraft are loaded.
		if (savedInstanceState != null && savedInstanceState.containsKey("aircraft")) {
			// Read after loadRecord, so a choice saved before recreation overrides the type stored
			// in the record.
			aircraftType = savedInstanceState.getString("aircraft");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The mode check must come first because the spinner is null in all-aircraft mode.
		if (!allAircraftMode && aircraftSpinner.getSelectedItem() != null) {
			outState.putString("aircraft", ((Cursor) aircraftSpinner.getSelectedItem()).getString(1));
		}
	}

	
	private void prepareInsert() {
		
	}

	private void loadRecord() {
		// copy the data from content provider to the fields
		cursor = getActivity().getContentResolver().query(dataUri, summaryColumns, null, null, null);
		cursor.moveToFirst();
		numFlightsField.setText(cursor.getString(cursor.getColumnIndexOrThrow("num_flights")));
		dutyHoursField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_duty_hours"))));
		durationField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_duration"))));
		instrumentsField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_instruments"))));
		simInstrumentsField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_sim_instruments"))));
		xcField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_xc"))));
		deadheadField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_deadhead"))));

		numDayTakeoffField.setText(cursor.getString(cursor.getColumnIndexOrThrow("tot_num_day_takeoff")));
		numDayLandingsField.setText(cursor.getString(cursor.getColumnIndexOrThrow("tot_num_day_landings")));
		numNightTakeoffField.setText(cursor.getString(cursor.getColumnIndexOrThrow("tot_num_night_takeoff")));
		numNightLandingsField.setText(cursor.getString(cursor.getColumnIndexOrThrow("tot_num_night_landings")));
		totalP1Field.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_p1"))));
		totalP2Field.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_p2"))));
		totalDualField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_dual"))));
		totalIcusField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_icus"))));
		totalInstructField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_instruct"))));
		nightP1Field.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_night_p1"))));
		nightP2Field.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_night_p2"))));
		nightDualField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_night_dual"))));
		nightIcusField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_night_icus"))));
		nightInstructField.setText(formatTime(cursor.getDouble(cursor.getColumnIndexOrThrow("tot_time_night_instruct"))));
		notesField.setText(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
		// Kept so onLoadFinished can select this type once the aircraft list arrives.
		aircraftType= cursor.getString(cursor.getColumnIndexOrThrow("aircraft"));
		cursor.close();
	}

	private void insertRecord() {
		// Unlike updateRecord, no "modified" value is added here.
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues vals = new ContentValues();
		fillValues(vals);
		cr.insert(dataUri, vals);
	}

	private String formatTime(double time) {
		// Picks TimeUtil's hours:minutes form or decimal hours with the format chosen in onCreate,
		// following the timeformat preference.
		return (useHoursMinutes ? TimeUtil.formatMinutes(time)
				: TimeUtil.formatDecimalHours(time, decimalFormat));
	}

	private void saveRecord() {
		// closeFragment runs only after a successful write; any exception, such as a
		// NumberFormatException from a count field, shows a dialog and leaves the entries open for
		// correction.
		try {
			if (actionMode == 1) {
				insertRecord();
			} else {
				updateRecord();
			}
			closeFragment();
		} catch (Exception e) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Database error")
					.setMessage(e.getLocalizedMessage())
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	private void fillValues(ContentValues vals) {
		// "*" marks the single combined record used instead of one record per aircraft.
		if (allAircraftMode){
			vals.put("aircraft", "*");
		}else{
			vals.put("aircraft", ((Cursor) aircraftSpinner.getSelectedItem()).getString(1));
		}
		// The flight count is stored as typed, without parsing.
		vals.put("num_flights", numFlightsField.getText().toString());
		vals.put("tot_duty_hours", TimeUtil.parseMinutes(dutyHoursField.getText().toString()));
		vals.put("tot_duration", TimeUtil.parseMinutes(durationField.getText().toString()));
		vals.put("tot_time_instruments", TimeUtil.parseMinutes(instrumentsField.getText().toString()));
		vals.put("tot_time_sim_instruments", TimeUtil.parseMinutes(simInstrumentsField.getText().toString()));
		vals.put("tot_time_xc", TimeUtil.parseMinutes(xcField.getText().toString()));
		vals.put("tot_time_deadhead", TimeUtil.parseMinutes(deadheadField.getText().toString()));
		// the takeoffs numbers: if textbox is empty, fill in a zero
		String strValue= numDayTakeoffField.getText().toString().trim();
		// An empty field counts as zero; text that is not an integer makes Integer.valueOf throw,
		// which saveRecord catches. With 3 day and 1 night takeoffs, tot_num_takeoff is 4.
		int numDayTakeoffs = 0;
		if (!"".equals(strValue)){
			numDayTakeoffs = Integer.valueOf(strValue);
		}
		strValue= numNightTakeoffField.getText().toString().trim();
		int numNightTakeoffs = 0;
		if (!"".equals(strValue)){
			numNightTakeoffs = Integer.valueOf(strValue);
		}
		vals.put("tot_num_day_takeoff", numDayTakeoffs);
		vals.put("tot_num_night_takeoff", numNightTakeoffs);
		vals.put("tot_num_takeoff", numDayTakeoffs + numNightTakeoffs);
		// same for landings numbers
		strValue= numDayLandingsField.getText().toString().trim();
		// Same rule as the takeoffs, with an empty field tested by length.
		int numDayLanding=0;
		if (strValue.length()!=0){
			numDayLanding = Integer.valueOf(strValue);
		}
		strValue= numNightLandingsField.getText().toString().trim();
		int numNightLanding=0;
		if (strValue.length()!=0){
			numNightLanding = Integer.valueOf(strValue);
		}
		vals.put("tot_num_day_landings", numDayLanding);
		vals.put("tot_num_night_landings", numNightLanding);
		vals.put("tot_num_landings", numDayLanding + numNightLanding);
		// Day time is never entered; it is total minus night, so a P1 total parsing to 10.5 with
		// 2.0 at night stores 8.5 as tot_time_day_p1. The same steps repeat for P2, dual, ICUS and
		// instruct.
		double totTime = TimeUtil.parseMinutes(totalP1Field.getText().toString());
		double totTimeNight = TimeUtil.parseMinutes(nightP1Field.getText().toString());
		vals.put("tot_time_p1", totTime);
		vals.put("tot_time_night_p1", totTimeNight);
		vals.put("tot_time_day_p1",
				totTime - totTimeNight);

		totTime = TimeUtil.parseMinutes(totalP2Field.getText().toString());
		totTimeNight = TimeUtil.parseMinutes(nightP2Field.getText().toString());
		vals.put("tot_time_p2", totTime);
		vals.put("tot_time_night_p2", totTimeNight);
		vals.put("tot_time_day_p2",
				totTime - totTimeNight);

		totTime = TimeUtil.parseMinutes(totalDualField.getText().toString());
		totTimeNight = TimeUtil.parseMinutes(nightDualField.getText().toString());
		vals.put("tot_time_dual", totTime);
		vals.put("tot_time_night_dual", totTimeNight);
		vals.put("tot_time_day_dual",
				totTime - totTimeNight);

		totTime = TimeUtil.parseMinutes(totalIcusField.getText().toString());
		totTimeNight = TimeUtil.parseMinutes(nightIcusField.getText().toString());
		vals.put("tot_time_icus", totTime);
		vals.put("tot_time_night_icus", totTimeNight);
		vals.put("tot_time_day_icus",
				totTime - totTimeNight);

		totTime = TimeUtil.parseMinutes(totalInstructField.getText().toString());
		totTimeNight = TimeUtil.parseMinutes(nightInstructField.getText().toString());
		vals.put("tot_time_instruct", totTime);
		vals.put("tot_time_night_instruct", totTimeNight);
		vals.put("tot_time_day_instruct",
				totTime - totTimeNight);

		// Notes are stored as typed, empty text included.
		vals.put("notes", notesField.getText().toString());

	}

	private void updateRecord() {
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues vals = new ContentValues();
		fillValues(vals);
		// Stamps the edit time in milliseconds since the epoch.
		vals.put("modified", System.currentTimeMillis());
		// No selection is passed, so the row is picked by dataUri alone.
		cr.update(dataUri, vals, null, null);
	}

	private void closeFragment() {
		// On a handset the fragment fills PastHoursDetailActivity, so finishing it returns to the
		// list; in two-pane mode only this fragment is removed and the list stays.
		if (getActivity() instanceof PastHoursDetailActivity) {
			getActivity().finish();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.pasthours_detail_fragment_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled= true;
		switch (item.getItemId()) {
		// Discard closes without writing anything.
		case R.id.discard_pasthours:
			closeFragment();
			break;
		case R.id.save_pasthours:
			saveRecord();
			break;
		default:
			handled= super.onOptionsItemSelected(item);

		}
		return handled;
	}

	/**
	 * get references to UI controls
	 * 
	 * @param view
	 */
	public void bindViews(View view) {
		numFlightsField = (EditText) view.findViewById(R.id.numFlight);
		typeLabel =(TextView) view.findViewById(R.id.typeLabel);
		// Relies on allAircraftMode and aircraftAdapter already being set in onCreate; only one of
		// the label and the spinner is shown.
		if (allAircraftMode) {
			typeLabel.setVisibility(View.VISIBLE);
		}else{
			aircraftSpinner= (Spinner) view.findViewById(R.id.type);
			aircraftSpinner.setVisibility(View.VISIBLE);
			aircraftSpinner.setAdapter(aircraftAdapter);
		}
		dutyHoursField = (EditText) view.findViewById(R.id.duty);
		durationField = (EditText) view.findViewById(R.id.duration);
		instrumentsField = (EditText) view.findViewById(R.id.instr);
		simInstrumentsField = (EditText) view.findViewById(R.id.simInstr);
		xcField = (EditText) view.findViewById(R.id.xc);
		deadheadField = (EditText) view.findViewById(R.id.deadhead);

		numDayTakeoffField = (EditText) view.findViewById(R.id.numDayTakeoff);
		numDayLandingsField = (EditText) view.findViewById(R.id.numDayLand);
		numNightTakeoffField = (EditText) view.findViewById(R.id.numNiteTakeoff);
		numNightLandingsField = (EditText) view.findViewById(R.id.numNiteLand);

		totalP1Field = (EditText) view.findViewById(R.id.p1Tot);
		totalP2Field = (EditText) view.findViewById(R.id.p2Tot);
		totalDualField = (EditText) view.findViewById(R.id.dualTot);
		totalIcusField = (EditText) view.findViewById(R.id.icusTot);
		totalInstructField = (EditText) view.findViewById(R.id.instructTot);
		nightP1Field = (EditText) view.findViewById(R.id.p1Nite);
		nightP2Field = (EditText) view.findViewById(R.id.p2Nite);
		nightDualField = (EditText) view.findViewById(R.id.dualNite);
		nightIcusField = (EditText) view.findViewById(R.id.icusNite);
		nightInstructField = (EditText) view.findViewById(R.id.instructNite);
		notesField = (EditText) view.findViewById(R.id.notes);

	}

	/**
	 * position the spinner on the specified aircraft type
	 * 
	 * @param type
	 */
	private void selectAircraftType(String type) {
		boolean typeFound = false;
		// Linear search of the adapter rows by "name"; the first match is selected.
		for (int i = 0; i < aircraftSpinner.getCount(); i++) {
			Cursor row = (Cursor) aircraftSpinner.getItemAtPosition(i);
			if (type.equals(row
					.getString(row.getColumnIndex("name")))) {
				typeFound = true;
				aircraftSpinner.setSelection(i);
				break;
			}
		}
		// With no match the spinner keeps its current row and the user is asked to check the type,
		// whose row may have been deleted.
		if (!typeFound) {
			new AlertDialog.Builder(getActivity())
					.setMessage("Aircraft type \""
							+ type
							+ "\" does not seem to exist anymore?\n\nPlease check.")
					.setPositiveButton(android.R.string.ok, null).show();

		}

	}

}
