/*
 * Shows logbook totals for a day, week, month, year or custom date range in five tabs. Each tab is
 * bound and loaded the first time it is selected. Each reload hands the tab's tag, its Calendar
 * and its aircraft filter to a new SummaryLoadTask. That task queries a half-open [start, end)
 * date range off the UI thread and returns 28 strings, which onPostExecute writes into that tab's
 * labels by fixed index. The custom range joins each log value and its log-plus-past-hours value
 * with "!" for setSplitText. Each tab keeps its date both in a Calendar and in int fields, and the
 * update*Button methods copy the ints back into the Calendar.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;
import au.com.norbeza.android.intellipilot.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Silences deprecation warnings from APIs this activity uses, such as the managed dialogs opened
 * with showDialog and built in onCreateDialog.
 */
@SuppressWarnings("deprecation")
public class FlightSummaryActivity extends AppCompatActivity {
    /**
     * Flight log columns to retrieve.
     */
    private final static String[] summaryColumns = new String[] { "num_flights",
            "tot_duration", "tot_num_day_takeoff", "tot_num_day_landings",
            "tot_num_night_takeoff", "tot_num_night_landings", "tot_num_takeoff",
            "tot_num_landings", "tot_time_instruments", "tot_time_day_p1",
            "tot_time_day_p2", "tot_time_day_dual", "tot_time_day_icus",
            "tot_time_night_p1", "tot_time_night_p2", "tot_time_night_dual",
            "tot_time_night_icus", "tot_time_p1", "tot_time_p2",
            "tot_time_dual", "tot_time_icus", "tot_time_day_instruct",
            "tot_time_night_instruct", "tot_time_instruct", "tot_time_xc",
            "tot_time_deadhead", "tot_time_sim_instruments", "tot_duty_hours" };

    /**
     * Flight log columns to retrieve for aircraft list.
     */
    private final static String[] aircraftColumns = new String[] { "aircraft" };

    /**
     * Past Hours log columns to retrieve.
     */
    private final static String[] pastHoursColumns = new String[] { "aircraft",
            "num_flights", "tot_duration", "tot_num_day_takeoff",
            "tot_num_day_landings", "tot_num_night_takeoff",
            "tot_num_night_landings", "tot_num_takeoff", "tot_num_landings",
            "tot_time_instruments", "tot_time_sim_instruments",
            "tot_time_day_p1", "tot_time_day_p2", "tot_time_day_dual",
            "tot_time_day_icus", "tot_time_day_instruct", "tot_time_night_p1",
            "tot_time_night_p2", "tot_time_night_dual", "tot_time_night_icus",
            "tot_time_night_instruct", "tot_time_p1", "tot_time_p2",
            "tot_time_dual", "tot_time_icus", "tot_time_instruct",
            "tot_time_xc", "tot_time_deadhead", "tot_duty_hours" };

    // Tab tags
    private static final String TAB_DAY = "Day";
    /**
     * These tag strings must equal the tags given to newTabSpec in setupTabs. onTabChanged and
     * getCurrentTabTag report tags, not the shorter indicator text such as "Mth".
     */
    private static final String TAB_WEEK = "Week";
    private static final String TAB_MONTH = "Month";
    private static final String TAB_YEAR = "Year";
    /**
     * This is the custom tab's tag, but loadCustomData and loadAircraftChoices give the background
     * tasks PERIOD_CUSTOM instead. For that reason the tasks test PERIOD_CUSTOM, not this tag, for
     * the custom case.
     */
    private static final String TAB_CUSTOM = "*";

    // Period name passed to the background tasks for the custom range
    private static final String PERIOD_CUSTOM = "Custom";

    // Aircraft filter value meaning all aircraft
    private static final String reportAllFilter = " All ";

    // Separator between flight log and combined (log + past hours) values
    private static final String reportSeparator = "!";

    // Dialog identifiers
    private static final int DIALOG_DAY_TAB = 1;
    /**
     * These ids are handed to showDialog. onCreateDialog builds the dialog for an id the first
     * time, and onPrepareDialog moves the cached date pickers to the current ints on every later
     * showing.
     */
    private static final int DIALOG_WEEK_TAB = 2;
    private static final int DIALOG_MONTH_TAB = 3;
    private static final int DIALOG_YEAR_TAB = 4;
    private static final int DIALOG_CUSTOM_FROM_TAB = 5;
    private static final int DIALOG_CUSTOM_TO_TAB = 6;
    private static final int DIALOG_QUICK_TAB = 7;
    private static final int DIALOG_AIRCRAFT_PICKER_TAB = 8;

    /**
     * Today, GMT.
     */
    final Calendar todayCalendar = Calendar.getInstance(TimeZone
            .getTimeZone("GMT"));

    /**
     * <code>TabHost</code> in the UI.
     */
    TabHost tabHost;

    // Aircraft selection for each tab
    String dayAircraftFilter = reportAllFilter;
    /**
     * Every tab's filter starts as reportAllFilter, which SummaryLoadTask turns into the LIKE
     * pattern "%" so any aircraft matches. A name picked in the aircraft list replaces the filter
     * of the current tab only, and onPostExecute echoes it on that tab's aircraft button.
     */
    String weekAircraftFilter = reportAllFilter;
    String monthAircraftFilter = reportAllFilter;
    String yearAircraftFilter = reportAllFilter;
    String customAircraftFilter = reportAllFilter;

    // ------------------------ Report Day Views ------------------------------
    Calendar dayCalendar;
    /**
     * These ints hold the day date, with the month zero-based as in Calendar, so the button shows
     * dayMonth + 1. updateDayDateButton copies them into dayCalendar. After any arithmetic on the
     * calendar they must be refreshed with syncDayFields first, or the stale values would
     * overwrite the change.
     */
    private int dayYear;
    private int dayMonth;
    private int dayDay;
    /**
     * The date button opens the day picker, the arrow buttons step one day, and the aircraft
     * button starts the aircraft list for the day range. All four are looked up and wired in
     * bindDayViews.
     */
    Button dayDateButton;
    ImageButton dayPrevButton;
    ImageButton dayNextButton;
    Button dayAircraftButton;

    // Flight details
    TextView dayTotFlightText;
    TextView dayTotDurationText;

    // Aircraft labels
    TextView dayDayP1Text;
    TextView dayDayP2Text;
    TextView dayDayDualText;
    TextView dayDayIcusText;
    TextView dayDayInstructText;
    TextView dayNiteP1Text;
    TextView dayNiteP2Text;
    TextView dayNiteDualText;
    TextView dayNiteIcusText;
    TextView dayNiteInstructText;
    TextView dayTotP1Text;
    TextView dayTotP2Text;
    TextView dayTotDualText;
    TextView dayTotIcusText;
    TextView dayTotInstructText;

    // Takeoff & landings
    TextView dayDayTakeoffText;
    TextView dayNiteTakeoffText;
    TextView dayTotTakeoffText;
    TextView dayDayLandText;
    TextView dayNiteLandText;
    TextView dayTotLandText;

    // Other
    TextView dayTotDutyText;
    TextView dayTotInstrText;
    TextView dayTotSimInstrText;
    TextView dayTotXcText;
    TextView dayTotDeadheadText;

    // ------------------------ Report Week Views -----------------------------
    Calendar weekCalendar;
    /**
     * The week ints may hold any day the user picked. updateWeekDateButton rolls only the calendar
     * back to the first day of that week, so the picker reopens on the picked day while the button
     * shows the week start.
     */
    private int weekYear;
    private int weekMonth;
    private int weekDay;
    Button weekDateButton;
    ImageButton weekPrevButton;
    ImageButton weekNextButton;
    Button weekAircraftButton;

    // Flight details
    TextView weekTotFlightText;
    TextView weekTotDurationText;

    // Aircraft labels
    TextView weekDayP1Text;
    TextView weekDayP2Text;
    TextView weekDayDualText;
    TextView weekDayIcusText;
    TextView weekDayInstructText;
    TextView weekNiteP1Text;
    TextView weekNiteP2Text;
    TextView weekNiteDualText;
    TextView weekNiteIcusText;
    TextView weekNiteInstructText;
    TextView weekTotP1Text;
    TextView weekTotP2Text;
    TextView weekTotDualText;
    TextView weekTotIcusText;
    TextView weekTotInstructText;

    // Takeoff & landings
    TextView weekDayTakeoffText;
    TextView weekNiteTakeoffText;
    TextView weekTotTakeoffText;
    TextView weekDayLandText;
    TextView weekNiteLandText;
    TextView weekTotLandText;

    // Other
    TextView weekTotDutyText;
    TextView weekTotInstrText;
    TextView weekTotSimInstrText;
    TextView weekTotXcText;
    TextView weekTotDeadheadText;

    // Helper flag
    private boolean weekLoaded = false;

    // ------------------------ Report Month Views ----------------------------
    Calendar monthCalendar;
    /**
     * Both the Month task and onTabChanged set monthCalendar to day 1, so monthDay can differ from
     * the calendar's day until the next sync. This does not matter because the query always starts
     * on the 1st.
     */
    private int monthYear;
    private int monthMonth;
    private int monthDay;
    Button monthDateButton;
    ImageButton monthPrevButton;
    ImageButton monthNextButton;
    Button monthAircraftButton;

    // Flight details
    TextView monthTotFlightText;
    TextView monthTotDurationText;

    // Aircraft labels
    TextView monthDayP1Text;
    TextView monthDayP2Text;
    TextView monthDayDualText;
    TextView monthDayIcusText;
    TextView monthDayInstructText;
    TextView monthNiteP1Text;
    TextView monthNiteP2Text;
    TextView monthNiteDualText;
    TextView monthNiteIcusText;
    TextView monthNiteInstructText;
    TextView monthTotP1Text;
    TextView monthTotP2Text;
    TextView monthTotDualText;
    TextView monthTotIcusText;
    TextView monthTotInstructText;

    // Takeoff & landings
    TextView monthDayTakeoffText;
    TextView monthNiteTakeoffText;
    TextView monthTotTakeoffText;
    TextView monthDayLandText;
    TextView monthNiteLandText;
    TextView monthTotLandText;

    // Other
    TextView monthTotDutyText;
    TextView monthTotInstrText;
    TextView monthTotSimInstrText;
    TextView monthTotXcText;
    TextView monthTotDeadheadText;

    // Helper flag
    private boolean monthLoaded = false;

    // ------------------------ Report Year Views -----------------------------
    Calendar yearCalendar;
    /**
     * Only yearYear is shown on the button. Month and day are kept so the picker has a full date
     * to open on, and the Year task moves yearCalendar to January 1st before querying.
     */
    private int yearYear;
    private int yearMonth;
    private int yearDay;
    Button yearDateButton;
    ImageButton yearPrevButton;
    ImageButton yearNextButton;
    Button yearAircraftButton;

    // Flight details
    TextView yearTotFlightText;
    TextView yearTotDurationText;

    // Aircraft labels
    TextView yearDayP1Text;
    TextView yearDayP2Text;
    TextView yearDayDualText;
    TextView yearDayIcusText;
    TextView yearDayInstructText;
    TextView yearNiteP1Text;
    TextView yearNiteP2Text;
    TextView yearNiteDualText;
    TextView yearNiteIcusText;
    TextView yearNiteInstructText;
    TextView yearTotP1Text;
    TextView yearTotP2Text;
    TextView yearTotDualText;
    TextView yearTotIcusText;
    TextView yearTotInstructText;

