/*
 * Edits an existing airport row, or collects a new one, through the content resolver, and can show
 * a dialog of today's twilight and sun times for the entered position. onCreate reads the autosave
 * preference and starts the country loader. onViewCreated binds the form, picks edit or insert
 * mode from the arguments and fills the form from the row in edit mode. onLoadFinished then
 * selects the remembered country code once the country rows arrive. Save, discard and back
 * handling all end in closeEditor, which either finishes the host activity or removes this
 * fragment from the list screen.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A fragment representing a single Airport detail screen. This fragment is
 * either contained in a {@link AirportListActivity} in two-pane mode or a
 * {@link AirportDetailActivity}.
 */
public class AirportDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Holds the single-row query result only while loadAirport copies it into the form; it is
	 * closed at the end of that method.
	 */
	private Cursor airportCursor;

    // 0 = editing an airport, 1 = inserting a new one
    private int mode;
    /**
     * In edit mode this is the row's own URI; in insert mode it is the collection URI that
     * insertAirport inserts into.
     */
    private Uri airportUri;

    /**
     * UTC hours of day set by calculateSunTimes; updateLocalTimes and the dialog's daylight
     * checkbox listener shift them into local time.
     */
    private double dawnHour;
    private double sunriseHour;
    private double sunsetHour;
    private double duskHour;
    /**
     * Hours parsed from the selected time zone text, kept so the daylight checkbox listener can
     * recompute local times later.
     */
    private double tzOffset;
    /**
     * Country code waiting to be applied to the spinner once countries load: set from the stored
     * row or from saved state.
     */
    private String country;

    EditText nameField;
	EditText cityField;
	EditText stateField;

    Spinner countrySpinner;
    private SimpleCursorAdapter countryAdapter;

    EditText iataField;
	EditText icaoField;
	EditText faaField;

	String airportName;
	/**
	 * Filled only by loadAirport, so they stay null for a new airport; the map menu item passes
	 * them as they are.
	 */
	Double longitude;
	Double latitude;
	EditText longitudeField;
	EditText latitudeField;
	EditText altitudeField;

    Spinner tzSpinner;
    String[] tzNames;

	CheckBox dstCheckBox;
	CheckBox dst2CheckBox;
	TextView dst2Label;
	EditText notesField;

	TextView timeView;
    TextView airportView;
    TextView tzView;
    TextView dawnUtc;
    TextView sunriseUtc;
    TextView sunsetUtc;
    TextView duskUtc;
    TextView dawnLocal;
    TextView sunriseLocal;
    TextView sunsetLocal;
    TextView duskLocal;

	/**
	 * calculateSunTimes sets this format to GMT before each use.
	 */
	final SimpleDateFormat utcDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm:ss '(UTC)'");
	final SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	/**
	 * Six decimal places; loadAirport swaps any comma for a dot, so in a comma-decimal locale
	 * "151,177222" is shown as "151.177222".
	 */
	DecimalFormat coordFormat = new DecimalFormat("#0.000000");

	/**
	 * Set once the stored country has been applied, so a later reload of the country list does not
	 * override the user's pick.
	 */
	private	boolean countrySelected = false;
    SharedPreferences prefs;
    /**
     * "D" (the default) discards on back, "S" saves on back, and any other value asks the user.
     */
    String autosaveMode;

	/**
	 * Assigned in onCreate before the loader starts, because onCreateLoader reads it as the query
	 * projection.
	 */
	static String[] countryColumns;
	private final static String[] airportColumns = { 
		"_id", 
		"name",
		"city", 
		"state", 
		"country",
		"icao", 
		"iata", 
		"faa", 
		"longitude", 
		"latitude",
		"altitude",
		"tz",
		"dst",
		"notes"
	};

	/**
	 * Empty constructor for the fragment manager to instantiate the fragment.
	 */
	public AirportDetailFragment() {
	}

	/**
	 * Reads the position straight from the form fields, so it reflects unsaved edits; a blank
	 * field counts as 0. Text that is not a number throws, and the sunrise menu handler shows that
	 * error in a dialog.
	 */
	private void calculateSunTimes() {
        final TimeZone tzGMT = TimeZone.getTimeZone("Etc/GMT");
        double latitude_ =
                "".equals(latitudeField.getText().toString().trim()) ? 0
                        : Double.valueOf(latitudeField.getText().toString());

        double longitude_ =
                "".equals(longitudeField.getText().toString().trim()) ? 0
                        : Double.valueOf(longitudeField.getText().toString());

        double altitude_ =
                "".equals(altitudeField.getText().toString().trim()) ? 0
                        : Double.valueOf(altitudeField.getText().toString());

        // The altitude field is divided by 3.28, the feet-per-metre factor, since GeoLocation
        // takes elevation in metres; 1000 entered gives about 304.9.
        GeoLocation aLocation = new GeoLocation(nameField
                .getText().toString(), latitude_, longitude_,
                altitude_ / 3.28, tzGMT);
        AstronomicalCalendar aCal = new AstronomicalCalendar(aLocation);
        Calendar now = Calendar.getInstance(tzGMT);
        Log.d("AirportDetail", "now: " + now);

        // Sets the calculation's month and day to today's GMT date; the year is left as that
        // calendar holds it.
        aCal.getCalendar().set(Calendar.MONTH, now.get(Calendar.MONTH));
        aCal.getCalendar().set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        // construct dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout =
                inflater.inflate(R.layout.sunrise, null);
        // The dialog views are stored in fields so updateLocalTimes and the checkbox listener
        // write into this dialog; each call inflates a new layout and rebinds them.
        timeView = (TextView) layout.findViewById(R.id.time);
        airportView = (TextView) layout.findViewById(R.id.airport2);
        tzView = (TextView) layout.findViewById(R.id.tz2);
        dst2Label = (TextView) layout.findViewById(R.id.dst2Label);
        dst2CheckBox = (CheckBox) layout.findViewById(R.id.dst2);
        dawnUtc = (TextView) layout.findViewById(R.id.dawnUtc);
        sunriseUtc = (TextView) layout.findViewById(R.id.sunriseUtc);
        sunsetUtc = (TextView) layout.findViewById(R.id.sunsetUtc);
        duskUtc = (TextView) layout.findViewById(R.id.duskUtc);
        dawnLocal = (TextView) layout.findViewById(R.id.dawnLocal);
        sunriseLocal = (TextView) layout.findViewById(R.id.sunriseLocal);
        sunsetLocal = (TextView) layout.findViewById(R.id.sunsetLocal);
        duskLocal = (TextView) layout.findViewById(R.id.duskLocal);

        // calculate (zenith 96 for civil twilight, 90 for sunrise/sunset)
        dawnHour = aCal.getUTCSunrise(96.0);
        sunriseHour = aCal.getUTCSunrise(90.0);
        sunsetHour = aCal.getUTCSunset(90.0);
        duskHour = aCal.getUTCSunset(96.0);
        dawnUtc.setText(TimeUtil.formatClock(dawnHour));
        sunriseUtc.setText(TimeUtil.formatClock(sunriseHour));
        sunsetUtc.setText(TimeUtil.formatClock(sunsetHour));
        duskUtc.setText(TimeUtil.formatClock(duskHour));

        // determine airport identifier
        String identifier = "";
        // ICAO and IATA are joined with " / " when both are filled, e.g. "ABCD / ABC"; otherwise
        // whichever one is present is used, or nothing.
        if (!"".equals(icaoField.getText().toString())) {
            if (!"".equals(iataField.getText().toString()))
                identifier =
                        icaoField.getText().toString() + " / "
                                + iataField.getText().toString();
            else
                identifier = icaoField.getText().toString();
        } else if (!"".equals(iataField.getText().toString())) {
            identifier = iataField.getText().toString();
        }

        utcDateFormat.setTimeZone(tzGMT);
        timeView.setText(utcDateFormat.format(now.getTime()));
        airportView.setText(identifier);
        // Uses the zone chosen in the form, not the stored one, so unsaved edits count.
        tzOffset =
                TimeUtil.parseHours(tzSpinner.getSelectedItem().toString());
        tzView.setText(tzSpinner.getSelectedItem().toString());

        // init DST checkbox from current date
        boolean dst = false;
        // Column 1 of the country cursor is "code" because of the order in countryColumns.
        // Reordering that array changes what getDaylightFlag and the saved country receive.
        if (dstCheckBox.isChecked()) {
            // TimeUtil decides from the current date text and country code whether daylight saving
            // applies; only a result of 1 counts as daylight time.
            dst =
                    1 == TimeUtil.getDaylightFlag(
                            localDateFormat.format(now.getTime()),
                            ((Cursor) countrySpinner.getSelectedItem()).getString(1));

        }

        // Must run after the four UTC hours are set above, because it adds the offset to those
        // fields.
        updateLocalTimes(tzOffset, dst);
        if (dstCheckBox.isChecked()) {
            dst2Label.setVisibility(View.VISIBLE);
            dst2CheckBox.setVisibility(View.VISIBLE);
            // set checkbox
            dst2CheckBox.setChecked(dst);

            // Lets the user flip daylight saving in the dialog and see the local times recomputed
            // with the same offset.
            dst2CheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button,
                                                     boolean isChecked) {

                            updateLocalTimes(tzOffset,
                                    isChecked);

                        }
                    });
        } else {
            // Airports marked as not observing daylight saving hide the toggle; local times then
            // use the plain offset.
            dst2Label.setVisibility(View.INVISIBLE);
            dst2CheckBox.setVisibility(View.INVISIBLE);

        }

        new AlertDialog.Builder(getActivity()).setTitle(
                "Sunrise/set and twilights").setView(layout).setPositiveButton(android.R.string.ok, null).show();
    }

	/**
	 * mode picks insert or update. The editor closes only after the write returns, so any
	 * exception leaves the form open with its message shown.
	 */
	private void saveAirport() {
		try {
			if (mode == 1) {
				insertAirport();
			} else {
				updateAirport();
			}

            closeEditor();
		} catch (Exception ex) {
			new AlertDialog.Builder(getActivity())
				.setTitle("Database error")
				.setMessage(ex.getLocalizedMessage())
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	}

	/**
	 * Used for a new airport so the zone spinner starts at the "+00:00" entry of tzNames.
	 */
	private void selectDefaultTimeZone() {
        tzSpinner
                .setSelection(ActivityUtil.indexOfString(tzNames, "+00:00"));
	}

	/**
	 * Shows the local dawn, sunrise, sunset and dusk times.
	 * 
	 * @param tzOffset
	 *            time zone offset in hours
	 * @param dst
	 *            whether daylight saving adds an hour
	 */
	private void updateLocalTimes(double tzOffset,
			boolean dst) {

		// The hour is added to the parameter copy only, so the tzOffset field keeps the plain
		// offset for later toggles.
		if (dst) {
			tzOffset += 1;
		}
		// Example: sunrise at 11.5 UTC with offset -5 gives 6.5, or 7.5 when daylight saving is
		// on.
		double dawnLocalHour = dawnHour + tzOffset;
		double sunriseLocalHour = sunriseHour + tzOffset;
		double sunsetLocalHour = sunsetHour + tzOffset;
		double duskLocalHour = duskHour + tzOffset;
		dawnLocal.setText(TimeUtil.formatClock(dawnLocalHour));
		sunriseLocal.setText(TimeUtil
				.formatClock(sunriseLocalHour));
		sunsetLocal.setText(TimeUtil.formatClock(sunsetLocalHour));
		duskLocal.setText(TimeUtil.formatClock(duskLocalHour));
	}

	/**
	 * Needs bindViews to have run, since it writes into the form fields.
	 */
	private void loadAirport() {
		airportCursor = getActivity().getContentResolver().query(
				airportUri, airportColumns, null, null, null);
		// Reads only the first row; the URI addresses a single airport.
		airportCursor.moveToFirst();

		airportName = airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("name"));
		nameField.setText(airportName);
		cityField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("city")));
        stateField.setText(airportCursor.getString(airportCursor
                .getColumnIndexOrThrow("state")));
        // Kept in a field rather than applied here, because the country spinner may not have its
        // rows yet; onLoadFinished applies it.
        country = airportCursor.getString(airportCursor
                .getColumnIndexOrThrow("country"));
		iataField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("iata")));
		icaoField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("icao")));
		faaField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("faa")));

		longitude = airportCursor.getDouble(airportCursor
				.getColumnIndexOrThrow("longitude"));
		longitudeField
				.setText(coordFormat.format(longitude).replace(',', '.'));
		latitude = airportCursor.getDouble(airportCursor
				.getColumnIndexOrThrow("latitude"));
		latitudeField.setText(coordFormat.format(latitude).replace(',', '.'));
		altitudeField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("altitude")));
        // The stored zone text is matched against tzNames to find the spinner position.
        tzSpinner.setSelection(ActivityUtil.indexOfString(tzNames, airportCursor
				.getString(airportCursor
						.getColumnIndexOrThrow("tz"))));

		String dst = airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("dst"));
        // Only "Y" checks the box; any other stored value leaves it unchecked.
        if (dst.equals("Y")) {
			dstCheckBox.setChecked(true);
		} else {
			dstCheckBox.setChecked(false);
		}

		notesField.setText(airportCursor.getString(airportCursor
				.getColumnIndexOrThrow("notes")));

		airportCursor.close();
	}
	
	/**
	 * Coordinates and altitude are stored as the raw field text. New rows are marked with system
	 * "N", which updateAirport never touches. The codes go back to a caller as the result.
	 */
	private void insertAirport() {
		ContentResolver resolver = getActivity()
				.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("name", nameField.getText()
				.toString());
		values.put("city", cityField.getText()
				.toString());
        values.put("state", stateField.getText()
                .toString());
        // Column 1 of the selected country row is the code, per the countryColumns order.
        values.put("country",
				((Cursor) countrySpinner.getSelectedItem())
						.getString(1));
        values.put("iata", iataField.getText()
                .toString());
		values.put("icao", icaoField.getText()
				.toString());
		values.put("faa", faaField.getText()
				.toString());
		// Coordinates and altitude go in as text, without the parsing calculateSunTimes does.
		values.put("longitude",
				longitudeField.getText().toString());
		values.put("latitude",
				latitudeField.getText().toString());
		values.put("altitude",
				altitudeField.getText().toString());
		values.put("tz",
                tzSpinner.getSelectedItem().toString());
		if (dstCheckBox.isChecked()) {
			values.put("dst", "Y");
		} else {
			values.put("dst", "N");
		}
		values.put("notes", notesField.getText()
				.toString());

		values.put("system", "N");

		resolver.insert(airportUri, values);
		// Returns the entered codes to whoever started the host activity for a result.
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("icao", values.getAsString("icao"))
				.putExtra("iata", values.getAsString("iata")).putExtra("faa", values.getAsString("faa")));
	}
	
	/**
	 * Writes the same fields as insertAirport, plus a "modified" time in epoch milliseconds; the
	 * system column is left unchanged.
	 */
	private void updateAirport() {
		ContentResolver resolver = getActivity()
				.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("name", nameField.getText()
				.toString());
		values.put("city", cityField.getText()
				.toString());
        values.put("state", stateField.getText()
                .toString());
        values.put("country",
				((Cursor) countrySpinner.getSelectedItem())
						.getString(1));
        values.put("iata", iataField.getText()
				.toString());
		values.put("icao", icaoField.getText()
				.toString());
		values.put("faa", faaField.getText()
				.toString());
		values.put("longitude",
				longitudeField.getText().toString());
		values.put("latitude",
				latitudeField.getText().toString());
		values.put("altitude",
				altitudeField.getText().toString());
		values.put("tz",
                tzSpinner.getSelectedItem().toString());
		if (dstCheckBox.isChecked()) {
			values.put("dst", "Y");
		} else {
			values.put("dst", "N");
		}
		values.put("notes", notesField.getText()
				.toString());
		values.put("modified",
				System.currentTimeMillis());

		// No selection clause: the row URI alone picks the airport.
		resolver.update(airportUri, values, null, null);
	}
	
	private void closeEditor() {
        // Exact class check: standalone, the host activity finishes; on the two-pane list screen
        // only this fragment is removed, so the list stays.
        if (getActivity().getClass() == AirportDetailActivity.class) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
	}

    /**
     * Handles action bar back click itself
     */
    public void handleBackPressed() {
        // AirportListActivity sends its back presses here while this fragment fills its detail
        // container.
        if ("D".equals(autosaveMode)) {
            closeEditor();
        } else if ("S".equals(autosaveMode)) {
            saveAirport();
        } else {
            // Save writes and closes, Discard closes without writing, and Ignore just dismisses,
            // leaving the editor open.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Warning")
                    .setMessage(getString(R.string.text_leave))
                    .setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAirport();
                        }
                    })
                    .setNeutralButton(R.string.text_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeEditor();
                        }
                    })
                    .setNegativeButton(R.string.text_ignore, null)
                    .show();
        }
    }

	/**
	 * Scans every country row and selects the first whose code matches; no match leaves the
	 * selection unchanged.
	 */
	private void selectCountryByCode(String code) {
		for (int pos = 0; pos < countrySpinner.getCount(); pos++) {
			Cursor cur = (Cursor) countrySpinner.getItemAtPosition(pos);
			String rowCode = cur.getString(cur.getColumnIndex("code"));
			if (code.equals(rowCode)) {
				countrySpinner.setSelection(pos);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // allow fragment to handle its actionbar menus
        setHasOptionsMenu(true);

		if (getArguments().containsKey("airport_id")) {
		}

        // Zone names shared by the spinner adapter and the position lookups in loadAirport and
        // selectDefaultTimeZone.
        tzNames = getResources().getStringArray(R.array.time_zone);

        // get the preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        autosaveMode = prefs.getString(getString(R.string.autosave), "D");

        // Order matters: index 1 must stay "code", which other methods read by position.
        countryColumns = new String[] { "_id", "code", "name" };
        String[] fromColumns = new String[] { "name" };
        int[] toViews = new int[] { android.R.id.text1 };

        // Loader id 1 backs the country spinner; the adapter below starts without a cursor until
        // onLoadFinished swaps one in.
        getLoaderManager().initLoader(1, null, this);
        countryAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_item, null, fromColumns, toViews, 0);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airport_detail, container, false);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int aId, Bundle aArgs)
    {
        // Countries come back sorted by name, so a new airport with no chosen country shows the
        // first name alphabetically.
        return new CursorLoader(getActivity(),
                AviationCode.Country.CONTENT_URI, countryColumns, null, null, "name");
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> aLoader)
    {
        // Drops the old cursor so the adapter stops using it once the loader releases it.
        countryAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> aLoader, Cursor aCursor)
    {
        // Runs on every load; the selection below happens only the first time it can.
        countryAdapter.swapCursor(aCursor);

        // Applies the loaded airport's country, or the one picked before a recreation, only once.
        // Later reloads of the list leave the user's choice alone.
        if (!countrySelected && (mode == 0 || country != null)) {
            selectCountryByCode(country);
            countrySelected = true;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);

        // bind fields
        bindViews(rootView);

        Bundle args = getArguments();
        String action = args.getString("action");
        String uri = args.getString("uri");

        // The "action" and "uri" arguments are set by the code that opens this fragment; edit uses
        // a row URI, insert a collection URI.
        if (Intent.ACTION_EDIT.equals(action)) {
            // Editing an airport
            mode = 0;
            airportUri = Uri.parse(uri);
            loadAirport();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Adding new airport
            mode = 1;
            airportUri = Uri.parse(uri);

            selectDefaultTimeZone();
        } else {
            // Unknown action, exit
            Log.e("AirportDetail", "Unknown AirportEditor action, exiting");
            // Only finishes the host activity; this method still goes on to read saved state.
            getActivity().finish();
        }
        // A recreated screen selects the country picked before, once the countries are loaded.
        if (savedInstanceState != null && savedInstanceState.containsKey("country")) {
            // Read after loadAirport so a country picked before recreation replaces the stored
            // one.
            country = savedInstanceState.getString("country");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cursor row may be absent before countries load; then nothing is saved and the stored
        // country is used again.
        Cursor selectedCountry = (Cursor) countrySpinner.getSelectedItem();
        if (selectedCountry != null) {
            outState.putString("country", selectedCountry.getString(selectedCountry.getColumnIndex("code")));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.airport_detail_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save_airport:
                saveAirport();
                return true;
            case R.id.discard_airport:
                closeEditor();
                return true;
            case R.id.map:
                {
                    // Sends the values loaded from the row, not edited field text.
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    intent.putExtra("name", airportName);
                    intent.putExtra("long", longitude);
                    intent.putExtra("lat", latitude);
                    startActivity(intent);
                    return true;
                }
            case R.id.sunrise:
                {
                    // Catches any failure, such as an unparsable coordinate, and shows it instead
                    // of crashing.
                    try {
                        calculateSunTimes();
                    }
                    catch (Exception ex) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Sunrise/set calc error")
                                .setMessage(ex.getLocalizedMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return true;
                }
            case R.id.detail_help:
                ActivityUtil.openInfoPage(getActivity(),
                        "airporteditor.html", "Airport Detail Info");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * countryAdapter must already exist from onCreate, since the spinner is wired to it here.
     */
    void bindViews(View rootView) {
        nameField = (EditText) rootView.findViewById(R.id.name);
        cityField = (EditText) rootView.findViewById(R.id.city);
        stateField = (EditText) rootView.findViewById(R.id.state);
        countrySpinner = (Spinner) rootView.findViewById(R.id.country);
        countrySpinner.setAdapter(countryAdapter);
        iataField = (EditText) rootView.findViewById(R.id.iata);
        icaoField = (EditText) rootView.findViewById(R.id.icao);
        faaField = (EditText) rootView.findViewById(R.id.faa);
        longitudeField = (EditText) rootView.findViewById(R.id.longitude);
        latitudeField = (EditText) rootView.findViewById(R.id.latitude);
        altitudeField = (EditText) rootView.findViewById(R.id.altitude);
        tzSpinner = (Spinner) rootView.findViewById(R.id.tz);

        // Built from tzNames so spinner positions match the indexes that loadAirport and
        // selectDefaultTimeZone look up.
        ArrayAdapter<String> tzAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, tzNames);
        tzAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tzSpinner.setAdapter(tzAdapter);

        dstCheckBox = (CheckBox) rootView.findViewById(R.id.dst);
        notesField = (EditText) rootView.findViewById(R.id.notes);
    }
}
