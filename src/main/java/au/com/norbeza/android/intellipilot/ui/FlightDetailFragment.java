/*
 * Edits one flight logbook row: onViewCreated binds the form and, by the "action" argument, loads
 * a flight, starts a blank one, or seeds a new one from the row at "uri" as a next leg, return or
 * same-crew flight. Departure, arrival and duty moments live both as int fields for the date-time
 * pickers and as "YYYY-MM-DD  hh:mm" labels that later code splits and slices by position. Saving
 * runs validateFlight, then putFormValues fills ContentValues for an insert or update and
 * closeEditor leaves. Helpers compute duration, split night time along the great-circle route,
 * show airport twilights and feed autocompletion.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import au.com.norbeza.android.contacts.ContactAccessor;
import au.com.norbeza.android.contacts.ContactInfo;
import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.DateTimePicker;
import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.GISCalcAlt;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Keeps all form state in widget and primitive fields, and nothing reaches the provider until
 * saveFlight runs. onCreate must run first, because bindViews and the load methods read the
 * preference fields it sets. bindViews must run before any load or init method, because those
 * write into the views it finds. The argument Bundle is expected to hold "action" and "uri".
 */
public class FlightDetailFragment extends Fragment {

  /**
   * Supplies the contact pick intent and reads the chosen contact; loadContact calls it off the UI
   * thread.
   */
  private final ContactAccessor contactAccessor = ContactAccessor.getInstance();

  /**
   * Column lists for the flight-number, rego and airport queries, assigned in bindViews. They are
   * static, so every instance shares them and the last bindViews to run decides them; the adapters
   * read flightColumns positions 1 to 5 and airportColumns positions 1 and 2 by index.
   */
  static String[] flightColumns;
  static String[] regoColumns;
  static String[] airportColumns;
  /**
   * Sort order for airport suggestions, set in onCreate from the preferences and read by
   * AirportCursorAdapter; static like the column lists.
   */
  private static String sortColumn;
  /**
   * Every column that loadFlight, its helpers and the leg, return and crew inits read by name must
   * be in this list, or getColumnIndexOrThrow throws while the form is being filled.
   */
  private static final String[] flightProjection = { "_id", "depart_date", "depart_time", "from_airport",
    "arrive_date", "arrive_time", "to_airport", "duration", "flight_num", "captain", "rego", "aircraft", "approach",
    "num_day_takeoff", "num_day_landings", "num_night_takeoff", "num_night_landings", "time_instructions",
    "time_day_p1", "time_day_p2", "time_day_dual", "time_night_p1", "time_night_p2", "time_night_dual",
    "comments", "flying", "position1", "position2", "position3", "position4", "name1", "name2", "name3",
    "name4", "crew_comments", "time_day_instruct", "time_night_instruct", "xc", "simulator",
    "airport_code_type", "time_total_p1", "time_total_p2", "time_total_dual", "time_total_instruct",
    "time_simulated_instrument", "position5", "position6", "name5", "name6", "app_ils1", "app_ils2",
    "app_ils3a", "app_ils3b", "app_lnav", "app_lpv", "app_vor", "app_ndb", "app_loc", "app_rnav", "app_tacan",
    "app_par", "app_vis", "app_mls", "app_asr", "app_sdf", "app_hold", "app_bc", "schedule", "time_xc",
    "deadhead", "time_deadhead", "time_day_icus", "time_night_icus", "time_total_icus", "trip_id", "trip_notes",
    "duty_start_date", "duty_start_time", "duty_end_date", "duty_end_time", "app_goaround" };

  /**
   * Parse the stored date and time columns separately. Both formats use the default time zone, as
   * do the Calendars that read the parsed values, so the fields come back as written; for example
   * "07:45" gives hour 7 and minute 45.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  /**
   * Accepts either h:mm with up to 39 hours and two-digit minutes, such as "3:05" or "39:59", or a
   * decimal such as "12", "1.5" or ".25" with at most two decimals. Every part of the second
   * alternative is optional, so an empty string matches too. That is why blank time fields pass
   * validation and why autoCalcDayNight tests for a blank duration separately. "45:00" and "1.255"
   * fail.
   */
  private static final Pattern timePattern = Pattern.compile("([0-3]?[0-9]:[0-5][0-9])|([0-3]?[0-9]?(\\.[0-9][0-9]?)?)");

  /**
   * Set by loadAircraft after it selects the stored rego. The spinner's next onItemSelected call
   * is then swallowed, so the stored aircraft text is kept instead of being replaced by the rego's
   * type; the listener clears the flag again.
   */
  boolean ignoreRegoSelect = false;

  /**
   * Departure moment as Calendar-style fields, with the month counted from 0. Filled by
   * resetToNow, parseFlightTimes or the departure picker, and read by updateDepartLabel and
   * prepareDialog.
   */
  private int depYear, depMonth, depDay;
  private int depHour, depMinute;

  /**
   * Arrival moment, with the month counted from 0. The ints stay 0 until an arrival is parsed or
   * picked, and prepareDialog's duty-end case uses arrYear == 0 to fall back on the departure
   * moment.
   */
  private int arrYear, arrMonth, arrDay;
  private int arrHour, arrMinute;

  /**
   * Duty start and end moments for their pickers, filled by parseDutyTimes or the pickers. When a
   * duty label is blank, prepareDialog first seeds them from the departure or arrival moment.
   */
  private int dutyStartYear, dutyStartMonth, dutyStartDay;
  private int dutyStartHour, dutyStartMinute;

  private int dutyEndYear, dutyEndMonth, dutyEndDay;
  private int dutyEndHour, dutyEndMinute;

  /**
   * Time zone offset in hours of the airport last shown by showSunriseSunset. It is kept as a
   * field so the daylight checkbox listener can recompute the local times later.
   */
  private double tzOffset;
  /**
   * UTC hours of dawn, sunrise, sunset and dusk from the last showSunriseSunset; updateTwilights
   * shifts them to local time.
   */
  private double dawnUtcHours;
  private double sunriseUtcHours;
  private double sunsetUtcHours;
  private double duskUtcHours;

  /**
   * Crew row (1 to 6) whose search button started the last contact pick; applyContact writes the
   * chosen name into that row.
   */
  int searchSlot;
  SharedPreferences prefs;
  /**
   * Dialogs built by createDialog, kept by id so each is built only once and then reused;
   * showDialog creates the array lazily.
   */
  SparseArray<Dialog> dialogCache;

  // x TIMES
  EditText durationEdit, instrEdit, simInstrEdit;
  EditText p1TotEdit, p1NiteEdit;
  EditText p2TotEdit, p2NiteEdit;
  EditText dualTotEdit, dualNiteEdit;
  /**
   * Scratch total and night values for one pilot role while putFormValues writes that role's
   * columns.
   */
  double tmpTotal, tmpNight;
  /**
   * Times that loadTimes reads from the stored row before it formats them into the edit fields.
   */
  double p1TotalMinutes, p1NightMinutes;
  double p2TotalMinutes, p2NightMinutes;
  double dualTotalMinutes, dualNightMinutes;
  double icusTotalMinutes, icusNightMinutes;
  double instTotalMinutes, instNightMinutes;

  // x COUNTS
  EditText numDayTakeoffEdit, numNiteTakeoffEdit;
  EditText numDayLandEdit, numNiteLandEdit;

  // x FLAGS
  CheckBox flyingCheck, xcCheck;
  CheckBox scheduleCheck, deadheadCheck;

  // x CREWS
  Spinner positionSpinner1, positionSpinner2, positionSpinner3;
  Spinner positionSpinner4, positionSpinner5, positionSpinner6;
  EditText nameEdit1, nameEdit2, nameEdit3, nameEdit4, nameEdit5, nameEdit6;
  EditText crewCommentEdit;

  // DATE TIMES
  Button depDateTimeButton, arrDateTimeButton;
  DateTimePicker departDatePicker, arrDatePicker;

  // DUTY
  EditText tripIdEdit, tripNotesEdit;
  Button dutyStartButton, dutyEndButton;
  DateTimePicker dutyStartPicker, dutyEndPicker;

  // APPROACH
  EditText approachEdit;
  EditText ils1Edit, ils2Edit, ils3aEdit, ils3bEdit;
  EditText lnavEdit, lpvEdit, vorEdit, ndbEdit, locEdit, rnavEdit;
  EditText tacanEdit, parEdit, visEdit, mlsEdit, asrEdit, sdfEdit;
  EditText holdEdit, bcEdit, goAroundEdit;

  // FLIGHT NUMBER, REGO AND LABELS
  AutoCompleteTextView flightNumEdit;
  Spinner regoSpinner;
  TextView aircraftText, p1TotLabel, p1NiteLabel, p2TotLabel, p2NiteLabel;

  // FROM/TO
  AutoCompleteTextView fromAirportEdit;
  AutoCompleteTextView toAirportEdit;
  ImageButton searchButton1, searchButton2, searchButton3, searchButton4, searchButton5, searchButton6;

  // COMMENTS
  EditText commentEdit;

  /**
   * Defaults from preferences, used by initNewFlight, initCrewFlight and the leg and return inits.
   * onCreate upper-cases the airports and aircraft, and an empty string means there is no default.
   */
  String defDepAirport, defArrAirport, defAircraft, defFlightNum,defApproach;
  /**
   * flightAirportMode "A" always copies airports from a picked flight number, and "E" copies them
   * only when both airport fields are empty. airportCodeType picks the code column for every
   * airport query: "A" uses iata, "F" uses faa, and anything else uses icao.
   */
  String flightAirportMode, airportSortMode, airportCodeType;
  /**
   * Controls how computeDuration copies a new duration. "A" always overwrites the pilot total or
   * instrument field, "E" fills it only when it is empty, and any other value leaves it alone.
   */
  String durationPilotMode, durationInstrMode;
  /**
   * When true, a leg or return flight departs at the source flight's arrival time instead of the
   * current UTC time.
   */
  boolean departNow;

  // TABHOST STUFF
  TabHost tabHost;
  /**
   * Tab indicator height in pixels, set in setupTabs from a dp value multiplied by the display
   * density.
   */
  private int tabHeight;

  TextView dualTotLabel, dualNiteLabel;

  /**
   * Formats decimal hours with one or two fractional digits, as set by the decimal-places
   * preference.
   */
  DecimalFormat decFormat;

  /**
   * Crew rows 5 and 6. showCrewRows shows them when the preference asks for it or when a stored
   * flight has names in them.
   */
  TableRow row5a, row5b, row6a, row6b;
  /**
   * Views of the sunrise dialog. showSunriseSunset inflates a new layout and rebinds these fields
   * on each call, so updateTwilights always writes into the latest layout.
   */
  TextView sunTimeText, airport2Text, tz2Text, dst2Label;
  TextView dawnUtcText, sunriseUtcText, sunsetUtcText, duskUtcText;
  TextView dawnLocalText, sunriseLocalText, sunsetLocalText, duskLocalText;
  CheckBox dst2Check;

  /**
   * 1 when saving must insert a new row, 0 when saving updates flightUri.
   */
  private int editMode;
  /**
   * For an edit, the row being changed. For a leg, return or crew flight it first names the source
   * row to copy from, and it is then replaced with the flight collection URI.
   */
  private Uri flightUri;
  /**
   * Row read by the load and init methods. It stays open while the form lives and is closed in
   * onDestroy.
   */
  private Cursor flightCursor;
  private int themeRes;

  /**
   * Spinner entries and also the strings stored in position1 to position6. Every position adapter
   * is built from this array, so a spinner index and an array index are the same number.
   */
  String[] crewPositions;

  /**
   * true shows times as hours and minutes; false shows decimal hours through decFormat.
   */
  boolean hhmmFormat;
  String decimalPlaces;
  /**
   * Meaning of the third time pair: "D" is dual, "C" is ICUS and "I" is instructor. It decides
   * which columns putFormValues fills and whether validateFlight adds the pair to the pilot total.
   */
  String dualMode;
  boolean xcDefault;
  /**
   * When true, crew rows 5 and 6 are shown from the start.
   */
  boolean crewPosEnabled;
  /**
   * true when logging as PIC (the P1 fields) and false when logging as SIC (the P2 fields). It
   * decides which labels are bold, which crew slot gets the pilot name and where night time goes.
   */
  boolean picPosition;

  /**
   * Back handling: "D" discards, "S" saves, and any other value asks the user.
   */
  String autoSaveMode;
  /**
   * Night boundary used by autoCalcDayNight. "T" uses the 96-degree zenith times and "S" the
   * 90-degree ones; any other value uses the 90-degree times widened by half an hour on each side.
   */
  String nightTimeMode;

  /**
   * Starts the contact picker. The result returns in onActivityResult under request code 28 and is
   * applied to the row in searchSlot, so the search buttons set searchSlot before calling this.
   */
  private void pickContact() {
    Intent intent = contactAccessor.getPickIntent();
    startActivityForResult(intent, 28);
  }

  /**
   * Returns the position of value in values, or -1 when it is absent. value must not be null,
   * which is why loadCrew null-checks positions 3–6 first.
   */
  private int indexOf(String[] values, String value) {
    // Linear scan, so when the array holds duplicate entries the first match wins.
    for (int i = 0; i < values.length; i++) {
      if (value.equals(values[i])) {
        return i;
      }
    }
    return -1;
  }

  // === TIME FORMATTING ===
  private String formatTime(double minutes) {
    // Both branches take a value the code treats as minutes; only the display changes with the
    // format preference.
    if (hhmmFormat) {
      return TimeUtil.formatMinutes(minutes);
    } else {
      return TimeUtil.formatDecimalHours(minutes, decFormat);
    }
  }

  /**
   * Shows the local twilight times by adding the offset, plus one hour when dst is true, to each
   * UTC hour. For example, offset -5 with dst gives -4, so a sunrise at 6.25 UTC is passed to
   * formatClock as 2.25.
   */
  private void updateTwilights(double offset, boolean dst) {
    if (dst) {
      offset += 1.0;
    }
    double localHours;
    localHours = dawnUtcHours + offset;
    dawnLocalText.setText(TimeUtil.formatClock(localHours));
    localHours = sunriseUtcHours + offset;
    sunriseLocalText.setText(TimeUtil.formatClock(localHours));
    localHours = sunsetUtcHours + offset;
    sunsetLocalText.setText(TimeUtil.formatClock(localHours));
    localHours = duskUtcHours + offset;
    duskLocalText.setText(TimeUtil.formatClock(localHours));

  }

