/*
 * Writes chosen logbook tables (flights, past hours, aircraft types, registrations and airports)
 * from content providers into delimited text files under intellipilot/export on external storage,
 * can pass the files to an email app, and reports how many records went into each file. A menu
 * item or button reaches startExport, which checks the email settings and asks for confirmation
 * before it calls runExport. runExport always calls prepareExport first, because that step sets
 * the delimiters, the run timestamp and the storage root, and it clears the attachment list that
 * every exporter uses. Each checked exporter then writes a header row, queries with a filter taken
 * from the date-mode radio buttons, writes one row per cursor record and adds its file URI to
 * attachments. In incremental mode a successful run saves its start time to preferences, so the
 * next incremental run picks only rows modified after that time.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Widgets, preference values and per-run export state are all kept as fields, so the export
 * methods share them instead of passing parameters; onCreate fills the preference fields and
 * prepareExport resets the per-run ones.
 */
public class ExportActivity extends AppCompatActivity {

	/**
	 * Projection for the flight query. Every column that exportFlights reads with
	 * getColumnIndexOrThrow must be listed here or that call throws IllegalArgumentException. The
	 * order of this array does not set the order of the output columns; the append chain in
	 * exportFlights does.
	 */
	private static final String[] flightColumns = {
			"_id", 
			"depart_date", 
			"depart_time",
			"from_airport", 
			"arrive_date",			
			"arrive_time",
			"to_airport", 
			"duration", 
			"flight_num",
			"captain", 
			"rego", 
			"aircraft", 
			"approach", 
			"num_day_takeoff", 
			"num_day_landings", 
			"num_night_takeoff", 
			"num_night_landings", 
			"time_instructions",
			"time_day_p1", 
			"time_day_p2", 
			"time_day_dual", 
			"time_night_p1", 
			"time_night_p2", 
			"time_night_dual", 
			"comments", 
			"flying", 
			"position1", 			
			"position2", 			
			"position3", 			
			"position4", 			
			"name1", 
			"name2", 
			"name3", 
			"name4",
			"crew_comments", 
			"time_day_instruct", 
			"time_night_instruct", 
			"xc", 
			"simulator", 
			"airport_code_type", 
			"time_total_p1", 
			"time_total_p2", 
			"time_total_dual", 
			"time_total_instruct", 
			"time_simulated_instrument",
			"position5",
			"position6",
			"name5", 
			"name6",
			"app_ils1", 
			"app_ils2", 
			"app_ils3a", 
			"app_ils3b", 
			"app_lnav", 
			"app_lpv", 
			"app_vor", 
			"app_ndb", 
			"app_loc", 
			"app_rnav", 
			"app_tacan", 
			"app_par", 
			"app_vis", 
			"app_mls", 
			"app_asr", 
			"app_sdf", 
			"app_hold", 
			"app_bc", 
			"schedule", 
			"time_xc", 
			"created", 
			"modified",
			"time_day_icus",
			"time_night_icus",
			"time_total_icus",
			"deadhead",
			"time_deadhead",
			"app_goaround",
            "trip_id",
            "trip_notes",
            "duty_start_date",
            "duty_start_time",
            "duty_end_date",
            "duty_end_time",
            "duty_hours"
	};

	/**
	 * Projection for the past hours query, with the same rule: any column read in exportPastHours
	 * must appear here, while the output order comes from that method's append chain.
	 */
	private static final String[] pastHoursColumns = {
			"_id",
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
			"tot_time_day_instruct",
			"tot_time_night_p1",
			"tot_time_night_p2",
			"tot_time_night_dual",
			"tot_time_night_instruct",
			"tot_time_p1",
			"tot_time_p2",
			"tot_time_dual",
			"tot_time_instruct",
			"tot_time_xc",
			"notes",
			"created",
			"modified",
			"tot_time_day_icus",
			"tot_time_night_icus",
			"tot_time_icus",
			"tot_time_deadhead",
            "tot_duty_hours"
	};

	/**
	 * Projection for the airport query; it includes modified, which the airport filter compares
	 * and the last output column writes.
	 */
	private static final String[] airportColumns = {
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
			"notes",
			"created",
			"modified",
			"system"
	 };
	
	/**
	 * Projection for the aircraft type query; each name here is read back by name in
	 * exportAircraft.
	 */
	private static final String[] aircraftColumns = {
			"_id",
			"name",
			"type",
			"engine",
			"engine_count",
			"simulator",
			"notes",
			"created",
			"modified"
	};
	
	/**
	 * Projection for the registration query, read by name in exportRegs.
	 */
	private static final String[] regColumns = {
			"_id",
			"name",
			"type",
			"notes",
			"created",
			"modified"
	};

	/**
	 * Default shared preferences, read in onCreate and written when an incremental export finishes
	 * or is reset from the menu.
	 */
	SharedPreferences prefs;
	String savedEmail;
    /**
     * Milliseconds since the epoch, where 0 means no incremental export is stored. Incremental
     * queries use it as the lower bound in modified > ?.
     */
    long lastExportTime;   // when last export was generated

    /**
     * Set in onCreate to one or two decimal digits and used only when useHhMm is false.
     */
    DecimalFormat decimalFormat;

    // from date
    TextView fromDateLabel;
    /**
     * The from and to labels and buttons are enabled or disabled by the radio listeners in
     * initViews, so that only the dates the current mode uses can be edited.
     */
    TextView toDateLabel;
    TextView incrDateView;
    Button fromDateButton;
    Button toDateButton;
    RadioGroup dateGroup;
    /**
     * The listeners in initViews keep incrRadio exclusive of the other four modes: checking it
     * unchecks them, and checking any of them unchecks it.
     */
    RadioButton incrRadio;
    RadioButton allRadio;
    RadioButton betweenRadio;
    RadioButton sinceRadio;
    RadioButton uptoRadio;
    
    /**
     * Read in onCreate with a default of true; formatHours uses it to choose hours and minutes
     * output over decimal hours.
     */
    boolean useHhMm;
    boolean alsoEmail;                  // export mailed boolean preference
    /**
     * GMT time taken once in prepareExport. It names every file of the run and, after a successful
     * incremental run, becomes the new lastExportTime.
     */
    Calendar exportCalendar;
    
    /**
     * Each exporter overwrites fileName and currentFile with its own file, so they hold the most
     * recent table's file only.
     */
    String fileName;
    String timestamp;
    /**
     * Storage root found in prepareExport; the exporters build their file paths from it and the
     * same relative folder that exportDir names.
     */
    File externalDir;
    File exportDir;
    File currentFile;

