/*
 * Robolectric tests of the flight summary screen, which totals stored flights over a day, week,
 * month, year or custom range. Each test stores flights through flight() with the same fixed
 * times, starts FlightSummaryActivity with start(), and then switches tabs, picks dates and steps
 * periods with the previous or next buttons. Totals are computed asynchronously, so checks wait
 * for the flight count text before reading other fields. The text, pick and choose helpers read
 * the activity held in field a, so start() must run first.
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.insert;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

@RunWith(RobolectricTestRunner.class)
public class FlightSummaryScreenTest extends UiTesting {
  /**
   * Default locale captured at class load and restored after each test, since the week test
   * changes it.
   */
  private static final Locale LOCALE = Locale.getDefault();
  private FlightSummaryActivity a;

  @After
  public void restoreLocale() {
    Locale.setDefault(LOCALE);
  }

  private static void flight(String date, String aircraft) {
    // Every stored flight has duration 600 and deadhead 60, so one flight shows 9:00 duration,
    // which is 540 minutes, and each further flight adds 9:00.
    insert(FlightLog.Flight.CONTENT_URI, "depart_date", date, "aircraft", aircraft, "duration", 600,
        "time_deadhead", 60, "num_day_takeoff", 1, "num_night_takeoff", 2, "num_day_landings", 3,
        "num_night_landings", 4, "time_instructions", 70, "time_simulated_instrument", 80,
        "time_xc", 90, "duty_hours", 100, "time_day_p1", 1, "time_night_p1", 2, "time_total_p1", 3,
        "time_day_p2", 4, "time_night_p2", 5, "time_total_p2", 6, "time_day_dual", 7,
        "time_night_dual", 8, "time_total_dual", 9, "time_day_icus", 11, "time_night_icus", 12,
        "time_total_icus", 13, "time_day_instruct", 14, "time_night_instruct", 15,
        "time_total_instruct", 16);
  }

  private FlightSummaryActivity start() {
    // Stores the activity in the field used by every other helper.
    return a = Robolectric.buildActivity(FlightSummaryActivity.class).setup().get();
  }

  private String text(int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private void tab(String tag) {
    ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
  }

  private void pick(int button, int year, int month0, int day) {
    a.findViewById(button).performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Month is zero-based: 2, 10 gives 10 March.
    picker.updateDate(year, month0, day);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  private void click(int id) {
    a.findViewById(id).performClick();
  }

  private void waitText(int id, String expected) {
    // Fields update after the asynchronous totals query, so assertions first wait for a known
    // value.
    waitFor(() -> expected.equals(text(id)));
  }

  /** Waits for the latest pick list, returns its items and picks the one at index. */
  private List<String> choose(int index) {
    // The pick list opens asynchronously, so the test waits for a showing AlertDialog before
    // reading its items.
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
        && ShadowDialog.getLatestDialog().isShowing());
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    List<String> items = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      items.add(String.valueOf(list.getAdapter().getItem(i)));
    }
    // Clicking the item at index both selects it and closes the list.
    list.performItemClick(null, index, index);
    return items;
  }

  @Test
  public void dayTabShowsTheTotalsOfTheChosenDayAndNextMovesIt() {
    flight("2020-03-10", "B737");
    flight("2020-03-09", "B737");
    flight("2020-03-11", "B737");
    flight("2020-03-11", "B737");
    start();
    pick(R.id.rptDay, 2020, 2, 10);
    waitText(R.id.dayTotFlight, "1");
    int[] ids = {R.id.dayTotDuration, R.id.dayDayTakeoff, R.id.dayNiteTakeoff, R.id.dayTotTakeoff,
        R.id.dayDayLand, R.id.dayNiteLand, R.id.dayTotLand, R.id.dayTotInstr, R.id.dayTotSimInstr,
        R.id.dayTotXC, R.id.dayTotDeadhead, R.id.dayTotDuty, R.id.dayDayP1, R.id.dayNiteP1,
        R.id.dayTotP1, R.id.dayDayP2, R.id.dayNiteP2, R.id.dayTotP2, R.id.dayDayDual,
        R.id.dayNiteDual, R.id.dayTotDual, R.id.dayDayICUS, R.id.dayNiteICUS, R.id.dayTotICUS,
        R.id.dayDayInstruct, R.id.dayNiteInstruct, R.id.dayTotInstruct};
    // Takeoffs total 1 + 2 = 3, landings 3 + 4 = 7; 70 instrument minutes show as 1:10 and 100
    // duty minutes as 1:40.
    String[] expected = {"9:00", "1", "2", "3", "3", "4", "7", "1:10", "1:20", "1:30", "1:00",
        "1:40", "0:01", "0:02", "0:03", "0:04", "0:05", "0:06", "0:07", "0:08", "0:09", "0:11",
        "0:12", "0:13", "0:14", "0:15", "0:16"};
    for (int i = 0; i < ids.length; i++) {
      assertEquals(expected[i], text(ids[i]));
    }
    // Next steps to 2020-03-11, which holds two flights, so the duration doubles to 18:00.
    click(R.id.btnDayNext);
    waitText(R.id.dayTotFlight, "2");
    assertEquals("2020-03-11", text(R.id.rptDay));
    assertEquals("18:00", text(R.id.dayTotDuration));
  }

  @Test
  public void weekTabStartsOnTheLocalesFirstDayAndHoldsTheChosenSunday() {
    Locale.setDefault(Locale.UK);
    flight("2020-03-08", "B737");
    flight("2020-03-09", "B737");
    flight("2020-03-15", "B737");
    flight("2020-03-16", "B737");
    start();
    tab("Week");
    Calendar monday = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days back to
    // Monday: 0 on Monday, 6 on Sunday.
    monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    assertEquals(String.format(Locale.US, "%tF", monday), text(R.id.rptWeek));
    // UK weeks start on Monday, so picking Sunday the 15th shows the week of the 9th, which holds
    // the flights of the 9th and 15th.
    pick(R.id.rptWeek, 2020, 2, 15);
    waitText(R.id.wkTotFlight, "2");
    assertEquals("2020-03-09", text(R.id.rptWeek));
    click(R.id.btnWeekPrev);
    // The previous week starts on 2020-03-02 and holds only the flight of the 8th.
    waitText(R.id.wkTotFlight, "1");
    assertEquals("2020-03-02", text(R.id.rptWeek));
  }

  @Test
  public void monthAndYearTabsCoverTheirPeriodAndStep() {
    for (String date : new String[] {"2019-12-31", "2020-02-29", "2020-03-01", "2020-03-31",
        "2020-04-01", "2021-01-01"}) {
      flight(date, "B737");
    }
    start();
    tab("Month");
    pick(R.id.rptMonth, 2020, 2, 20);
    // March 2020 holds the flights on the 1st and 31st; February holds only the 29th.
    waitText(R.id.mthTotFlight, "2");
    assertEquals("2020-03", text(R.id.rptMonth));
    click(R.id.btnMonthPrev);
    waitText(R.id.mthTotFlight, "1");
    assertEquals("2020-02", text(R.id.rptMonth));
    tab("Year");
    pick(R.id.rptYear, 2020, 5, 15);
    // 2020 holds the four flights from 02-29 to 04-01; 2021 holds one.
    waitText(R.id.yrTotFlight, "4");
    click(R.id.btnYearNext);
    waitText(R.id.yrTotFlight, "1");
    assertEquals("2021", text(R.id.rptYear));
  }

  @Test
  public void aircraftFilterListsTheAircraftOfThePeriodInOrderAndNarrowsTheTotals() {
    flight("2020-03-10", "C172");
    flight("2020-03-10", "A320");
    flight("2020-03-10", "B737");
    flight("2020-03-10", "B737");
    flight("2020-03-11", "AAAA");
    start();
    pick(R.id.rptDay, 2020, 2, 10);
    waitText(R.id.dayTotFlight, "4");
    click(R.id.dayAircraft);
    // The list starts with All and then has the aircraft of that day sorted, without AAAA, which
    // flew on the 11th; index 2 picks B737.
    assertEquals(List.of(" All ", "A320", "B737", "C172"), choose(2));
    waitText(R.id.dayTotFlight, "2");
    assertEquals("B737", text(R.id.dayAircraft));
  }

  @Test
  public void customRangeTakesFromToOrAQuickRangeAndCanIncludePastHours() {
    for (String date : new String[] {"2020-02-29", "2020-03-01", "2020-03-10", "2020-03-11"}) {
      flight(date, "B737");
    }
    insert(FlightLog.PastHours.CONTENT_URI, "aircraft", "B737", "num_flights", 40,
        "tot_duration", 6000, "tot_time_p1", 600);
    start();
    tab("*");
    pick(R.id.rptCustomFrom, 2020, 2, 1);
    pick(R.id.rptCustomTo, 2020, 2, 10);
    // The range 1 to 10 March holds the flights on the 1st and 10th, and covers ten days, shown as
    // 10d.
    waitText(R.id.custTotFlight, "2");
    assertEquals("10d", text(R.id.rptCustomQuick));
    assertEquals("18:00", text(R.id.custTotDuration));
    // Past hours add 40 flights to the 2 in range; 6000 + 2 × 540 = 7080 minutes is 118:00, and P1
    // 600 + 2 × 3 = 606 minutes is 10:06.
    assertEquals("42", text(R.id.pastTotFlight));
    assertEquals("118:00", text(R.id.pastTotDuration));
    assertEquals("10:06", text(R.id.pastTotP1));
    // Including past hours swaps which totals table is visible.
    click(R.id.inclPastFlag);
    assertEquals(View.VISIBLE, a.findViewById(R.id.customTable2).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.customTable1).getVisibility());
    click(R.id.rptCustomQuick);
    // Quick range item 0 is All, which sets From to 1900-01-01 and takes in all four flights.
    choose(0);
    waitText(R.id.custTotFlight, "4");
    assertEquals(" All ", text(R.id.rptCustomQuick));
    assertEquals("1900-01-01", text(R.id.rptCustomFrom));
  }

  @Test
  public void timesShowAsDecimalHoursWhenTheTimeformatPreferenceIsOff() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("timeformat", false).commit();
    flight("2020-03-10", "B737");
    start();
    pick(R.id.rptDay, 2020, 2, 10);
    waitText(R.id.dayTotFlight, "1");
    // 540 minutes show as 9.0, and 70 instrument minutes as 1.2 because 1.1667 is rounded to one
    // place.
    assertEquals("9.0", text(R.id.dayTotDuration));
    assertEquals("1.2", text(R.id.dayTotInstr));
  }

  @Test
  public void helpOpensTheSummaryPage() {
    start().onOptionsItemSelected(new RoboMenuItem(R.id.help));
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertEquals(Info.class.getName(), intent.getComponent().getClassName());
    assertEquals("summary.html", intent.getStringExtra(a.getString(R.string.extra_page)));
  }
}