  /**
   * Copies every form field into values for an insert or update. It needs non-empty departure and
   * arrival labels and a selected rego, which validateFlight checks first; the duty labels may be
   * empty. The caller adds the captain column.
   */
  private void putFormValues(ContentValues values) {
    // DATE TIMES
    String[] parts;
    // Labels hold "YYYY-MM-DD  hh:mm" with two spaces, so splitting on two spaces gives the date
    // in parts[0] and the time in parts[1].
    parts = depDateTimeButton.getText().toString().split("  ");
    values.put("depart_date", parts[0]);
    values.put("depart_time", parts[1]);
    values.put("from_airport", fromAirportEdit.getText().toString());
    parts = arrDateTimeButton.getText().toString().split("  ");
    values.put("arrive_date", parts[0]);
    values.put("arrive_time", parts[1]);
    values.put("to_airport", toAirportEdit.getText().toString());
    // DUTY START
    if ("".equals(dutyStartButton.getText().toString())) {
      values.put("duty_start_date", "");
      values.put("duty_start_time", "");
    } else {
      parts = dutyStartButton.getText().toString().split("  ");
      values.put("duty_start_date", parts[0]);
      values.put("duty_start_time", parts[1]);
    }
    // DUTY END
    if ("".equals(dutyEndButton.getText().toString())) {
      values.put("duty_end_date", "");
      values.put("duty_end_time", "");
    } else {
      parts = dutyEndButton.getText().toString().split("  ");
      values.put("duty_end_date", parts[0]);
      values.put("duty_end_time", parts[1]);
    }
    // DUTY HOURS (in minutes)
    if ("".equals(dutyEndButton.getText().toString())) {
      values.put("duty_hours", "");
    } else {
      String dutyEnd = dutyEndButton.getText().toString();
      String dutyStart = dutyStartButton.getText().toString();
      Calendar dutyEndCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      int yearEnd = Integer.valueOf(dutyEnd.substring(0, 4));
      int monthEnd = Integer.valueOf(dutyEnd.substring(5, 7));
      int dayEnd = Integer.valueOf(dutyEnd.substring(8, 10));
      int hourEnd = Integer.valueOf(dutyEnd.substring(12, 14));
      int minuteEnd = Integer.valueOf(dutyEnd.substring(15, 17));
      dutyEndCal.set(yearEnd, monthEnd - 1, dayEnd, hourEnd, minuteEnd);
      // The start Calendar is cloned from the end one, so both share the GMT zone and the seconds
      // and milliseconds that getInstance captured. set leaves those two fields untouched, so they
      // cancel out in the difference.
      Calendar dutyStartCal = (Calendar) dutyEndCal.clone();
      int yearStart = Integer.valueOf(dutyStart.substring(0, 4));
      int monthStart = Integer.valueOf(dutyStart.substring(5, 7));
      int dayStart = Integer.valueOf(dutyStart.substring(8, 10));
      int hourStart = Integer.valueOf(dutyStart.substring(12, 14));
      int minuteStart = Integer.valueOf(dutyStart.substring(15, 17));
      dutyStartCal.set(yearStart, monthStart - 1, dayStart, hourStart, minuteStart);
      // Gives whole minutes, truncated. Start 06:15 and end 18:30 on the same day differ by
      // 44100000 ms, which is 44100 s after /1000 and 735 after /60. Both Calendars include the
      // date, so a duty that runs past midnight is counted correctly.
      long duty = ((dutyEndCal.getTimeInMillis() - dutyStartCal.getTimeInMillis()) / 1000) / 60;
      values.put("duty_hours", duty);
    }
    // Trip fields
    values.put("trip_id", tripIdEdit.getText().toString());
    values.put("trip_notes", tripNotesEdit.getText().toString());
    // DURATION
    values.put("duration", TimeUtil.parseMinutes(durationEdit.getText().toString()));
    // FLIGHT NUM, AIRCRAFT, REGO
    values.put("flight_num", flightNumEdit.getText().toString());
    // Column 1 of the rego cursor is name (regoColumns is _id, name, type); the aircraft type is
    // taken separately from aircraftText.
    Cursor row = (Cursor) regoSpinner.getSelectedItem();
    values.put("rego", row.getString(1));
    values.put("aircraft", aircraftText.getText().toString());
    // INSTRUMENT TIMES
    values.put("time_instructions", TimeUtil.parseMinutes(instrEdit.getText().toString()));
    values.put("time_simulated_instrument", TimeUtil.parseMinutes(simInstrEdit.getText().toString()));
    // APPROACH
    values.put("approach", approachEdit.getText().toString());
    values.put("app_ils1", ils1Edit.getText().toString());
    values.put("app_ils2", ils2Edit.getText().toString());
    values.put("app_ils3a", ils3aEdit.getText().toString());
    values.put("app_ils3b", ils3bEdit.getText().toString());
    values.put("app_lnav", lnavEdit.getText().toString());
    values.put("app_lpv", lpvEdit.getText().toString());
    values.put("app_vor", vorEdit.getText().toString());
    values.put("app_ndb", ndbEdit.getText().toString());
    values.put("app_loc", locEdit.getText().toString());
    values.put("app_rnav", rnavEdit.getText().toString());
    values.put("app_tacan", tacanEdit.getText().toString());
    values.put("app_par", parEdit.getText().toString());
    values.put("app_vis", visEdit.getText().toString());
    values.put("app_mls", mlsEdit.getText().toString());
    values.put("app_asr", asrEdit.getText().toString());
    values.put("app_sdf", sdfEdit.getText().toString());
    values.put("app_hold", holdEdit.getText().toString());
    values.put("app_bc", bcEdit.getText().toString());
    values.put("app_goaround", goAroundEdit.getText().toString());
    // LAND COUNTS
    values.put("num_day_takeoff", numDayTakeoffEdit.getText().toString());
    values.put("num_day_landings", numDayLandEdit.getText().toString());
    values.put("num_night_takeoff", numNiteTakeoffEdit.getText().toString());
    values.put("num_night_landings", numNiteLandEdit.getText().toString());
    // TIMES
    double totalPilot = 0;
    // PIC
    tmpTotal = TimeUtil.parseMinutes(p1TotEdit.getText().toString());
    tmpNight = TimeUtil.parseMinutes(p1NiteEdit.getText().toString());
    totalPilot += tmpTotal;
    values.put("time_total_p1", tmpTotal);
    values.put("time_night_p1", tmpNight);
    values.put("time_day_p1", tmpTotal - tmpNight);
    // SIC
    tmpTotal = TimeUtil.parseMinutes(p2TotEdit.getText().toString());
    tmpNight = TimeUtil.parseMinutes(p2NiteEdit.getText().toString());
    totalPilot += tmpTotal;
    values.put("time_total_p2", tmpTotal);
    values.put("time_night_p2", tmpNight);
    values.put("time_day_p2", tmpTotal - tmpNight);
    // DUAL/ICUS/INSTRUCTION
    tmpTotal = TimeUtil.parseMinutes(dualTotEdit.getText().toString());
    tmpNight = TimeUtil.parseMinutes(dualNiteEdit.getText().toString());
    // Only the group that dualMode picks gets the dual field values, and the other two groups are
    // written as 0. Switching the mode and saving therefore moves the time to another column
    // group. With any other dualMode, none of the nine columns is put.
    if ("D".equals(dualMode)) {
      totalPilot += tmpTotal;
      values.put("time_total_dual", tmpTotal);
      values.put("time_night_dual", tmpNight);
      values.put("time_day_dual", tmpTotal - tmpNight);
      values.put("time_total_icus", 0);
      values.put("time_night_icus", 0);
      values.put("time_day_icus", 0);
      values.put("time_total_instruct", 0);
      values.put("time_night_instruct", 0);
      values.put("time_day_instruct", 0);
    } else if ("I".equals(dualMode)) {
      values.put("time_total_instruct", tmpTotal);
      values.put("time_night_instruct", tmpNight);
      values.put("time_day_instruct", tmpTotal - tmpNight);
      values.put("time_total_dual", 0);
      values.put("time_night_dual", 0);
      values.put("time_day_dual", 0);
      values.put("time_total_icus", 0);
      values.put("time_night_icus", 0);
      values.put("time_day_icus", 0);
    } else if ("C".equals(dualMode)) {
      // ICUS time counts towards totalPilot in the same way as dual time.
      totalPilot += tmpTotal;
      values.put("time_total_icus", tmpTotal);
      values.put("time_night_icus", tmpNight);
      values.put("time_day_icus", tmpTotal - tmpNight);
      values.put("time_total_dual", 0);
      values.put("time_night_dual", 0);
      values.put("time_day_dual", 0);
      values.put("time_total_instruct", 0);
      values.put("time_night_instruct", 0);
      values.put("time_day_instruct", 0);
    }
    // COMMENTS
    values.put("comments", commentEdit.getText().toString());
    // AIRPORT CODES
    values.put("airport_code_type", airportCodeType);
    // BOOLEANS
    if (scheduleCheck.isChecked()) {
      // Flags are stored as the strings "Y" and "N", which is what loadFlags compares against.
      values.put("schedule", "Y");
    } else {
      values.put("schedule", "N");
    }
    // time_deadhead copies the duration when deadhead is checked and is 0 otherwise.
    if (deadheadCheck.isChecked()) {
      values.put("deadhead", "Y");
      values.put("time_deadhead", TimeUtil.parseMinutes(durationEdit.getText().toString()));
    } else {
      values.put("deadhead", "N");
      values.put("time_deadhead", 0);
    }
    // time_xc is totalPilot, meaning P1 plus P2 plus dual or ICUS, without instructor time, when
    // xc is checked, and 0 otherwise.
    if (xcCheck.isChecked()) {
      values.put("xc", "Y");
      // With P1 at 60 and the dual field at 30, this is 90 in mode D or C and 60 in mode I.
      values.put("time_xc", totalPilot);
    } else {
      values.put("xc", "N");
      values.put("time_xc", 0);
    }
    if (flyingCheck.isChecked()) {
      values.put("flying", "Y");
    } else {
      values.put("flying", "N");
    }
    // simulator is always written as "N", since the form has no field for it.
    values.put("simulator", "N");
    // CREW
    values.put("position1", crewPositions[positionSpinner1.getSelectedItemPosition()]);
    values.put("position2", crewPositions[positionSpinner2.getSelectedItemPosition()]);
    values.put("position3", crewPositions[positionSpinner3.getSelectedItemPosition()]);
    values.put("position4", crewPositions[positionSpinner4.getSelectedItemPosition()]);
    values.put("position5", crewPositions[positionSpinner5.getSelectedItemPosition()]);
    values.put("position6", crewPositions[positionSpinner6.getSelectedItemPosition()]);
    values.put("name1", nameEdit1.getText().toString());
    values.put("name2", nameEdit2.getText().toString());
    values.put("name3", nameEdit3.getText().toString());
    values.put("name4", nameEdit4.getText().toString());
    values.put("name5", nameEdit5.getText().toString());
    values.put("name6", nameEdit6.getText().toString());
    values.put("crew_comments", crewCommentEdit.getText().toString());
  }

  /**
   * Reads the picked contact on a background thread through contactAccessor. The result then goes
   * to applyContact in onPostExecute, which runs on the UI thread where the name fields may be
   * changed.
   */
  private void loadContact(Uri uri) {
    new AsyncTask<Uri, Void, ContactInfo>() {

      @Override
      protected ContactInfo doInBackground(Uri... uris) {
        return contactAccessor.getContactInfo(getActivity().getContentResolver(), uris[0]);
      }

      protected void applyResult(ContactInfo result) {
        FlightDetailFragment.this.applyContact(result);
      }

      @Override
      protected void onPostExecute(ContactInfo result) {
        applyResult(result);
      }
    }.execute(uri);
  }

  /**
   * Long-press helper that toggles a time field: a field already showing exactly the duration text
   * is cleared, and any other field gets the duration copied in. For example, with duration "1:30"
   * an empty field becomes "1:30", and a second long press empties it again.
   */
  private void copyDuration(EditText target) {
    if (durationEdit.getText().toString().equals(target.getText().toString())) {
      target.setText("");
    } else {
      target.setText(durationEdit.getText());
    }
  }

