/*
 * Formats dates, ratings, percentages and booleans as display strings, checks email and password
 * input, and builds ticket subjects and simple HTML. Every method is static and uses shared static
 * formatters, so one SimpleDateFormat or DecimalFormat instance serves all callers. The date
 * helpers return an empty string for null input. getPostTime and getPostTimeAgo scale the gap from
 * now down through seconds, minutes, hours and days, and fall back to a calendar date after a
 * week.
 */
package com.calvinor.revinateandroid.util;

import android.content.Context;
import android.text.TextUtils;

import com.calvinor.revinateandroid.Constants;
import com.calvinor.revinateandroid.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil implements Constants.DateConstants {

  /**
   * These formatters are built once with the default locale and time zone, so their output follows
   * the device settings at class load.
   */
  private static final SimpleDateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static final SimpleDateFormat DDMMYY = new SimpleDateFormat("dd/MM/yy");
  public static final SimpleDateFormat POST_FORMATTER = new SimpleDateFormat("MMM d");
  public static final SimpleDateFormat DATE_FILTER_FORMATTER = new SimpleDateFormat("M/d/yyy");
  public static final SimpleDateFormat DATE_REVIEW_FORMATTER = new SimpleDateFormat("MMM d, yyyy");
  private static final SimpleDateFormat DATE_REVIEW_SHORT_FORMATTER = new SimpleDateFormat("MM/d/yy");
  private static final SimpleDateFormat LINE_CHART_DATE_FORMATTER = new SimpleDateFormat("MM/d");
  private static final SimpleDateFormat REFRESH_LIST_DATE_FORMAT = new SimpleDateFormat("M/d/yy, h:mma");

  private static final String SECOND_MARK = " s";
  private static final String MINUTE_MARK = " m";
  private static final String HOUR_MARK = " h";
  private static final String DAY_MARK = " d";

  /**
   * The pattern needs a local part of 1 to 256 allowed characters, an @, and a first domain label
   * that starts with a letter or digit. At least one dot-separated label must follow, and
   * matches() requires the whole string to fit.
   */
  private static final Pattern EMAIL_ADDRESS
          = Pattern.compile(
          "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+\\&]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                  "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
  );

  /**
   * This format keeps at most one fractional digit and drops a zero fraction, so 4.0 prints as "4"
   * and 4.25 as "4.2" under DecimalFormat's default half-even rounding.
   */
  private static DecimalFormat decimalPointFormat = new DecimalFormat("###.#");

  public static boolean isValidEmail(String email) {
    if (TextUtils.isEmpty(email)) {
      return false;
    }
    Matcher matcher = EMAIL_ADDRESS.matcher(email);
    return matcher.matches();
  }

  /**
   * Empty, null or unparsable input yields "".
   */
  public static String getDDMMYY(String strDate) {
    if (!TextUtils.isEmpty(strDate)) {
      try {
        Date date = YYYYMMDDHHMMSS.parse(strDate);
        return DDMMYY.format(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  public static boolean isValidPassword(String passw) {
    if (TextUtils.isEmpty(passw)) {
      return false;
    }
    // The lookahead needs at least one ASCII letter or digit somewhere, and the length must be 2
    // to 32 characters, so "a!" passes while "!!" and "a" fail.
    Pattern pattern = Pattern.compile("^(?=.*[A-Z0-9a-z]).{2,32}$");
    Matcher matcher = pattern.matcher(passw);
    return matcher.matches();
  }

  public static String convertStreamToString(InputStream is) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder builder = new StringBuilder();
    String line = null;
    // readLine strips line terminators, so the lines are joined with no separator between them,
    // and the bytes are decoded with the platform default charset.
    while ((line = reader.readLine()) != null) {
      builder.append(line);
    }
    is.close();
    return builder.toString();
  }

  public static String getPostTime(Date commentTime) {
    if (commentTime == null) {
      return "";
    }
    Date nowTime = Calendar.getInstance().getTime();
    // Each step divides the remaining count: 172800 s becomes 2880 m, then 48 h, then 2 d, so the
    // result is "2 d".
    long diff = (nowTime.getTime() - commentTime.getTime()) / 1000; // diff in second
    if (diff < 60L) {
      // < 1 minute
      return Long.toString(diff) + SECOND_MARK;
    }
    diff /= 60L;
    if (diff < 60L) {
      // < 1 hour, for example: 38 m, 48 m, 58 m
      return Long.toString(diff) + MINUTE_MARK;
    }
    diff /= 60L;
    if (diff < 24L) {
      // < some hours, for example 1 h, 2 h, 3 h
      return Long.toString(diff) + HOUR_MARK;
    }
    diff /= 24L;
    if (diff < 7L) {
      // < some days, default 7 days
      return Long.toString(diff) + DAY_MARK;
    }

    // Gaps of seven days or more show the comment's month and day instead of a relative count.
    return POST_FORMATTER.format(commentTime);
  }

  public static String getPostTimeAgo(Date commentTime) {
    if (commentTime == null) {
      return "";
    }
    Date nowTime = Calendar.getInstance().getTime();
    long diff = (nowTime.getTime() - commentTime.getTime()) / 1000; // diff in second
    if (diff < 60L) {
      // < 1 minute
      return Long.toString(diff) + " seconds ago";
    }
    diff /= 60L;
    if (diff < 60L) {
      // < 1 hour, for example: 38m, 48m, 58m
      if (diff > 1) {
        return Long.toString(diff) + " minutes ago";
      } else {
        return Long.toString(diff) + " minute ago";
      }

    }
    diff /= 60L;
    if (diff < 24L) {
      // < some hours, for example 1h, 2h, 3h
      if (diff > 1) {
        return Long.toString(diff) + " hours ago";
      } else {
        return Long.toString(diff) + " hour ago";
      }

    }
    diff /= 24L;
    if (diff < 7L) {
      // < some days, default 7 days
      if (diff > 1) {
        return Long.toString(diff) + " days ago";
      } else {
        return Long.toString(diff) + " day ago";
      }

    }

    // Unlike getPostTime, older times here fall back to day/month/two-digit year.
    return DDMMYY.format(commentTime);
  }

  public static String getMMMDTime(Date commentTime) {
    if (commentTime == null) {
      return "";
    }
    return POST_FORMATTER.format(commentTime);
  }

  public static String getDateFilter(Date date) {
    if (date != null) {
      return DATE_FILTER_FORMATTER.format(date);
    }
    return "";
  }

  public static String getShortDateReviewDetail(Date date) {
    if (date != null) {
      return DATE_REVIEW_SHORT_FORMATTER.format(date);
    }
    return "";
  }

  public static String getDateReviewDetail(Date date) {
    if (date != null) {
      return DATE_REVIEW_FORMATTER.format(date);
    }
    return "";
  }

  public static String getLineChartDate(Date date) {
    if (date != null) {
      return LINE_CHART_DATE_FORMATTER.format(date);
    }
    return "";
  }

  public static String getIdFromUri(String uri) {
    // Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
    // string comes back, and a trailing slash yields "".
    return uri.substring(uri.lastIndexOf("/") + 1, uri.length());
  }

  public static String getRatingString(double rating) {
    return decimalPointFormat.format(rating);
  }

  /**
   * True for "yes" or any case of "true". fromBoolean writes "yes"/"no", which this reads back.
   */
  public static boolean toBoolean(String s) {
    // The match on "yes" is case-sensitive, so "YES" is false, while parseBoolean also accepts
    // "TRUE".
    return !TextUtils.isEmpty(s)
            && (s.equals("yes")
            || Boolean.parseBoolean(s));
  }

  public static String fromBoolean(boolean bool) {
    return bool ? "yes" : "no";
  }

  public static DecimalFormat getDecimalPointFormat() {
    // Returns the shared instance itself, so changing it also changes the output of
    // getRatingString and getTicketSubject.
    return decimalPointFormat;
  }

  public static String getPercentage(int count, int sum) {
    // Casting to double before dividing keeps the fraction, so 2 of 3 gives 66.67 and rounds to
    // "67". With sum 0 the quotient is infinite or NaN, which Math.round turns into Long.MAX_VALUE
    // or 0.
    return String.valueOf(Math.round(100 * (double) count / sum));
  }

  public static String getTicketSubject(Context context, String subject, String authorName, String propertyName, Date date, double rating) {
    // A non-empty subject is returned unchanged. Otherwise one is built from the rating, property
    // and short date, and the author-aware resource is used only when an author name is present.
    if (TextUtils.isEmpty(subject)) {
      if (TextUtils.isEmpty(authorName)) {
        subject = context.getString(R.string.add_ticket_subject, decimalPointFormat.format(rating), propertyName, StringUtil.getShortDateReviewDetail(date));
      } else {
        subject = context.getString(R.string.add_ticket_subject_author, decimalPointFormat.format(rating), propertyName, authorName, StringUtil.getShortDateReviewDetail(date));
      }
    }
    return subject;
  }

  public static String getHtmlWithSingleBody(String content) {
    // The content is concatenated without escaping, so any markup inside it is rendered as HTML.
    return "<!DOCTYPE html><html><body><p>"
            + content
            + "</p></body></html>";
  }

  public static String getLastUpdateListFormat(Date date) {
    if (date != null) {
      return REFRESH_LIST_DATE_FORMAT.format(date);
    }
    return "";
  }
}
