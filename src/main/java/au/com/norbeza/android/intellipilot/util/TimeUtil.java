package au.com.norbeza.android.intellipilot.util;

import android.util.Log;

import java.text.DecimalFormat;

public class TimeUtil {

  private static final String TAG = "TimeUtil";

  /**
   * Accepts "h:mm" or decimal hours and returns minutes. For example, "1:30" gives 90 and "1.5"
   * gives 90.0. An empty label gives 0, and null throws.
   */
  public static double parseMinutes(String mlabel) {
    double mmm = 0;
    if ("".equals(mlabel)) {
      mmm = 0;
    } else if (mlabel.contains(":")) {
      String[] parts = mlabel.split(":");
      // The minutes take the sign of the hours, so "-1:30" gives -90 and "-0:30" gives -30.
      mmm = 60 * Integer.valueOf(parts[0]) + (parts[0].startsWith("-") ? -1 : 1) * Integer.valueOf(parts[1]);
    } else {
      mmm = 60 * Double.valueOf(mlabel);
    }
    return mmm;
  }
  /**
   * @param dt date and time, e.g. 2011-03-13  02:00 <br>
   * @param country 2-letter country code
   * @return 1 for daylight savings time otherwise 0 
   */
  public static int getDaylightFlag(String dt, String country) {
    // The year comes from the first four characters, so dt must be at least four characters long.
    int year = Integer.valueOf(dt.substring(0,  4));
    Log.d(TAG, "dt: " + dt + " country: " + country);
    
    // US, CA, MX
    //second Sunday in March 02:00 AM
    //first Sunday in November 02:00 AM
    //   2011      2012      2013
    //   03/13   : 03/11   : 03/10
    //   11/06   : 11/04   : 11/03
    if ("US".equals(country) || "CA".equals(country) || "MX".equals(country)) {
      switch(year) {
      case 2011:
        return (0 < dt.compareTo("2011-03-13  02:00") &&
            0 > dt.compareTo("2011-11-06  02:00")) ? 1 : 0;
      case 2012:
        return (0 < dt.compareTo("2012-03-11  02:00") &&
            0 > dt.compareTo("2012-11-04  02:00")) ? 1 : 0;
      case 2013:
        return (0 < dt.compareTo("2013-03-10  02:00") &&
            0 > dt.compareTo("2013-11-03  02:00")) ? 1 : 0;
      }
      
      // European countries
      //last Sunday in March 02:00
      //last Sunday in October 02:00
      // 2011     2012     2013
      // 03/27  : 03/25  : 03/31
      // 10/30  : 10/28  : 10/27
    } else if ("FR".equals(country) || "DE".equals(country) || "DK".equals(country) || "IT".equals(country) || "NL".equals(country) || "ES".equals(country) || "SE".equals(country) || "CH".equals(country)) {
      switch(year) {
      case 2011:
        return (0 < dt.compareTo("2011-03-27  02:00") &&
            0 > dt.compareTo("2011-10-30  02:00")) ? 1 : 0;
      case 2012:
        return (0 < dt.compareTo("2012-03-25  02:00") &&
            0 > dt.compareTo("2012-10-28  02:00")) ? 1 : 0;
      case 2013:
        return (0 < dt.compareTo("2013-03-31  02:00") &&
            0 > dt.compareTo("2013-10-27  02:00")) ? 1 : 0;
      }
      
      // UK
      //last Sunday in March 01:00
      //last Sunday in October 01:00
      //   2011     2012     2013
      //  03/27  : 03/25  : 03/31
      //  10/30  : 10/28  : 10/27
    } else if ("UK".equals(country)) {
      switch(year) {
      case 2011:
        return (0 < dt.compareTo("2011-03-27  01:00") &&
            0 > dt.compareTo("2011-10-30  01:00")) ? 1 : 0;
      case 2012:
        return (0 < dt.compareTo("2012-03-25  01:00") && 
            0 > dt.compareTo("2012-10-28  01:00")) ? 1 : 0;
      case 2013:
        return (0 < dt.compareTo("2013-03-31  01:00") && 
            0 > dt.compareTo("2013-10-27  01:00")) ? 1 : 0;
      }
      
      // Brazil southern hemisphere
      //ends in February 00:00
      //starts on the third Sunday in October 00:00
      //    2011      2012      2013
      //   02/20   : 02/26   : 02/17
      //   10/16   : 10/21   : 10/20
    } else if ("BR".equals(country)) {
      // In the southern hemisphere, daylight time spans the new year. The test is therefore before
      // the end OR after the start.
      switch(year) {
      case 2011:
        return (0 > dt.compareTo("2011-02-20  00:00") ||
            0 < dt.compareTo("2011-10-16  00:00")) ? 1 : 0;
      case 2012:
        return (0 > dt.compareTo("2012-02-26  00:00") ||
            0 < dt.compareTo("2012-10-21  00:00")) ? 1 : 0;
      case 2013:
        return (0 > dt.compareTo("2013-02-17  00:00") ||
            0 < dt.compareTo("2013-10-20  00:00")) ? 1 : 0;
      }
      
      // Australia southern hemisphere
      //first Sunday in 04 03:00
      //first Sunday in 10 02:00
      //   2011      2012      2013
      //  04/03   : 04/01   : 04/07
      //  10/02   : 10/07   : 10/06
    } else if ("AU".equals(country)) {
      switch(year) {
      case 2011:
        return (0 > dt.compareTo("2011-04-03  03:00") ||
            0 < dt.compareTo("2011-10-02  02:00")) ? 1 : 0;
      case 2012:
        return (0 > dt.compareTo("2012-04-01  03:00") ||
            0 < dt.compareTo("2012-10-07  02:00")) ? 1 : 0;
      case 2013:
        return (0 > dt.compareTo("2013-04-07  03:00") ||
            0 < dt.compareTo("2013-10-06  02:00")) ? 1 : 0;
      }
    }
    // Unlisted countries and years are treated as standard time.
    return 0;
  }
  
