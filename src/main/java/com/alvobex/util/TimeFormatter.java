/*
 * Turns millisecond timestamps into display strings: a plain time for today, a localized
 * "yesterday" label, or a date that drops the year within the current year. The date order comes
 * from the system date_format setting when it is set, and from the locale's date order otherwise.
 * Fixed-pattern formatters are built once at class load, while formatRecentDate replaces
 * monthDayFormat on every call.
 */
package com.alvobex.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormatter
{
  private static SimpleDateFormat hourMinuteFormat;
  private static SimpleDateFormat monthDayFormat;
  private static SimpleDateFormat dateFormat;
  private static SimpleDateFormat dateTimeFormat;

  /**
   * Class loading reads a setting through TBApplication.appContext, so that context must be set
   * before this class is first used.
   */
  static
  {
    hourMinuteFormat = new SimpleDateFormat("HH:mm");
    getSystemDateFormat(TBApplication.appContext);
    monthDayFormat = new SimpleDateFormat("MM-dd");
    new SimpleDateFormat("yyyy/ MM/ dd");
    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

  public static final SimpleDateFormat getSystemDateFormat(Context paramContext)
  {
    // the system setting is read but the result is always the fixed pattern
    TextUtils.isEmpty(Settings.System.getString(paramContext.getContentResolver(), "date_format"));
    return new SimpleDateFormat("yyyy-MM-dd");
  }

  /**
   * Each order char is doubled and the parts are joined with '/'. Order {M, d, y} gives
   * "MM/dd/yy", or "MM/dd" when the flag drops the year; order {y, M, d} with the flag gives
   * "MM/dd" from its second and third chars.
   */
  private static String getDateOrderPattern(boolean paramBoolean)
  {
    char[] arrayOfChar = DateFormat.getDateFormatOrder(TBApplication.appContext);
    if (arrayOfChar == null)
      return "MM/DD";
    if (paramBoolean)
    {
      // leave out the year, whether it comes first or not
      if ((arrayOfChar[0] != 'y') && (arrayOfChar[0] != 'Y'))
        return "" + arrayOfChar[0] + arrayOfChar[0] + "/" + arrayOfChar[1] + arrayOfChar[1];
      return "" + arrayOfChar[1] + arrayOfChar[1] + "/" + arrayOfChar[2] + arrayOfChar[2];
    }
    return "" + arrayOfChar[0] + arrayOfChar[0] + "/" + arrayOfChar[1] + arrayOfChar[1] + "/" + arrayOfChar[2] + arrayOfChar[2];
  }

  /**
   * 0 shows the send_fail string and Long.MAX_VALUE an empty string. Otherwise a timestamp in the
   * same day of year and year prints HH:mm, one more than 24 h old adds formatRecentDate, and
   * anything else is labeled yesterday. At 10:00, a message from 20:00 the day before is 14 h old
   * and shows yesterday plus 20:00.
   */
  public static String formatMessageTime(long paramLong)
  {
    String str;
    if (paramLong == 0L)
    {
      str = TBApplication.appContext.getString(R.string.send_fail);
    }
    else if (paramLong == Long.MAX_VALUE)
    {
      str = "";
    }
    else
    {
      Calendar localCalendar2 = Calendar.getInstance();
      Calendar localCalendar1 = Calendar.getInstance();
      localCalendar1.setTimeInMillis(paramLong);
      localCalendar2.setTimeZone(TimeZone.getDefault());
      long l = localCalendar2.getTimeInMillis() - paramLong;
      if ((localCalendar2.get(6) == localCalendar1.get(6)) && (localCalendar2.get(1) == localCalendar1.get(1)))
      {
        str = new SimpleDateFormat("HH:mm").format(Long.valueOf(paramLong));
      }
      else if (l - 86400000L > 0L)
      {
        String str2 = new SimpleDateFormat("HH:mm").format(Long.valueOf(paramLong));
        str = formatRecentDate(paramLong) + " " + str2;
      }
      else
      {
        String str1 = new SimpleDateFormat("HH:mm").format(Long.valueOf(paramLong));
        str = TBApplication.appContext.getString(R.string.date_yesterday) + " " + str1;
      }
    }
    return str;
  }

  /**
   * Day of week 1 (Sunday) to 7 (Saturday) maps to an English abbreviation, appended after two
   * spaces to the "yyyy/ MM/ dd" date.
   */
  public static String formatWeekdayDate(Calendar paramCalendar)
  {
    StringBuilder localStringBuilder = new StringBuilder().append(DateFormat.format("yyyy/ MM/ dd", paramCalendar).toString()).append("  ");
    int i = paramCalendar.get(7);
    String str = null;
    if (i == 1)
      str = "Sun.";
    else if (i == 2)
      str = "Mon.";
    else if (i == 3)
      str = "Tue.";
    else if (i == 4)
      str = "Wed.";
    else if (i == 5)
      str = "Thu.";
    else if (i == 6)
      str = "Fri.";
    else if (i == 7)
      str = "Sat.";
    return localStringBuilder.append(str).toString();
  }

  /**
   * Today returns HH:mm. Within the current year, the year is stripped from the system pattern:
   * "yyyy-MM-dd" loses its y's and leading separator to give "MM-dd", and "MM/dd/yyyy" is cut
   * after its last letter to give "MM/dd". A year in the middle of the pattern is kept. An empty
   * setting or an empty result falls back to getDateOrderPattern.
   */
  private static String formatRecentDate(long paramLong)
  {
    int i = 0;
    Date localDate1 = new Date(paramLong);
    Date localDate2 = new Date();
    boolean bool;
    if (localDate2.getYear() == localDate1.getYear())
    {
      if ((localDate2.getMonth() == localDate1.getMonth()) && (localDate2.getDate() == localDate1.getDate()))
        return hourMinuteFormat.format(Long.valueOf(paramLong));
      bool = true;
    }
    else
    {
      bool = false;
    }
    String str1 = Settings.System.getString(TBApplication.appContext.getContentResolver(), "date_format");
    if (TextUtils.isEmpty(str1))
    {
      str1 = getDateOrderPattern(bool);
    }
    else if (bool)
    {
      // strip the year from the system pattern for dates of the current year
      if ((!str1.startsWith("Y")) && (!str1.startsWith("y")))
      {
        if ((str1.endsWith("Y")) || (str1.endsWith("y")))
        {
          String str3 = str1.replace("Y", "").replace("y", "");
          int j;
          for (j = str3.length() - 1; j >= 0; j--)
          {
            if (Character.isLetter(str3.charAt(j)))
            {
              j++;
              break;
            }
          }
          str1 = str3.substring(0, j);
        }
      }
      else
      {
        String str3 = str1.replace("Y", "").replace("y", "");
        while ((i < str3.length()) && (!Character.isLetter(str3.charAt(i))))
          i++;
        str1 = str3.substring(i);
      }
    }
    String str2 = TextUtils.isEmpty(str1) ? getDateOrderPattern(bool) : str1;
    monthDayFormat = new SimpleDateFormat(str2);
    return monthDayFormat.format(Long.valueOf(paramLong));
  }

  public static String formatShortDate(long paramLong)
  {
    return dateFormat.format(Long.valueOf(paramLong));
  }

  public static String formatDateTime(long paramLong)
  {
    return dateTimeFormat.format(Long.valueOf(paramLong));
  }
}