    // Takeoff & landings
    TextView yearDayTakeoffText;
    TextView yearNiteTakeoffText;
    TextView yearTotTakeoffText;
    TextView yearDayLandText;
    TextView yearNiteLandText;
    TextView yearTotLandText;

    // Other
    TextView yearTotDutyText;
    TextView yearTotInstrText;
    TextView yearTotSimInstrText;
    TextView yearTotXcText;
    TextView yearTotDeadheadText;

    // Helper flag
    private boolean yearLoaded = false;

    // ------------------------ Report Custom Views ---------------------------
    Calendar customFromCalendar;
    Calendar customToCalendar;
    Button customQuickButton;
    Button customFromButton;
    Button customToButton;
    Button customAircraftButton;
    /**
     * The checkbox chooses which of the two custom tables is visible. It does not trigger a
     * reload.
     */
    CheckBox includePastCheckBox;
    /**
     * customTotalsTable holds log-only values and customTotalsWithPastTable holds
     * log-plus-past-hours values. The checkbox listener in bindCustomViews shows one and hides the
     * other, and every custom load fills labels in both.
     */
    TableLayout customTotalsTable;
    TableLayout customTotalsWithPastTable;

    /**
     * These ints hold the from and to dates, with the month zero-based. updateCustomFromButton and
     * updateCustomToButton copy them into the two range calendars before labelling the buttons, so
     * code that moves a calendar must refresh these ints first, as applyQuickRange does.
     */
    private int customFromYear;
    private int customFromMonth;
    private int customFromDay;
    private int customToYear;
    private int customToMonth;
    private int customToDay;

    // Flight details
    TextView customTotFlightText;
    TextView customTotDurationText;

    // Aircraft labels
    TextView customDayP1Text;
    TextView customDayP2Text;
    TextView customDayDualText;
    TextView customDayIcusText;
    TextView customDayInstructText;
    TextView customNiteP1Text;
    TextView customNiteP2Text;
    TextView customNiteDualText;
    TextView customNiteIcusText;
    TextView customNiteInstructText;
    TextView customTotP1Text;
    TextView customTotP2Text;
    TextView customTotDualText;
    TextView customTotIcusText;
    TextView customTotInstructText;

    // Takeoff & landings
    TextView customDayTakeoffText;
    TextView customNiteTakeoffText;
    TextView customTotTakeoffText;
    TextView customDayLandText;
    TextView customNiteLandText;
    TextView customTotLandText;

    // Other
    TextView customTotDutyText;
    TextView customTotInstrText;
    TextView customTotSimInstrText;
    TextView customTotXcText;
    TextView customTotDeadheadText;

    // Combined (Log + Past Hours) totals
    TextView pastTotFlightText;
    TextView pastTotDurationText;

    // Aircraft labels
    TextView pastDayP1Text;
    TextView pastDayP2Text;
    TextView pastDayDualText;
    TextView pastDayIcusText;
    TextView pastDayInstructText;
    TextView pastNiteP1Text;
    TextView pastNiteP2Text;
    TextView pastNiteDualText;
    TextView pastNiteIcusText;
    TextView pastNiteInstructText;
    TextView pastTotP1Text;
    TextView pastTotP2Text;
    TextView pastTotDualText;
    TextView pastTotIcusText;
    TextView pastTotInstructText;

    // Takeoff & landings
    TextView pastDayTakeoffText;
    TextView pastNiteTakeoffText;
    TextView pastTotTakeoffText;
    TextView pastDayLandText;
    TextView pastNiteLandText;
    TextView pastTotLandText;

    // Other
    TextView pastTotDutyText;
    TextView pastTotInstrText;
    TextView pastTotSimInstrText;
    TextView pastTotXcText;
    TextView pastTotDeadheadText;

    // Helper flag
    private boolean customLoaded = false;

    // ----------------------- Preference Variables ---------------------------
    SharedPreferences prefs;
    /**
     * These are read only in onCreate, so a changed preference takes effect when the activity is
     * created again. formatHours reads useHhmmFormat and decimalFormat from inside
     * SummaryLoadTask.doInBackground.
     */
    boolean useHhmmFormat;
    String decimalPlacesPref;
    DecimalFormat decimalFormat;

    // Quick range
    String[] quickRangeLabels;
    /**
     * Entry i is the day count added to today for label i of quickRangeLabels, and 0 means the
     * whole 1900 to 2099 span. The two arrays are matched by position, so they need the same
     * length and order.
     */
    int[] quickRangeDays;

    // Aircraft names offered in the aircraft filter dialog
    String[] aircraftNames;

    // Helper values which depend on screen density
    private int tabHeight;

    /**
     * Return the GMT date as a string.
     * 
     * @param cal
     *            <code>Calendar</code>
     * @return Date text in the format yyyy-mm-dd.
     */
    private String formatDate(Calendar cal) {
        // Builds yyyy-mm-dd text from the calendar's own GMT fields. MONTH is zero-based, so 1 is
        // added before padding, and month index 2 with day 7 becomes "-03-07". Both tasks compare
        // depart_date against strings built this way.
        return String.valueOf(cal.get(Calendar.YEAR)) + "-"
                + TimeUtil.padTwoDigits(cal.get(Calendar.MONTH) + 1) + "-"
                + TimeUtil.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Return time in hours - either hh:mm or decimal according to the
     * preferences setting.
     * 
     * @param minutes
     *            Time in whole minutes.
     * @return hh:mm or decimal format time.
     */
    private String formatHours(double minutes) {
        // Takes a minute total and routes it to TimeUtil.formatMinutes when the hh:mm preference
        // is on. Otherwise it routes it to TimeUtil.formatDecimalHours with the one- or
        // two-decimal DecimalFormat chosen in onCreate. Callers in SummaryLoadTask pass int
        // totals, widened here to double.
        return useHhmmFormat ? TimeUtil.formatMinutes(minutes) : TimeUtil.formatDecimalHours(
                minutes, decimalFormat);
    }

    /**
     * Apply a quick range to the "*" tab dates and reload its data.
     * 
     * @param which
     *            Index of the picked quick range.
     */
    private void applyQuickRange(int which) {
        // A stored count of 0 selects the widest span instead of a zero-length range ending today.
        // The 1900 and 2099 bounds give a day count far above 9999, so loadCustomData labels this
        // case with reportAllFilter.
        if (quickRangeDays[which] == 0) {
            // All range - starting 1900-01-01 and ending 2099-12-31
            customFromCalendar = Calendar.getInstance(TimeZone
                    .getTimeZone("GMT"));
            // These are fresh GMT calendars rather than clones of todayCalendar. set(year, month,
            // day) changes only the date fields, so both keep the time of day at which they were
            // created.
            customFromCalendar.set(1900, Calendar.JANUARY, 1);
            customToCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            customToCalendar.set(2099, Calendar.DECEMBER, 31);
        } else {
            // Any other count is added to today to give the start, and the range ends today. A
            // count of -29, for example, starts 29 days back, and loadCustomData labels this 30d
            // because the end day is counted.
            customToCalendar = (Calendar) todayCalendar.clone();
            customFromCalendar = (Calendar) todayCalendar.clone();
            customFromCalendar.add(Calendar.DATE, quickRangeDays[which]);
        }

        // The ints are refreshed from the new calendars before each update call. Those calls write
        // the ints back into the calendars, and ints left from the old range would undo the range
        // just set.
        customFromYear = customFromCalendar.get(Calendar.YEAR);
        customFromMonth = customFromCalendar.get(Calendar.MONTH);
        customFromDay = customFromCalendar.get(Calendar.DAY_OF_MONTH);
        updateCustomFromButton();
        customToYear = customToCalendar.get(Calendar.YEAR);
        customToMonth = customToCalendar.get(Calendar.MONTH);
        customToDay = customToCalendar.get(Calendar.DAY_OF_MONTH);
        updateCustomToButton();

        // Refresh summary data
        loadCustomData();
    }

    /**
     * Add tabs and any other controls to the <code>TabHost</code>. Also,
     * perform any necessary changes when tabs are selected or unselected.
     */
    private void setupTabs() {
        // setup() must run before addTab because the TabHost is found with findViewById rather
        // than hosted by a TabActivity.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // The first string in each spec is the tag that onTabChanged and getCurrentTabTag report,
        // and it must equal a TAB_* constant. The indicator is only the visible label, so the
        // month tab reads "Mth" but is tagged "Month".
        tabHost.addTab(tabHost.newTabSpec("Day").setIndicator("Day")
                .setContent(R.id.tabview1));
        tabHost.addTab(tabHost.newTabSpec("Week").setIndicator("Week")
                .setContent(R.id.tabview2));
        tabHost.addTab(tabHost.newTabSpec("Month").setIndicator("Mth")
                .setContent(R.id.tabview3));
        tabHost.addTab(tabHost.newTabSpec("Year").setIndicator("Year")
                .setContent(R.id.tabview4));
        tabHost.addTab(tabHost.newTabSpec("*").setIndicator("*")
                .setContent(R.id.tabview5));
        // Every tab other than Day is bound and loaded on its first selection. Each loaded flag is
        // set before loading, so later visits keep that tab's current date and filter instead of
        // resetting to today and rebinding listeners.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            /**
             * Do any post-selection processing.
             * 
             * @param tabId
             *            Newly selected tab designator.
             */
            @Override
            public void onTabChanged(String tabId) {
                // onCreate binds and loads the Day tab, so switching back to it needs no work.
                if (TAB_DAY.equals(tabId)) {
                    // No action required
                } else if (TAB_WEEK.equals(tabId)) {
                    if (!weekLoaded) {
                        // Load Week values...
                        weekLoaded = true;
                        // The week calendar starts at today and bindWeekViews rolls it back to the
                        // locale's first day of the week. Binding must come before loading because
                        // the task's onPostExecute writes into the views that binding looks up.
                        weekCalendar = (Calendar) todayCalendar.clone();
                        bindWeekViews();
                        loadWeekData();
                    }
                } else if (TAB_MONTH.equals(tabId)) {
                    if (!monthLoaded) {
                        // Load Month values...
                        monthLoaded = true;
                        monthCalendar = (Calendar) todayCalendar.clone();
                        // Starting on day 1 puts the month's first day into monthDay, so the
                        // picker opens on the 1st.
                        monthCalendar.set(Calendar.DATE, 1); // Set to start of
                                                             // this month
                        bindMonthViews();
                        loadMonthData();
                    }
                } else if (TAB_YEAR.equals(tabId)) {
                    if (!yearLoaded) {
                        // Load Year values...
                        yearLoaded = true;
                        yearCalendar = (Calendar) todayCalendar.clone();
                        // This is January 1st of the current year, the same start the Year task
                        // computes before its query.
                        yearCalendar.set(Calendar.MONTH, Calendar.JANUARY); // Set to start of
                                                             // this year
                        yearCalendar.set(Calendar.DATE, 1);
                        bindYearViews();
                        loadYearData();
                    }
                } else if (TAB_CUSTOM.equals(tabId)) {
                    if (!customLoaded) {
                        // Load Custom values...
                        customLoaded = true;
                        // The default custom range is the last seven days inclusive, today minus 6
                        // through today. loadCustomData labels it 7d because the end day is
                        // counted.
                        customFromCalendar = (Calendar) todayCalendar.clone();
                        // Last 7 days
                        customFromCalendar.add(Calendar.DATE, -6);
                        customToCalendar = (Calendar) todayCalendar.clone();
                        bindCustomViews();
                        loadCustomData();
                    }
                }
            }
        });