  /**
   * Finds airportCode by the configured code column and shows a dialog with dawn, sunrise, sunset
   * and dusk, in UTC and in local time, for the moment in date, which is a "YYYY-MM-DD  hh:mm"
   * label. A blank date or code, or a code with no row, only shows a message and returns, and the
   * cursor is closed on each path that opened it. Parse errors from a malformed date reach the
   * caller, which shows them.
   */
  private void showSunriseSunset(final String airportCode, String date) {
    Cursor airportRow;
    double lat, lon, elev;
    String country, zone;
    boolean dst = false;
    int tzDst = 0;
    AstronomicalCalendar cal;
    // Computing in a zero-offset zone makes the calendar's results UTC hours; local times are
    // derived later from the airport's tz column.
    TimeZone tz = TimeZone.getTimeZone("Etc/GMT");

    if ("".equals(date.trim())) {
      new AlertDialog.Builder(getActivity()).setMessage("Date is not supplied!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    if ("".equals(airportCode.trim())) {
      new AlertDialog.Builder(getActivity()).setMessage("Airport not supplied!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    // Matches the text against the code column that the preference selects, with icao as the
    // fallback.
    if ("A".equals(airportCodeType)) {
      String[] projection = { "iata", "latitude", "longitude", "altitude", "country", "tz", "dst" };
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "iata=?", new String[] { airportCode.trim() }, "iata");
    } else if ("F".equals(airportCodeType)) {
      String[] projection = { "faa", "latitude", "longitude", "altitude", "country", "tz", "dst" };
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "faa=?", new String[] { airportCode.trim() }, "faa");
    } else {
      String[] projection = { "icao", "latitude", "longitude", "altitude", "country", "tz", "dst" };
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "icao=?", new String[] { airportCode.trim() }, "icao");
    }
    if (airportRow.getCount() <= 0) {
      new AlertDialog.Builder(getActivity()).setMessage("Airport not valid!")
          .setPositiveButton(android.R.string.ok, null).show();
      airportRow.close();
      return;
    }
    airportRow.moveToFirst();
    lon = airportRow.getDouble(airportRow.getColumnIndexOrThrow("longitude"));
    lat = airportRow.getDouble(airportRow.getColumnIndexOrThrow("latitude"));
    elev = airportRow.getDouble(airportRow.getColumnIndexOrThrow("altitude"));
    country = airportRow.getString(airportRow.getColumnIndexOrThrow("country"));
    zone = airportRow.getString(airportRow.getColumnIndexOrThrow("tz"));
    String dstValue = airportRow.getString(airportRow.getColumnIndexOrThrow("dst"));
    // A dst value of "Y" means the airport observes daylight saving. tzDst keeps that fact for
    // showing the checkbox even if dst is cleared further down.
    if ("Y".equals(dstValue)) {
      dst = true;
      tzDst = 1;
    }
    Log.d("FlightDetail", "Sunrise/set airport co-ord: " + lat + ", " + lon + ", " + elev + ", " + zone + ", " + dst);
    airportRow.close();

    // altitude is stored in feet
    GeoLocation location = new GeoLocation(airportCode, lat, lon, elev / 3.28, tz);
    cal = new AstronomicalCalendar(location);

    // Fixed offsets into the label: year at 0-4, month at 5-7, day at 8-10, hour at 12-14 and
    // minute at 15-17. A label in any other shape throws here.
    int calYear = Integer.parseInt(date.substring(0, 4));
    int calMonth = Integer.parseInt(date.substring(5, 7));
    int calDay = Integer.parseInt(date.substring(8, 10));
    int calHour = Integer.parseInt(date.substring(12, 14));
    int calMinute = Integer.parseInt(date.substring(15, 17));

    Log.d("FlightDetail", "Y: " + calYear + ", M: " + calMonth + ", D: " + calDay + ", H: " + calHour + ", M: "
        + calMinute);
    // Calendar months count from 0, hence the minus one.
    cal.getCalendar().set(calYear, calMonth - 1, calDay, calHour, calMinute);

    LayoutInflater factory = getActivity().getLayoutInflater();
    // A new layout is inflated on each call and the fields below are rebound to it, so
    // updateTwilights always writes into the dialog currently shown.
    View sunriseLayout = factory.inflate(R.layout.sunrise, null);
    sunTimeText = (TextView) sunriseLayout.findViewById(R.id.time);
    airport2Text = (TextView) sunriseLayout.findViewById(R.id.airport2);
    tz2Text = (TextView) sunriseLayout.findViewById(R.id.tz2);
    dst2Label = (TextView) sunriseLayout.findViewById(R.id.dst2Label);
    dst2Check = (CheckBox) sunriseLayout.findViewById(R.id.dst2);

    // UTC VALUES
    dawnUtcText = (TextView) sunriseLayout.findViewById(R.id.dawnUtc);
    sunriseUtcText = (TextView) sunriseLayout.findViewById(R.id.sunriseUtc);
    sunsetUtcText = (TextView) sunriseLayout.findViewById(R.id.sunsetUtc);
    duskUtcText = (TextView) sunriseLayout.findViewById(R.id.duskUtc);
    // LOCAL VALUES
    dawnLocalText = (TextView) sunriseLayout.findViewById(R.id.dawnLocal);
    sunriseLocalText = (TextView) sunriseLayout.findViewById(R.id.sunriseLocal);
    sunsetLocalText = (TextView) sunriseLayout.findViewById(R.id.sunsetLocal);
    duskLocalText = (TextView) sunriseLayout.findViewById(R.id.duskLocal);

    // The library takes a zenith angle in degrees: 96 for the dawn and dusk values and 90 for
    // sunrise and sunset. The results are hours in UTC.
    dawnUtcHours = cal.getUTCSunrise(96.0);
    sunriseUtcHours = cal.getUTCSunrise(90.0);
    sunsetUtcHours = cal.getUTCSunset(90.0);
    duskUtcHours = cal.getUTCSunset(96.0);

    dawnUtcText.setText(TimeUtil.formatClock(dawnUtcHours));
    sunriseUtcText.setText(TimeUtil.formatClock(sunriseUtcHours));
    sunsetUtcText.setText(TimeUtil.formatClock(sunsetUtcHours));
    duskUtcText.setText(TimeUtil.formatClock(duskUtcHours));
    sunTimeText.setText(date + " (UTC)");
    airport2Text.setText(airportCode);
    // Offset in hours parsed from the airport's tz text, kept in a field for the checkbox
    // listener.
    tzOffset = TimeUtil.parseHours(zone);
    tz2Text.setText(zone);
    // Daylight saving is applied only when the airport observes it and TimeUtil.getDaylightFlag
    // returns 1 for this date and country.
    if (dst && 1 == TimeUtil.getDaylightFlag(date, country)) {
      dst = true;
    } else {
      dst = false;
    }
    updateTwilights(tzOffset, dst);
    // The checkbox appears only for airports that observe daylight saving and starts at the
    // computed state. The user can flip it, and each flip recomputes the local column from the
    // stored UTC hours.
    if (tzDst != 0) {
      dst2Label.setVisibility(View.VISIBLE);
      dst2Check.setVisibility(View.VISIBLE);
      dst2Check.setChecked(dst);
      dst2Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          updateTwilights(tzOffset, isChecked);
        }
      });
    } else {
      dst2Label.setVisibility(View.INVISIBLE);
      dst2Check.setVisibility(View.INVISIBLE);
    }

    new AlertDialog.Builder(getActivity()).setTitle("Sunrise/set and twilights")
        .setView(sunriseLayout).setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /**
   * Fills the duty ints from the stored columns so the pickers open on the saved moments. A blank
   * date column leaves that side unchanged. Any parse error is swallowed, and the fields parsed
   * before it are kept.
   */
  private void parseDutyTimes(String startDateField, String startTimeField, String endDateField,
      String endTimeField) {
    // DUTY START
    try {
      if (!"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow(startDateField)))) {
        Date date1 = dateFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(startDateField)));
        // Parsing and reading both use the default zone, so the fields match the stored text.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        dutyStartYear = cal1.get(Calendar.YEAR);
        dutyStartMonth = cal1.get(Calendar.MONTH);
        dutyStartDay = cal1.get(Calendar.DAY_OF_MONTH);
        // After the time is parsed, only hour and minute are read; the date fields of the reused
        // Calendar are not read again.
        date1 = timeFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(startTimeField)));
        cal1.setTime(date1);
        dutyStartHour = cal1.get(Calendar.HOUR_OF_DAY);
        dutyStartMinute = cal1.get(Calendar.MINUTE);
      }
      // DUTY END
      if (!"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow(endDateField)))) {
        Date date2 = dateFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(endDateField)));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        dutyEndYear = cal2.get(Calendar.YEAR);
        dutyEndMonth = cal2.get(Calendar.MONTH);
        dutyEndDay = cal2.get(Calendar.DAY_OF_MONTH);
        date2 = timeFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(endTimeField)));
        cal2.setTime(date2);
        dutyEndHour = cal2.get(Calendar.HOUR_OF_DAY);
        dutyEndMinute = cal2.get(Calendar.MINUTE);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Fills the departure components, plus the arrival ones when withArrival is true, from the named
   * columns. A parse failure stops at that point and leaves the remaining components as they were.
   */
  private void parseFlightTimes(String departDateField, String departTimeField,
      String arriveDateField, String arriveTimeField, boolean withArrival) {
    // DATE/TIME
    try {
      Date date1 = dateFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(departDateField)));
      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(date1);
      depYear = cal1.get(Calendar.YEAR);
      depMonth = cal1.get(Calendar.MONTH);
      depDay = cal1.get(Calendar.DAY_OF_MONTH);
      date1 = timeFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(departTimeField)));
      cal1.setTime(date1);
      depHour = cal1.get(Calendar.HOUR_OF_DAY);
      depMinute = cal1.get(Calendar.MINUTE);
      // Leg and return flights pass false because only the source's arrival is used, as their new
      // departure.
      if (withArrival) {
        // DATE/TIME
        Date date2 = dateFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(arriveDateField)));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        arrYear = cal2.get(Calendar.YEAR);
        arrMonth = cal2.get(Calendar.MONTH);
        arrDay = cal2.get(Calendar.DAY_OF_MONTH);
        date2 = timeFormat.parse(flightCursor.getString(flightCursor.getColumnIndexOrThrow(arriveTimeField)));
        cal2.setTime(date2);
        arrHour = cal2.get(Calendar.HOUR_OF_DAY);
        arrMinute = cal2.get(Calendar.MINUTE);
      }
    } catch (Exception e) {
    }
  }

  /**
   * In the single-pane FlightDetailActivity the whole activity finishes. In any other host only
   * this fragment is removed, and the host stays open.
   */
  private void closeEditor() {
    if (getActivity() instanceof FlightDetailActivity) {
      getActivity().finish();
    } else {
      getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  /**
   * Starts a blank flight with the departure set to now in UTC. Flight number, XC, crew positions,
   * airports, aircraft and approach come from preferences, and the pilot's own name goes into the
   * slot that picPosition picks.
   */
  private void initNewFlight() {
    resetToNow();
    flightNumEdit.setText(defFlightNum);

    if (xcDefault) {
      xcCheck.setChecked(true);
    } else {
      xcCheck.setChecked(false);
    }

    // Positions come from preferences, defaulting to "Captain" and "Co-pilot", and are looked up
    // in crewPositions; indexOf gives -1 for a name that is not in the array.
    positionSpinner1.setSelection(indexOf(crewPositions, prefs
        .getString(getString(R.string.p1), "Captain")));
    positionSpinner2.setSelection(indexOf(crewPositions, prefs
        .getString(getString(R.string.p2), "Co-pilot")));
    // The pilot name goes into crew slot 1 when logging as PIC and slot 2 when logging as SIC, and
    // the matching time labels turn bold.
    if (picPosition) {
      nameEdit1.setText(prefs.getString(getString(R.string.pilot), ""));
      p1TotLabel.setTypeface(null, Typeface.BOLD);
      p1NiteLabel.setTypeface(null, Typeface.BOLD);
    } else {
      nameEdit2.setText(prefs.getString(getString(R.string.pilot), ""));
      p2TotLabel.setTypeface(null, Typeface.BOLD);
      p2NiteLabel.setTypeface(null, Typeface.BOLD);
    }

    applyDefaultAirports();
    applyDefaultAircraft();
    applyDefaultApproach();

    // With no registrations the spinner has no selection and validateFlight rejects the save, so
    // the user is told how to add one.
    if (regoSpinner.getCount() <= 0) {
      new AlertDialog.Builder(getActivity()).setMessage("You have not created any Registration yet!\n\nYou can either long press" +
 " the Reg field to add a new registration on-the-fly, "
              + "or go back to the Dashboard to access the Registration function.")
          .setPositiveButton(android.R.string.ok, null).show();
    }
  }

  /**
   * Fills every field from flightUri, and the call order matters. loadTimes sets picPosition
   * before loadFlags uses it for the bold labels and the default pilot name. loadCrew runs after
   * loadFlags, so the stored names replace any default name loadFlags entered.
   */
  private void loadFlight() {
    // The cursor is kept in flightCursor, read by the helper methods and closed in onDestroy;
    // moveToFirst is expected to land on the single row.
    flightCursor = getActivity().getContentResolver().query(flightUri, flightProjection, null, null, null);
    flightCursor.moveToFirst();
    // Rebuilt with two spaces so the label matches what updateDepartLabel writes and what
    // putFormValues splits.
    depDateTimeButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("depart_date"))
        + "  " + flightCursor.getString(flightCursor.getColumnIndexOrThrow("depart_time")));
    arrDateTimeButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_date"))
        + "  " + flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_time")));
    // Copies the stored moments into the ints so the pickers open on them.
    parseFlightTimes("depart_date", "depart_time", "arrive_date", "arrive_time", true);
    fromAirportEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("from_airport")));
    toAirportEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("to_airport")));

    // DURATION
    durationEdit.setText(formatTime(flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("duration"))));
    flightNumEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("flight_num")));

    // Selects the stored rego and sets aircraftText from the stored aircraft, not from the rego's
    // current type.
    loadAircraft();

    // APPROACH
    loadApproaches();

    // LAND COUNTS
    loadCounts();
    // x TIMES, P1/SIC, DUAL/INSTRUCTOR/ICUS Switch
    loadTimes();
    // x COMMENT, FLYING/XC/DEADHEAD/SCHEDULE
    commentEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("comments")));

    loadFlags();
    // CREW stuff
    loadCrew();
    loadDuty();
  }

  /**
   * Seeds a next-leg flight from flightUri. It departs from the source's arrival airport, at the
   * source's arrival time when departNow is set. It also copies the trip id, rego, aircraft, flags
   * and crew.
   */
  private void initLegFlight() {
    flightCursor = getActivity().getContentResolver().query(flightUri, flightProjection, null, null, null);
    flightCursor.moveToFirst();

    // DATE/TIME
    if (departNow) {
      // With departNow, the departure label becomes the source's arrival, and parseFlightTimes
      // copies it into the departure ints only, because withArrival is false.
      depDateTimeButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_date"))
          + "  "
          + flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_time")));
      parseFlightTimes("arrive_date", "arrive_time", null, null, false);
    } else {
      resetToNow();
    }
    // AIRPORTS
    fromAirportEdit.setText(flightCursor.getString(
        flightCursor.getColumnIndexOrThrow("to_airport")));
    // DUTY
    tripIdEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("trip_id")));

    // AIRCRAFT, APPROACH, CREW stuff, and CONDITION
    flightNumEdit.setText(defFlightNum);

    // Copies rego and aircraft from the source, then its flying, XC, deadhead and schedule flags.
    // It then applies the default approach and copies the crew.
    loadAircraft();
    loadFlags();
    applyDefaultApproach();

    // CREW stuff
    loadCrew();
  }

  /**
   * Seeds a return flight in the same way as a leg flight but with the airports swapped; for
   * example, a source from P to Q gives a flight from Q to P.
   */
  private void initReturnFlight() {
    flightCursor = getActivity().getContentResolver().query(flightUri, flightProjection, null, null, null);
    flightCursor.moveToFirst();
    // DATE/TIME
    if (departNow) {
      depDateTimeButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_date"))
          + "  "
          + flightCursor.getString(flightCursor.getColumnIndexOrThrow("arrive_time")));
      parseFlightTimes("arrive_date", "arrive_time", null, null, false);
    } else {
      resetToNow();
    }
    // AIRPORTS
    fromAirportEdit.setText(flightCursor.getString(
        flightCursor.getColumnIndexOrThrow("to_airport")));
    // The new destination is the source's origin.
    toAirportEdit.setText(flightCursor.getString(
        flightCursor.getColumnIndexOrThrow("from_airport")));
    // DUTY
    tripIdEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("trip_id")));

    // AIRCRAFT, APPROACH, CREW stuff, and CONDITION
    flightNumEdit.setText(defFlightNum);

    loadAircraft();
    loadFlags();
    // When the switch1 preference is on, the copied flying flag is inverted for the return flight.
    boolean swapSP = prefs.getBoolean(getString(R.string.switch1), false);
    if (swapSP) {
      if (flyingCheck.isChecked()) {
        flyingCheck.setChecked(false);
      } else {
        flyingCheck.setChecked(true);
      }
    }
    applyDefaultApproach();

    // CREW stuff
    loadCrew();
  }

  /**
   * Seeds a new flight with the source's crew and schedule flag. Everything else is set as
   * initNewFlight does: current UTC departure and preference defaults for flight number, XC,
   * airports, aircraft and approach.
   */
  private void initCrewFlight() {
    flightCursor = getActivity().getContentResolver().query(flightUri, flightProjection, null, null, null);
    flightCursor.moveToFirst();
    resetToNow();
    flightNumEdit.setText(defFlightNum);

    if (xcDefault) {
      xcCheck.setChecked(true);
    } else {
      xcCheck.setChecked(false);
    }
    // Any schedule value other than "Y" leaves the box unchecked.
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("schedule")).equals("Y")) {
      scheduleCheck.setChecked(true);
    } else {
      scheduleCheck.setChecked(false);
    }

    // Airports and aircraft come from preferences, not from the source row.
    applyDefaultAirports();
    applyDefaultAircraft();
    applyDefaultApproach();

    // CREW stuff
    loadCrew();
  }

  /**
   * Splits the duration into night and day by walking the great-circle route from the departure
   * airport in six-minute steps. At each point it tests whether the departure-label clock,
   * advanced per step, falls between local dawn and dusk. The first and last points set the
   * takeoff and landing counts, and the night total goes into the PIC or SIC night field. Missing
   * or unknown airports and bad durations show a message and return; other exceptions reach the
   * caller, which shows them.
   */
  public void autoCalcDayNight() {
    Cursor fromAirportRow, toAirportRow;
    double long1, lat1, long2, lat2;
    // A zero-offset zone makes the sun times come out as UTC hours, to compare with the UTC
    // departure clock.
    TimeZone tz = TimeZone.getTimeZone("Etc/GMT");

    if ("".equals(fromAirportEdit.getText().toString().trim())) {
      new AlertDialog.Builder(getActivity()).setMessage("From airport not supplied!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    if ("A".equals(airportCodeType)) {
      String[] projection = { "iata", "latitude", "longitude" };
      fromAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "iata=?", new String[] { fromAirportEdit.getText().toString() }, "iata");
    } else if ("F".equals(airportCodeType)) {
      String[] projection = { "faa", "latitude", "longitude" };
      fromAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "faa=?", new String[] { fromAirportEdit.getText().toString() }, "faa");
    } else {
      String[] projection = { "icao", "latitude", "longitude" };
      fromAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "icao=?", new String[] { fromAirportEdit.getText().toString() }, "icao");
    }
    if (fromAirportRow.getCount() <= 0) {
      fromAirportRow.close();
      new AlertDialog.Builder(getActivity()).setMessage("From airport not valid!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    fromAirportRow.moveToFirst();
    long1 = fromAirportRow.getDouble(fromAirportRow.getColumnIndexOrThrow("longitude"));
    lat1 = fromAirportRow.getDouble(fromAirportRow.getColumnIndexOrThrow("latitude"));
    Log.d("FlightDetail", "From airport co-ord: " + lat1 + ", " + long1);
    fromAirportRow.close();
    if ("".equals(toAirportEdit.getText().toString().trim())) {
      new AlertDialog.Builder(getActivity()).setMessage("To airport not supplied!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    if ("A".equals(airportCodeType)) {
      String[] projection = { "iata", "latitude", "longitude" };
      toAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "iata=?", new String[] { toAirportEdit.getText().toString() }, "iata");
    } else if ("F".equals(airportCodeType)) {
      String[] projection = { "faa", "latitude", "longitude" };
      toAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "faa=?", new String[] { toAirportEdit.getText().toString() }, "faa");
    } else {
      String[] projection = { "icao", "latitude", "longitude" };
      toAirportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI, projection,
          "icao=?", new String[] { toAirportEdit.getText().toString() }, "icao");
    }
    if (toAirportRow.getCount() <= 0) {
      toAirportRow.close();
      new AlertDialog.Builder(getActivity()).setMessage("To airport not valid!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    toAirportRow.moveToFirst();
    long2 = toAirportRow.getDouble(toAirportRow.getColumnIndexOrThrow("longitude"));
    lat2 = toAirportRow.getDouble(toAirportRow.getColumnIndexOrThrow("latitude"));
    Log.d("FlightDetail", "To airport co-ord: " + lat2 + ", " + long2);
    toAirportRow.close();

    // timePattern also accepts an empty string, so a blank duration is rejected separately.
    if ("".equals(durationEdit.getText().toString().trim())
        || !timePattern.matcher(durationEdit.getText().toString()).matches()) {
      new AlertDialog.Builder(getActivity()).setMessage("Invalid duration!")
          .setPositiveButton(android.R.string.ok, null).show();
      return;
    }
    // Fixed sampling step; stepMinutesHours is the same step in hours, used to advance the clock.
    double stepMinutes = 6.0;
    double stepMinutesHours = 6.0 / 60.0;
    double timeEnroute = TimeUtil.parseMinutes(durationEdit.getText().toString());
    // speed is the distance per hour over the whole flight; for example, 900 over 90 minutes gives
    // 600, so each six-minute step covers 60. The position formula divides by 6371, the earth
    // radius in km, so distances are taken as kilometres.
    double distance = GISCalcAlt.greatCircleDistance(lat1, long1, lat2, long2);
    double speed = distance / (timeEnroute / 60.0);
    Log.d("FlightDetail", "Dist: " + distance + ", speed: " + speed);
    double distanceEnroute = speed * stepMinutesHours;
    Log.d("FlightDetail", "Travel: " + distanceEnroute);
    // CALC twilight times
    String date = depDateTimeButton.getText().toString();
    int calYear1 = Integer.parseInt(date.substring(0, 4));
    int calMonth1 = Integer.parseInt(date.substring(5, 7));
    int calDay1 = Integer.parseInt(date.substring(8, 10));
    int calHour1 = Integer.parseInt(date.substring(12, 14));
    int calMinute1 = Integer.parseInt(date.substring(15, 17));

    Log.d("FlightDetail", "Y: " + calYear1 + ", M: " + calMonth1 + ", D: " + calDay1 + ", H: " + calHour1
        + ", M: " + calMinute1);
    // The clock as fractional hours; for example, 07:45 becomes 7.75.
    double timeGMT = calHour1 + calMinute1 / 60.0;
    double dayMinutes = 0.0;
    double nightMinutes = 0.0;
    // run counts the steps, rounding up, and lastRun is what is left for a partial final step. 90
    // minutes gives run 15 and lastRun 0. 100 minutes gives run 17 and lastRun 4, so 16 full steps
    // cover 96 minutes and the last covers 4.
    int run = (int) Math.ceil(timeEnroute / stepMinutes);
    double lastRun = timeEnroute - (int) Math.floor(timeEnroute / stepMinutes) * stepMinutes;

    // Carries over between samples, so a point whose time equals dawn exactly keeps the previous
    // sample's state.
    boolean isDaytime = false;
    Log.d("FlightDetail", "Tot Min: " + timeEnroute + ", Step Min: " + stepMinutes + ", #run: "
        + run + ", night starts: " + nightTimeMode);
    // step along the great circle route, checking day/night at each position
    for (int i = 0; i <= run; i++) {
      double bearing;
      // The bearing is re-aimed at the destination from the current point on every sample, so the
      // path follows the great circle rather than a constant heading. The result is then folded
      // into the range 0 to 360 degrees.
      bearing = GISCalcAlt.initialBearing(
          Math.PI / 180 * lat1, Math.PI / 180 * long1,
          Math.PI / 180 * lat2, Math.PI / 180 * long2);
      bearing = (bearing + 360) % 360;

      // The move from the next-to-last sample to the last one is cut to the leftover minutes, as
      // the time and step length are at the end of this sample, so the last sample is at the
      // destination.
      if (i == run - 1 && lastRun != 0.0) {
        distanceEnroute = (speed * lastRun) / 60.0;
      }
      // Sun times are taken at the current point at sea level for the departure date; only timeGMT
      // changes from sample to sample.
      GeoLocation location = new GeoLocation("Flying", lat1, long1, 0.0, tz);
      AstronomicalCalendar cal1 = new AstronomicalCalendar(location);
      cal1.getCalendar().set(calYear1, calMonth1 - 1, calDay1, calHour1, calMinute1);
      double dawnUtcTime1 = 0, duskUtcTime1 = 0;
      // The night boundary follows nightTimeMode. In the default branch, 0.5 hours widens each
      // side by 30 minutes around sunrise and sunset.
      if ("T".equals(nightTimeMode)) {
        dawnUtcTime1 = cal1.getUTCSunrise(96.0);
        duskUtcTime1 = cal1.getUTCSunset(96.0);
      } else if ("S".equals(nightTimeMode)) {
        dawnUtcTime1 = cal1.getUTCSunrise(90.0);
        duskUtcTime1 = cal1.getUTCSunset(90.0);
      } else {
        dawnUtcTime1 = cal1.getUTCSunrise(90.0) - 0.5;
        duskUtcTime1 = cal1.getUTCSunset(90.0) + 0.5;
      }
      // When dusk falls earlier in UTC than dawn, the day runs across UTC midnight, so dusk is
      // moved to the next day; for example, dawn 19.8 and dusk 8.5 give duskLimit 32.5.
      double duskLimit = duskUtcTime1 < dawnUtcTime1 ? 24.0 + duskUtcTime1 : duskUtcTime1;
      double t1 = timeGMT;
      // Times before dawn are moved one day later so they compare on the same scale. With dawn
      // 19.8, a time of 2.0 becomes 26.0, which is below 32.5 and so counts as day; 12.0 becomes
      // 36.0 and counts as night.
      if (t1 < dawnUtcTime1) {
        t1 += 24.0;
      }
      if (t1 > dawnUtcTime1) {
        if (t1 < duskLimit) {
          isDaytime = true;
          // The first sample decides whether the takeoff is by day or night, and the sample at i
          // == run, the destination, decides the landing. The other count of each pair is cleared.
          if (i == 0) {
            numDayTakeoffEdit.setText("1");
            numNiteTakeoffEdit.setText("");
          } else if (i == run) {
            numDayLandEdit.setText("1");
            numNiteLandEdit.setText("");
          }
        } else {
          isDaytime = false;
          if (i == 0) {
            numDayTakeoffEdit.setText("");
            numNiteTakeoffEdit.setText("1");
          } else if (i == run) {
            numDayLandEdit.setText("");
            numNiteLandEdit.setText("1");
          }
        }
        // When the flight is not marked as flying, all four counts are cleared on every sample
        // that reaches this test.
        if (!flyingCheck.isChecked()) {
          numDayTakeoffEdit.setText("");
          numNiteTakeoffEdit.setText("");
          numDayLandEdit.setText("");
          numNiteLandEdit.setText("");
        }
      }
      // Sample 0 is the departure point and adds nothing. Each later sample credits the step that
      // ended there, so a 90-minute flight adds 15 samples of 6.
      if (i != 0) {
        if (isDaytime) {
          dayMinutes += stepMinutes;
        } else {
          nightMinutes += stepMinutes;
        }
      }
      Log.d(
          "FlightDetail",
          "Run: " + i + ", Time: " + timeGMT + ", Step: " + stepMinutes + ", Lat: " + lat1
              + ", Lon: " + long1 + ", Bearing: " + bearing + ", Dawn: " + dawnUtcTime1 + ", Dusk: "
              + duskUtcTime1 + ", " + (isDaytime ? "Day" : "Night") + ", Day Tot: " + dayMinutes
              + ", Night Tot: " + nightMinutes);
      // next position along the bearing (earth radius 6371 km)
      double orilat = Math.PI / 180 * lat1;
      double orilon = Math.PI / 180 * long1;
      bearing = Math.PI / 180 * bearing;
      // Computes the destination point along the bearing at an angular distance of distanceEnroute
      // / 6371 radians, working in radians and converting back to degrees.
      lat1 = Math.asin(Math.sin(orilat) * Math.cos(distanceEnroute / 6371)
          + Math.cos(orilat) * Math.sin(distanceEnroute / 6371) * Math.cos(bearing));
      double lon1 = orilon
          + Math.atan2(Math.sin(bearing) * Math.sin(distanceEnroute / 6371) * Math.cos(orilat),
              Math.cos(distanceEnroute / 6371) - Math.sin(orilat) * Math.sin(lat1));
      lat1 = lat1 / (Math.PI / 180);
      lon1 = lon1 / (Math.PI / 180);
      // Longitude is folded back into the range -180 to 180 after crossing the antimeridian.
      if (lon1 > 180.0) {
        lon1 -= 360.0;
      }
      long1 = lon1 < -180.0 ? lon1 + 360.0 : lon1;
      // After the move shortened to lastRun, the clock advances by lastRun and stepMinutes becomes
      // lastRun. The last sample therefore credits only those minutes, 4 for a 100-minute flight.
      if (i == run - 1 && lastRun != 0.0) {
        timeGMT += lastRun / 60.0;
        stepMinutes = lastRun;
      } else {
        timeGMT += stepMinutesHours;
      }
      // Keeps timeGMT within one day; for example, 23.95 plus 0.1 becomes 0.05.
      if (timeGMT > 24) {
        timeGMT -= 24.0;
      }
    }
    // With both totals filled, picPosition picks the role that gets the night time. With one total
    // filled, that role gets it; with neither, SIC gets it. The other night field is cleared.
    if (!"".equals(p1TotEdit.getText().toString().trim())
        && !"".equals(p2TotEdit.getText().toString().trim())) {
      if (picPosition) {
        p1NiteEdit.setText(formatTime(nightMinutes));
        p2NiteEdit.setText("");
      } else {
        p2NiteEdit.setText(formatTime(nightMinutes));
        p1NiteEdit.setText("");
      }
    } else {
      if (!"".equals(p1TotEdit.getText().toString().trim())) {
        p1NiteEdit.setText(formatTime(nightMinutes));
        p2NiteEdit.setText("");
      } else {
        p2NiteEdit.setText(formatTime(nightMinutes));
        p1NiteEdit.setText("");
      }
    }
  }

  /**
   * Sets the departure to the current UTC time and clears the arrival label. Until an arrival is
   * picked, computeDuration then does nothing and validateFlight asks for an arrival.
   */
  private void resetToNow() {
    // DATE/TIME
    Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    depYear = cal1.get(Calendar.YEAR);
    depMonth = cal1.get(Calendar.MONTH);
    depDay = cal1.get(Calendar.DAY_OF_MONTH);
    depHour = cal1.get(Calendar.HOUR_OF_DAY);
    depMinute = cal1.get(Calendar.MINUTE);
    updateDepartLabel();
    arrDateTimeButton.setText("");
  }

  /**
   * Also fills the two instrument time fields, formatted by the time preference.
   */
  private void loadCounts() {
    numDayTakeoffEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("num_day_takeoff")));
    numDayLandEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("num_day_landings")));
    numNiteTakeoffEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow(
        "num_night_takeoff")));
    numNiteLandEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow(
        "num_night_landings")));

    instrEdit.setText(formatTime(flightCursor.getDouble(flightCursor.getColumnIndexOrThrow(
        "time_instructions"))));
    simInstrEdit.setText(formatTime(flightCursor.getDouble(flightCursor.getColumnIndexOrThrow(
        "time_simulated_instrument"))));
  }

  /**
   * Fills the time fields and sets picPosition and dualMode from the stored values, relabelling
   * the third pair when the mode changes.
   */
  private void loadTimes() {
    p1TotalMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_total_p1"));
    p1NightMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_night_p1"));
    p2TotalMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_total_p2"));
    p2NightMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_night_p2"));

    p1TotEdit.setText(formatTime(p1TotalMinutes));
    p1NiteEdit.setText(formatTime(p1NightMinutes));
    p2TotEdit.setText(formatTime(p2TotalMinutes));
    p2NiteEdit.setText(formatTime(p2NightMinutes));
    // A shown P1 total means PIC; otherwise a shown P2 total means SIC; with neither, picPosition
    // keeps its preference value. What counts as shown depends on the text formatTime gives for
    // zero.
    if (!"".equals(p1TotEdit.getText().toString().trim())) {
      picPosition = true;
    } else if (!"".equals(p2TotEdit.getText().toString().trim())) {
      picPosition = false;
    }
    dualTotalMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_total_dual"));
    dualNightMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_night_dual"));
    icusTotalMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_total_icus"));
    icusNightMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_night_icus"));
    instTotalMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_total_instruct"));
    instNightMinutes = flightCursor.getDouble(flightCursor.getColumnIndexOrThrow("time_night_instruct"));
    // The first positive group wins, in the order dual, instructor, ICUS. When all three are 0,
    // the mode becomes ICUS and the fields show the ICUS values. For example, dual 0 and
    // instructor 45 switch the mode to I.
    if (dualTotalMinutes > 0) {
      dualTotEdit.setText(formatTime(dualTotalMinutes));
      dualNiteEdit.setText(formatTime(dualNightMinutes));
      if (!"D".equals(dualMode)) {
        dualMode = "D";
        dualTotLabel.setText("Dual Tot");
        dualNiteLabel.setText("Dual Nite");
      }
    } else if (instTotalMinutes > 0) {
      dualTotEdit.setText(formatTime(instTotalMinutes));
      dualNiteEdit.setText(formatTime(instNightMinutes));
      if (!"I".equals(dualMode)) {
        dualMode = "I";
        dualTotLabel.setText("Inst Tot");
        dualNiteLabel.setText("Inst Nite");
      }
    } else {
      dualTotEdit.setText(formatTime(icusTotalMinutes));
      dualNiteEdit.setText(formatTime(icusNightMinutes));
      if (!"C".equals(dualMode)) {
        dualMode = "C";
        dualTotLabel.setText("ICUS Tot");
        dualNiteLabel.setText("ICUS Nite");
      }
    }

  }

  /**
   * Selects the spinner row whose name equals the stored rego; with no match the selection is left
   * alone. aircraftText is then set from the stored aircraft, and on a match the selection event
   * that follows is swallowed so that it stays.
   */
  private void loadAircraft() {
    // AIRCRAFT REGO
    for (int i = 0; i < regoSpinner.getCount(); i++) {
      Cursor rc = (Cursor) regoSpinner.getItemAtPosition(i);
      // Compares the spinner row's name column with the stored rego text.
      if (rc.getString(rc.getColumnIndex("name")).equals(
          flightCursor.getString(flightCursor.getColumnIndexOrThrow("rego")))) {
        regoSpinner.setSelection(i);
        ignoreRegoSelect = true;
        break;
      }
    }
    aircraftText.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("aircraft")));
  }

  /**
   * Copies the four stored flags into the checkboxes, where any value other than "Y" clears the
   * box. It then bolds the labels of the role that picPosition picks and puts the preference pilot
   * name into that role's crew slot if the slot is empty.
   */
  private void loadFlags() {
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("flying")).equals("Y")) {
      flyingCheck.setChecked(true);
    } else {
      flyingCheck.setChecked(false);
    }
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("xc")).equals("Y")) {
      xcCheck.setChecked(true);
    } else {
      xcCheck.setChecked(false);
    }
    // Checking deadheadCheck fires its listener, which clears and disables the time and count
    // fields; in loadFlight this happens after loadTimes and loadCounts have filled them.
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("deadhead")).equals("Y")) {
      deadheadCheck.setChecked(true);
    } else {
      deadheadCheck.setChecked(false);
    }
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("schedule")).equals("Y")) {
      scheduleCheck.setChecked(true);
    } else {
      scheduleCheck.setChecked(false);
    }
    if (picPosition) {
      p1TotLabel.setTypeface(null, Typeface.BOLD);
      p1NiteLabel.setTypeface(null, Typeface.BOLD);
      if (nameEdit1.getText().length() <= 0) {
        nameEdit1.setText(prefs.getString(getString(R.string.pilot), ""));
      }
    } else {
      p2TotLabel.setTypeface(null, Typeface.BOLD);
      p2NiteLabel.setTypeface(null, Typeface.BOLD);
      if (nameEdit2.getText().length() <= 0) {
        nameEdit2.setText(prefs.getString(getString(R.string.pilot), ""));
      }
    }
  }

  /**
   * Copies the positions and names of all six crew rows, and shows rows 5 and 6 unless both stored
   * names for those rows are empty strings.
   */
  private void loadCrew() {
    positionSpinner1.setSelection(indexOf(crewPositions, flightCursor
        .getString(flightCursor.getColumnIndexOrThrow("position1"))));
    positionSpinner2.setSelection(indexOf(crewPositions, flightCursor
        .getString(flightCursor.getColumnIndexOrThrow("position2"))));
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("position3")) != null) {
      positionSpinner3.setSelection(indexOf(crewPositions, flightCursor
          .getString(flightCursor.getColumnIndexOrThrow("position3"))));
    }
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("position4")) != null) {
      positionSpinner4.setSelection(indexOf(crewPositions, flightCursor
          .getString(flightCursor.getColumnIndexOrThrow("position4"))));
    }
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("position5")) != null) {
      positionSpinner5.setSelection(indexOf(crewPositions, flightCursor
          .getString(flightCursor.getColumnIndexOrThrow("position5"))));
    }
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("position6")) != null) {
      positionSpinner6.setSelection(indexOf(crewPositions, flightCursor
          .getString(flightCursor.getColumnIndexOrThrow("position6"))));
    }
    nameEdit1.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name1")));
    nameEdit2.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name2")));
    nameEdit3.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name3")));
    nameEdit4.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name4")));
    nameEdit5.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name5")));
    nameEdit6.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name6")));
    if (!"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name5")))
        || !"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow("name6")))) {
      showCrewRows();
    }
    crewCommentEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("crew_comments")));
  }

  /**
   * Fills the free-text approach field and the nineteen approach counters from their columns.
   */
  private void loadApproaches() {
    approachEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("approach")));
    // x APPROACHES
    ils1Edit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_ils1")));
    ils2Edit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_ils2")));
    ils3aEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_ils3a")));
    ils3bEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_ils3b")));
    lnavEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_lnav")));
    lpvEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_lpv")));
    vorEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_vor")));
    ndbEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_ndb")));
    locEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_loc")));
    rnavEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_rnav")));
    tacanEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_tacan")));
    parEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_par")));
    visEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_vis")));
    mlsEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_mls")));
    asrEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_asr")));
    sdfEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_sdf")));
    holdEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_hold")));
    bcEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_bc")));
    goAroundEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("app_goaround")));
  }

  /**
   * Fills the trip fields and the duty labels, leaving a label blank when its stored date is null
   * or empty. It then parses the stored moments so the pickers open on them.
   */
  private void loadDuty() {
    // DUTY
    tripIdEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("trip_id")));
    tripNotesEdit.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("trip_notes")));
    // DUTY START
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_start_date")) != null
        && !"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_start_date")))) {
      dutyStartButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_start_date"))
          + "  "
          + flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_start_time")));
    } else {
      dutyStartButton.setText("");
    }
    // DUTY END
    if (flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_end_date")) != null
        && !"".equals(flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_end_date")))) {
      dutyEndButton.setText(flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_end_date"))
          + "  "
          + flightCursor.getString(flightCursor.getColumnIndexOrThrow("duty_end_time")));
    } else {
      dutyEndButton.setText("");
    }

    parseDutyTimes("duty_start_date", "duty_start_time", "duty_end_date", "duty_end_time");
  }

  /**
   * An empty preference leaves the field as it is.
   */
  private void applyDefaultAirports() {
    if (!"".equals(defDepAirport)) {
      fromAirportEdit.setText(defDepAirport);
    }
    if (!"".equals(defArrAirport)) {
      toAirportEdit.setText(defArrAirport);
    }
  }

  /**
   * Selects the rego whose name equals the upper-cased preference and shows its type; when nothing
   * matches, the spinner is left alone.
   */
  private void applyDefaultAircraft() {
    if (!"".equals(defAircraft)) {
      for (int i = 0; i < regoSpinner.getCount(); i++) {
        Cursor rc = (Cursor) regoSpinner.getItemAtPosition(i);
        if (rc.getString(rc.getColumnIndex("name")).equals(defAircraft)) {
          regoSpinner.setSelection(i);
          aircraftText.setText(rc.getString(rc.getColumnIndexOrThrow("type")));
          break;
        }
      }
    }
  }

  /**
   * Sets the counter for the preferred approach code to 1, touching only that one counter; an
   * empty or unknown code changes nothing.
   */
  private void applyDefaultApproach() {
    if (!"".equals(defApproach)) {
      if ("ILS1".equals(defApproach)) {
        ils1Edit.setText("1");
      } else if ("ILS2".equals(defApproach)) {
        ils2Edit.setText("1");
      } else if ("ILS3a".equals(defApproach)) {
        ils3aEdit.setText("1");
      } else if ("ILS3b".equals(defApproach)) {
        ils3bEdit.setText("1");
      } else if ("LNAV".equals(defApproach)) {
        lnavEdit.setText("1");
      } else if ("LPV".equals(defApproach)) {
        lpvEdit.setText("1");
      } else if ("VOR".equals(defApproach)) {
        vorEdit.setText("1");
      } else if ("NDB".equals(defApproach)) {
        ndbEdit.setText("1");
      } else if ("LOC".equals(defApproach)) {
        locEdit.setText("1");
      } else if ("RNAV".equals(defApproach)) {
        rnavEdit.setText("1");
      } else if ("TACAN".equals(defApproach)) {
        tacanEdit.setText("1");
      } else if ("PAR".equals(defApproach)) {
        parEdit.setText("1");
      } else if ("VIS".equals(defApproach)) {
        visEdit.setText("1");
      } else if ("MLS".equals(defApproach)) {
        mlsEdit.setText("1");
      } else if ("ASR".equals(defApproach)) {
        asrEdit.setText("1");
      } else if ("SDF".equals(defApproach)) {
        sdfEdit.setText("1");
      } else if ("HOLD".equals(defApproach)) {
        holdEdit.setText("1");
      } else if ("BC".equals(defApproach)) {
        bcEdit.setText("1");
      } else if ("GOA".equals(defApproach)) {
        goAroundEdit.setText("1");
      }
    }
  }

  /**
   * Writes "YYYY-MM-DD  hh:mm" with two spaces, adding one to the month because Calendar months
   * start at 0 (month 0 prints as 01). putFormValues, computeDuration, showSunriseSunset and
   * autoCalcDayNight all read this shape.
   */
  private void updateDepartLabel() {
    StringBuilder dt = new StringBuilder();
    dt.append(depYear);
    dt.append("-").append(TimeUtil.padTwoDigits(depMonth + 1));
    dt.append("-").append(TimeUtil.padTwoDigits(depDay));
    dt.append("  ").append(TimeUtil.padTwoDigits(depHour));
    dt.append(":").append(TimeUtil.padTwoDigits(depMinute));
    depDateTimeButton.setText(dt);
  }

  /**
   * Same shape as the departure label, built from the arrival ints.
   */
  private void updateArrLabel() {
    StringBuilder dt = new StringBuilder();
    dt.append(arrYear);
    dt.append("-").append(TimeUtil.padTwoDigits(arrMonth + 1));
    dt.append("-").append(TimeUtil.padTwoDigits(arrDay));
    dt.append("  ").append(TimeUtil.padTwoDigits(arrHour));
    dt.append(":").append(TimeUtil.padTwoDigits(arrMinute));
    arrDateTimeButton.setText(dt);
  }

  /**
   * Same shape, for the duty start; putFormValues and validateFlight treat an empty label as no
   * duty start.
   */
  private void updateDutyStartLabel() {
    StringBuilder dt = new StringBuilder();
    dt.append(dutyStartYear);
    dt.append("-").append(TimeUtil.padTwoDigits(dutyStartMonth + 1));
    dt.append("-").append(TimeUtil.padTwoDigits(dutyStartDay));
    dt.append("  ").append(TimeUtil.padTwoDigits(dutyStartHour));
    dt.append(":").append(TimeUtil.padTwoDigits(dutyStartMinute));
    dutyStartButton.setText(dt);
  }

  /**
   * Same shape, for the duty end; putFormValues computes duty_hours only when this label is not
   * empty.
   */
  private void updateDutyEndLabel() {
    StringBuilder dt = new StringBuilder();
    dt.append(dutyEndYear);
    dt.append("-").append(TimeUtil.padTwoDigits(dutyEndMonth + 1));
    dt.append("-").append(TimeUtil.padTwoDigits(dutyEndDay));
    dt.append("  ").append(TimeUtil.padTwoDigits(dutyEndHour));
    dt.append(":").append(TimeUtil.padTwoDigits(dutyEndMinute));
    dutyEndButton.setText(dt);
  }

  /**
   * Recomputes the duration from the two labels after a departure or arrival pick, and does
   * nothing when there is no arrival. It may then copy the duration into the pilot total and
   * instrument fields, following the two duration modes. Parse errors are swallowed and leave the
   * fields unchanged.
   */
  private void computeDuration() {
    if (!"".equals(arrDateTimeButton.getText().toString())) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      // Both labels are read as GMT, so no daylight-saving shift enters the difference.
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      try {
        Date parsed = sdf.parse(depDateTimeButton.getText().toString());
        Calendar cal = Calendar.getInstance();
        cal.setTime(parsed);
        Long startTime = cal.getTimeInMillis();
        parsed = sdf.parse(arrDateTimeButton.getText().toString());
        cal.setTime(parsed);
        Long endTime = cal.getTimeInMillis();
        String duration;
        // For example, departure 10:00 and arrival 11:30 differ by 5400000 ms. That is 90 minutes
        // in hh:mm mode, or 1.5 hours formatted by decFormat as "1.5".
        if (hhmmFormat) {
          duration = TimeUtil.formatMinutes((int) ((endTime - startTime) / 60000.0));
        } else {
          Double time = (endTime - startTime) / 3600000.0;
          // Locales with a comma decimal separator produce "1,5", and the replace restores the dot
          // that timePattern accepts.
          duration = decFormat.format(time).replace(',', '.');
        }
        durationEdit.setText(duration);

        // The computed duration goes into the PIC or SIC total depending on picPosition.
        if (picPosition) {
          if ("A".equals(durationPilotMode) || ("E".equals(durationPilotMode)
              && p1TotEdit.getText().length() == 0)) {
            p1TotEdit.setText(duration);
          }
        } else {
          if ("A".equals(durationPilotMode) || ("E".equals(durationPilotMode)
              && p2TotEdit.getText().length() == 0)) {
            p2TotEdit.setText(duration);
          }
        }
        // The same rule applies to instrument time, using durationInstrMode.
        if ("A".equals(durationInstrMode) || ("E".equals(durationInstrMode)
            && instrEdit.getText().length() == 0)) {
          instrEdit.setText(duration);
        }
      } catch (Exception pe) {
      }
    }
  }

  /**
   * Shows both crew rows 5 and 6 together.
   */
  private void showCrewRows() {
    row5a.setVisibility(View.VISIBLE);
    row5b.setVisibility(View.VISIBLE);
    row6a.setVisibility(View.VISIBLE);
    row6b.setVisibility(View.VISIBLE);
  }

  /**
   * Validates first, and an empty message means the form is valid. On success it inserts or
   * updates according to editMode and then closes the editor. A thrown error shows its message and
   * keeps the form open with its contents. All validation messages are shown together in one
   * dialog.
   */
  private void saveFlight() {
    String msg = validateFlight();
    if ("".equals(msg)) {
      try {
        if (editMode == 1) {
          insertFlight();
        } else {
          updateFlight();
        }
        closeEditor();
      } catch (Exception e) {
        new AlertDialog.Builder(getActivity()).setTitle("Database error")
            .setMessage(e.getLocalizedMessage()).setPositiveButton(android.R.string.ok, null)
            .show();
      }
    } else {
      new AlertDialog.Builder(getActivity()).setTitle("Validation error")
          .setMessage(msg).setPositiveButton(android.R.string.ok, null)
          .show();
    }
  }

  /**
   * Collects every problem as a "- ...\n" line instead of stopping at the first one, and returns
   * an empty string when all checks pass. It checks that both airports exist for the code type,
   * that an arrival and a rego are present, and that every time field matches timePattern and
   * stays within its limit. It also checks that the pilot totals fit in the duration and that the
   * two duty moments are either both set or both blank.
   */
  private String validateFlight() {
    StringBuffer msg = new StringBuffer();
    double minutes = 0, p2Minutes = 0, dualMinutes = 0;
    int pilotMinutes = 0;
    boolean timeError = false;
    boolean checkTotal = false;

    Cursor airportRow = null;
    // VALIDATE AIRPORTS
    if ("".equals(fromAirportEdit.getText().toString().trim())) {
      msg.append("- From airport not supplied!\n");
    } else {
      // Looks the code up in the column that matches the code type; no row means the code is
      // invalid.
      if ("A".equals(airportCodeType)) {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "iata" }, "iata=?",
            new String[] { fromAirportEdit.getText().toString() }, "iata");
      } else if ("F".equals(airportCodeType)) {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "faa" }, "faa=?",
            new String[] { fromAirportEdit.getText().toString() }, "faa");
      } else {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "icao" }, "icao=?",
            new String[] { fromAirportEdit.getText().toString() }, "icao");
      }
      if (airportRow.getCount() <= 0) {
        msg.append("- From airport is not valid!\n");
      }
      airportRow.close();
    }
    if ("".equals(toAirportEdit.getText().toString().trim())) {
      msg.append("- To airport not supplied!\n");
    } else {
      if ("A".equals(airportCodeType)) {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "iata" }, "iata=?",
            new String[] { toAirportEdit.getText().toString() }, "iata");
      } else if ("F".equals(airportCodeType)) {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "faa" }, "faa=?",
            new String[] { toAirportEdit.getText().toString() }, "faa");
      } else {
        airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
            new String[] { "icao" }, "icao=?",
            new String[] { toAirportEdit.getText().toString() }, "icao");
      }
      if (airportRow.getCount() <= 0) {
        msg.append("- To airport is not valid!\n");
      }
      airportRow.close();
    }
    // VALIDATE DEPART/ARRIVE TIMES
    if ("".equals(arrDateTimeButton.getText().toString().trim())) {
      msg.append("- Arr data/time not supplied!\n");
    }
    // VALIDATE DURATION
    if (!timePattern.matcher(durationEdit.getText().toString()).matches()) {
      msg.append("- Invalid duration!\n");
    }
    // VALIDATE REG and AIRCRAFT
    if (regoSpinner.getSelectedItem() == null) {
      msg.append("- Aircraft reg not supplied!\n");
    }
    // VALIDATE INSTRUMENT TIMES
    if (!timePattern.matcher(instrEdit.getText().toString()).matches()) {
      // Blank fields pass these checks, since timePattern accepts empty text.
      msg.append("- Invalid instrument time!\n");
    } else {
      minutes = TimeUtil.parseMinutes(instrEdit.getText().toString());
      // A time may not exceed the duration, and each night part may not exceed its own total.
      if (minutes > TimeUtil.parseMinutes(durationEdit.getText().toString())) {
        msg.append("- Instrument time > duration!\n");
      }
    }
    if (!timePattern.matcher(simInstrEdit.getText().toString()).matches()) {
      msg.append("- Invalid sim instrument time!\n");
    } else {
      minutes = TimeUtil.parseMinutes(simInstrEdit.getText().toString());
      if (minutes > TimeUtil.parseMinutes(durationEdit.getText().toString())) {
        msg.append("- Sim instrument time > duration!\n");
      }
    }
    // VALIDATE P1 TIMES
    if (!timePattern.matcher(p1TotEdit.getText().toString()).matches()) {
      msg.append("- Invalid Total PIC time!\n");
      // timeError records a bad P1 or P2 total, so the combined total check below is skipped
      // rather than run on a partial sum.
      timeError = true;
    } else {
      minutes = TimeUtil.parseMinutes(p1TotEdit.getText().toString());
      if (minutes > TimeUtil.parseMinutes(durationEdit.getText().toString())) {
        msg.append("- PIC time > Duration!\n");
        timeError = true;
      } else {
        pilotMinutes += minutes;
      }
    }
    if (!timePattern.matcher(p1NiteEdit.getText().toString()).matches()) {
      msg.append("- Invalid PIC Night time!\n");
    } else if (TimeUtil.parseMinutes(p1NiteEdit.getText().toString()) > TimeUtil.parseMinutes(p1TotEdit
        .getText().toString())) {
      msg.append("- PIC Nite time > Total!\n");
    }
    // VALIDATE P2 TIMES
    if (!timePattern.matcher(p2TotEdit.getText().toString()).matches()) {
      msg.append("- Invalid Total SIC time!\n");
      timeError = true;
    } else {
      p2Minutes = TimeUtil.parseMinutes(p2TotEdit.getText().toString());
      if (TimeUtil.parseMinutes(p2TotEdit.getText().toString()) > TimeUtil.parseMinutes(durationEdit.getText()
          .toString())) {
        msg.append("- SIC time > Duration!\n");
        timeError = true;
      } else {
        pilotMinutes += p2Minutes;
      }
    }
    if (!timePattern.matcher(p2NiteEdit.getText().toString()).matches()) {
      msg.append("- Invalid SIC Night time!\n");
    } else if (TimeUtil.parseMinutes(p2NiteEdit.getText().toString()) > TimeUtil.parseMinutes(p2TotEdit
        .getText().toString())) {
      msg.append("- SIC Nite time > Total!\n");
    }
    // VALIDATE DUAL TIMES
    if (!timePattern.matcher(dualTotEdit.getText().toString()).matches()) {
      msg.append("- Invalid Dual/ICUS/Instructor Total time!\n");
    } else {
      dualMinutes = TimeUtil.parseMinutes(dualTotEdit.getText().toString());
      if (TimeUtil.parseMinutes(dualTotEdit.getText().toString()) > TimeUtil.parseMinutes(durationEdit
          .getText().toString())) {
        msg.append("- Dual/ICUS/instructor time > Duration!\n");
      } else if ("I".equals(dualMode)) {
        checkTotal = !timeError;
      } else {
        pilotMinutes += dualMinutes;
        checkTotal = !timeError;
      }
    }
    if (!timePattern.matcher(dualNiteEdit.getText().toString()).matches()) {
      msg.append("- Invalid Dual/ICUS/Instructor Night time!\n");
    } else if (TimeUtil.parseMinutes(dualNiteEdit.getText().toString()) > TimeUtil.parseMinutes(dualTotEdit
        .getText().toString())) {
      msg.append("- Nite dual/ICUS/instructor time > Total!\n");
    }
    if (checkTotal && pilotMinutes > TimeUtil.parseMinutes(durationEdit.getText().toString())) {
      msg.append("- Total pilot times > Duration!\n");
    }
    // VALIDATE DUTY START/END
    if ("".equals(dutyStartButton.getText().toString().trim())) {
      // Duty start and end must either both be set or both be blank.
      if (!"".equals(dutyEndButton.getText().toString())) {
        msg.append("- Duty start time is not supplied!\n");
      }
    } else if ("".equals(dutyEndButton.getText().toString().trim())) {
      msg.append("- Duty end time is not supplied!\n");
    }
    return msg.toString();
  }

  /**
   * Inserts a new row into the flight collection with the form values and a captain flag, whatever
   * flightUri holds.
   */
  private void insertFlight() {
    ContentResolver resolver = getActivity().getContentResolver();
    ContentValues values = new ContentValues();
    putFormValues(values);
    // captain is "Y" when the PIC total has text and "N" when only the SIC total has text; when
    // both are blank it follows picPosition.
    if (!"".equals(p1TotEdit.getText().toString().trim())) {
      values.put("captain", "Y");
    } else if (!"".equals(p2TotEdit.getText().toString().trim())) {
      values.put("captain", "N");
    } else {
      values.put("captain", picPosition ? "Y" : "N");
    }
    resolver.insert(FlightLog.Flight.CONTENT_URI, values);
  }

  private void updateFlight() {
    ContentResolver resolver = getActivity().getContentResolver();
    ContentValues values = new ContentValues();
    putFormValues(values);
    if (!"".equals(p1TotEdit.getText().toString().trim())) {
      values.put("captain", "Y");
    } else if (!"".equals(p2TotEdit.getText().toString().trim())) {
      values.put("captain", "N");
    } else {
      values.put("captain", picPosition ? "Y" : "N");
    }
    // Updates also stamp modified with the current epoch milliseconds.
    values.put("modified", System.currentTimeMillis());
    resolver.update(flightUri, values, null, null);
  }

  /**
   * Long-press toggle between "1" and empty, used for the approach counters and for the takeoff
   * and landing counts. Any value other than "1", such as "3", becomes "1".
   */
  private void toggleApproach(EditText view) {
    String value = view.getText().toString();
    if ("1".equals(value)) {
      view.setText("");
    } else {
      view.setText("1");
    }
  }

  /**
   * Returns the _id of the airport row whose code column matches. When the code is blank or
   * unknown it shows a message and returns -1, and the callers open the editor only for other
   * values.
   */
  private long lookupAirportId(String airportCode) {
    if ("".equals(airportCode.trim())) {
      new AlertDialog.Builder(getActivity()).setMessage("Airport not supplied!")
          .setPositiveButton(android.R.string.ok, null).show();
      return -1;
    }
    Cursor airportRow = null;
    if ("A".equals(airportCodeType)) {
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
          new String[] { "_id" }, "iata=?",
          new String[] { airportCode.trim() }, "iata");
    } else if ("F".equals(airportCodeType)) {
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
          new String[] { "_id" }, "faa=?",
          new String[] { airportCode.trim() }, "faa");
    } else {
      airportRow = getActivity().getContentResolver().query(AviationCode.Airport.CONTENT_URI,
          new String[] { "_id" }, "icao=?",
          new String[] { airportCode.trim() }, "icao");
    }
    if (airportRow.getCount() <= 0) {
      airportRow.close();
      new AlertDialog.Builder(getActivity()).setMessage("Airport not valid!")
          .setPositiveButton(android.R.string.ok, null).show();
      return -1;
    }
    airportRow.moveToFirst();
    long airportId = airportRow.getLong(airportRow.getColumnIndexOrThrow("_id"));
    Log.d("FlightDetail", "Airport: " + airportCode + ", id: " + airportId);
    airportRow.close();
    return airportId;
  }

  // === ON BACK ===
  public void handleBack() {
    // "D" discards and "S" saves. Otherwise a dialog offers Save, Discard or Ignore, where Ignore
    // just closes the dialog and stays in the editor.
    if ("D".equals(autoSaveMode)) {
      closeEditor();
    } else if ("S".equals(autoSaveMode)) {
      saveFlight();
    } else {
      new AlertDialog.Builder(getActivity())
          .setTitle("Warning")
          .setMessage(getString(R.string.text_leave))
          .setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              saveFlight();
            }
          })
          .setNeutralButton(R.string.text_discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              closeEditor();
            }
          })
          .setNegativeButton(R.string.text_ignore, null).show();
    }
  }

  /**
   * Only inflates the layout; the views are found and filled in onViewCreated.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_flight_detail, container, false);
  }

  // === PREPARE DIALOG ===
  protected void prepareDialog(int id, final Dialog dialog) {
    // Runs before every show of a cached dialog, so its picker opens on the current ints rather
    // than on what it held last time.
    switch (id) {
    case 6:
      departDatePicker.updateDate(depYear, depMonth, depDay);
      departDatePicker.updateTime(depHour, depMinute);
      break;

    case 7:
      // A blank arrival label seeds the arrival with the departure moment, so the picker starts
      // there.
      if ("".equals(arrDateTimeButton.getText().toString().trim())) {
        arrYear = depYear;
        arrMonth = depMonth;
        arrDay = depDay;
        arrHour = depHour;
        arrMinute = depMinute;
      }
      arrDatePicker.updateDate(arrYear, arrMonth, arrDay);
      arrDatePicker.updateTime(arrHour, arrMinute);
      break;

    case 8:
      // A blank duty start is seeded from the departure moment.
      if ("".equals(dutyStartButton.getText().toString().trim())) {
        dutyStartYear = depYear;
        dutyStartMonth = depMonth;
        dutyStartDay = depDay;
        dutyStartHour = depHour;
        dutyStartMinute = depMinute;
      }
      dutyStartPicker.updateDate(dutyStartYear, dutyStartMonth, dutyStartDay);
      dutyStartPicker.updateTime(dutyStartHour, dutyStartMinute);
      break;

    case 9:
      // A blank duty end is seeded from the arrival moment, or from the departure moment while no
      // arrival has been set.
      if ("".equals(dutyEndButton.getText().toString().trim())) {
        if (arrYear == 0) { // use departure DateTime
          dutyEndYear = depYear;
          dutyEndMonth = depMonth;
          dutyEndDay = depDay;
          dutyEndHour = depHour;
          dutyEndMinute = depMinute;
        } else { // use arrival DateTime
          dutyEndYear = arrYear;
          dutyEndMonth = arrMonth;
          dutyEndDay = arrDay;
          dutyEndHour = arrHour;
          dutyEndMinute = arrMinute;
        }
      }
      dutyEndPicker.updateDate(dutyEndYear, dutyEndMonth, dutyEndDay);
      dutyEndPicker.updateTime(dutyEndHour, dutyEndMinute);
      break;
    }
  }

  // === ON ACTIVITY RESULT ===
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes: 28 is a contact pick, 20 a new rego (its name under "type", as the rego
    // dialog returns it), and 22 and 25 a new airport for from and to (the extra that matches the
    // code type: icao, faa for F, iata otherwise).
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 28) {
        // The picked contact's URI goes to loadContact, which fills the row in searchSlot.
        loadContact(data.getData());
      } else if (requestCode == 20) {
        String newRego = data.getStringExtra("type");
        if (newRego != null) {
          ((SimpleCursorAdapter) regoSpinner.getAdapter()).getCursor().requery();
          // After the requery the new registration is in the cursor. It is found by name and
          // selected, which fires the listener and sets aircraftText from its type.
          for (int i = 0; i < regoSpinner.getCount(); i++) {
            Cursor rc = (Cursor) regoSpinner.getItemAtPosition(i);
            if (newRego.equals(rc.getString(rc.getColumnIndex("name")))) {
              regoSpinner.setSelection(i);
              break;
            }
          }
        }
      } else if (requestCode == 22) {
        // The extra taken matches the code type, so the field holds the code that the later
        // queries match against.
        if ("I".equals(airportCodeType)) {
          fromAirportEdit.setText(data.getStringExtra("icao"));
        } else if ("F".equals(airportCodeType)) {
          fromAirportEdit.setText(data.getStringExtra("faa"));
        } else {
          fromAirportEdit.setText(data.getStringExtra("iata"));
        }
      } else if (requestCode == 25) {
        if ("I".equals(airportCodeType)) {
          toAirportEdit.setText(data.getStringExtra("icao"));
        } else if ("F".equals(airportCodeType)) {
          toAirportEdit.setText(data.getStringExtra("faa"));
        } else {
          toAirportEdit.setText(data.getStringExtra("iata"));
        }
      }
    }
  }

  // === ON CREATE ===
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Reads every preference before the view exists; bindViews, the load methods and the adapters
    // depend on these fields.
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    crewPositions = getResources().getStringArray(R.array.crew_position);
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Defaults when unset: PIC, dual mode, hh:mm times, one decimal place, ICAO codes, airport
    // sort by name and discard on back.
    picPosition = prefs.getBoolean(getString(R.string.position), true);
    dualMode = prefs.getString(getString(R.string.dual), "D");
    hhmmFormat = prefs.getBoolean(getString(R.string.timeformat), true);
    decimalPlaces = prefs.getString(getString(R.string.decplace), "1");
    xcDefault = prefs.getBoolean(getString(R.string.xc), false);
    crewPosEnabled = prefs.getBoolean(getString(R.string.crewpos), false);
    airportCodeType = prefs.getString(getString(R.string.airportcode), "I");
    airportSortMode = prefs.getString(getString(R.string.airportsort), "N");
    // Airport suggestions sort by name in mode "N", otherwise by the code column of the code type.
    sortColumn = "N".equals(airportSortMode) ? "name"
        : "I".equals(airportCodeType) ? "icao"
            : "F".equals(airportCodeType) ? "faa" : "iata";
    autoSaveMode = prefs.getString(getString(R.string.autosave), "D");
    // Default airports and aircraft are upper-cased before they are compared or shown.
    defDepAirport = prefs.getString(getString(R.string.defdepairport), "").toUpperCase();
    defArrAirport = prefs.getString(getString(R.string.defarrairport), "").toUpperCase();
    defAircraft = prefs.getString(getString(R.string.defaircraft), "").toUpperCase();
    defFlightNum = prefs.getString(getString(R.string.flightnum), "");
    defApproach = prefs.getString(getString(R.string.defappr), "");
    flightAirportMode = prefs.getString(getString(R.string.flightairport), "A");
    durationPilotMode = prefs.getString(getString(R.string.durationpilottime), "A");
    durationInstrMode = prefs.getString(getString(R.string.durationinstrtime), "A");
    departNow = prefs.getBoolean(getString(R.string.departnow), false);
    nightTimeMode = prefs.getString(getString(R.string.nighttime), "T");
    // Dark platform theme when the preference is "D", light theme otherwise.
    themeRes =
        "D".equals(prefs.getString(getString(R.string.theme), "D")) ? android.R.style.Theme : android.R.style.Theme_Light;
    // "1" gives one decimal, such as 1.5; any other value gives two, such as 1.50.
    if ("1".equals(decimalPlaces)) {
      decFormat = new DecimalFormat("#0.0");
    } else {
      decFormat = new DecimalFormat("#0.00");
    }

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The menu items are handled in onOptionsItemSelected.
    inflater.inflate(R.menu.flight_detail_fragment_menu, menu);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Tabs are set up and views bound before loading, since every load and init method writes into
    // the bound views.
    setupTabs(view);
    bindViews(view);
    Bundle arguments = getArguments();

    // action picks the mode and uri names the row to edit or copy; both come from the arguments
    // the host supplies.
    String action = arguments.getString("action");
    String uri = arguments.getString("uri");

    // ACTION_EDIT updates the row at uri on save, and ACTION_INSERT starts blank and inserts on
    // save.
    if (Intent.ACTION_EDIT.equals(action)) {
      editMode = 0;
      flightUri = Uri.parse(uri);
      loadFlight();
    } else if (Intent.ACTION_INSERT.equals(action)) {
      editMode = 1;
      flightUri = Uri.parse(uri);
      initNewFlight();
    } else if ("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_LEG".equals(action)) {
      editMode = 1;
      flightUri = Uri.parse(uri);
      initLegFlight();
      flightUri = FlightLog.Flight.CONTENT_URI;
    } else if ("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_RETURN".equals(action)) {
      editMode = 1;
      flightUri = Uri.parse(uri);
      initReturnFlight();
      flightUri = FlightLog.Flight.CONTENT_URI;
    } else if ("au.com.norbeza.android.intellipilot.ui.FlightDetailActivity.ACTION_INSERT_CREW".equals(action)) {
      editMode = 1;
      flightUri = Uri.parse(uri);
      initCrewFlight();
      flightUri = FlightLog.Flight.CONTENT_URI;
    } else {
      // An unknown action finishes the host activity.
      Log.e("FlightDetail", "Unknown FlightEditor action, exiting");
      getActivity().finish();
    }
  }

  /**
   * Writes the contact's name into the crew name field numbered by searchSlot; a slot outside 1 to
   * 6 is ignored.
   */
  protected void applyContact(final ContactInfo ci) {

    String name = ci.getName();
    switch (searchSlot) {
    case 1:
      nameEdit1.setText(name);
      break;
    case 2:
      nameEdit2.setText(name);
      break;
    case 3:
      nameEdit3.setText(name);
      break;
    case 4:
      nameEdit4.setText(name);
      break;
    case 5:
      nameEdit5.setText(name);
      break;
    case 6:
      nameEdit6.setText(name);
      break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    // Save validates first and closes only on success; discard closes without saving.
    case R.id.save_flight:
      saveFlight();
      return true;
    case R.id.discard_flight:
      closeEditor();
      return true;
    // Day/night calculation errors, such as a malformed departure label, are shown in a dialog.
    case R.id.auto_daynight:
      try {
        autoCalcDayNight();
      } catch (Exception e) {
        new AlertDialog.Builder(getActivity()).setTitle("Auto day/night calc failed!")
            .setMessage(e.getMessage()).setPositiveButton(android.R.string.ok, null)
            .show();
      }
      return true;
    // Switching role moves the times only when both fields of the target role are blank. For
    // example, a PIC total of 1:30 with empty SIC fields becomes a SIC total of 1:30 and clears
    // PIC. If SIC already has text, only the labels and picPosition change.
    case R.id.toggle_pic:
      if (picPosition) {
        picPosition = false;
        p2TotLabel.setTypeface(null, Typeface.BOLD);
        p2NiteLabel.setTypeface(null, Typeface.BOLD);
        p1TotLabel.setTypeface(null, Typeface.NORMAL);
        p1NiteLabel.setTypeface(null, Typeface.NORMAL);
        if ("".equals(p2TotEdit.getText().toString().trim())
            && "".equals(p2NiteEdit.getText().toString().trim())) {
          p2TotEdit.setText(p1TotEdit.getText());
          p2NiteEdit.setText(p1NiteEdit.getText());
          p1TotEdit.setText("");
          p1NiteEdit.setText("");
        }
        showToast("Set to SIC");
      } else {
        picPosition = true;
        p1TotLabel.setTypeface(null, Typeface.BOLD);
        p1NiteLabel.setTypeface(null, Typeface.BOLD);
        p2TotLabel.setTypeface(null, Typeface.NORMAL);
        p2NiteLabel.setTypeface(null, Typeface.NORMAL);
        if ("".equals(p1TotEdit.getText().toString().trim())
            && "".equals(p1NiteEdit.getText().toString().trim())) {
          p1TotEdit.setText(p2TotEdit.getText());
          p1NiteEdit.setText(p2NiteEdit.getText());
          p2TotEdit.setText("");
          p2NiteEdit.setText("");
        }
        showToast("Set to PIC");
      }
      return true;
    case R.id.toggle_instructor:
      if ("D".equals(dualMode)) {
        dualMode = "C";
        dualTotLabel.setText("ICUS Tot");
        dualNiteLabel.setText("ICUS Nite");
        showToast("Set to ICUS");
      } else if ("C".equals(dualMode)) {
        dualMode = "I";
        dualTotLabel.setText("Inst Tot");
        dualNiteLabel.setText("Inst Nite");
        showToast("Set to Instructor");
      } else if ("I".equals(dualMode)) {
        dualMode = "D";
        dualTotLabel.setText("Dual Tot");
        dualNiteLabel.setText("Dual Nite");
        showToast("Set to Dual");
      }
      return true;
    case R.id.detail_help:
      ActivityUtil.openInfoPage(getActivity(), "flighteditor.html","Flight Detail Info");
      return true;

    }
    return super.onOptionsItemSelected(item);
  }

  // === SETUP TABS ===
  void setupTabs(View view) {
    // Three tabs over the content views tabview1 to tabview3, opening on the first.
    tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
    tabHost.setup();
    tabHost.addTab(tabHost.newTabSpec("Times")
        .setIndicator("Flight").setContent(R.id.tabview1));
    tabHost.addTab(tabHost.newTabSpec("Crews")
        .setIndicator("Crews").setContent(R.id.tabview2));
    tabHost.addTab(tabHost.newTabSpec("Extra")
        .setIndicator("Extra").setContent(R.id.tabview3));
    tabHost.setCurrentTab(0);
    // 34.67 dp is converted to pixels with the display density and applied to each indicator.
    tabHeight = (int) (34.67 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHeight;
    }
  }

  /**
   * Short toast used by the PIC and mode toggles.
   */
  public void showToast(String msg) {
    Toast toast = Toast.makeText(getActivity().getBaseContext(), msg, Toast.LENGTH_SHORT);
    toast.show();
  }

  // === CONTEXT MENU SELECTED ===
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Item ids are the ones added in onCreateContextMenu. Ids 20, 22 and 25 expect a result in
    // onActivityResult; the edit actions do not.
    Intent intent;
    long airportId;
    Uri uri;
    switch (item.getItemId()) {
    // Opens the rego editor in dialog mode to add a registration; the new name comes back with
    // request code 20.
    case 20:
      intent = new Intent(getActivity(), RegoDialogActivity.class);
      intent.setAction(Intent.ACTION_INSERT);
      intent.setData(FlightLog.Rego.CONTENT_URI);
      intent.putExtra("mode", "dialog");
      startActivityForResult(intent, 20);
      return true;
    case 21:
      // Edits the selected registration; with an empty spinner there is nothing to edit, so the
      // item is reported as not handled.
      if (regoSpinner.getCount() <= 0) {
        return false;
      }
      Cursor regoRow = (Cursor) regoSpinner.getSelectedItem();
      long rowId = regoRow.getLong(0);
      uri = ContentUris.withAppendedId(FlightLog.Rego.CONTENT_URI, rowId);
      intent = new Intent(getActivity(), RegoDialogActivity.class);
      intent.setAction(Intent.ACTION_EDIT);
      intent.setData(uri);
      intent.putExtra("mode", "dialog");
      startActivity(intent);
      return true;
    // Adds an airport; its code returns under request code 22 for the from field.
    case 22:
      intent = new Intent(Intent.ACTION_INSERT, AviationCode.Airport.CONTENT_URI);
      startActivityForResult(intent, 22);
      return true;
    case 23:
      // Finds the from airport's row id and opens the airport editor on it; -1 means a message has
      // already been shown.
      airportId = lookupAirportId(fromAirportEdit.getText().toString());
      if (airportId != -1) {
        uri = ContentUris.withAppendedId(AviationCode.Airport.CONTENT_URI, airportId);
        intent = new Intent(Intent.ACTION_EDIT, uri);
        startActivity(intent);
      }
      return true;
    case 24:
      // Sun times for the from airport at the departure label; errors from parsing the label are
      // shown in a dialog.
      try {
        showSunriseSunset(fromAirportEdit.getText().toString(), depDateTimeButton.getText().toString());
      } catch (Exception e) {
        new AlertDialog.Builder(getActivity()).setTitle("Sunrise/set calc error")
            .setMessage(e.getLocalizedMessage()).setPositiveButton(android.R.string.ok, null)
            .show();
      }
      return true;
    case 25:
      intent = new Intent(Intent.ACTION_INSERT, AviationCode.Airport.CONTENT_URI);
      startActivityForResult(intent, 25);
      return true;
    case 26:
      airportId = lookupAirportId(toAirportEdit.getText().toString());
      if (airportId != -1) {
        uri = ContentUris.withAppendedId(AviationCode.Airport.CONTENT_URI, airportId);
        intent = new Intent(Intent.ACTION_EDIT, uri);
        startActivity(intent);
      }
      return true;
    case 27:
      try {
        // Sun times for the to airport at the arrival label; a blank arrival gets the "Date is not
        // supplied!" message.
        showSunriseSunset(toAirportEdit.getText().toString(), arrDateTimeButton.getText().toString());
      } catch (Exception e) {
        new AlertDialog.Builder(getActivity()).setTitle("Sunrise/set calc error")
            .setMessage(e.getLocalizedMessage()).setPositiveButton(android.R.string.ok, null)
            .show();
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  // === BINDVIEWS ===
  void bindViews(View flightFormView) {
    // LABELS
    p1TotLabel = (TextView) flightFormView.findViewById(R.id.p1TotLabel);
    p1NiteLabel = (TextView) flightFormView.findViewById(R.id.p1NiteLabel);
    p2TotLabel = (TextView) flightFormView.findViewById(R.id.p2TotLabel);
    p2NiteLabel = (TextView) flightFormView.findViewById(R.id.p2NiteLabel);
    dualTotLabel = (TextView) flightFormView.findViewById(R.id.dualTotLabel);
    dualNiteLabel = (TextView) flightFormView.findViewById(R.id.dualNiteLabel);
    // The labels of the third time pair follow dualMode; loadTimes and the instructor toggle
    // relabel them later.
    if ("D".equals(dualMode)) {
      dualTotLabel.setText("Dual Tot");
      dualNiteLabel.setText("Dual Nite");
    } else if ("I".equals(dualMode)) {
      dualTotLabel.setText("Inst Tot");
      dualNiteLabel.setText("Inst Nite");
    } else {
      dualTotLabel.setText("ICUS Tot");
      dualNiteLabel.setText("ICUS Nite");
    }
    // x TIMES

    durationEdit = (EditText) flightFormView.findViewById(R.id.duration);
    instrEdit = (EditText) flightFormView.findViewById(R.id.instr);
    // A long press on a time field copies or clears the duration through copyDuration.
    instrEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(instrEdit);
        return true;
      }
    });
    simInstrEdit = (EditText) flightFormView.findViewById(R.id.simInstr);
    simInstrEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(simInstrEdit);
        return true;
      }
    });
    // x APPROACHES
    approachEdit = (EditText) flightFormView.findViewById(R.id.approach);
    ils1Edit = (EditText) flightFormView.findViewById(R.id.appIls1);
    // A long press on each approach counter toggles it between 1 and empty.
    ils1Edit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(ils1Edit);
        return true;
      }
    });
    ils2Edit = (EditText) flightFormView.findViewById(R.id.appIls2);
    ils2Edit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(ils2Edit);
        return true;
      }
    });
    ils3aEdit = (EditText) flightFormView.findViewById(R.id.appIls3a);
    ils3aEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(ils3aEdit);
        return true;
      }
    });
    ils3bEdit = (EditText) flightFormView.findViewById(R.id.appIls3b);
    ils3bEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(ils3bEdit);
        return true;
      }
    });
    lnavEdit = (EditText) flightFormView.findViewById(R.id.appLnav);
    lnavEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(lnavEdit);
        return true;
      }
    });
    lpvEdit = (EditText) flightFormView.findViewById(R.id.appLpv);
    lpvEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(lpvEdit);
        return true;
      }
    });
    vorEdit = (EditText) flightFormView.findViewById(R.id.appVor);
    vorEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(vorEdit);
        return true;
      }
    });
    ndbEdit = (EditText) flightFormView.findViewById(R.id.appNdb);
    ndbEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(ndbEdit);
        return true;
      }
    });
    locEdit = (EditText) flightFormView.findViewById(R.id.appLoc);
    locEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(locEdit);
        return true;
      }
    });
    rnavEdit = (EditText) flightFormView.findViewById(R.id.appRnav);
    rnavEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(rnavEdit);
        return true;
      }
    });
    tacanEdit = (EditText) flightFormView.findViewById(R.id.appTacan);
    tacanEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(tacanEdit);
        return true;
      }
    });
    parEdit = (EditText) flightFormView.findViewById(R.id.appPar);
    parEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(parEdit);
        return true;
      }
    });
    visEdit = (EditText) flightFormView.findViewById(R.id.appVis);
    visEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(visEdit);
        return true;
      }
    });
    mlsEdit = (EditText) flightFormView.findViewById(R.id.appMls);
    mlsEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(mlsEdit);
        return true;
      }
    });
    asrEdit = (EditText) flightFormView.findViewById(R.id.appAsr);
    asrEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(asrEdit);
        return true;
      }
    });
    sdfEdit = (EditText) flightFormView.findViewById(R.id.appSdf);
    sdfEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(sdfEdit);
        return true;
      }
    });
    holdEdit = (EditText) flightFormView.findViewById(R.id.appHold);
    holdEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(holdEdit);
        return true;
      }
    });
    bcEdit = (EditText) flightFormView.findViewById(R.id.appBc);
    bcEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(bcEdit);
        return true;
      }
    });
    goAroundEdit = (EditText) flightFormView.findViewById(R.id.appGoa);
    goAroundEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(goAroundEdit);
        return true;
      }
    });

    p1TotEdit = (EditText) flightFormView.findViewById(R.id.p1Tot);
    // Pilot and dual totals and their night parts use the same duration copy toggle.
    p1TotEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(p1TotEdit);
        return true;
      }
    });
    p2TotEdit = (EditText) flightFormView.findViewById(R.id.p2Tot);
    p2TotEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(p2TotEdit);
        return true;
      }
    });
    dualTotEdit = (EditText) flightFormView.findViewById(R.id.dualTot);
    dualTotEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(dualTotEdit);
        return true;
      }
    });
    p1NiteEdit = (EditText) flightFormView.findViewById(R.id.p1Nite);
    p1NiteEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(p1NiteEdit);
        return true;
      }
    });
    p2NiteEdit = (EditText) flightFormView.findViewById(R.id.p2Nite);
    p2NiteEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(p2NiteEdit);
        return true;
      }
    });
    dualNiteEdit = (EditText) flightFormView.findViewById(R.id.dualNite);
    dualNiteEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        copyDuration(dualNiteEdit);
        return true;
      }
    });
    // x COUNTS
    numDayTakeoffEdit = (EditText) flightFormView.findViewById(R.id.numDayTakeoff);
    // Takeoff and landing counts reuse toggleApproach as a 1-or-empty toggle.
    numDayTakeoffEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(numDayTakeoffEdit);
        return true;
      }
    });
    numDayLandEdit = (EditText) flightFormView.findViewById(R.id.numDayLand);
    numDayLandEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(numDayLandEdit);
        return true;
      }
    });
    numNiteTakeoffEdit = (EditText) flightFormView.findViewById(R.id.numNiteTakeoff);
    numNiteTakeoffEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(numNiteTakeoffEdit);
        return true;
      }
    });
    numNiteLandEdit = (EditText) flightFormView.findViewById(R.id.numNiteLand);
    numNiteLandEdit.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        toggleApproach(numNiteLandEdit);
        return true;
      }
    });
    // x COMMENT
    commentEdit = (EditText) flightFormView.findViewById(R.id.comment);
    // x FLAGS
    xcCheck = (CheckBox) flightFormView.findViewById(R.id.xc);
    flyingCheck = (CheckBox) flightFormView.findViewById(R.id.flying);
    deadheadCheck = (CheckBox) flightFormView.findViewById(R.id.deadhead);
    // Checking deadhead clears and disables every flying-time and count field and the flying and
    // XC boxes. Unchecking only re-enables them, so the cleared values do not come back. The
    // listener also fires when loadFlags sets the box.
    deadheadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isChecked()) { // Deadhead checked on
          p1TotEdit.setText("");
          p1NiteEdit.setText("");
          p2TotEdit.setText("");
          p2NiteEdit.setText("");
          dualTotEdit.setText("");
          dualNiteEdit.setText("");
          numDayTakeoffEdit.setText("");
          numNiteTakeoffEdit.setText("");
          numDayLandEdit.setText("");
          numNiteLandEdit.setText("");
          instrEdit.setText("");
          simInstrEdit.setText("");
          flyingCheck.setChecked(false);
          xcCheck.setChecked(false);
          p1TotEdit.setEnabled(false);
          p1NiteEdit.setEnabled(false);
          p2TotEdit.setEnabled(false);
          p2NiteEdit.setEnabled(false);
          dualTotEdit.setEnabled(false);
          dualNiteEdit.setEnabled(false);
          numDayTakeoffEdit.setEnabled(false);
          numNiteTakeoffEdit.setEnabled(false);
          numDayLandEdit.setEnabled(false);
          numNiteLandEdit.setEnabled(false);
          instrEdit.setEnabled(false);
          simInstrEdit.setEnabled(false);
          flyingCheck.setEnabled(false);
          xcCheck.setEnabled(false);
        } else { // Deadhead checked off
          p1TotEdit.setEnabled(true);
          p1NiteEdit.setEnabled(true);
          p2TotEdit.setEnabled(true);
          p2NiteEdit.setEnabled(true);
          dualTotEdit.setEnabled(true);
          dualNiteEdit.setEnabled(true);
          numDayTakeoffEdit.setEnabled(true);
          numNiteTakeoffEdit.setEnabled(true);
          numDayLandEdit.setEnabled(true);
          numNiteLandEdit.setEnabled(true);
          instrEdit.setEnabled(true);
          simInstrEdit.setEnabled(true);
          flyingCheck.setEnabled(true);
          xcCheck.setEnabled(true);
        }
      }

    });

    scheduleCheck = (CheckBox) flightFormView.findViewById(R.id.sch);
    // x CREWS
    positionSpinner1 = (Spinner) flightFormView.findViewById(R.id.position1);
    // Each spinner gets its own adapter over crewPositions, so a selection index equals an array
    // index.
    ArrayAdapter<String> positionAdapter1 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner1.setAdapter(positionAdapter1);
    positionSpinner2 = (Spinner) flightFormView.findViewById(R.id.position2);
    ArrayAdapter<String> positionAdapter2 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner2.setAdapter(positionAdapter2);
    positionSpinner3 = (Spinner) flightFormView.findViewById(R.id.position3);
    ArrayAdapter<String> positionAdapter3 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner3.setAdapter(positionAdapter3);
    positionSpinner4 = (Spinner) flightFormView.findViewById(R.id.position4);
    ArrayAdapter<String> positionAdapter4 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner4.setAdapter(positionAdapter4);
    positionSpinner5 = (Spinner) flightFormView.findViewById(R.id.position5);
    ArrayAdapter<String> positionAdapter5 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner5.setAdapter(positionAdapter5);
    positionSpinner6 = (Spinner) flightFormView.findViewById(R.id.position6);
    ArrayAdapter<String> positionAdapter6 = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, crewPositions);
    positionAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    positionSpinner6.setAdapter(positionAdapter6);
    nameEdit1 = (EditText) flightFormView.findViewById(R.id.name1);
    nameEdit2 = (EditText) flightFormView.findViewById(R.id.name2);
    nameEdit3 = (EditText) flightFormView.findViewById(R.id.name3);
    nameEdit4 = (EditText) flightFormView.findViewById(R.id.name4);
    nameEdit5 = (EditText) flightFormView.findViewById(R.id.name5);
    nameEdit6 = (EditText) flightFormView.findViewById(R.id.name6);
    row5a = (TableRow) flightFormView.findViewById(R.id.row5a);
    row5b = (TableRow) flightFormView.findViewById(R.id.row5b);
    row6a = (TableRow) flightFormView.findViewById(R.id.row6a);
    row6b = (TableRow) flightFormView.findViewById(R.id.row6b);

    // Shows rows 5 and 6 when the crew-position preference is on.
    if (crewPosEnabled) { // if nondefault
      showCrewRows();
    }
    crewCommentEdit = (EditText) flightFormView.findViewById(R.id.crew_comment);

    // IMAGE BUTTONS
    searchButton1 = (ImageButton) flightFormView.findViewById(R.id.btnSearch1);
    // Each search button records its crew row in searchSlot before opening the contact picker.
    searchButton1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 1;
        pickContact();
      }
    });
    searchButton2 = (ImageButton) flightFormView.findViewById(R.id.btnSearch2);
    searchButton2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 2;
        pickContact();
      }
    });
    searchButton3 = (ImageButton) flightFormView.findViewById(R.id.btnSearch3);
    searchButton3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 3;
        pickContact();
      }
    });
    searchButton4 = (ImageButton) flightFormView.findViewById(R.id.btnSearch4);
    searchButton4.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 4;
        pickContact();
      }
    });
    searchButton5 = (ImageButton) flightFormView.findViewById(R.id.btnSearch5);
    searchButton5.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 5;
        pickContact();
      }
    });
    searchButton6 = (ImageButton) flightFormView.findViewById(R.id.btnSearch6);
    searchButton6.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        searchSlot = 6;
        pickContact();
      }
    });

    // x DEPART TIME
    depDateTimeButton = (Button) flightFormView.findViewById(R.id.depDateTime);
    // Dialog ids are 6 for departure, 7 for arrival, 8 for duty start and 9 for duty end.
    // showDialog builds each dialog once and prepares it on every show.
    depDateTimeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showDialog(6);
      }
    });
    // x ARRIVE TIME
    arrDateTimeButton = (Button) flightFormView.findViewById(R.id.arrDateTime);
    arrDateTimeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showDialog(7);
      }
    });
    // x DUTY START
    dutyStartButton = (Button) flightFormView.findViewById(R.id.dutyStartDateTime);
    dutyStartButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showDialog(8);
      }
    });
    // x DUTY END
    dutyEndButton = (Button) flightFormView.findViewById(R.id.dutyEndDateTime);
    dutyEndButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        showDialog(9);
      }
    });
    // x DUTY STUFF
    tripIdEdit = (EditText) flightFormView.findViewById(R.id.tripId);
    tripNotesEdit = (EditText) flightFormView.findViewById(R.id.tripNotes);

    // AIRCRAFT
    aircraftText = (TextView) flightFormView.findViewById(R.id.aircraftLabel);

    // The column order fixes the indices FlightCursorAdapter reads: 1 flight_num, 2 from, 3 to, 4
    // depart time, 5 arrive time.
    flightColumns = new String[] { "_id", "flight_num", "from_airport", "to_airport", "depart_time", "arrive_time" };

    // x FLIGHT NUMBER
    flightNumEdit = (AutoCompleteTextView) flightFormView.findViewById(R.id.flightNum);
    // Starts with no cursor; the adapter runs a query on each filter pass.
    FlightCursorAdapter flightAdapter = new FlightCursorAdapter(getActivity(), null);
    flightNumEdit.setAdapter(flightAdapter);
    // Suggestions start after two typed characters.
    flightNumEdit.setThreshold(2); // min characters before filtering
    // Picking a suggestion may fill the airports, parsed from the row text "NUM: FROM-TO
    // (dep-arr)" that bindView writes.
    flightNumEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if ("A".equals(flightAirportMode)
            || ("E".equals(flightAirportMode) && fromAirportEdit.getText().length() == 0
                && toAirportEdit.getText().length() == 0)) {
          String airports = ((TextView) view).getText().toString();
          // The second space-separated word is "FROM-TO"; for example, "123: ABC-DEF
          // (10:00-11:30)" gives ABC and DEF. split drops trailing empty parts, so "ABC-" gives
          // one part and "-" gives none, which are cases 1 and 0 below.
          String[] as = airports.split(" ")[1].split("-");
          switch (as.length) {
          case 0:
            fromAirportEdit.setText("");
            toAirportEdit.setText("");
            break;
          case 1:
            fromAirportEdit.setText(as[0]);
            toAirportEdit.setText("");
            break;
          case 2:
            fromAirportEdit.setText(as[0]);
            toAirportEdit.setText(as[1]);
            break;
          }
        }
      }
    });

    // x REGO
    regoColumns = new String[] { "_id", "name", "type" };
    // Spinner rows come from a cursor of _id, name and type sorted by name; putFormValues reads
    // column 1 and the listener reads column 2.
    regoSpinner = (Spinner) flightFormView.findViewById(R.id.rego);
    // Reset before the adapter is set, so the first selection event after binding updates
    // aircraftText.
    ignoreRegoSelect = false;
    Cursor regoCursor = getActivity().getContentResolver().query(
        FlightLog.Rego.CONTENT_URI,
        regoColumns, null, null, "name");
    SimpleCursorAdapter regoAdapter = new SimpleCursorAdapter(getActivity(),
        android.R.layout.simple_spinner_item, regoCursor,
        new String[] { "name" },
        new int[] { android.R.id.text1 });
    regoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    regoSpinner.setAdapter(regoAdapter);
    // A selection shows the rego's type in aircraftText, unless loadAircraft asked for the next
    // event to be skipped.
    regoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (ignoreRegoSelect) {
          ignoreRegoSelect = false;
        } else {
          aircraftText.setText(((Cursor) parent.getItemAtPosition(pos)).getString(2));
        }
      }

      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // A long press on the spinner opens the add/edit rego context menu.
    regoSpinner.setOnCreateContextMenuListener(this);

    // x AIRPORTS
    if ("A".equals(airportCodeType)) {
      // Airport suggestions read _id, the code column for the code type, and name.
      airportColumns = new String[] { "_id", "iata", "name" };
    } else if ("F".equals(airportCodeType)) {
      airportColumns = new String[] { "_id", "faa", "name" };
    } else {
      airportColumns = new String[] { "_id", "icao", "name" };
    }

    // x FROM
    fromAirportEdit = (AutoCompleteTextView) flightFormView.findViewById(R.id.from);
    // Each airport field has its own adapter. One typed character starts suggestions, and a long
    // press opens the airport context menu.
    AirportCursorAdapter airportAdapter = new AirportCursorAdapter(getActivity(), null);
    fromAirportEdit.setAdapter(airportAdapter);
    fromAirportEdit.setThreshold(1);
    fromAirportEdit.setOnCreateContextMenuListener(this);

    // x TO
    toAirportEdit = (AutoCompleteTextView) flightFormView.findViewById(R.id.to);
    AirportCursorAdapter airportAdapter2 = new AirportCursorAdapter(getActivity(), null);
    toAirportEdit.setAdapter(airportAdapter2);
    toAirportEdit.setThreshold(1);
    toAirportEdit.setOnCreateContextMenuListener(this);

    // The hints show which code type the fields expect.
    if ("A".equals(airportCodeType)) {
      fromAirportEdit.setHint("IATA");
      toAirportEdit.setHint("IATA");
    } else if ("F".equals(airportCodeType)) {
      fromAirportEdit.setHint("FAA");
      toAirportEdit.setHint("FAA");
    } else {
      fromAirportEdit.setHint("ICAO");
      toAirportEdit.setHint("ICAO");
    }

  }

  // === CREATE DIALOG ===
  protected Dialog createDialog(int id) {
    // Builds the dialog for ids 6 to 9 from the same date_time_dialog layout; any other id gives
    // null.
    Dialog dialog = null;
    switch (id) {
    case 6:
      RelativeLayout departLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
          R.layout.date_time_dialog,
          null);
      departDatePicker = (DateTimePicker) departLayout.findViewById(R.id.DateTimePicker);
      departDatePicker.setIs24HourView(true);
      ((Button) departLayout.findViewById(R.id.ClearDateTime)).setVisibility(View.GONE);
      // Departure and arrival hide the Clear button, while the duty dialogs show it.
      final Dialog departDialog = new Dialog(getActivity());
      departDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      departDialog.setContentView(departLayout);
      Button departButton = (Button) departLayout.findViewById(R.id.SetDateTime);
      // Set copies the picker into the departure ints, rewrites the label and recomputes the
      // duration, since the duration depends on both moments.
      departButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          departDatePicker.clearFocus();
          depYear = departDatePicker.get(Calendar.YEAR);
          depMonth = departDatePicker.get(Calendar.MONTH);
          depDay = departDatePicker.get(Calendar.DAY_OF_MONTH);
          depHour = departDatePicker.get(Calendar.HOUR_OF_DAY);
          depMinute = departDatePicker.get(Calendar.MINUTE);
          updateDepartLabel();
          computeDuration();
          departDialog.dismiss();
        }
      });
      Button departCancelButton = (Button) departLayout.findViewById(R.id.CancelDialog);
      // Cancel leaves the ints and the label unchanged.
      departCancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          departDialog.cancel();
        }
      });
      Button departResetButton = (Button) departLayout.findViewById(R.id.ResetDateTime);
      // Reset changes only the picker; nothing is copied until Set is pressed.
      departResetButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          departDatePicker.reset();
        }
      });
      dialog = departDialog;
      break;

    case 7:
      RelativeLayout arrLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
          R.layout.date_time_dialog, null);
      arrDatePicker = (DateTimePicker) arrLayout.findViewById(R.id.DateTimePicker);
      arrDatePicker.setIs24HourView(true);
      ((Button) arrLayout.findViewById(R.id.ClearDateTime)).setVisibility(View.GONE);
      final Dialog arrDialog = new Dialog(getActivity());
      arrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      arrDialog.setContentView(arrLayout);
      Button arrButton = (Button) arrLayout.findViewById(R.id.SetDateTime);
      // Same as for departure, but for the arrival ints and label.
      arrButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          arrDatePicker.clearFocus();
          arrYear = arrDatePicker.get(Calendar.YEAR);
          arrMonth = arrDatePicker.get(Calendar.MONTH);
          arrDay = arrDatePicker.get(Calendar.DAY_OF_MONTH);
          arrHour = arrDatePicker.get(Calendar.HOUR_OF_DAY);
          arrMinute = arrDatePicker.get(Calendar.MINUTE);
          updateArrLabel();
          computeDuration();
          arrDialog.dismiss();
        }
      });
      Button arrCancelButton = (Button) arrLayout.findViewById(R.id.CancelDialog);
      arrCancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          arrDialog.cancel();
        }
      });
      Button arrResetButton = (Button) arrLayout.findViewById(R.id.ResetDateTime);
      arrResetButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          arrDatePicker.reset();
        }
      });
      dialog = arrDialog;
      break;

    case 8:
      RelativeLayout dutyStartLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
          R.layout.date_time_dialog, null);
      dutyStartPicker = (DateTimePicker) dutyStartLayout.findViewById(R.id.DateTimePicker);
      dutyStartPicker.setIs24HourView(true);
      ((Button) dutyStartLayout.findViewById(R.id.ClearDateTime)).setVisibility(View.VISIBLE);
      final Dialog dutyStartDialog = new Dialog(getActivity());
      dutyStartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dutyStartDialog.setContentView(dutyStartLayout);
      Button dutyStartButtonSet = (Button) dutyStartLayout.findViewById(R.id.SetDateTime);
      // Duty Set updates only the duty ints and label; duty times do not affect the duration.
      dutyStartButtonSet.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyStartPicker.clearFocus();
          dutyStartYear = dutyStartPicker.get(Calendar.YEAR);
          dutyStartMonth = dutyStartPicker.get(Calendar.MONTH);
          dutyStartDay = dutyStartPicker.get(Calendar.DAY_OF_MONTH);
          dutyStartHour = dutyStartPicker.get(Calendar.HOUR_OF_DAY);
          dutyStartMinute = dutyStartPicker.get(Calendar.MINUTE);
          updateDutyStartLabel();
          dutyStartDialog.dismiss();
        }
      });
      Button dutyStartCancelButton = (Button) dutyStartLayout.findViewById(R.id.CancelDialog);
      dutyStartCancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyStartDialog.cancel();
        }
      });
      Button dutyStartResetButton = (Button) dutyStartLayout.findViewById(R.id.ResetDateTime);
      dutyStartResetButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyStartPicker.reset();
        }
      });
      Button dutyStartClearButton = (Button) dutyStartLayout.findViewById(R.id.ClearDateTime);
      // Clear empties the duty label, which putFormValues then saves as empty duty columns; the
      // ints keep their values.
      dutyStartClearButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyStartButton.setText("");
          dutyStartDialog.dismiss();
        }
      });
      dialog = dutyStartDialog;
      break;

    case 9:
      RelativeLayout dutyEndLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
          R.layout.date_time_dialog, null);
      dutyEndPicker = (DateTimePicker) dutyEndLayout.findViewById(R.id.DateTimePicker);
      dutyEndPicker.setIs24HourView(true);
      ((Button) dutyEndLayout.findViewById(R.id.ClearDateTime)).setVisibility(View.VISIBLE);
      final Dialog dutyEndDialog = new Dialog(getActivity());
      dutyEndDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dutyEndDialog.setContentView(dutyEndLayout);
      Button dutyEndButtonSet = (Button) dutyEndLayout.findViewById(R.id.SetDateTime);
      dutyEndButtonSet.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyEndPicker.clearFocus();
          dutyEndYear = dutyEndPicker.get(Calendar.YEAR);
          dutyEndMonth = dutyEndPicker.get(Calendar.MONTH);
          dutyEndDay = dutyEndPicker.get(Calendar.DAY_OF_MONTH);
          dutyEndHour = dutyEndPicker.get(Calendar.HOUR_OF_DAY);
          dutyEndMinute = dutyEndPicker.get(Calendar.MINUTE);
          updateDutyEndLabel();
          dutyEndDialog.dismiss();
        }
      });
      Button dutyEndCancelButton = (Button) dutyEndLayout.findViewById(R.id.CancelDialog);
      dutyEndCancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyEndDialog.cancel();
        }
      });
      Button dutyEndResetButton = (Button) dutyEndLayout.findViewById(R.id.ResetDateTime);
      dutyEndResetButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyEndPicker.reset();
        }
      });
      Button dutyEndClearButton = (Button) dutyEndLayout.findViewById(R.id.ClearDateTime);
      // Clearing the duty end also makes duty_hours blank on save.
      dutyEndClearButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          dutyEndButton.setText("");
          dutyEndDialog.dismiss();
        }
      });
      dialog = dutyEndDialog;
      break;
    }
    return dialog;
  }

  // === ON STOP ===
  @Override
  public void onStop() {
    // Only logs; the cursors are closed in onDestroy.
    Log.i("FlightDetail", "FlighEditor stopping ...");
    super.onStop();
  }

  // === SHOW DIALOG ===
  public void showDialog(int id) {
    // Each dialog is created once per id and cached, then prepared and shown on every call.
    if (dialogCache == null) {
      dialogCache = new SparseArray<Dialog>();
    }
    Dialog dialog = dialogCache.get(id);
    if (dialog == null) {
      dialog = createDialog(id);
      dialogCache.put(id, dialog);
    }
    prepareDialog(id, dialog);
    dialog.show();
  }

  // ==== ON CONTEXT MENU ====
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // The fragment is the context menu listener for three views, and the item ids set here come
    // back in onContextItemSelected.
    if (regoSpinner.equals(view)) {
      menu.setHeaderTitle("Choose Aircraft Reg Action");
      menu.add(0, 20, 0, R.string.menu_add_rego);
      menu.add(0, 21, 0, R.string.menu_edit_rego);
    } else if (fromAirportEdit.equals(view)) {
      menu.setHeaderTitle("Choose From Airport Action");
      // clear removes any items already added for the text field itself, so only these three
      // actions show.
      menu.clear();
      menu.add(0, 22, 0, R.string.menu_add_airport);
      menu.add(0, 23, 0, R.string.menu_edit_airport);
      menu.add(0, 24, 0, R.string.menu_calc_airport_sun);
    } else if (toAirportEdit.equals(view)) {
      menu.setHeaderTitle("Choose To Airport Action");
      menu.clear();
      menu.add(0, 25, 0, R.string.menu_add_airport);
      menu.add(0, 26, 0, R.string.menu_edit_airport);
      menu.add(0, 27, 0, R.string.menu_calc_airport_sun);
    }
  }

  // === ON DESTROY ===
  @Override
  public void onDestroy() {
    // Closes the cursors owned by the three autocomplete adapters, the rego spinner and
    // flightCursor, skipping any that are absent or already closed.
    Log.i("FlightDetail", "FlighEditor destroy ...");
    super.onDestroy();
    Log.i("FlightDetail", "destroy: Checking from airport cursor ...");
    // close cursor
    CursorAdapter adapter = (CursorAdapter) fromAirportEdit.getAdapter();
    Cursor cursor = adapter.getCursor();
    if (cursor != null && !cursor.isClosed()) {
      Log.i("FlightDetail", "destroy: Closing from airport cursor ...");
      cursor.close();
    }
    Log.i("FlightDetail", "destroy: Checking to airport cursor ...");
    adapter = (CursorAdapter) toAirportEdit.getAdapter();
    cursor = adapter.getCursor();
    if (cursor != null && !cursor.isClosed()) {
      Log.i("FlightDetail", "destroy: Closing to airport cursor ...");
      cursor.close();
    }
    Log.i("FlightDetail", "destroy: Checking flight# cursor ...");
    adapter = (CursorAdapter) flightNumEdit.getAdapter();
    cursor = adapter.getCursor();
    if (cursor != null && !cursor.isClosed()) {
      Log.i("FlightDetail", "destroy: Closing flight# cursor ...");
      cursor.close();
    }
    cursor = ((CursorAdapter) regoSpinner.getAdapter()).getCursor();
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    if (flightCursor != null) {
      flightCursor.close();
    }
  }

  /**
   * Suggests earlier flight numbers as the user types, with each row showing its route and times;
   * choosing one puts the flight number into the field.
   */
  private class FlightCursorAdapter extends CursorAdapter implements Filterable {

    private ContentResolver mContent;

    // constructor
    public FlightCursorAdapter(Context context, Cursor cursor) {
      super(context, cursor);
      mContent = context.getContentResolver();
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
      // The text inserted into the field for a chosen row is flight_num alone.
      return getFlightLabel(cursor);
    }

    public String getFlightLabel(Cursor cursor) {
      return cursor.getString(1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

      String where;
      String[] whereArgs;
      Cursor cursor;

      // When a FilterQueryProvider is set, it does the query instead.
      if (getFilterQueryProvider() != null) {
        cursor = getFilterQueryProvider().runQuery(constraint);
      } else {

        // narrow the cursor if user has entered a search term
        StringBuilder buffer = null;
        where = null;
        whereArgs = null;

        // With text typed, this matches flight numbers that start with it, ignoring case: both
        // sides are upper-cased because GLOB is case-sensitive. For example, "ab1" becomes
        // UPPER(flight_num) GLOB 'AB1*'. A null constraint queries all rows.
        if (constraint != null) {
          buffer = new StringBuilder();
          buffer.append("UPPER(");
          buffer.append("flight_num");
          // match the prefix constraint
          buffer.append(") GLOB ?");

          // set the $1 term
          whereArgs = new String[] { constraint.toString().toUpperCase() + "*" };

        }

        // where clause will be null unless user has entered something
        where = buffer == null ? null : buffer.toString();

        // Queries the provider's flight-number URI with flightColumns, sorted by flight_num.
        cursor = mContent.query(FlightLog.Flight.FLIGHT_NUM_URI, flightColumns,
            where, whereArgs, "flight_num");
      }
      return cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      TextView tv = (TextView) view.findViewById(R.id.text1);
      // Row text is "NUM: FROM-TO (dep-arr)", the shape the item-click listener in bindViews
      // parses.
      tv.setText(cursor.getString(1) + ": " + cursor.getString(2) + "-" + cursor.getString(3)
          + " (" + cursor.getString(4) + "-" + cursor.getString(5) + ")");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      return getActivity().getLayoutInflater().inflate(
          R.layout.autocomplete_item, parent, false);
    }
  }

  /**
   * Suggests airports by code prefix for the from and to fields, showing code and name and
   * inserting the code.
   */
  private class AirportCursorAdapter extends CursorAdapter implements Filterable {

    private ContentResolver mContent;

    // constructor
    public AirportCursorAdapter(Context context, Cursor cursor) {
      super(context, cursor);
      mContent = context.getContentResolver();
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
      return getIdent(cursor);
    }

    public String getIdent(Cursor cursor) {
      return cursor.getString(1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

      String where;
      String[] whereArgs;
      Cursor cursor;

      if (getFilterQueryProvider() != null) {
        Log.i("FlightDetail", "filterqueryprovider run ...");
        cursor = getFilterQueryProvider().runQuery(constraint);
      } else {

        // narrow the cursor if user has entered a search term
        StringBuilder buffer = null;
        where = null;
        whereArgs = null;

        // Only the typed text is upper-cased, so it matches codes stored in upper case. GLOB with
        // a trailing * is a prefix match; for example, "yb" becomes code GLOB 'YB*'.
        if (constraint != null) {
          buffer = new StringBuilder();
          if ("A".equals(airportCodeType)) {
            buffer.append("iata");
          } else if ("F".equals(airportCodeType)) {
            buffer.append("faa");
          } else {
            buffer.append("icao");
          }
          // match the prefix constraint
          buffer.append(" GLOB ?");

          // set the $1 term
          whereArgs = new String[] { constraint.toString().toUpperCase() + "*" };
        }

        // where clause will be null unless user has entered something
        where = buffer == null ? null : buffer.toString();
        Log.i("FlightDetail", "coming to airport filter ...");
        // Results are sorted by the sortColumn chosen in onCreate.
        cursor = mContent.query(AviationCode.Airport.CONTENT_URI,
            airportColumns,
            where, whereArgs, sortColumn);
      }
      return cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      TextView tv = (TextView) view.findViewById(R.id.text1);
      // Row text is "CODE: name".
      tv.setText(cursor.getString(1) + ": " + cursor.getString(2));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      return getActivity().getLayoutInflater().inflate(
          R.layout.autocomplete_item, parent, false);
    }
  }
}