  /**
   * Formats decimal hours as hh:mm:ss, shifting values above 24 or below 0 by one day.
   */
  public static String formatClock(double decimalHours) {
    // Only one day is shifted. For example, 25.5 becomes "01:30:00", while exactly 24 stays
    // "24:00:00".
    if (decimalHours > 24) {
      decimalHours -= 24;
    } else if (decimalHours < 0) {
      decimalHours += 24;
    }
    // For example, 1.2575 h gives 4527 s, so hh 1, mm 15 and ss 27: "01:15:27".
    long secs = Math.round(3600 * decimalHours);
    int hh = (int) (secs / 3600);
    int mm = (int) (secs / 60 % 60);
    int ss = (int) (secs % 60);
    return padTwoDigits(hh) + ":" + padTwoDigits(mm) + ":" + padTwoDigits(ss);
  }

  public static String formatDecimalHours(double mins, DecimalFormat formatter){
      // Zero minutes gives an empty label. Commas are replaced so that locales with a decimal
      // comma still print a dot.
      return 0. == mins ? "" : formatter.format(mins/60).replace(',', '.');
  }

  public static String padTwoDigits(int v) {
    return v >= 10 ? String.valueOf(v) : (v == 0 ? "00" : "0" + String.valueOf(v));
  }

  public static double parseHours(String hlabel) {
    double hhh = 0, mmm;
    if ("".equals(hlabel)) {
      hhh = 0;
    } else if (hlabel.contains(":")) {
      // In the colon form, the first character is taken as a sign and always dropped. For example,
      // "-1:30" gives -1.5 and "+2:15" gives 2.25.
      String[] parts = hlabel.substring(1, hlabel.length()).split(":");
      hhh = Double.valueOf(parts[0]);
      mmm = Double.valueOf(parts[1]);
      hhh += mmm / 60;
      if (hlabel.startsWith("-")) {
        hhh *= -1;
      }
    } else {
      hhh = Double.valueOf(hlabel);
    }
    return hhh;
  }

  /**
   * Formats minutes as h:mm, with zero giving an empty label. For example, -90 gives "-1:30".
   */
  public static String formatMinutes(double mmm) {
    String mlabel = "";
    if (0 == mmm) {
      mlabel = "";
    } else {
      String sign = "";
      if (mmm < 0)  {
        sign = "-";
	     mmm = (-1) * mmm;
      }
      mmm = Math.round(mmm);
      // Here hh holds the whole hours and mm the remaining minutes.
      int hh = (int) (mmm/60);
      int mm = (int) (Math.round(mmm) % 60);
      mlabel = sign + String.valueOf(hh) + ":" + TimeUtil.padTwoDigits(mm);
    }
    return mlabel;
  }

}