    // startDate
    private int fromYear;
    /**
     * Month fields hold Calendar's zero-based month (0 to 11), as DatePicker supplies it;
     * updateFromLabel and updateToLabel add one when they print it.
     */
    private int fromMonth;
    private int fromDay;
    // endDate
    private int toYear;
    private int toMonth;
    private int toDay;
    
    // email address and flags for which tables get exported
    EditText emailField;
    CheckBox emailCheck;
    CheckBox flightsCheck;
    CheckBox pastHoursCheck;
    CheckBox aircraftCheck;
    CheckBox regCheck;
    CheckBox airportCheck;
    /**
     * String preference: "1" selects one decimal digit and any other value selects two.
     */
    String decimalPlaces;            // how many decimal places to output
    
    // helpers
    final Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	/**
	 * prepareExport sets this format's zone to GMT before each use, so file names carry GMT time,
	 * for example a time part of T140509 for 14:05:09.
	 */
	final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
	/**
	 * Left in the device's default time zone, so the Last: label shows the stored GMT instant in
	 * local time.
	 */
	final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These three are defaults for comma mode and prepareExport resets all of them on every run. A
	 * row is quote, then the fields joined by separator, then lineEnd, so comma mode gives
	 * "a","b"\r\n and tab mode gives a, a tab, b and \r\n.
	 */
	String quote = "\"";
	String separator = "\",\"";
	String lineEnd = "\"\r\n";
	/**
	 * prepareExport clears this list, each exporter adds its file after closing it, and emailFiles
	 * sends the whole list.
	 */
	ArrayList<Uri> attachments = new ArrayList<Uri>();
    
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date and rewrites the from button text, which the between and since
        // queries later read back as their bound.
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	fromYear = year;
        	fromMonth = month;
        	fromDay = day;
            updateFromLabel();
        }
    };
    
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date and rewrites the to button text, which the between and upto
        // queries read back as their upper bound.
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	toYear = year;
        	toMonth = month;
        	toDay = day;
            updateToLabel();
        }
    };
    
    // convert number of minutes to hours in the format based on preference
    private String formatHours(double minutes) {
    	// The input is a count of minutes read from an integer column. The time preference chooses
    	// between TimeUtil's minutes format and decimal hours rounded by decimalFormat.
    	return useHhMm ? TimeUtil.formatMinutes(minutes) : TimeUtil.formatDecimalHours(minutes, decimalFormat);
    }
    
    /**
     * Only runExport's success path calls this; pressing OK returns RESULT_OK and closes the
     * screen, while the error dialogs leave it open.
     */
    private void showMessage(String msg) {
    	// show result and exit activity 
        new AlertDialog.Builder(this)
            .setTitle("Export Results")
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		ExportActivity.this.setResult(RESULT_OK);
                    ExportActivity.this.finish();
	            }
            })
            .show();    	
    }

    private void updateFromLabel() {
        // Builds year-month-day with a one-based, zero-padded month and day, so fromMonth 2 and
        // fromDay 7 give -03-07. This exact text becomes the depart_date bound in exportFlights,
        // so changing the format changes the query.
        fromDateButton.setText(new StringBuilder()
                .append(fromYear).append("-")
                .append((TimeUtil.padTwoDigits(fromMonth + 1))).append("-")
                .append(TimeUtil.padTwoDigits(fromDay)));
    }

    private void updateToLabel() {
        // Same layout as the from label; this text is the upper bound for the between and upto
        // filters.
        toDateButton.setText(new StringBuilder()
                .append(toYear).append("-")
                .append((TimeUtil.padTwoDigits(toMonth + 1))).append("-")
                .append(TimeUtil.padTwoDigits(toDay)));
    }

    private String validateEmail() {
    	// Returns the collected messages, with no text when the settings are valid. The only rule
    	// is that a checked email box needs a non-empty address; a field holding only spaces
    	// passes, because only its raw length is tested.
    	StringBuffer messages = new StringBuffer();
    	if (emailCheck.isChecked() && emailField.length() == 0) {
    		messages.append("- Email address is required!\n");
    	}
    	return messages.toString();
    }

    // export the selected tables, email them if requested and show a summary
    private void runExport() {
    	// Summary lines are added in a fixed order (flights, past hours, aircraft types, regs,
    	// airports), one per checked table.
    	StringBuffer message = new StringBuffer();
    	// Any RuntimeException from prepareExport, an exporter or emailFiles jumps to the catch
    	// below, which skips the later tables, the email and the saving of the incremental time.
    	// Files that were already written stay on storage.
    	try {
    		prepareExport();
	    	if (flightsCheck.isChecked()) {
	    		int numRecs = exportFlights();
	    		message.append("Flights: " + String.valueOf(numRecs) + " recs\n");
	    	}
	    	if (pastHoursCheck.isChecked()) {
	    		int numRecs = exportPastHours();
	    		message.append("Past Hours: " + String.valueOf(numRecs) + " recs\n");
	    	}
	    	if (aircraftCheck.isChecked()) {
	    		int numRecs = exportAircraft();
	    		message.append("Aircraft Types: " + String.valueOf(numRecs) + " recs\n");
	    	}
	    	if (regCheck.isChecked()) {
	    		int numRecs = exportRegs();
	    		message.append("Aircraft Regs: " + String.valueOf(numRecs) + " recs\n");
	    	}
	    	if (airportCheck.isChecked()) {
	    		int numRecs = exportAirports();
	    		message.append("Airports: " + String.valueOf(numRecs) + " recs\n");
	    	}
	    	
	    	// Email if required
	    	int numFiles = emailFiles();
	    	// numFiles is 0 when email is off, the address is empty or no table was checked, so
	    	// the Email line is then left out.
	    	if (numFiles > 0) {
	    		message.append("\nEmail: " + String.valueOf(numFiles) + " files");
	    	}
	    	
	    	// The incremental time is saved only after every checked export and the email hand-off
	    	// have succeeded. The saved value is exportCalendar, taken in prepareExport before any
	    	// query ran, so the next incremental run takes rows modified after that instant.
	    	if (incrRadio.isChecked()) {
	    		// store current (GMT) export time in prefs so we can incrementally export next time
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putLong(getString(R.string.incrtime), exportCalendar.getTimeInMillis());
	    		// commit writes synchronously, so the new time is stored before the results dialog
	    		// appears.
	    		editor.commit();
	    		
	    		// display updated last export date
	    		incrDateView.setText("Last: " + displayFormat.format(exportCalendar.getTime()));
	    		// The in-memory copy is updated too, so another run without restarting the screen
	    		// uses the new bound without reading preferences again.
	    		lastExportTime = exportCalendar.getTimeInMillis();
	    	}
	    	showMessage(message.toString());
    	}
    	catch (Exception e) {
    		// The error dialog has no OK action, so the screen stays open and the user can change
    		// settings and retry.
    		new AlertDialog.Builder(this)
    				.setTitle("Export error")
    				.setMessage(e.getMessage())
    				.setPositiveButton(android.R.string.ok, null)
    				.show();
    	}
    }
        
    // prepare export - set up all settings / files

    private void prepareExport() {
    	// Check if external storage read/write possible
		externalDir = Environment.getExternalStorageDirectory();
		// Clearing here keeps a second run in the same screen from attaching the files of an
		// earlier run.
		attachments.clear();
		// These checks throw RuntimeExceptions whose messages runExport shows in its error dialog.
		if (!externalDir.exists()) {
			throw new RuntimeException("There is no external storage found!");
		}
		if (!externalDir.canWrite()) {
			throw new RuntimeException("External storage does not appear to be writeable! If you have mounted it via USB, please umount it.");
		}
    	    	
    	// A true separator preference selects tab-separated output with no quotes. All three
    	// delimiters are reset on every run, so a changed preference takes effect without
    	// reopening the screen.
    	boolean useTabs = prefs.getBoolean(getString(R.string.separator), false);
    	if (useTabs) {
    		quote = "";
    	    separator = "\t";
    	    lineEnd = "\r\n";
    	}
    	else {
    		quote = "\"";
    	    separator = "\",\"";
    	    lineEnd = "\"\r\n";
    	}
    	
		// The exporters do not use exportDir; they join externalDir with this same relative path,
		// so the two strings must stay the same.
		exportDir = new File(externalDir, "intellipilot/export/");
    	if (!exportDir.exists()) {
    		exportDir.mkdirs();
    	}
    	// export time in GMT
    	exportCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	// Setting the zone to GMT makes the timestamp agree with exportCalendar. Every file of one
    	// run shares this timestamp and differs only by its table suffix.
    	fileNameFormat.setTimeZone(exportCalendar.getTimeZone());
    	timestamp = fileNameFormat.format(exportCalendar.getTime());
    }
    
    // do export to external storage

    private int exportFlights() {
    	// Writes flights to export_<timestamp>_flight.csv and returns the number of data rows, not
    	// counting the header.
    	int numRecs = 0;
    	String[] args = null;
    	String selection = null;

    	// do export to external storage
    	fileName = "export_" + timestamp + "_flight.csv";
		// FileWriter replaces any file already at this path, so two runs with the same timestamp
		// second overwrite each other.
		currentFile = new File(externalDir, "intellipilot/export/" + fileName);
    	final BufferedWriter bufferedWriter;
    	try {
	        FileWriter writer = new FileWriter(currentFile);
	        bufferedWriter = new BufferedWriter(writer);
    		// The header order must match the data append chain field by field. For example,
    		// instrument pairs with time_instructions, reg# with rego, other approach with
    		// approach, and the last three headers with _id, created and modified. The first field
    		// follows the quote, and the last ends with lineEnd instead of a separator.
    		bufferedWriter.write(new StringBuffer()
    	    	.append(quote).append("dep date").append(separator)
    	    	.append("dep time").append(separator)
    	    	.append("from").append(separator)
    	    	.append("arr date").append(separator)
    	    	.append("arr time").append(separator)
    	    	.append("to").append(separator)
    	    	.append("duration").append(separator)
    	    	.append("flight#").append(separator)
    	    	.append("reg#").append(separator)    	     
    	    	.append("aircraft").append(separator)
    	    	.append("instrument").append(separator)
    	    	.append("simulated instrument").append(separator)
    	    	.append("pic day").append(separator)
    	    	.append("sic day").append(separator)
    	    	.append("dual day").append(separator)
    	    	.append("icus day").append(separator)
    	    	.append("instruc day").append(separator)
    	    	.append("pic night").append(separator)
    	    	.append("sic night").append(separator)
    	    	.append("dual night").append(separator)
    	    	.append("icus night").append(separator)
    	    	.append("instruc night").append(separator)
    	    	.append("total pic").append(separator)
    	    	.append("total sic").append(separator)
    	    	.append("total dual").append(separator)
    	    	.append("total icus").append(separator)
    	    	.append("total instruc").append(separator)
    	    	.append("total day").append(separator)
    	    	.append("total night").append(separator)
    	    	.append("total flight").append(separator)
    	    	.append("total xc").append(separator)
    	    	.append("total deadhead").append(separator)
    	    	.append("#takeoff day").append(separator)
    	    	.append("#landing day").append(separator)
    	    	.append("#takeoff night").append(separator)
    	    	.append("#landing night").append(separator)
    	    	.append("ILS Cat1 approach").append(separator)
    	    	.append("ILS Cat2 approach").append(separator)
    	    	.append("ILS Cat3a approach").append(separator)
    	    	.append("ILS Cat3b approach").append(separator)
    	    	.append("GPS LNAV approach").append(separator)
    	    	.append("GPS LPV approach").append(separator)
    	    	.append("VOR approach").append(separator)
    	    	.append("NDB approach").append(separator)
    	    	.append("LOC approach").append(separator)    	    	
    	    	.append("RNAV approach").append(separator)
    	    	.append("TACAN approach").append(separator)    	    	    	    	
    	    	.append("PAR approach").append(separator)
    	    	.append("VIS approach").append(separator)
    	    	.append("MLS approach").append(separator)    	    	
    	    	.append("ASR approach").append(separator)
    	    	.append("SDF approach").append(separator)
    	    	.append("HOLD approach").append(separator)    	    	
    	    	.append("B/C approach").append(separator)
    	    	.append("Go-around approach").append(separator)
    	    	.append("other approach").append(separator)    	    	
    	    	.append("comments").append(separator)
    	    	.append("flying").append(separator)
    	    	.append("xc").append(separator)
    	    	.append("deadhead").append(separator)
    	    	.append("schedule").append(separator)
    	    	.append("airport code type").append(separator)
    	    	.append("position 1").append(separator)
    	    	.append("name 1").append(separator)
    	    	.append("position 2").append(separator)
    	    	.append("name 2").append(separator)
    	    	.append("position 3").append(separator)
    	    	.append("name 3").append(separator)
    	    	.append("position 4").append(separator)
    	    	.append("name 4").append(separator)
    	    	.append("position 5").append(separator)
    	    	.append("name 5").append(separator)
    	    	.append("position 6").append(separator)
    	    	.append("name 6").append(separator)
    	    	.append("crew comments").append(separator)
                .append("trip id").append(separator)
                .append("trip notes").append(separator)
                .append("duty start date").append(separator)
                .append("duty start time").append(separator)
                .append("duty end date").append(separator)
                .append("duty end time").append(separator)
                .append("duty hours").append(separator)
    	    	.append("record id").append(separator)
    	    	.append("create timestamp").append(separator)
    	    	.append("update timestamp")
    	    	.append(lineEnd)
    	        .toString());
		}		
    	catch (IOException e) {
    		// The checked IOException becomes a RuntimeException so runExport's catch can show its
    		// message.
    		throw new RuntimeException("Cannot create file in external storage: " + e.getMessage());
    	}
		
		// The filter comes from the date mode: incremental uses modified > the last export time;
		// all adds no filter; between is inclusive at both ends, as in SQL BETWEEN; since uses >=
		// and upto uses <=. The date bounds are the button texts in year-month-day form. If no
		// mode is checked, selection stays null and every flight is exported.
		if (incrRadio.isChecked()) {
			selection = "modified > ?";
            args = new String[] { String.valueOf(lastExportTime) };
        } else if (allRadio.isChecked()) {
        	// no date filter
        } else if (betweenRadio.isChecked()) {
        	selection = "depart_date between ? and ?";
        	args = new String[] {
        		fromDateButton.getText().toString(), 
        		toDateButton.getText().toString()
        	};
        } else if (sinceRadio.isChecked()) {
        	selection = "depart_date >= ?";
        	args = new String[] { fromDateButton.getText().toString() };
        } else if (uptoRadio.isChecked()) {
        	selection = "depart_date <= ?";
        	args = new String[] { toDateButton.getText().toString() };
        }	

        // Sorted by departure date and then departure time. managedQuery gives the cursor to the
        // activity to manage, so it is not closed here. A null or empty cursor leaves a
        // header-only file, which is still attached, with a count of 0.
        Cursor c = managedQuery(FlightLog.Flight.CONTENT_URI, flightColumns, selection, args, "depart_date ASC, depart_time ASC");
    	if (c != null) {
    		if (c.moveToFirst()) {
    			// loop through all and write out data
		        do {
					StringBuffer buf = new StringBuffer();
					// Time columns are read as int minutes and formatted by formatHours, while
					// text and count columns are written as stored. A null column value is
					// appended as the text null, which is how StringBuffer.append handles a null
					// String.
					buf
						.append(quote).append(c.getString(c.getColumnIndexOrThrow("depart_date"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("depart_time"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("from_airport"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("arrive_date"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("arrive_time"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("to_airport"))).append(separator)						
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("duration")))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("flight_num"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("rego"))).append(separator)	
						.append(c.getString(c.getColumnIndexOrThrow("aircraft"))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_instructions")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_simulated_instrument")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_day_p1")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_day_p2")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_day_dual")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_day_icus")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_day_instruct")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_night_p1")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_night_p2")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_night_dual")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_night_icus")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_night_instruct")))).append(separator)						
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_total_p1")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_total_p2")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_total_dual")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_total_icus")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_total_instruct")))).append(separator);

					// calc time day total
					int timeDayTotal = c.getInt(c.getColumnIndexOrThrow("time_day_p1")) + 
										c.getInt(c.getColumnIndexOrThrow("time_day_p2")) + 
										c.getInt(c.getColumnIndexOrThrow("time_day_dual")) +
										c.getInt(c.getColumnIndexOrThrow("time_day_icus"));					
					// calc time night total
					int timeNightTotal = c.getInt(c.getColumnIndexOrThrow("time_night_p1")) + 
										c.getInt(c.getColumnIndexOrThrow("time_night_p2")) + 
										c.getInt(c.getColumnIndexOrThrow("time_night_dual")) +
										c.getInt(c.getColumnIndexOrThrow("time_night_icus"));
					// The day total sums day P1, P2, dual and ICUS minutes, leaving out
					// instructing time; the night total does the same for night. Example: day
					// 60+0+30+0=90 and night 45+0+0+0=45 give total day 90, total night 45 and
					// total flight 135 minutes, each then passed through formatHours.
					buf
						.append(formatHours(timeDayTotal)).append(separator)
						.append(formatHours(timeNightTotal)).append(separator)
						// total flight time
						.append(formatHours(timeDayTotal + timeNightTotal)).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_xc")))).append(separator)
						.append(formatHours(c.getInt(c.getColumnIndexOrThrow("time_deadhead")))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("num_day_takeoff"))).append(separator)					
						.append(c.getString(c.getColumnIndexOrThrow("num_day_landings"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("num_night_takeoff"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("num_night_landings"))).append(separator)					
						.append(c.getString(c.getColumnIndexOrThrow("app_ils1"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_ils2"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_ils3a"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_ils3b"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_lnav"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_lpv"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_vor"))).append(separator)						
						.append(c.getString(c.getColumnIndexOrThrow("app_ndb"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_loc"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_rnav"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_tacan"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_par"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_vis"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_mls"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_asr"))).append(separator)						
						.append(c.getString(c.getColumnIndexOrThrow("app_sdf"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_hold"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_bc"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("app_goaround"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("approach"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("comments"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("flying"))).append(separator)		
						.append(c.getString(c.getColumnIndexOrThrow("xc"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("deadhead"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("schedule"))).append(separator)		
						.append(c.getString(c.getColumnIndexOrThrow("airport_code_type"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position1"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name1"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position2"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name2"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position3"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name3"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position4"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name4"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position5"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name5"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("position6"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("name6"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("crew_comments"))).append(separator)
                        .append(c.getString(c.getColumnIndexOrThrow("trip_id"))).append(separator)
                        .append(c.getString(c.getColumnIndexOrThrow("trip_notes"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("duty_start_date"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("duty_start_time"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("duty_end_date"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("duty_end_time"))).append(separator)
                        .append(formatHours(c.getInt(c.getColumnIndexOrThrow("duty_hours")))).append(separator)
                        .append(c.getString(c.getColumnIndexOrThrow("_id"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("created"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("modified")))
						.append(lineEnd);
					
					// Each row is built fully and then written in one call; a write failure is
					// turned into a RuntimeException with a message naming the flight file.
					try {
						bufferedWriter.write(buf.toString());
					}
					catch (IOException e) {
						throw new RuntimeException("Cannot write to flight export file: " + e.getMessage());
					}
					// Counts only rows that were written, so the summary matches the data lines in
					// the file.
					numRecs++;
				} while (c.moveToNext());		
			}		
		}
    	
		// close the file
		try {
			// flush and close finish the file before its URI is attached; closing the
			// BufferedWriter also closes the FileWriter under it.
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot close flight export file in external storage: " + e.getMessage());
		}

		// Add file URI to attachments list
		attachments.add(Uri.fromFile(currentFile));
		
		// return - number of records written to the file
		return numRecs;
    }
    
    // export aircraft types as CSV file
    private int exportAircraft() {
    	// Writes aircraft types to export_<timestamp>_aircraft.csv, sorted by name. Only
    	// incremental mode filters here, so all, between, since and upto each export every
    	// aircraft row.
    	int numRecs = 0;
    	String[] args = null;
    	String selection = null;
    	fileName = "export_" + timestamp + "_aircraft.csv";
		currentFile = new File(externalDir, "intellipilot/export/" + fileName);
    	final BufferedWriter bufferedWriter;
    	try {
	        FileWriter writer = new FileWriter(currentFile);
	        bufferedWriter = new BufferedWriter(writer);
    		// The header order matches the append chain below: the six data fields, then record id
    		// (_id), create and update timestamps.
    		bufferedWriter.write(new StringBuffer()
    	    	.append(quote).append("name").append(separator)
    	    	.append("type").append(separator)
    	    	.append("engine").append(separator)
    	    	.append("engine count").append(separator)
    	    	.append("simulator").append(separator)
    	    	.append("notes").append(separator)
    	    	.append("record id").append(separator)
    	    	.append("create timestamp").append(separator)
    	    	.append("update timestamp")
    	    	.append(lineEnd)
    	        .toString());
		}
    	catch (IOException e) {
    		throw new RuntimeException("Cannot create aircraft file in external storage: " + e.getMessage());
    	}
		
		if (incrRadio.isChecked()) {
			selection = "modified > ?";
            args = new String[] { String.valueOf(lastExportTime) };
        } else if (allRadio.isChecked()) {
        	// no date filter
        }

        // Ordered by name; a null or empty cursor leaves a header-only file with a count of 0.
        Cursor c = managedQuery(FlightLog.Aircraft.CONTENT_URI, aircraftColumns, selection, args, "name");
    	if (c != null) {
    		if (c.moveToFirst()) {
    			// loop through all and write out data
		        do {
					StringBuffer buf = new StringBuffer();
					buf
						.append(quote).append(c.getString(c.getColumnIndexOrThrow("name"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("type"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("engine"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("engine_count"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("simulator"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("notes"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("_id"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("created"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("modified")))
						.append(lineEnd);
					
					try {
						// A failed write is turned into a RuntimeException with a message naming
						// the aircraft file.
						bufferedWriter.write(buf.toString());
					}
					catch (IOException e) {
						throw new RuntimeException("Cannot write to aircraft export file: " + e.getMessage());
					}
					numRecs++;
				} while (c.moveToNext());		
			}		
		}
    	
		// close the file
		try {
			// Closing here finishes the file before it is attached for email.
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot close aircraft export file in external storage: " + e.getMessage());
		}

		// Add file URI to attachments list
		attachments.add(Uri.fromFile(currentFile));
		
		// return - number of records written to the file
		return numRecs;
    }
    
    // export aircraft regos as CSV file
    private int exportRegs() {
    	// Writes registrations to export_<timestamp>_reg.csv in the same way as exportAircraft;
    	// only incremental mode filters, and rows are sorted by name.
    	int numRecs = 0;
    	String[] args = null;
    	String selection = null;
    	fileName = "export_" + timestamp + "_reg.csv";
		currentFile = new File(externalDir, "intellipilot/export/" + fileName);
    	final BufferedWriter bufferedWriter;
    	try {
	        FileWriter writer = new FileWriter(currentFile);
	        bufferedWriter = new BufferedWriter(writer);
    		// The header order matches the append chain: name, type, notes, then record id and the
    		// two timestamps.
    		bufferedWriter.write(new StringBuffer()
    	    	.append(quote).append("name").append(separator)
    	    	.append("type").append(separator)   
    	    	.append("notes").append(separator)
    	    	.append("record id").append(separator)
    	    	.append("create timestamp").append(separator)
    	    	.append("update timestamp")
    	    	.append(lineEnd)
    	        .toString());
		}
    	catch (IOException e) {
    		throw new RuntimeException("Cannot create reg file in external storage: " + e.getMessage());
    	}
		
		if (incrRadio.isChecked()) {
			selection = "modified > ?";
            args = new String[] { String.valueOf(lastExportTime) };
        } else if (allRadio.isChecked()) {
        	// no date filter
        }

        // Queries the registration provider with the projection in regColumns; a null or empty
        // cursor leaves a header-only file.
        Cursor c = managedQuery(FlightLog.Rego.CONTENT_URI, regColumns, selection, args, "name");
    	if (c != null) {
    		if (c.moveToFirst()) {
    			// loop through all and write out data
		        do {
					StringBuffer buf = new StringBuffer();
					buf
						.append(quote).append(c.getString(c.getColumnIndexOrThrow("name"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("type"))).append(separator)						
						.append(c.getString(c.getColumnIndexOrThrow("notes"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("_id"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("created"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("modified")))
						.append(lineEnd);
					
					try {
						bufferedWriter.write(buf.toString());
					}
					catch (IOException e) {
						throw new RuntimeException("Cannot write to reg export file: " + e.getMessage());
					}
					numRecs++;
				} while (c.moveToNext());		
			}		
		}
    	
		// close the file
		try {
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot close reg export file in external storage: " + e.getMessage());
		}

		// Add file URI to attachments list
		attachments.add(Uri.fromFile(currentFile));
		
		// return - number of records written to the file
		return numRecs;
    }
    
    private int exportPastHours() {
    	// Writes past hours summary rows to export_<timestamp>_pasthours.csv, sorted by aircraft.
    	// Flight and takeoff or landing counts are written as stored, and every duration, time and
    	// duty column goes through formatHours. Only incremental mode filters.
    	int numRecs = 0;
    	String[] args = null;
    	String selection = null;
    	fileName = "export_" + timestamp + "_pasthours.csv";
		currentFile = new File(externalDir, "intellipilot/export/" + fileName);
    	final BufferedWriter bufferedWriter;
    	try {
	        FileWriter writer = new FileWriter(currentFile);
	        bufferedWriter = new BufferedWriter(writer);
    		// The header order matches the append chain below; tot duty pairs with tot_duty_hours
    		// and comes just before notes, while the record id and timestamps close the row.
    		bufferedWriter.write(new StringBuffer()
    	    	.append(quote).append("aircraft").append(separator)
    	    	.append("#flights").append(separator) 
    	    	.append("tot duration").append(separator)
    	    	.append("tot # day takoff").append(separator)
    	    	.append("tot # day landings").append(separator)
    	    	.append("tot # night takoff").append(separator)
    	    	.append("tot # night landings").append(separator)
    	    	.append("tot # takoff").append(separator)
    	    	.append("tot # landings").append(separator)
    	    	.append("tot instruments").append(separator)
    	    	.append("tot sim instruments").append(separator)
    	    	.append("tot day p1").append(separator)    	    	
    	    	.append("tot day p2").append(separator)
    	    	.append("tot day dual").append(separator)  
    	    	.append("tot day icus").append(separator)
    	    	.append("tot day instructor").append(separator)
    	    	.append("tot night p1").append(separator)
    	    	.append("tot night p2").append(separator)   	    	
    	    	.append("tot night dual").append(separator)
    	    	.append("tot night icus").append(separator)
    	    	.append("tot night instructor").append(separator)    	    	
    	    	.append("tot p1").append(separator)
    	    	.append("tot p2").append(separator)
    	    	.append("tot dual").append(separator)
    	    	.append("tot icus").append(separator)
    	    	.append("tot instructor").append(separator)
    	    	.append("tot xc").append(separator)
    	    	.append("tot deadhead").append(separator)
    	    	.append("tot duty").append(separator)
    	    	.append("notes").append(separator)
    	    	.append("record id").append(separator)
    	    	.append("create timestamp").append(separator)
    	    	.append("update timestamp")
    	    	.append(lineEnd)
    	        .toString());
		}
    	catch (IOException e) {
    		throw new RuntimeException("Cannot create pasthours file in external storage: " + e.getMessage());
    	}
		
		if (incrRadio.isChecked()) {
			selection = "modified > ?";
            args = new String[] { String.valueOf(lastExportTime) };
        } else if (allRadio.isChecked()) {
        	// no date filter
        }

        // Sorted by aircraft; a null or empty cursor still produces a header-only file that gets
        // attached.
        Cursor c = managedQuery(FlightLog.PastHours.CONTENT_URI, pastHoursColumns, selection, args, "aircraft");
    	if (c != null) {
    		if (c.moveToFirst()) {
    			// loop through all and write out data
		        do {
					StringBuffer buf = new StringBuffer();
					buf
					.append(quote).append(c.getString(c.getColumnIndexOrThrow("aircraft"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("num_flights"))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_duration")))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_day_takeoff"))).append(separator)					
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_day_landings"))).append(separator)					
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_night_takeoff"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_night_landings"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_takeoff"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("tot_num_landings"))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_instruments")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_sim_instruments")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_day_p1")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_day_p2")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_day_dual")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_day_icus")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_day_instruct")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_night_p1")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_night_p2")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_night_dual")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_night_icus")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_night_instruct")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_p1")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_p2")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_dual")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_icus")))).append(separator)					
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_instruct")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_xc")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_time_deadhead")))).append(separator)
					.append(formatHours(c.getInt(c.getColumnIndexOrThrow("tot_duty_hours")))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("notes"))).append(separator)					
					.append(c.getString(c.getColumnIndexOrThrow("_id"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("created"))).append(separator)
					.append(c.getString(c.getColumnIndexOrThrow("modified")))
					.append(lineEnd);
					
					try {
						// A failed write is turned into a RuntimeException with a message naming
						// the pasthours file.
						bufferedWriter.write(buf.toString());
					}
					catch (IOException e) {
						throw new RuntimeException("Cannot write to pasthours export file: " + e.getMessage());
					}
					numRecs++;
				} while (c.moveToNext());		
			}		
		}
    	
		// close the file
		try {
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot close pasthours export file in external storage: " + e.getMessage());
		}

		// Add file URI to attachments list
		attachments.add(Uri.fromFile(currentFile));
		
		// return - number of records written to the file
		return numRecs;
    }
    
    private int exportAirports() {
    	// Writes airports to export_<timestamp>_airport.csv, sorted by icao. Longitude, latitude,
    	// altitude, tz and dst are written as their stored strings, with no formatHours.
    	int numRecs = 0;
    	String[] args = null;
    	String selection = null;
    	fileName = "export_" + timestamp + "_airport.csv";
		currentFile = new File(externalDir, "intellipilot/export/" + fileName);
    	final BufferedWriter bufferedWriter;
    	try {
	        FileWriter writer = new FileWriter(currentFile);
	        bufferedWriter = new BufferedWriter(writer);
    		// The header note pairs with the notes column and system with system, which follows
    		// notes; the record id and timestamps come last as in the other tables.
    		bufferedWriter.write(new StringBuffer()
    	    	.append(quote).append("name").append(separator)
    	    	.append("city").append(separator) 
    	    	.append("state").append(separator)
    	    	.append("country").append(separator)
    	    	.append("icao").append(separator)
    	    	.append("iata").append(separator)
    	    	.append("faa").append(separator)
    	    	.append("longitude").append(separator)
    	    	.append("latitude").append(separator)
    	    	.append("altitude").append(separator)
    	    	.append("tz").append(separator)
    	    	.append("dst").append(separator)    	    	
    	    	.append("note").append(separator)
    	    	.append("system").append(separator)  
    	    	.append("record id").append(separator)
    	    	.append("create timestamp").append(separator)
    	    	.append("update timestamp")
    	    	.append(lineEnd)
    	        .toString());
		}
    	catch (IOException e) {
    		throw new RuntimeException("Cannot create airport file in external storage: " + e.getMessage());
    	}
		
		if (incrRadio.isChecked()) {
			// Airport rows whose modified value is 0 are never exported, in any mode. Unlike the
			// other tables, "all", between, since and upto still filter here.
			selection = "modified <> 0 and modified > ?";
            args = new String[] { String.valueOf(lastExportTime) };
        } else {
        	// args stays null because this selection has no placeholder.
        	selection = "modified <> 0";
        }

        // Airports come from the AviationCode provider, not from FlightLog like the other tables.
        Cursor c = managedQuery(AviationCode.Airport.CONTENT_URI, airportColumns, selection, args, "icao");
    	if (c != null) {
    		if (c.moveToFirst()) {
    			// loop through all and write out data
		        do {
					StringBuffer buf = new StringBuffer();
					buf
						.append(quote).append(c.getString(c.getColumnIndexOrThrow("name"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("city"))).append(separator)						
						.append(c.getString(c.getColumnIndexOrThrow("state"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("country"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("icao"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("iata"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("faa"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("longitude"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("latitude"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("altitude"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("tz"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("dst"))).append(separator)						
						.append(c.getString(c.getColumnIndexOrThrow("notes"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("system"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("_id"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("created"))).append(separator)
						.append(c.getString(c.getColumnIndexOrThrow("modified")))
						.append(lineEnd);
					
					try {
						// A failed write is turned into a RuntimeException with a message naming
						// the airport file.
						bufferedWriter.write(buf.toString());
					}
					catch (IOException e) {
						throw new RuntimeException("Cannot write to airport export file: " + e.getMessage());
					}
					numRecs++;
				} while (c.moveToNext());		
			}		
		}
    	
		// close the file
		try {
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot close airport export file in external storage: " + e.getMessage());
		}

		// Add file URI to attachments list
		attachments.add(Uri.fromFile(currentFile));
		
		// return - number of records written to the file
		return numRecs;
    }
    
    private int emailFiles() {
    	// Returns 0 unless the email box is checked, the address is non-empty and at least one
    	// file was written. Otherwise it builds a multi-file send intent of type text/csv, with
    	// the address, and a subject and body that carry the run timestamp, and opens a chooser so
    	// the user can pick the app.
    	int numFiles = 0;
    	if (emailCheck.isChecked() && emailField.length() > 0) {
    		if (attachments.size() > 0) {
    			try {
		    	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
		    	    emailIntent.setType("text/csv");
		    	    // The field text is used as a single recipient, just as typed.
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailField.getText().toString() });
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "intelliPilot Export " + timestamp);
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
		    	    		new StringBuffer("intelliPilot CSV Export" +
		    	    				" - " + timestamp + "\n")
		    	    				.toString());
		    	    // attachments holds the files written by this run. The reported
		    	    // file count is its size and reflects launching the chooser, not a mail
		    	    // actually being sent.
		    	    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
		    	    startActivity(Intent.createChooser(emailIntent, "Choose email client"));
		    	    numFiles = attachments.size();
    	    	}
    			catch (Exception e) {
    				// Any failure while building or launching the intent is rethrown with a
    				// message that runExport shows; the incremental time is then not saved.
    				throw new RuntimeException("Cannot email export file(s): " + e.getMessage());
    			}
    		}
    	}
    	return numFiles;
    }
    
    public void initViews() {
    	// Inflates the layout and wires every widget. It must run after onCreate has read the
    	// preferences, since it uses lastExportTime, savedEmail and alsoEmail.
    	setContentView(R.layout.activity_export);
        // handle - last export timestamp
    	incrDateView = (TextView) findViewById(R.id.incrDate);
    	// The Last: label is set only when a time is stored; displayFormat.format takes the long
    	// as a Number.
    	if (0L != lastExportTime) {
	    	incrDateView.setText("Last: " + displayFormat.format(lastExportTime));
    	}
    	// handle - export from date    
    	dateGroup = (RadioGroup) findViewById(R.id.dategroup);
    	incrRadio = (RadioButton) findViewById(R.id.radioIncr);
    	// Checking incremental unchecks the other four modes and disables both dates, because the
    	// incremental filter uses only the stored time.
    	incrRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// turn off other radio selections
					allRadio.setChecked(false);
					betweenRadio.setChecked(false);
					sinceRadio.setChecked(false);
					uptoRadio.setChecked(false);

					// disable between/since/upto date fields
					fromDateButton.setEnabled(false);
	    			fromDateLabel.setEnabled(false);
	    			toDateButton.setEnabled(false);
	    			toDateLabel.setEnabled(false);					
				}
			}
    	});
    	allRadio = (RadioButton) findViewById(R.id.radioAll);
    	// Checking all unchecks only incremental and disables both dates, as this mode adds no
    	// date filter.
    	allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// turn off other radio selections
					incrRadio.setChecked(false);
					
					// disable between/since/upto date fields
					fromDateButton.setEnabled(false);
	    			fromDateLabel.setEnabled(false);
	    			toDateButton.setEnabled(false);
	    			toDateLabel.setEnabled(false);					
				}
			}
    	});
    	betweenRadio = (RadioButton) findViewById(R.id.radioBetween);
    	// Checking between unchecks incremental and enables both dates, since the query uses both
    	// bounds.
    	betweenRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					incrRadio.setChecked(false);

					// enable from and to date fields
					fromDateButton.setEnabled(true);
	    			fromDateLabel.setEnabled(true);
	    			toDateButton.setEnabled(true);
	    			toDateLabel.setEnabled(true);					
				}
			}
    	});
    	sinceRadio = (RadioButton) findViewById(R.id.radioSince);
    	// Checking since enables only the from date, the single bound its query uses.
    	sinceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					incrRadio.setChecked(false);

					// enable from date field, disable to date field
					fromDateButton.setEnabled(true);
	    			fromDateLabel.setEnabled(true);
	    			toDateButton.setEnabled(false);
	    			toDateLabel.setEnabled(false);					
				}
			}
    	});
    	uptoRadio = (RadioButton) findViewById(R.id.radioUpto);
    	// Checking upto enables only the to date, the single bound its query uses.
    	uptoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					incrRadio.setChecked(false);

					// disable from date field, enable to date field
					fromDateButton.setEnabled(false);
	    			fromDateLabel.setEnabled(false);
	    			toDateButton.setEnabled(true);
	    			toDateLabel.setEnabled(true);					
				}
			}
    	});
    	// handle: email checkbox    
    	emailField = (EditText) findViewById(R.id.email);
    	emailField.setText(savedEmail);
    	emailCheck = (CheckBox) findViewById(R.id.emailFlag);
    	// The starting state follows the alsoemail preference; after that the listener below keeps
    	// the field's enabled state in step with the box.
    	if (alsoEmail) {
    		emailCheck.setChecked(true);
    		emailField.setEnabled(true);
    	}
    	else {
    		emailCheck.setChecked(false);
    		emailField.setEnabled(false);
    	}
    	emailCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Moving focus to the field when email is switched on puts the cursor ready for
				// typing the address.
				if (isChecked) {
					emailField.setEnabled(true);
					emailField.requestFocus();
				}
				else {
					emailField.setEnabled(false);
					emailField.clearFocus();
				}
			}
    	});
    	// handle - export table checkboxes	
    	flightsCheck = (CheckBox) findViewById(R.id.expFlightFlag);
    	pastHoursCheck = (CheckBox) findViewById(R.id.expPasthoursFlag);
    	aircraftCheck = (CheckBox) findViewById(R.id.expAircraftFlag);
    	regCheck = (CheckBox) findViewById(R.id.expRegFlag);
    	airportCheck = (CheckBox) findViewById(R.id.expAirportFlag);

        // export from date button
        fromDateLabel = (TextView) findViewById(R.id.fromDateLabel);
        fromDateButton = (Button) findViewById(R.id.fromDate);
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog ids 0 for from and 1 for to must match the cases in onCreateDialog
                // and onPrepareDialog.
                showDialog(0);
            }
        });
        // export to date button 
        toDateLabel = (TextView) findViewById(R.id.toDateLabel);
        toDateButton = (Button) findViewById(R.id.toDate);
        toDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(1);
            }
        });
        
        // set up date pickers initially to current date
        fromYear = utcCalendar.get(Calendar.YEAR);
        fromMonth = utcCalendar.get(Calendar.MONTH);
        fromDay = utcCalendar.get(Calendar.DAY_OF_MONTH);            
        updateFromLabel();

        toYear = utcCalendar.get(Calendar.YEAR);
        toMonth = utcCalendar.get(Calendar.MONTH);
        toDay = utcCalendar.get(Calendar.DAY_OF_MONTH);            
        updateToLabel();
    }
    
    public void startExport() {
    	// Runs validation first; a valid form gets a confirmation dialog whose OK runs the export,
    	// while cancel does nothing.
    	try {
    		String validateMessage = validateEmail();
    		// No validation messages means the form is valid.
    		if ("".equals(validateMessage)) {
    			// genuine export requested - pop up yesno dialog
    	        new AlertDialog.Builder(this)
    	        	.setTitle("intelliPilot Export")
    	        	.setMessage(getString(R.string.text_export_2))
    	        	.setNegativeButton(android.R.string.cancel, null)
    		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		        	public void onClick(DialogInterface dialog, int which) {
    		        		runExport();
    			        }
			        })
    		        .show();
    		} else {
    			// validation error
    			new AlertDialog.Builder(this)
    				.setTitle("Validation error")
    				.setMessage(validateMessage)
    				.setPositiveButton(android.R.string.ok, null)
    				.show();    			
    		}
    	}
    	catch (Exception e) {
    		// Shows any unexpected failure from building the dialogs without closing the screen.
    		new AlertDialog.Builder(this)
    			.setTitle("Export error")
    			.setMessage(e.getMessage())
    			.setPositiveButton(android.R.string.ok, null)
    			.show();
    	}
    }
    
    // start of activity lifecycle - create new activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before initViews, which depends on them. The defaults are no email,
        // hours and minutes output, no stored incremental time and one decimal digit.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        alsoEmail = prefs.getBoolean(getString(R.string.alsoemail), false);
        // The saved address is trimmed, so a saved value of only spaces gives an empty field.
        savedEmail = prefs.getString(getString(R.string.email), "").trim();
        useHhMm = prefs.getBoolean(getString(R.string.timeformat), true);
        lastExportTime = prefs.getLong(getString(R.string.incrtime), 0L);
        decimalPlaces = prefs.getString(getString(R.string.decplace), "1");
        // Gives one decimal digit for "1" and two for any other value, always with at least one
        // integer digit, so half an hour prints as 0.5 or 0.50.
        if ("1".equals(decimalPlaces)) {
            decimalFormat = new DecimalFormat("#0.0");
        } else {
            decimalFormat = new DecimalFormat("#0.00");
        }
        
        // actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Called last, so the views are built with the preference fields already set.
        initViews();
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 builds the from picker and id 1 the to picker, each starting at the stored date;
		// any other id gives null. The activity keeps a dialog after its first creation, which is
		// why onPrepareDialog resyncs it.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, fromDateListener, fromYear, 
            	fromMonth, fromDay);
			break;
		case 1:
			dialog = new DatePickerDialog(this, toDateListener, toYear, 
                	toMonth, toDay);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called before each showing, so a cached picker shows the current stored date and not the
		// one it was created with.
		switch (id) {
		case 0:
            ((DatePickerDialog) dialog).updateDate(fromYear, fromMonth, fromDay);
			break;
		case 1:
            ((DatePickerDialog) dialog).updateDate(toYear, toMonth, toDay);
			break;
		}
	}
    

		@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the export menu entries to the action bar menu, and returning true lets the menu
		// show.
		super.onCreateOptionsMenu(menu);  
		getMenuInflater().inflate(R.menu.export_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handles export, the incremental reset and help, and returns true for these; any other
	    // item, such as home, goes to the superclass.
	    switch (item.getItemId()) {
	        case R.id.export:
	                this.startExport();
	            break;
	        case R.id.reset_incr:
	                // reset the incremental export date so next time will export all records
	                SharedPreferences.Editor editor = prefs.edit();
	                // Storing 0 means the next incremental export takes every row with a modified
	                // value above 0.
	                editor.putLong(getString(R.string.incrtime), 0);
	                editor.commit();
	                incrDateView.setText("(No incremental done yet)");
	                lastExportTime = 0;
	            break;
	        case R.id.help:
	            // Opens the bundled export help page through ActivityUtil.
	            ActivityUtil.openInfoPage(this, "export.html", "Export Info");
	            break;
		    default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}

    /**
     * Same entry point as the export menu item; its public void signature with a single View
     * parameter is the form Android uses for onClick handlers named in a layout.
     */
    public void onExportClick(View v) {
        startExport();
    }

}