        // On pre-Honeycomb platforms set a fixed tab height
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Converts 34.67 dp to pixels with the display density and truncates; at density 1.5
            // that is 52 px. The loop below gives every tab indicator that fixed height.
            tabHeight = (int) (34.67 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHeight;
            }
        }

        // Default to Day tab
        tabHost.setCurrentTab(0);
    }

    /**
     * Bind the Day tab views (once) for a specific date (which user can select
     * using the date picker).
     */
    private void bindDayViews() {
        // Needs dayCalendar to be set already, which onCreate does before calling this method. The
        // ints are seeded from the calendar first because updateDayDateButton writes them back
        // into it.
        dayDateButton = (Button) findViewById(R.id.rptDay);
        dayYear = dayCalendar.get(Calendar.YEAR);
        dayMonth = dayCalendar.get(Calendar.MONTH);
        dayDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
        updateDayDateButton();

        // Add listener to the date pick button
        dayDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_DAY_TAB);
            }
        });

        dayPrevButton = (ImageButton) findViewById(R.id.btnDayPrev);
        dayPrevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.add rolls across month and year ends. syncDayFields then copies the
                // result into the ints before updateDayDateButton writes them back; without it the
                // stale ints would cancel the step.
                dayCalendar.add(Calendar.DATE, -1);
                syncDayFields();
                updateDayDateButton();
                loadDayData();
            }
        });
        dayNextButton = (ImageButton) findViewById(R.id.btnDayNext);
        dayNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same order as the previous-day handler: move the calendar, sync the
                // ints, redraw the button, then start a new load.
                dayCalendar.add(Calendar.DATE, 1);
                syncDayFields();
                updateDayDateButton();
                loadDayData();
            }
        });

        // Each tab's aircraft button lists the aircraft flown in that tab's range. The name picked
        // there is stored for whichever tab is current when the item is tapped.
        dayAircraftButton = (Button) findViewById(R.id.dayAircraft);
        dayAircraftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAircraftChoices(TAB_DAY);
            }
        });

        // Flight details
        dayTotFlightText = (TextView) findViewById(R.id.dayTotFlight);
        dayTotDurationText = (TextView) findViewById(R.id.dayTotDuration);

        // Aircraft labels
        dayDayP1Text = (TextView) findViewById(R.id.dayDayP1);
        dayDayP2Text = (TextView) findViewById(R.id.dayDayP2);
        dayDayDualText = (TextView) findViewById(R.id.dayDayDual);
        dayDayIcusText = (TextView) findViewById(R.id.dayDayICUS);
        dayDayInstructText = (TextView) findViewById(R.id.dayDayInstruct);
        dayNiteP1Text = (TextView) findViewById(R.id.dayNiteP1);
        dayNiteP2Text = (TextView) findViewById(R.id.dayNiteP2);
        dayNiteDualText = (TextView) findViewById(R.id.dayNiteDual);
        dayNiteIcusText = (TextView) findViewById(R.id.dayNiteICUS);
        dayNiteInstructText = (TextView) findViewById(R.id.dayNiteInstruct);
        dayTotP1Text = (TextView) findViewById(R.id.dayTotP1);
        dayTotP2Text = (TextView) findViewById(R.id.dayTotP2);
        dayTotDualText = (TextView) findViewById(R.id.dayTotDual);
        dayTotIcusText = (TextView) findViewById(R.id.dayTotICUS);
        dayTotInstructText = (TextView) findViewById(R.id.dayTotInstruct);

        // Takeoff & Landings
        dayDayTakeoffText = (TextView) findViewById(R.id.dayDayTakeoff);
        dayDayLandText = (TextView) findViewById(R.id.dayDayLand);
        dayNiteTakeoffText = (TextView) findViewById(R.id.dayNiteTakeoff);
        dayNiteLandText = (TextView) findViewById(R.id.dayNiteLand);
        dayTotTakeoffText = (TextView) findViewById(R.id.dayTotTakeoff);
        dayTotLandText = (TextView) findViewById(R.id.dayTotLand);

        // Other
        dayTotInstrText = (TextView) findViewById(R.id.dayTotInstr);
        dayTotSimInstrText = (TextView) findViewById(R.id.dayTotSimInstr);
        dayTotXcText = (TextView) findViewById(R.id.dayTotXC);
        dayTotDeadheadText = (TextView) findViewById(R.id.dayTotDeadhead);
        dayTotDutyText = (TextView) findViewById(R.id.dayTotDuty);
    }

    /**
     * Update date button with current values.
     */
    private void updateDayDateButton() {
        // Writes the ints into the calendar before formatting. A date chosen in the picker sets
        // only the ints, and this is how it reaches the calendar that the summary task reads.
        dayCalendar.set(Calendar.YEAR, dayYear);
        dayCalendar.set(Calendar.MONTH, dayMonth);
        dayCalendar.set(Calendar.DAY_OF_MONTH, dayDay);
        // Builds the text from the ints rather than from the calendar, adding 1 to the zero-based
        // month.
        dayDateButton.setText(new StringBuilder().append(dayYear).append("-")
                .append(TimeUtil.padTwoDigits(dayMonth + 1)).append("-")
                .append(TimeUtil.padTwoDigits(dayDay)));
    }

    /**
     * Synchronise "dayXxx" fields with calendar.
     */
    private void syncDayFields() {
        // Does the reverse of the first three lines of updateDayDateButton, and is needed after
        // every add() on dayCalendar.
        dayYear = dayCalendar.get(Calendar.YEAR);
        dayMonth = dayCalendar.get(Calendar.MONTH);
        dayDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bind the Week tab views (once) for a specific week (which user can select
     * using the date picker).
     */
    private void bindWeekViews() {
        // Snaps the calendar back by (DAY_OF_WEEK - firstDayOfWeek + 7) % 7 days. With a Sunday
        // (1) week start and today a Wednesday (4), that is 3 days back. With a Monday (2) start
        // and today a Sunday (1), it is 6 days back. Adding 7 keeps the left side non-negative
        // before the modulo.
        weekDateButton = (Button) findViewById(R.id.rptWeek);
        // Set calendar to beginning of default first week day
        weekCalendar.add(Calendar.DATE, -((weekCalendar.get(Calendar.DAY_OF_WEEK)
                - weekCalendar.getFirstDayOfWeek() + 7) % 7));
        // The ints now hold the week's first day, so the picker first opens on it.
        weekYear = weekCalendar.get(Calendar.YEAR);
        weekMonth = weekCalendar.get(Calendar.MONTH);
        weekDay = weekCalendar.get(Calendar.DAY_OF_MONTH);
        updateWeekDateButton();

        // Add listener to the date pick button
        weekDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_WEEK_TAB);
            }
        });

        weekPrevButton = (ImageButton) findViewById(R.id.btnWeekPrev);
        weekPrevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping 7 days from a week start lands on the next week start, so the snap in
                // updateWeekDateButton leaves it where it is.
                weekCalendar.add(Calendar.DATE, -7);
                syncWeekFields();
                updateWeekDateButton();
                loadWeekData();
            }
        });
        weekNextButton = (ImageButton) findViewById(R.id.btnWeekNext);
        weekNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weekCalendar.add(Calendar.DATE, 7);
                syncWeekFields();
                updateWeekDateButton();
                loadWeekData();
            }
        });

        // The week aircraft list covers seven days from this tab's calendar, as computed in
        // AircraftListTask.
        weekAircraftButton = (Button) findViewById(R.id.wkAircraft);
        weekAircraftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAircraftChoices(TAB_WEEK);
            }
        });

        // Flight details
        weekTotFlightText = (TextView) findViewById(R.id.wkTotFlight);
        weekTotDurationText = (TextView) findViewById(R.id.wkTotDuration);

        // Aircraft labels
        weekDayP1Text = (TextView) findViewById(R.id.wkDayP1);
        weekDayP2Text = (TextView) findViewById(R.id.wkDayP2);
        weekDayDualText = (TextView) findViewById(R.id.wkDayDual);
        weekDayIcusText = (TextView) findViewById(R.id.wkDayICUS);
        weekDayInstructText = (TextView) findViewById(R.id.wkDayInstruct);
        weekNiteP1Text = (TextView) findViewById(R.id.wkNiteP1);
        weekNiteP2Text = (TextView) findViewById(R.id.wkNiteP2);
        weekNiteDualText = (TextView) findViewById(R.id.wkNiteDual);
        weekNiteIcusText = (TextView) findViewById(R.id.wkNiteICUS);
        weekNiteInstructText = (TextView) findViewById(R.id.wkNiteInstruct);
        weekTotP1Text = (TextView) findViewById(R.id.wkTotP1);
        weekTotP2Text = (TextView) findViewById(R.id.wkTotP2);
        weekTotDualText = (TextView) findViewById(R.id.wkTotDual);
        weekTotIcusText = (TextView) findViewById(R.id.wkTotICUS);
        weekTotInstructText = (TextView) findViewById(R.id.wkTotInstruct);

        // Takeoff & landings
        weekDayTakeoffText = (TextView) findViewById(R.id.wkDayTakeoff);
        weekDayLandText = (TextView) findViewById(R.id.wkDayLand);
        weekNiteTakeoffText = (TextView) findViewById(R.id.wkNiteTakeoff);
        weekNiteLandText = (TextView) findViewById(R.id.wkNiteLand);
        weekTotTakeoffText = (TextView) findViewById(R.id.wkTotTakeoff);
        weekTotLandText = (TextView) findViewById(R.id.wkTotLand);

        // Other
        weekTotInstrText = (TextView) findViewById(R.id.wkTotInstr);
        weekTotSimInstrText = (TextView) findViewById(R.id.wkTotSimInstr);
        weekTotXcText = (TextView) findViewById(R.id.wkTotXC);
        weekTotDeadheadText = (TextView) findViewById(R.id.wkTotDeadhead);
        weekTotDutyText = (TextView) findViewById(R.id.wkTotDuty);
    }

    /**
     * Update date button with current values.
     */
    private void updateWeekDateButton() {
        weekCalendar.set(Calendar.YEAR, weekYear);
        weekCalendar.set(Calendar.MONTH, weekMonth);
        weekCalendar.set(Calendar.DAY_OF_MONTH, weekDay);
        // Repeats the snap from bindWeekViews. A date picked mid-week is moved back to its week's
        // first day before it is shown and before SummaryLoadTask reads the calendar as the start
        // of a 7-day range.
        weekCalendar.add(Calendar.DATE, -((weekCalendar.get(Calendar.DAY_OF_WEEK)
                - weekCalendar.getFirstDayOfWeek() + 7) % 7));
        // The text comes from the snapped calendar, not from weekYear, weekMonth and weekDay,
        // which may still hold the picked mid-week day.
        weekDateButton.setText(new StringBuilder()
                .append(weekCalendar.get(Calendar.YEAR)).append("-")
                .append(TimeUtil.padTwoDigits(weekCalendar.get(Calendar.MONTH) + 1))
                .append("-").append(TimeUtil.padTwoDigits(weekCalendar.get(Calendar.DAY_OF_MONTH))));
    }

    /**
     * Synchronise "weekXxx" fields with calendar.
     */
    private void syncWeekFields() {
        // Needed after the arrow steps, because updateWeekDateButton copies these ints into the
        // calendar before snapping.
        weekYear = weekCalendar.get(Calendar.YEAR);
        weekMonth = weekCalendar.get(Calendar.MONTH);
        weekDay = weekCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bind the Month tab views (once) for a specific month (which user can
     * select using the date picker).
     */
    private void bindMonthViews() {
        monthDateButton = (Button) findViewById(R.id.rptMonth);
        // monthCalendar arrives on day 1 from onTabChanged, so these ints start on the 1st of the
        // current month.
        monthYear = monthCalendar.get(Calendar.YEAR);
        monthMonth = monthCalendar.get(Calendar.MONTH);
        monthDay = monthCalendar.get(Calendar.DAY_OF_MONTH);
        updateMonthDateButton();

        // Add listener to the date pick button
        monthDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_MONTH_TAB);
            }
        });

        monthPrevButton = (ImageButton) findViewById(R.id.btnMonthPrev);
        monthPrevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.add clamps the day to the target month's length, so day 31 stepping
                // into a 30-day month becomes 30. Only the month matters, because the Month task
                // sets the day to 1 before querying.
                monthCalendar.add(Calendar.MONTH, -1);
                syncMonthFields();
                updateMonthDateButton();
                loadMonthData();
            }
        });
        monthNextButton = (ImageButton) findViewById(R.id.btnMonthNext);
        monthNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                monthCalendar.add(Calendar.MONTH, 1);
                syncMonthFields();
                updateMonthDateButton();
                loadMonthData();
            }
        });

        // The month aircraft list covers the whole month from the 1st, which AircraftListTask sets
        // on this calendar.
        monthAircraftButton = (Button) findViewById(R.id.mthAircraft);
        monthAircraftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAircraftChoices(TAB_MONTH);
            }
        });

        // Flight details
        monthTotFlightText = (TextView) findViewById(R.id.mthTotFlight);
        monthTotDurationText = (TextView) findViewById(R.id.mthTotDuration);

        // Aircraft labels
        monthDayP1Text = (TextView) findViewById(R.id.mthDayP1);
        monthDayP2Text = (TextView) findViewById(R.id.mthDayP2);
        monthDayDualText = (TextView) findViewById(R.id.mthDayDual);
        monthDayIcusText = (TextView) findViewById(R.id.mthDayICUS);
        monthDayInstructText = (TextView) findViewById(R.id.mthDayInstruct);
        monthNiteP1Text = (TextView) findViewById(R.id.mthNiteP1);
        monthNiteP2Text = (TextView) findViewById(R.id.mthNiteP2);
        monthNiteDualText = (TextView) findViewById(R.id.mthNiteDual);
        monthNiteIcusText = (TextView) findViewById(R.id.mthNiteICUS);
        monthNiteInstructText = (TextView) findViewById(R.id.mthNiteInstruct);
        monthTotP1Text = (TextView) findViewById(R.id.mthTotP1);
        monthTotP2Text = (TextView) findViewById(R.id.mthTotP2);
        monthTotDualText = (TextView) findViewById(R.id.mthTotDual);
        monthTotIcusText = (TextView) findViewById(R.id.mthTotICUS);
        monthTotInstructText = (TextView) findViewById(R.id.mthTotInstruct);

        // Takeoff & landings
        monthDayTakeoffText = (TextView) findViewById(R.id.mthDayTakeoff);
        monthDayLandText = (TextView) findViewById(R.id.mthDayLand);
        monthNiteTakeoffText = (TextView) findViewById(R.id.mthNiteTakeoff);
        monthNiteLandText = (TextView) findViewById(R.id.mthNiteLand);
        monthTotTakeoffText = (TextView) findViewById(R.id.mthTotTakeoff);
        monthTotLandText = (TextView) findViewById(R.id.mthTotLand);

        // Other
        monthTotInstrText = (TextView) findViewById(R.id.mthTotInstr);
        monthTotSimInstrText = (TextView) findViewById(R.id.mthTotSimInstr);
        monthTotXcText = (TextView) findViewById(R.id.mthTotXC);
        monthTotDeadheadText = (TextView) findViewById(R.id.mthTotDeadhead);
        monthTotDutyText = (TextView) findViewById(R.id.mthTotDuty);
    }

    /**
     * Update date button with current values.
     */
    private void updateMonthDateButton() {
        monthCalendar.set(Calendar.YEAR, monthYear);
        monthCalendar.set(Calendar.MONTH, monthMonth);
        monthCalendar.set(Calendar.DAY_OF_MONTH, monthDay);
        // Shows only year and month as yyyy-mm, so a picked day changes nothing on the button.
        monthDateButton.setText(new StringBuilder().append(monthYear)
                .append("-").append(TimeUtil.padTwoDigits(monthMonth + 1)));
    }

    /**
     * Synchronise "monthXxx" fields with calendar.
     */
    private void syncMonthFields() {
        // The day synced here is usually 1, because the Month task sets the shared calendar to the
        // 1st.
        monthYear = monthCalendar.get(Calendar.YEAR);
        monthMonth = monthCalendar.get(Calendar.MONTH);
        monthDay = monthCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bind the Year tab views (once) for a specific year (which user can select
     * using the date picker).
     */
    private void bindYearViews() {
        yearDateButton = (Button) findViewById(R.id.rptYear);
        // yearCalendar arrives on January 1st from onTabChanged, so the picker first opens there.
        yearYear = yearCalendar.get(Calendar.YEAR);
        yearMonth = yearCalendar.get(Calendar.MONTH);
        yearDay = yearCalendar.get(Calendar.DAY_OF_MONTH);
        updateYearDateButton();

        // Add listener to the date pick button
        yearDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_YEAR_TAB);
            }
        });

        yearPrevButton = (ImageButton) findViewById(R.id.btnYearPrev);
        yearPrevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping by YEAR keeps month and day, and the Year task resets them to January
                // 1st for the query.
                yearCalendar.add(Calendar.YEAR, -1);
                syncYearFields();
                updateYearDateButton();
                loadYearData();
            }
        });
        yearNextButton = (ImageButton) findViewById(R.id.btnYearNext);
        yearNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yearCalendar.add(Calendar.YEAR, 1);
                syncYearFields();
                updateYearDateButton();
                loadYearData();
            }
        });

        yearAircraftButton = (Button) findViewById(R.id.yrAircraft);
        yearAircraftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAircraftChoices(TAB_YEAR);
            }
        });

        // Flight details
        yearTotFlightText = (TextView) findViewById(R.id.yrTotFlight);
        yearTotDurationText = (TextView) findViewById(R.id.yrTotDuration);

        // Aircraft labels
        yearDayP1Text = (TextView) findViewById(R.id.yrDayP1);
        yearDayP2Text = (TextView) findViewById(R.id.yrDayP2);
        yearDayDualText = (TextView) findViewById(R.id.yrDayDual);
        yearDayIcusText = (TextView) findViewById(R.id.yrDayICUS);
        yearDayInstructText = (TextView) findViewById(R.id.yrDayInstruct);
        yearNiteP1Text = (TextView) findViewById(R.id.yrNiteP1);
        yearNiteP2Text = (TextView) findViewById(R.id.yrNiteP2);
        yearNiteDualText = (TextView) findViewById(R.id.yrNiteDual);
        yearNiteIcusText = (TextView) findViewById(R.id.yrNiteICUS);
        yearNiteInstructText = (TextView) findViewById(R.id.yrNiteInstruct);
        yearTotP1Text = (TextView) findViewById(R.id.yrTotP1);
        yearTotP2Text = (TextView) findViewById(R.id.yrTotP2);
        yearTotDualText = (TextView) findViewById(R.id.yrTotDual);
        yearTotIcusText = (TextView) findViewById(R.id.yrTotICUS);
        yearTotInstructText = (TextView) findViewById(R.id.yrTotInstruct);

        // Takeoff & landings
        yearDayTakeoffText = (TextView) findViewById(R.id.yrDayTakeoff);
        yearDayLandText = (TextView) findViewById(R.id.yrDayLand);
        yearNiteTakeoffText = (TextView) findViewById(R.id.yrNiteTakeoff);
        yearNiteLandText = (TextView) findViewById(R.id.yrNiteLand);
        yearTotTakeoffText = (TextView) findViewById(R.id.yrTotTakeoff);
        yearTotLandText = (TextView) findViewById(R.id.yrTotLand);

        // Other
        yearTotInstrText = (TextView) findViewById(R.id.yrTotInstr);
        yearTotSimInstrText = (TextView) findViewById(R.id.yrTotSimInstr);
        yearTotXcText = (TextView) findViewById(R.id.yrTotXC);
        yearTotDeadheadText = (TextView) findViewById(R.id.yrTotDeadhead);
        yearTotDutyText = (TextView) findViewById(R.id.yrTotDuty);
    }

    /**
     * Update date button with current values.
     */
    private void updateYearDateButton() {
        yearCalendar.set(Calendar.YEAR, yearYear);
        yearCalendar.set(Calendar.MONTH, yearMonth);
        yearCalendar.set(Calendar.DAY_OF_MONTH, yearDay);
        // Shows only the year, built from the int field.
        yearDateButton.setText(new StringBuilder().append(yearYear));
    }

    /**
     * Synchronise "yearXxx" fields with calendar.
     */
    private void syncYearFields() {
        // Needed after the arrow steps, because updateYearDateButton writes these ints into
        // yearCalendar.
        yearYear = yearCalendar.get(Calendar.YEAR);
        yearMonth = yearCalendar.get(Calendar.MONTH);
        yearDay = yearCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bind the Custom tab views (once) for a specific date range (which user
     * can select using the date picker).
     */
    private void bindCustomViews() {
        // The quick button opens the list built from quickRangeLabels. loadCustomData replaces its
        // text on each load with the range length in days.
        customQuickButton = (Button) findViewById(R.id.rptCustomQuick);
        customQuickButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_QUICK_TAB);
            }
        });

        customFromButton = (Button) findViewById(R.id.rptCustomFrom);
        // Seeds the from and to ints from the calendars that onTabChanged prepared. The update
        // calls then write them back and label both buttons.
        customFromYear = customFromCalendar.get(Calendar.YEAR);
        customFromMonth = customFromCalendar.get(Calendar.MONTH);
        customFromDay = customFromCalendar.get(Calendar.DAY_OF_MONTH);
        updateCustomFromButton();
        customToButton = (Button) findViewById(R.id.rptCustomTo);
        customToYear = customToCalendar.get(Calendar.YEAR);
        customToMonth = customToCalendar.get(Calendar.MONTH);
        customToDay = customToCalendar.get(Calendar.DAY_OF_MONTH);
        updateCustomToButton();

        // Add listener to the date pick buttons
        customFromButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_CUSTOM_FROM_TAB);
            }
        });
        customToButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_CUSTOM_TO_TAB);
            }
        });

        customTotalsTable = (TableLayout) findViewById(R.id.customTable1);
        customTotalsWithPastTable = (TableLayout) findViewById(R.id.customTable2);
        // The listener only switches visibility. Both tables are filled on every custom load, so
        // toggling needs no new query.
        includePastCheckBox = (CheckBox) findViewById(R.id.inclPastFlag);
        includePastCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // Show combined totals
                            customTotalsTable.setVisibility(View.GONE);
                            customTotalsWithPastTable.setVisibility(View.VISIBLE);
                        } else {
                            // Show flight log totals
                            customTotalsTable.setVisibility(View.VISIBLE);
                            customTotalsWithPastTable.setVisibility(View.GONE);
                        }
                    }
                });

        // The custom aircraft list covers from the from date up to and including the to date.
        customAircraftButton = (Button) findViewById(R.id.custAircraft);
        customAircraftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadAircraftChoices(TAB_CUSTOM);
            }
        });

        // Flight details
        customTotFlightText = (TextView) findViewById(R.id.custTotFlight);
        customTotDurationText = (TextView) findViewById(R.id.custTotDuration);

        // Aircraft labels
        customDayP1Text = (TextView) findViewById(R.id.custDayP1);
        customDayP2Text = (TextView) findViewById(R.id.custDayP2);
        customDayDualText = (TextView) findViewById(R.id.custDayDual);
        customDayIcusText = (TextView) findViewById(R.id.custDayICUS);
        customDayInstructText = (TextView) findViewById(R.id.custDayInstruct);
        customNiteP1Text = (TextView) findViewById(R.id.custNiteP1);
        customNiteP2Text = (TextView) findViewById(R.id.custNiteP2);
        customNiteDualText = (TextView) findViewById(R.id.custNiteDual);
        customNiteIcusText = (TextView) findViewById(R.id.custNiteICUS);
        customNiteInstructText = (TextView) findViewById(R.id.custNiteInstruct);
        customTotP1Text = (TextView) findViewById(R.id.custTotP1);
        customTotP2Text = (TextView) findViewById(R.id.custTotP2);
        customTotDualText = (TextView) findViewById(R.id.custTotDual);
        customTotIcusText = (TextView) findViewById(R.id.custTotICUS);
        customTotInstructText = (TextView) findViewById(R.id.custTotInstruct);

        // Takeoff & landings
        customDayTakeoffText = (TextView) findViewById(R.id.custDayTakeoff);
        customDayLandText = (TextView) findViewById(R.id.custDayLand);
        customNiteTakeoffText = (TextView) findViewById(R.id.custNiteTakeoff);
        customNiteLandText = (TextView) findViewById(R.id.custNiteLand);
        customTotTakeoffText = (TextView) findViewById(R.id.custTotTakeoff);
        customTotLandText = (TextView) findViewById(R.id.custTotLand);

        // Other
        customTotInstrText = (TextView) findViewById(R.id.custTotInstr);
        customTotSimInstrText = (TextView) findViewById(R.id.custTotSimInstr);
        customTotXcText = (TextView) findViewById(R.id.custTotXC);
        customTotDeadheadText = (TextView) findViewById(R.id.custTotDeadhead);
        customTotDutyText = (TextView) findViewById(R.id.custTotDuty);

        // Pastlog totals
        pastTotFlightText = (TextView) findViewById(R.id.pastTotFlight);
        pastTotDurationText = (TextView) findViewById(R.id.pastTotDuration);

        // Aircraft labels
        pastDayP1Text = (TextView) findViewById(R.id.pastDayP1);
        pastDayP2Text = (TextView) findViewById(R.id.pastDayP2);
        pastDayDualText = (TextView) findViewById(R.id.pastDayDual);
        pastDayIcusText = (TextView) findViewById(R.id.pastDayICUS);
        pastDayInstructText = (TextView) findViewById(R.id.pastDayInstruct);
        pastNiteP1Text = (TextView) findViewById(R.id.pastNiteP1);
        pastNiteP2Text = (TextView) findViewById(R.id.pastNiteP2);
        pastNiteDualText = (TextView) findViewById(R.id.pastNiteDual);
        pastNiteIcusText = (TextView) findViewById(R.id.pastNiteICUS);
        pastNiteInstructText = (TextView) findViewById(R.id.pastNiteInstruct);
        pastTotP1Text = (TextView) findViewById(R.id.pastTotP1);
        pastTotP2Text = (TextView) findViewById(R.id.pastTotP2);
        pastTotDualText = (TextView) findViewById(R.id.pastTotDual);
        pastTotIcusText = (TextView) findViewById(R.id.pastTotICUS);
        pastTotInstructText = (TextView) findViewById(R.id.pastTotInstruct);

        // Takeoff & landings
        pastDayTakeoffText = (TextView) findViewById(R.id.pastDayTakeoff);
        pastDayLandText = (TextView) findViewById(R.id.pastDayLand);
        pastNiteTakeoffText = (TextView) findViewById(R.id.pastNiteTakeoff);
        pastNiteLandText = (TextView) findViewById(R.id.pastNiteLand);
        pastTotTakeoffText = (TextView) findViewById(R.id.pastTotTakeoff);
        pastTotLandText = (TextView) findViewById(R.id.pastTotLand);

        // Other
        pastTotInstrText = (TextView) findViewById(R.id.pastTotInstr);
        pastTotSimInstrText = (TextView) findViewById(R.id.pastTotSimInstr);
        pastTotXcText = (TextView) findViewById(R.id.pastTotXC);
        pastTotDeadheadText = (TextView) findViewById(R.id.pastTotDeadhead);
        pastTotDutyText = (TextView) findViewById(R.id.pastTotDuty);
    }

    /**
     * Update from date button with current values.
     */
    private void updateCustomFromButton() {
        // The ints are the source of truth here: they are pushed into customFromCalendar before
        // display, as in the other tabs' update methods.
        customFromCalendar.set(Calendar.YEAR, customFromYear);
        customFromCalendar.set(Calendar.MONTH, customFromMonth);
        customFromCalendar.set(Calendar.DAY_OF_MONTH, customFromDay);
        customFromButton.setText(new StringBuilder().append(customFromYear)
                .append("-").append(TimeUtil.padTwoDigits(customFromMonth + 1))
                .append("-").append(TimeUtil.padTwoDigits(customFromDay)));
    }

    /**
     * Update to date button with current values.
     */
    private void updateCustomToButton() {
        // Mirrors updateCustomFromButton for the end date. That date is inclusive, and both tasks
        // add one day to a clone of it to form the exclusive query end.
        customToCalendar.set(Calendar.YEAR, customToYear);
        customToCalendar.set(Calendar.MONTH, customToMonth);
        customToCalendar.set(Calendar.DAY_OF_MONTH, customToDay);
        customToButton.setText(new StringBuilder().append(customToYear)
                .append("-").append(TimeUtil.padTwoDigits(customToMonth + 1)).append("-")
                .append(TimeUtil.padTwoDigits(customToDay)));
    }

    /**
     * Load the <code>Day</code> tab view data retrieved from content resolver.
     */
    private void loadDayData() {
        // The argument order is fixed by SummaryLoadTask.doInBackground: tab tag, start Calendar,
        // aircraft filter. The calendar goes by reference, so the task works on the tab's own
        // Calendar object.
        Object[] args = new Object[3];
        args[0] = TAB_DAY;
        args[1] = dayCalendar;
        args[2] = dayAircraftFilter;
        // A new task is created for every load because an AsyncTask instance can be executed only
        // once.
        new SummaryLoadTask().execute(args);
    }

    /**
     * Load the <code>Week</code> tab view data retrieved from content resolver.
     */
    private void loadWeekData() {
        // Uses the same three-slot layout as loadDayData. The task queries seven days from this
        // week start.
        Object[] args = new Object[3];
        args[0] = TAB_WEEK;
        args[1] = weekCalendar;
        args[2] = weekAircraftFilter;
        new SummaryLoadTask().execute(args);
    }

    /**
     * Load the <code>Month</code> tab view data retrieved from content
     * resolver.
     */
    private void loadMonthData() {
        // The task moves monthCalendar itself to day 1 and ends the range on the same day a month
        // later.
        Object[] args = new Object[3];
        args[0] = TAB_MONTH;
        args[1] = monthCalendar;
        args[2] = monthAircraftFilter;
        new SummaryLoadTask().execute(args);
    }

    /**
     * Load the <code>Year</code> tab view data retrieved from content resolver.
     */
    private void loadYearData() {
        // The task moves yearCalendar itself to January 1st and ends the range a year later.
        Object[] args = new Object[3];
        args[0] = TAB_YEAR;
        args[1] = yearCalendar;
        args[2] = yearAircraftFilter;
        new SummaryLoadTask().execute(args);
    }

    /**
     * Load the <code>Custom</code> tab view data retrieved from content
     * resolver.
     */
    private void loadCustomData() {
        // Custom loads use a fourth slot for the inclusive end calendar. They pass PERIOD_CUSTOM
        // rather than the "*" tag, which also tells the task to add the past-hours totals.
        Object[] args = new Object[4];
        args[0] = PERIOD_CUSTOM;
        args[1] = customFromCalendar;
        args[2] = customAircraftFilter;
        args[3] = customToCalendar;

        // Set quick select to the number of days (up to 9999 - otherwise "All")
        long days = (customToCalendar.getTimeInMillis() - customFromCalendar
                .getTimeInMillis()) / (1000L * 60L * 60L * 24L) + 1L;
        // The label counts whole GMT days between the calendars plus one for the inclusive end.
        // The default range from today minus 6 to today gives 6 + 1 = 7, shown as 7d. The 1900 to
        // 2099 span is far above 9999, so it shows reportAllFilter. A from date two days after the
        // to date gives -1d.
        if (days > 9999L) {
            customQuickButton.setText(reportAllFilter);
        } else {
            customQuickButton.setText(String.valueOf(days) + "d");
        }

        // The label is set before the task starts, so it changes at once rather than when the data
        // arrives.
        new SummaryLoadTask().execute(args);
    }

    /**
     * Once the calendar fields are set, load aircraft names for the specific
     * range.
     * 
     * @param whichTab
     *            Tag of the tab requesting the aircraft list.
     */
    @SuppressWarnings("unchecked")
    private void loadAircraftChoices(String whichTab) {
        // These arguments differ from the summary ones: there is no filter slot, and for the
        // custom range the end calendar sits at index 2, where AircraftListTask reads it.
        Object[] args = null;
        if (TAB_DAY.equals(whichTab)) {
            args = new Object[2];
            args[0] = TAB_DAY;
            args[1] = dayCalendar;
        } else if (TAB_WEEK.equals(whichTab)) {
            args = new Object[2];
            args[0] = TAB_WEEK;
            args[1] = weekCalendar;
        } else if (TAB_MONTH.equals(whichTab)) {
            args = new Object[2];
            args[0] = TAB_MONTH;
            args[1] = monthCalendar;
        } else if (TAB_YEAR.equals(whichTab)) {
            args = new Object[2];
            args[0] = TAB_YEAR;
            args[1] = yearCalendar;
        } else if (TAB_CUSTOM.equals(whichTab)) {
            args = new Object[3];
            args[0] = PERIOD_CUSTOM;
            args[1] = customFromCalendar;
            args[2] = customToCalendar;
        }

        // Each aircraft button passes its own TAB_* constant, so one branch matches and args holds
        // that tab's range.
        new AircraftListTask().execute(args);
    }

    /**
     * On first call set date field with today's value and bind the respective
     * views.
     * 
     * @param savedInstanceState
     *            Saved state.
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise with resources
        quickRangeLabels = getResources()
                .getStringArray(R.array.quickrange);
        // The labels and day counts are read together and matched by position. The index chosen in
        // the quick-range list indexes quickRangeDays in applyQuickRange.
        quickRangeDays = getResources().getIntArray(
                R.array.quickrange_number);

        // Retrieve user preferences for summary format
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // hh:mm display is the default when the preference is unset, and the decimal-places
        // preference defaults to "1".
        useHhmmFormat = prefs.getBoolean(
                getString(R.string.timeformat), true);
        decimalPlacesPref = prefs.getString(
                getString(R.string.decplace), "1");

        // Any stored value other than "1" selects two decimals, so 0.5 shows as 0.5 with "#0.0"
        // and as 0.50 with "#0.00".
        if ("1".equals(decimalPlacesPref)) {
            decimalFormat = new DecimalFormat("#0.0");
        } else {
            decimalFormat = new DecimalFormat("#0.00");
        }

        // The layout must be set before setupTabs and bindDayViews, which find their views in it.
        setContentView(R.layout.summary);

        // Enable up navigation using action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tabs are set up before dayCalendar exists. This works because the Day branch of
        // onTabChanged does nothing.
        setupTabs();

        // Initialize day calendar with today's value and bind the view
        dayCalendar = (Calendar) todayCalendar.clone();
        // dayCalendar must be assigned first, since bindDayViews reads its fields and loadDayData
        // passes it to the task.
        bindDayViews();

        // Load today's data on start up
        loadDayData();
    }

    /**
     * Create the date picker and pick list dialogs.
     * 
     * @param id
     *            Dialog identifier (eg DIALOG_DAY_TAB for the "Day" tab).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time an id is used; the dialog is then cached and
        // refreshed in onPrepareDialog. Each date picker opens on its tab's int fields, with the
        // month zero-based as DatePickerDialog expects.
        Dialog retDialog = null;

        switch (id) {
        case DIALOG_DAY_TAB:
            retDialog = new DatePickerDialog(this, dayDateListener, dayYear,
                    dayMonth, dayDay);
            break;
        case DIALOG_WEEK_TAB:
            retDialog = new DatePickerDialog(this, weekDateListener, weekYear,
                    weekMonth, weekDay);
            break;
        case DIALOG_MONTH_TAB:
            retDialog = new DatePickerDialog(this, monthDateListener,
                    monthYear, monthMonth, monthDay);
            break;
        case DIALOG_YEAR_TAB:
            retDialog = new DatePickerDialog(this, yearDateListener, yearYear,
                    yearMonth, yearDay);
            break;
        case DIALOG_CUSTOM_FROM_TAB:
            retDialog = new DatePickerDialog(this, customFromDateListener,
                    customFromYear, customFromMonth, customFromDay);
            break;
        case DIALOG_CUSTOM_TO_TAB:
            retDialog = new DatePickerDialog(this, customToDateListener,
                    customToYear, customToMonth, customToDay);
            break;
        case DIALOG_QUICK_TAB:
            // Add some buttons for quickly selecting a custom range
            retDialog = new AlertDialog.Builder(this)
                    .setTitle("Pick a quick range")
                    .setItems(quickRangeLabels,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The tapped row index picks both the label shown and the day
                                    // count at the same position in quickRangeDays.
                                    applyQuickRange(which);
                                }
                            }).create();
            break;
        case DIALOG_AIRCRAFT_PICKER_TAB:
            retDialog = new AlertDialog.Builder(this)
                    .setTitle("Pick an aircraft to filter")
                    .setItems(aircraftNames,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // No action
                                }
                            }).create();
            break;
        }

        return retDialog;
    }

    /**
     * Create menu instance.
     * 
     * @param menu
     *            The options menu in which you place your items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the summary menu, whose help item onOptionsItemSelected handles.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.summary_menu, menu);
        return true;
    }

    /**
     * Specify menu selection actions.
     * 
     * @param item
     *            Menu item selected.
     * @return <code>true</code> is handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        case R.id.help:
            // The help item opens summary.html through ActivityUtil. Every other item, including
            // the up arrow enabled in onCreate, goes to the superclass.
            ActivityUtil.openInfoPage(this, "summary.html",
                    "Flight Summary Info");
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Prepare the dialog for subsequent use after creation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of a managed dialog. It moves a cached date picker to the
        // tab's current ints, which may have changed through the arrows since it was built. The
        // quick-range dialog needs no refresh, so it has no case.
        switch (id) {
        case DIALOG_DAY_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog).updateDate(dayYear, dayMonth, dayDay);
            break;
        case DIALOG_WEEK_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog)
                    .updateDate(weekYear, weekMonth, weekDay);
            break;
        case DIALOG_MONTH_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog).updateDate(monthYear, monthMonth,
                    monthDay);
            break;
        case DIALOG_YEAR_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog).updateDate(yearYear, yearMonth, yearDay);
            break;
        case DIALOG_CUSTOM_FROM_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog).updateDate(customFromYear,
                    customFromMonth, customFromDay);
            break;
        case DIALOG_CUSTOM_TO_TAB:
            // Set values for default display
            ((DatePickerDialog) dialog).updateDate(customToYear, customToMonth,
                    customToDay);
            break;
        }
    }

    /**
     * <code>DatePickerDialog</code> for the Day TAB.
     */
    private DatePickerDialog.OnDateSetListener dayDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker reports a zero-based month, matching the int fields. Only the ints are
            // set here; updateDayDateButton pushes them into dayCalendar before loadDayData hands
            // it to the task.
            dayYear = year;
            dayMonth = month;
            dayDay = day;
            updateDayDateButton();
            loadDayData();
        }
    };

    /**
     * <code>DatePickerDialog</code> for the Week TAB.
     */
    private DatePickerDialog.OnDateSetListener weekDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picked day is stored as is. updateWeekDateButton then snaps only the calendar
            // back to the first day of that week.
            weekYear = year;
            weekMonth = month;
            weekDay = day;
            updateWeekDateButton();
            loadWeekData();
        }
    };

    /**
     * <code>DatePickerDialog</code> for the Month TAB.
     */
    private DatePickerDialog.OnDateSetListener monthDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Any picked day is accepted. The Month task queries from the 1st of the picked month.
            monthYear = year;
            monthMonth = month;
            monthDay = day;
            updateMonthDateButton();
            loadMonthData();
        }
    };

    /**
     * <code>DatePickerDialog</code> for the Year TAB.
     */
    private DatePickerDialog.OnDateSetListener yearDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the picked year affects the query, because the Year task moves the calendar to
            // January 1st.
            yearYear = year;
            yearMonth = month;
            yearDay = day;
            updateYearDateButton();
            loadYearData();
        }
    };

    /**
     * <code>DatePickerDialog</code> for the "From" selection in the Custom TAB.
     */
    private DatePickerDialog.OnDateSetListener customFromDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The new from date is applied even if it falls after the to date. loadCustomData then
            // shows a zero or negative day count.
            customFromYear = year;
            customFromMonth = month;
            customFromDay = day;
            updateCustomFromButton();
            loadCustomData();
        }
    };

    /**
     * <code>DatePickerDialog</code> for the "To" selection in the Custom TAB.
     */
    private DatePickerDialog.OnDateSetListener customToDateListener = new DatePickerDialog.OnDateSetListener() {
        /**
         * <code>onDateSet</code>
         * 
         * @param view
         *            Date picker object.
         * @param year
         *            Requested year.
         * @param month
         *            Current month (0 based).
         * @param day
         *            Current day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The to date is inclusive, and the task adds one day to a clone of it for the query's
            // exclusive end.
            customToYear = year;
            customToMonth = month;
            customToDay = day;
            updateCustomToButton();
            loadCustomData();
        }
    };

    /**
     * A <code>AsyncTask</code> which retrieves the aircraft names in a
     * separate thread to avoid potential UI delay.
     */
    private class AircraftListTask extends AsyncTask<Object, Void, List<String>> {
        /**
         * These are set in doInBackground from the arguments built by loadAircraftChoices.
         */
        Calendar startDate;
        Calendar endDate;
        String tabName;

        // Aircraft names to display
        List<String> aircraftNames = new ArrayList<String>();

        // Show a simple progress spinner while we do the work
        private final ProgressDialog progressDialog = new ProgressDialog(
                FlightSummaryActivity.this);

        /**
         * Retrieve initial parameters, set-up the query and process the result.
         */
        @Override
        protected List<String> doInBackground(Object... params) {
            // params[0] is a TAB_* tag or PERIOD_CUSTOM. params[1] is the tab's start Calendar,
            // which is the activity's own object, not a copy.
            tabName = (String) params[0];
            startDate = (Calendar) params[1];
            // Determine start and end date for query based on selected period
            if (TAB_DAY.equals(tabName)) {
                // Ranges are half-open [start, end). Day ends on the next day and Week seven days
                // on. Month and Year first move the start to the period's first day and end one
                // month or one year later.
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.DATE, 1);
            } else if (TAB_WEEK.equals(tabName)) {
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.DATE, 7);
            } else if (TAB_MONTH.equals(tabName)) {
                // This moves the activity's monthCalendar itself, since startDate is the same
                // object.
                startDate.set(Calendar.DATE, 1); // 1st day of month
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.MONTH, 1);
            } else if (TAB_YEAR.equals(tabName)) {
                startDate.set(Calendar.MONTH, Calendar.JANUARY); // 1st month of year
                startDate.set(Calendar.DATE, 1); // 1st day of month
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.YEAR, 1);
            } else if (PERIOD_CUSTOM.equals(tabName)) {
                // For the custom range params[2] is the to calendar. It is cloned before a day is
                // added, so the activity's to date stays as picked.
                endDate = (Calendar) ((Calendar) params[2]).clone();
                endDate.add(Calendar.DATE, 1); // Include final entry date
            }

            // The All entry is added first, so index 0 of the picker always means no filter.
            aircraftNames.add(reportAllFilter);

            // Aircraft names flown in the selected period
            Cursor allCursor = getContentResolver().query(FlightLog.Summary.AIRCRAFT_CONTENT_URI,
                    aircraftColumns,
                    "depart_date >= ? and depart_date < ?",
                    new String[] { formatDate(startDate), formatDate(endDate) },
                    "aircraft ASC");

            // Names are appended in the order the cursor returns them, sorted ascending by the
            // query. Nothing here removes repeated names.
            if (allCursor.moveToNext()) {
                do {
                    Log.d("FlightSummary", "Cursor: " + allCursor.getString(allCursor.getColumnIndexOrThrow("aircraft")));
                    aircraftNames.add(allCursor.getString(allCursor.getColumnIndexOrThrow("aircraft")));
                } while (allCursor.moveToNext());
            }

            allCursor.close();

            // The list returned here includes the All entry even when no rows match.
            return aircraftNames;
        }

        /**
         * Show the aircraft picker.
         */
        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            // Copies the list into the activity's aircraftNames, reached with
            // FlightSummaryActivity.this because the task's own list has the same name, so the
            // click handler can index it.
            if (result != null) {
                // Convert List<String> to arrays for easier re-use in dialog
                FlightSummaryActivity.this.aircraftNames = result
                        .toArray(new String[0]);
                Log.d("FlightSummary",
                        "Array: " + FlightSummaryActivity.this.aircraftNames.length);

                // Show the aircraft names in a pick list
                new AlertDialog.Builder(FlightSummaryActivity.this)
                        .setTitle("Pick an aircraft to filter")
                        .setItems(FlightSummaryActivity.this.aircraftNames,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // which is the tapped row in that array, so row 0 yields
                                        // reportAllFilter and clears the filter.
                                        String aircraftSelected = FlightSummaryActivity.this.aircraftNames[which];
                                        Log.d("FlightSummary", "Selected: " + which + "=" + aircraftSelected);
                                        // Reload the appropriate data
                                        String tabName = tabHost
                                                .getCurrentTabTag();
                                        // The target tab is read from the TabHost when the item is
                                        // tapped, not from the task's tabName. Each branch stores
                                        // the filter before reloading so that the load passes it
                                        // to SummaryLoadTask.
                                        if (TAB_DAY.equals(tabName)) {
                                            dayAircraftFilter = aircraftSelected;
                                            loadDayData();
                                        } else if (TAB_WEEK.equals(tabName)) {
                                            weekAircraftFilter = aircraftSelected;
                                            loadWeekData();
                                        } else if (TAB_MONTH.equals(tabName)) {
                                            monthAircraftFilter = aircraftSelected;
                                            loadMonthData();
                                        } else if (TAB_YEAR.equals(tabName)) {
                                            yearAircraftFilter = aircraftSelected;
                                            loadYearData();
                                        } else if (TAB_CUSTOM.equals(tabName)) {
                                            customAircraftFilter = aircraftSelected;
                                            loadCustomData();
                                        }
                                    }
                                }).create().show();
            }

            // Turn off progress indicator
            if (progressDialog.isShowing()) {
                // Dismisses the spinner only if it is still showing.
                progressDialog.dismiss();
            }
        }

        /**
         * Set up and start the progress dialog while retrieving aircraft names.
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is up while the query
            // runs.
            progressDialog.setMessage("Retrieving aircraft types ...");
            progressDialog.show();
        }
    }

    /**
     * A <code>AsyncTask</code> which retrieves the log entries in a separate
     * thread to avoid potential UI delay.
     */
    private class SummaryLoadTask extends
            AsyncTask<Object, Void, String[]> {
        /**
         * Copied from the arguments in doInBackground and read again in onPostExecute, which runs
         * on the UI thread after the background work.
         */
        Calendar startDate;
        Calendar endDate;
        String tabName;
        String aircraftFilter;
        String[] summaryValues; // Summary values for the selected period

        // Show a simple progress spinner while we do the work
        private final ProgressDialog progressDialog = new ProgressDialog(
                FlightSummaryActivity.this);

        /**
         * Retrieve initial parameters, set-up the query and process the result.
         */
        @Override
        protected String[] doInBackground(Object... params) {
            // Argument layout: tag or PERIOD_CUSTOM, start Calendar, aircraft filter, and for the
            // custom range the inclusive end Calendar at index 3.
            tabName = (String) params[0];
            startDate = (Calendar) params[1];
            aircraftFilter = (String) params[2];

            // Determine start and end date for query based on selected period
            if (TAB_DAY.equals(tabName)) {
                // Uses the same half-open range rules as AircraftListTask. Month and Year move the
                // shared start calendar to the period's first day.
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.DATE, 1);
            } else if (TAB_WEEK.equals(tabName)) {
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.DATE, 7);
            } else if (TAB_MONTH.equals(tabName)) {
                startDate.set(Calendar.DATE, 1); // 1st day of month
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.MONTH, 1);
            } else if (TAB_YEAR.equals(tabName)) {
                startDate.set(Calendar.MONTH, Calendar.JANUARY); // 1st month of year
                startDate.set(Calendar.DATE, 1); // 1st day of month
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.YEAR, 1);
            } else if (PERIOD_CUSTOM.equals(tabName)) {
                // Cloned so the activity's customToCalendar stays on the picked inclusive date.
                endDate = (Calendar) ((Calendar) params[3]).clone();
                endDate.add(Calendar.DATE, 1); // Include final entry date
            }

            // There is one slot per summaryColumns entry, but not in column order. onPostExecute
            // expects 0-7 flights, duration, takeoffs and landings, 8 instruments, 9-11 day
            // P1/P2/Dual, 12-14 night, 15-17 totals, 18-20 instruct, 21 XC, 22 sim instruments,
            // 23-25 ICUS day/night/total, 26 deadhead, 27 duty.
            summaryValues = new String[28];

            // Summary values from a list of tuples
            Cursor allCursor = getContentResolver().query(
                    FlightLog.Summary.CONTENT_URI,
                    summaryColumns,
                    "depart_date >= ? and depart_date < ? and aircraft like ?",
                    new String[] { formatDate(startDate),
                            formatDate(endDate),
                            (reportAllFilter.equals(aircraftFilter) ? "%" : aircraftFilter) }, "");

            // The summary query uses reportAllFilter as the LIKE pattern "%", which matches any
            // aircraft; any other filter is passed as the pattern. Slots are filled only if the
            // cursor has a row, and only its first row is read.
            if (allCursor.moveToNext()) {
                // Number of flights
                summaryValues[0] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("num_flights")));

                // Total duration (excl deadhead)
                int logDuration = allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_duration"))
                        - allCursor.getInt(allCursor
                                .getColumnIndexOrThrow("tot_time_deadhead"));
                // The shown duration excludes deadhead, so 300 minutes total with 60 deadhead
                // shows as 240 minutes through formatHours. Deadhead is reported on its own in
                // slot 26.
                summaryValues[1] = formatHours(logDuration);

                // Day & Night Takeoff and Landings
                summaryValues[2] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_day_takeoff")));
                summaryValues[3] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_day_landings")));
                summaryValues[4] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_night_takeoff")));
                summaryValues[5] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_night_landings")));
                summaryValues[6] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_takeoff")));
                summaryValues[7] = String.valueOf(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_num_landings")));

                // Instrument
                summaryValues[8] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_instruments")));

                // Day P1, P2, Dual & ICUS
                summaryValues[9] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_day_p1")));
                summaryValues[10] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_day_p2")));
                summaryValues[11] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_day_dual")));
                // ICUS values go to slots 23-25 instead of following P1, P2 and Dual, matching the
                // indexes onPostExecute reads.
                summaryValues[23] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_day_icus")));

                // Night P1, P2, Dual & ICUS
                summaryValues[12] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_night_p1")));
                summaryValues[13] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_night_p2")));
                summaryValues[14] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_night_dual")));
                summaryValues[24] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_night_icus")));

                // Total P1, P2, Dual & ICUS
                summaryValues[15] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_p1")));
                summaryValues[16] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_p2")));
                summaryValues[17] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_dual")));
                summaryValues[25] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_icus")));

                // Instructor
                // Day & Night
                summaryValues[18] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_day_instruct")));
                summaryValues[19] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_night_instruct")));
                // Slot 20 reads tot_time_instruct as returned by the provider, not the sum of
                // slots 18 and 19.
                summaryValues[20] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_instruct")));

                // XC
                summaryValues[21] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_xc")));

                // Sim instrument
                summaryValues[22] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_sim_instruments")));

                // Deadhead
                summaryValues[26] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_time_deadhead")));

                // Duty Hours
                summaryValues[27] = formatHours(allCursor.getInt(allCursor
                        .getColumnIndexOrThrow("tot_duty_hours")));
            }

            // For Custom date range also need to add past total hours
            if (PERIOD_CUSTOM.equals(tabName)) {
                // Past hours are not limited by date; only the aircraft filter applies. Of the
                // aircraft-ordered result, only the first row is read.
                Cursor pastCursor = getContentResolver()
                        .query(FlightLog.PastHours.SUMMARY_CONTENT_URI,
                                pastHoursColumns,
                                "aircraft like ?",
                                new String[] { (reportAllFilter
                                        .equals(aircraftFilter) ? "%" : aircraftFilter) },
                                "aircraft");

                // Each slot becomes "log!combined": the log string built above, the separator,
                // then past plus log totals. For example, 3 log flights and 40 past flights give
                // "3!43".
                if (pastCursor.moveToNext()) {
                    // Number of flights
                    summaryValues[0] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("num_flights"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("num_flights")));

                    // Total duration (excl deadhead)
                    int combinedDuration = pastCursor.getInt(pastCursor
                            .getColumnIndexOrThrow("tot_duration"))
                            + allCursor.getInt(allCursor
                                    .getColumnIndexOrThrow("tot_duration"))
                            - allCursor.getInt(allCursor
                                    .getColumnIndexOrThrow("tot_time_deadhead"));
                    // Adds past tot_duration as stored to the log duration less log deadhead. Past
                    // 600, log 300 and log deadhead 60 give 840 minutes.
                    summaryValues[1] += "!" + formatHours(combinedDuration);

                    // Day & Night Takeoff and Landings
                    summaryValues[2] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_day_takeoff"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_day_takeoff")));
                    summaryValues[3] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_day_landings"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_day_landings")));
                    summaryValues[4] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_night_takeoff"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_night_takeoff")));
                    summaryValues[5] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_night_landings"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_night_landings")));
                    summaryValues[6] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_takeoff"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_takeoff")));
                    summaryValues[7] += "!"
                            + String.valueOf(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_num_landings"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_num_landings")));

                    // Instrument
                    summaryValues[8] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_instruments"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_instruments")));

                    // Day P1, P2, Dual & ICUS
                    summaryValues[9] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_day_p1"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_day_p1")));
                    summaryValues[10] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_day_p2"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_day_p2")));
                    summaryValues[11] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_day_dual"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_day_dual")));
                    // Past and log minutes are summed as ints before a single formatHours call, so
                    // the combined value is formatted once rather than by joining two formatted
                    // strings.
                    summaryValues[23] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_day_icus"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_day_icus")));

                    // Night P1, P2, Dual & ICUS
                    summaryValues[12] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_night_p1"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_night_p1")));
                    summaryValues[13] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_night_p2"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_night_p2")));
                    summaryValues[14] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_night_dual"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_night_dual")));
                    summaryValues[24] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_night_icus"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_night_icus")));

                    // Total P1, P2, Dual & ICUS
                    summaryValues[15] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_p1"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_p1")));
                    summaryValues[16] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_p2"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_p2")));
                    summaryValues[17] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_dual"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_dual")));
                    summaryValues[25] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_icus"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_icus")));

                    // Instructor
                    // Day & Night
                    summaryValues[18] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_day_instruct"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_day_instruct")));
                    summaryValues[19] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_night_instruct"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_night_instruct")));
                    summaryValues[20] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_instruct"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_instruct")));

                    // XC
                    summaryValues[21] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_xc"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_xc")));

                    // Sim instrument
                    summaryValues[22] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_sim_instruments"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_sim_instruments")));

                    // Deadhead
                    summaryValues[26] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_time_deadhead"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_time_deadhead")));

                    // Duty Hours
                    summaryValues[27] += "!"
                            + formatHours(pastCursor.getInt(pastCursor
                                    .getColumnIndexOrThrow("tot_duty_hours"))
                                    + allCursor.getInt(allCursor
                                            .getColumnIndexOrThrow("tot_duty_hours")));
                }

                // The past cursor is closed inside the custom branch. allCursor is closed only
                // after it, because the combined sums read from both.
                pastCursor.close();
            }

            allCursor.close();

            // The array is delivered to onPostExecute on the UI thread.
            return summaryValues;
        }

        /**
         * Display the log entry details.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Branches on the task's own tabName, so a result lands in the tab that started the
            // load even if the user has switched tabs since.
            if (result != null) {
                if (TAB_DAY.equals(tabName)) {
                    // Shows the filter this query used, including reportAllFilter for all
                    // aircraft.
                    dayAircraftButton.setText(aircraftFilter);

                    // Flight details
                    dayTotFlightText.setText(result[0]);
                    dayTotDurationText.setText(result[1]);

                    // Takeoff & landings
                    dayDayTakeoffText.setText(result[2]);
                    dayDayLandText.setText(result[3]);
                    dayNiteTakeoffText.setText(result[4]);
                    dayNiteLandText.setText(result[5]);
                    dayTotTakeoffText.setText(result[6]);
                    dayTotLandText.setText(result[7]);

                    // Other
                    dayTotInstrText.setText(result[8]);

                    // Aircraft labels
                    dayDayP1Text.setText(result[9]);
                    dayDayP2Text.setText(result[10]);
                    dayDayDualText.setText(result[11]);
                    dayNiteP1Text.setText(result[12]);
                    dayNiteP2Text.setText(result[13]);
                    dayNiteDualText.setText(result[14]);
                    dayTotP1Text.setText(result[15]);
                    dayTotP2Text.setText(result[16]);
                    dayTotDualText.setText(result[17]);
                    dayDayInstructText.setText(result[18]);
                    dayNiteInstructText.setText(result[19]);
                    dayTotInstructText.setText(result[20]);

                    // Other
                    dayTotXcText.setText(result[21]);
                    dayTotSimInstrText.setText(result[22]);
                    // Slots 23-25 are the ICUS values, placed after the XC and sim-instrument
                    // slots.
                    dayDayIcusText.setText(result[23]);
                    dayNiteIcusText.setText(result[24]);
                    dayTotIcusText.setText(result[25]);
                    dayTotDeadheadText.setText(result[26]);
                    dayTotDutyText.setText(result[27]);
                } else if (TAB_WEEK.equals(tabName)) {
                    weekAircraftButton.setText(aircraftFilter);

                    // Flight details
                    weekTotFlightText.setText(result[0]);
                    weekTotDurationText.setText(result[1]);

                    // Takeoff & landings
                    weekDayTakeoffText.setText(result[2]);
                    weekDayLandText.setText(result[3]);
                    weekNiteTakeoffText.setText(result[4]);
                    weekNiteLandText.setText(result[5]);
                    weekTotTakeoffText.setText(result[6]);
                    weekTotLandText.setText(result[7]);

                    // Other
                    weekTotInstrText.setText(result[8]);

                    // Aircraft labels
                    weekDayP1Text.setText(result[9]);
                    weekDayP2Text.setText(result[10]);
                    weekDayDualText.setText(result[11]);
                    weekNiteP1Text.setText(result[12]);
                    weekNiteP2Text.setText(result[13]);
                    weekNiteDualText.setText(result[14]);
                    weekTotP1Text.setText(result[15]);
                    weekTotP2Text.setText(result[16]);
                    weekTotDualText.setText(result[17]);
                    weekDayInstructText.setText(result[18]);
                    weekNiteInstructText.setText(result[19]);
                    weekTotInstructText.setText(result[20]);

                    // Other
                    weekTotXcText.setText(result[21]);
                    weekTotSimInstrText.setText(result[22]);
                    weekDayIcusText.setText(result[23]);
                    weekNiteIcusText.setText(result[24]);
                    weekTotIcusText.setText(result[25]);
                    weekTotDeadheadText.setText(result[26]);
                    weekTotDutyText.setText(result[27]);
                } else if (TAB_MONTH.equals(tabName)) {
                    monthAircraftButton.setText(aircraftFilter);

                    // Flight details
                    monthTotFlightText.setText(result[0]);
                    monthTotDurationText.setText(result[1]);

                    // Takeoff & landings
                    monthDayTakeoffText.setText(result[2]);
                    monthDayLandText.setText(result[3]);
                    monthNiteTakeoffText.setText(result[4]);
                    monthNiteLandText.setText(result[5]);
                    monthTotTakeoffText.setText(result[6]);
                    monthTotLandText.setText(result[7]);

                    // Other
                    monthTotInstrText.setText(result[8]);

                    // Aircraft labels
                    monthDayP1Text.setText(result[9]);
                    monthDayP2Text.setText(result[10]);
                    monthDayDualText.setText(result[11]);
                    monthNiteP1Text.setText(result[12]);
                    monthNiteP2Text.setText(result[13]);
                    monthNiteDualText.setText(result[14]);
                    monthTotP1Text.setText(result[15]);
                    monthTotP2Text.setText(result[16]);
                    monthTotDualText.setText(result[17]);
                    monthDayInstructText.setText(result[18]);
                    monthNiteInstructText.setText(result[19]);
                    monthTotInstructText.setText(result[20]);

                    // Other
                    monthTotXcText.setText(result[21]);
                    monthTotSimInstrText.setText(result[22]);
                    monthDayIcusText.setText(result[23]);
                    monthNiteIcusText.setText(result[24]);
                    monthTotIcusText.setText(result[25]);
                    monthTotDeadheadText.setText(result[26]);
                    monthTotDutyText.setText(result[27]);
                } else if (TAB_YEAR.equals(tabName)) {
                    yearAircraftButton.setText(aircraftFilter);

                    // Flight details
                    yearTotFlightText.setText(result[0]);
                    yearTotDurationText.setText(result[1]);

                    // Takeoff & landings
                    yearDayTakeoffText.setText(result[2]);
                    yearDayLandText.setText(result[3]);
                    yearNiteTakeoffText.setText(result[4]);
                    yearNiteLandText.setText(result[5]);
                    yearTotTakeoffText.setText(result[6]);
                    yearTotLandText.setText(result[7]);

                    // Other
                    yearTotInstrText.setText(result[8]);

                    // Aircraft labels
                    yearDayP1Text.setText(result[9]);
                    yearDayP2Text.setText(result[10]);
                    yearDayDualText.setText(result[11]);
                    yearNiteP1Text.setText(result[12]);
                    yearNiteP2Text.setText(result[13]);
                    yearNiteDualText.setText(result[14]);
                    yearTotP1Text.setText(result[15]);
                    yearTotP2Text.setText(result[16]);
                    yearTotDualText.setText(result[17]);
                    yearDayInstructText.setText(result[18]);
                    yearNiteInstructText.setText(result[19]);
                    yearTotInstructText.setText(result[20]);

                    // Other
                    yearTotXcText.setText(result[21]);
                    yearTotSimInstrText.setText(result[22]);
                    yearDayIcusText.setText(result[23]);
                    yearNiteIcusText.setText(result[24]);
                    yearTotIcusText.setText(result[25]);
                    yearTotDeadheadText.setText(result[26]);
                    yearTotDutyText.setText(result[27]);
                } else if (PERIOD_CUSTOM.equals(tabName)) {
                    // The custom task was started with PERIOD_CUSTOM, not the "*" tag, hence this
                    // test. Every slot is split between a label in the log-only table and a label
                    // in the combined table.
                    customAircraftButton.setText(aircraftFilter);

                    // Flight details
                    setSplitText(result[0], customTotFlightText,
                            pastTotFlightText);
                    setSplitText(result[1], customTotDurationText,
                            pastTotDurationText);

                    // Takeoff & landings
                    setSplitText(result[2], customDayTakeoffText,
                            pastDayTakeoffText);
                    setSplitText(result[3], customDayLandText, pastDayLandText);
                    setSplitText(result[4], customNiteTakeoffText,
                            pastNiteTakeoffText);
                    setSplitText(result[5], customNiteLandText,
                            pastNiteLandText);
                    setSplitText(result[6], customTotTakeoffText,
                            pastTotTakeoffText);
                    setSplitText(result[7], customTotLandText, pastTotLandText);

                    // Other
                    setSplitText(result[8], customTotInstrText, pastTotInstrText);

                    // Aircraft labels
                    setSplitText(result[9], customDayP1Text, pastDayP1Text);
                    setSplitText(result[10], customDayP2Text, pastDayP2Text);
                    setSplitText(result[11], customDayDualText, pastDayDualText);
                    setSplitText(result[12], customNiteP1Text, pastNiteP1Text);
                    setSplitText(result[13], customNiteP2Text, pastNiteP2Text);
                    setSplitText(result[14], customNiteDualText,
                            pastNiteDualText);
                    setSplitText(result[15], customTotP1Text, pastTotP1Text);
                    setSplitText(result[16], customTotP2Text, pastTotP2Text);
                    setSplitText(result[17], customTotDualText, pastTotDualText);
                    setSplitText(result[18], customDayInstructText,
                            pastDayInstructText);
                    setSplitText(result[19], customNiteInstructText,
                            pastNiteInstructText);
                    setSplitText(result[20], customTotInstructText,
                            pastTotInstructText);

                    // Other
                    setSplitText(result[21], customTotXcText, pastTotXcText);
                    setSplitText(result[22], customTotSimInstrText,
                            pastTotSimInstrText);
                    setSplitText(result[23], customDayIcusText, pastDayIcusText);
                    setSplitText(result[24], customNiteIcusText,
                            pastNiteIcusText);
                    setSplitText(result[25], customTotIcusText, pastTotIcusText);
                    setSplitText(result[26], customTotDeadheadText,
                            pastTotDeadheadText);
                    setSplitText(result[27], customTotDutyText, pastTotDutyText);
                }
            }

            // Turn off progress indicator
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Set up and start the progress dialog while retrieving log values.
         */
        @Override
        protected void onPreExecute() {
            // Each task owns its own spinner, so overlapping loads each show and dismiss their
            // own.
            progressDialog.setMessage("Retrieving flight data ...");
            progressDialog.show();
        }
    }

    /**
     * Split a combined value and show its parts in the two labels.
     * 
     * @param combinedValue
     *            Pair of values separated by an "!".
     * @param logText
     *            Flight log data label.
     * @param pastText
     *            Past Hours data label.
     */
    private void setSplitText(String combinedValue, TextView logText,
            TextView pastText) {
        // Handles four shapes of input. "!" alone clears both labels, and a leading "!" means an
        // empty log part. A trailing "!" means an empty combined part; otherwise the split gives
        // both parts, so "3!43" shows 3 and 43.
        if (reportSeparator.equals(combinedValue)) {
            // Neither value present
            logText.setText("");
            pastText.setText("");
        } else if (combinedValue.startsWith(reportSeparator)) {
            // No flight log entry for selected aircraft
            logText.setText("");
            // substring(1) drops the one-character separator and leaves the combined part.
            pastText.setText(combinedValue.substring(1));
        } else if (combinedValue.endsWith(reportSeparator)) {
            // No past hours entry for selected aircraft
            logText.setText(combinedValue.substring(0, combinedValue.length() - 1));
            pastText.setText("");
        } else {
            // Both flight log and past hours entries for selected aircraft
            String[] splitValue = combinedValue.split(reportSeparator);
            // split takes a regular expression, but "!" has no special meaning there, so it splits
            // on the literal character.
            logText.setText(splitValue[0]);
            pastText.setText(splitValue[1]);
        }
    }
}
