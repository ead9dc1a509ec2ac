/*
 * Pins down TimeUtil's conversions: minutes read from clock or decimal text and written back,
 * signed hour offsets, a wrapping 24-hour clock with seconds, and a daylight flag per region code.
 */
package au.com.norbeza.android.intellipilot.util;

import static org.junit.Assert.assertEquals;

import java.text.DecimalFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

  @Test
  public void minutesAreReadFromClockOrDecimalTextAndWrittenBack() {
    assertEquals(90.0, TimeUtil.parseMinutes("1:30"), 0);
    assertEquals(-90.0, TimeUtil.parseMinutes("-1:30"), 0);
    assertEquals(90.0, TimeUtil.parseMinutes("1.5"), 0);
    // Empty text reads as zero, and zero writes as empty text.
    assertEquals(0.0, TimeUtil.parseMinutes(""), 0);
    assertEquals("1:30", TimeUtil.formatMinutes(90));
    assertEquals("-1:05", TimeUtil.formatMinutes(-65));
    assertEquals("", TimeUtil.formatMinutes(0));
    // Rounding to whole minutes carries into the hour, so 179.94 becomes 180 and shows as 3:00
    // rather than 2:60.
    assertEquals("3:00", TimeUtil.formatMinutes(179.94));
    assertEquals("2:00", TimeUtil.formatMinutes(119.6));
    assertEquals("1.5", TimeUtil.formatDecimalHours(90, new DecimalFormat("#0.0")));
    assertEquals("", TimeUtil.formatDecimalHours(0, new DecimalFormat("#0.0")));
  }

  @Test
  public void hourOffsetsTakeTheirSignAndClockWrapsOneDay() {
    assertEquals(-1.5, TimeUtil.parseHours("-01:30"), 1e-9);
    assertEquals(5.75, TimeUtil.parseHours("+05:45"), 1e-9);
    assertEquals(2.5, TimeUtil.parseHours("2.5"), 1e-9);
    // 1.2575 h is 1 h plus 15.45 min, and 0.45 min is 27 s.
    assertEquals("01:15:27", TimeUtil.formatClock(1.2575));
    // Hours wrap modulo one day: 25.5 shows as 01:30, and -1 as 23:00.
    assertEquals("01:30:00", TimeUtil.formatClock(25.5));
    assertEquals("23:00:00", TimeUtil.formatClock(-1));
    // 5.9999 h is 5:59:59.64, which rounds up and carries to 06:00:00.
    assertEquals("06:00:00", TimeUtil.formatClock(5.9999));
    assertEquals("07", TimeUtil.padTwoDigits(7));
  }

  @Test
  public void daylightFlagFollowsEachListedRegion() {
    assertEquals(1, TimeUtil.getDaylightFlag("2012-07-01  12:00", "US"));
    assertEquals(0, TimeUtil.getDaylightFlag("2012-12-01  12:00", "US"));
    assertEquals(1, TimeUtil.getDaylightFlag("2013-07-01  12:00", "UK"));
    // AU counts January as daylight time and July as not; JP gets 0 even in July.
    assertEquals(1, TimeUtil.getDaylightFlag("2012-01-10  12:00", "AU"));
    assertEquals(0, TimeUtil.getDaylightFlag("2012-07-01  12:00", "AU"));
    assertEquals(0, TimeUtil.getDaylightFlag("2012-07-01  12:00", "JP"));
  }
}
