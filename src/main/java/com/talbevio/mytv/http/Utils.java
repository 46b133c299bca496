/*
 * Static helpers for episode keys, yyyyMMdd date strings, themed snackbars, stack-trace text and a
 * network check. The date helpers format with Locale.US, and they return null or false when
 * parsing fails. relativeDayLabel builds on formatToday, dayOfWeekName and reformatDate. The four
 * log methods have empty bodies, so the messages built in the catch blocks are dropped and only
 * printStackTrace output remains.
 */
package com.talbevio.mytv.http;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.talbevio.mytv.R;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static long ONE_MINUTE_MS = 1000 * 60; // 60 seconds

    public static void logInfo(String message)    {}
    public static void logWarning(String message) {}
    public static void logError(String message)   {}
    public static void logVerbose(String message) {}

    // MAIN FUNCTIONS
    public static int toKey(int season, int episode) {
        // Packs season and episode into one int with three decimal digits for the episode: season
        // 2, episode 5 gives 2005. Episodes must stay below 1000 to keep keys distinct.
        return season * 1000 + episode;
    }

    /**
     * Returns the key just before the given episode, or 0 when there is none. (3,4) gives 3003,
     * while (3,0) gives toKey(2,999) = 2999, the highest slot of the previous season. (1,0),
     * (1,1), seasons of 0 or less and negative episodes all give 0.
     */
    public static int previousKey(int season, int episode) {
        if (season <=0) return 0;
        if (episode <0) return 0;
        if (season == 1 && episode == 0) return 0;
        if (season == 1 && episode == 1) return 0;
        if (episode == 0) return toKey(season-1, 999);
        return toKey(season, episode-1);
    }

    public static String formatSeasonEpisode(final int season, final int episode) {
        String s_season, s_episode;
        // Values below 10 are padded to two digits and larger ones are left as they are: (3,12)
        // gives "S03E12" and (100,5) gives "S100E05".
        if (season < 10) s_season = String.format(Locale.US, "%02d", season); else s_season = String.valueOf(season);
        if (episode < 10) s_episode = String.format(Locale.US, "%02d", episode); else s_episode = String.valueOf(episode);
        return "S" + s_season + "E" + s_episode;
    }

    // RELATIVE TIME
    public static boolean isOlderThan(String yyyyMMddHHmmss, long timeMs) {
        try {
            // Parsed in the device's default time zone and compared with the current clock. The
            // result is true only when strictly more than timeMs has passed, and an unparseable
            // string counts as not older.
            Date c = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(yyyyMMddHHmmss);
            long time = c.getTime();
            long left = Calendar.getInstance().getTimeInMillis() - time;
            return (left > timeMs);
        } catch (ParseException e) {
            logError("*** Error Parsing moreThanTimeAgo --"+ yyyyMMddHHmmss + "-- " + e.toString());
            e.printStackTrace();
            return false;
        }
    }
    public static int adjustBrightness(int color, float amount) {
        // An amount of 1 returns the input as it is and skips the HSV round trip, which would
        // otherwise return a fully opaque color.
        if (amount == 1f) return color;
        int result;
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Index 2 is HSV value (brightness), so 0.5 halves it and 0 gives black.
        hsv[2] *= amount;
        result = Color.HSVToColor(hsv);
        return result;
    }

    public static String nextDayDate(String yyyyMMdd) {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date date1 = format1.parse(yyyyMMdd);

            Calendar c = Calendar.getInstance();
            c.setTime(date1);
            // Calendar.add rolls over month and year ends, so the last day of a month turns into
            // the first of the next. A parse failure returns null.
            c.add(Calendar.DATE, 1);

            return format1.format(c.getTime());
        } catch (ParseException e) {
            logError("Error nextDayStd " + yyyyMMdd + "--" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static String formatToday(String format) {
        // Uses the device clock and default time zone, as do formatTomorrow and formatYesterday.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return (sdf.format(new Date()));
    }

    private static String dayOfWeekName(String yyyyMMdd) {
        // No locale is given here, so the weekday name follows the device language while parsing
        // stays Locale.US. The first letter is uppercased because some languages give lowercase
        // names.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
        Date aDate = null;
        try {
            aDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd);
            String sd = simpleDateformat.format(aDate);
            sd = sd.substring(0,1).toUpperCase() + sd.substring(1);
            return sd;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String relativeDayLabel(Context context, String yyyyMMdd) {

        // Plain string comparison works because fixed-width yyyyMMdd strings sort in date order.
        String today = formatToday("yyyyMMdd");
        // Past dates show as dd/MM/yyyy, and today shows as the date_today resource.
        if (yyyyMMdd.compareTo(today) < 0) return reformatDate(yyyyMMdd, "yyyyMMdd", "dd/MM/yyyy");
        if (yyyyMMdd.compareTo(today) == 0) return context.getString(R.string.date_today);
        //tomorrow
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        // Tomorrow fills date_tomorrow with the weekday, or with an empty string if parsing fails.
        if (simpleDateformat.format(c.getTime()).equals(yyyyMMdd)) {
            String dow = dayOfWeekName(yyyyMMdd);
            if (dow == null) dow = "";
            return context.getString(R.string.date_tomorrow, dow);
        }
        //next week?
        c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 7);
        // Only dates before today+7 give a bare weekday name, so a date exactly 7 days ahead falls
        // through to dd/MM/yyyy. For bad input dayOfWeekName can return null here.
        if (yyyyMMdd.compareTo(simpleDateformat.format(c.getTime())) < 0) return dayOfWeekName(yyyyMMdd);
        // not within the next week
        return reformatDate(yyyyMMdd, "yyyyMMdd", "dd/MM/yyyy");
    }

    public static String formatTomorrow(String format) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat(format, Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        return (simpleDateformat.format(c.getTime()));
    }

    public static String formatYesterday(String format) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat(format, Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);
        return (simpleDateformat.format(c.getTime()));
    }

    // SNACKBARS
    public static Snackbar infoSnackbar(Context context, View llRoot, CharSequence charSequence, boolean goForever) {
        // goForever picks LENGTH_INDEFINITE, which stays until dismissed; otherwise LENGTH_LONG is
        // used. The snackbar is only built and themed here, so the caller must call show().
        Snackbar snackbar = Snackbar.make(llRoot, charSequence, goForever? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG );
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackThemeBackground));
        // The text view is found through the Material library's id and guarded by a null check. It
        // allows five lines so longer messages are not cut off.
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
            textView.setTextColor(ContextCompat.getColor(context, R.color.snackThemeText));
        }
        snackbar.setActionTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.snackThemeAction)));
        return snackbar;
    }

    public static Snackbar infoSnackbarFromResId(Context context, View llRoot, int resId, boolean goForever) {
        // The text comes from llRoot's resources, not from context.
        CharSequence text = llRoot.getResources().getText(resId);
        return Utils.infoSnackbar(context, llRoot, text, goForever);
    }

    public static Snackbar errorSnackbar(Context context, View llRoot, CharSequence charSequence, boolean goForever) {
        Snackbar snackbar = Snackbar.make(llRoot, charSequence, goForever? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG );
        View snackbarView = snackbar.getView();
        // Unlike infoSnackbar, this sets the error background and action color and leaves the text
        // color at the theme default.
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackErrorBackground));
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        snackbar.setActionTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.snackErrorAction)));
        return snackbar;
    }

    public static Snackbar errorSnackbarFromResId(Context context, View llRoot, int resId, boolean goForever) {
        CharSequence text = llRoot.getResources().getText(resId);
        return Utils.errorSnackbar(context, llRoot, text, goForever);
    }

    public static String stackTraceToString(Throwable t) {
        // printStackTrace writes the whole trace, causes included, into the StringWriter, and its
        // buffer is returned as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    // returns network availability
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or with no active network (netInfo null), the method
        // reports no connection.
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public static String reformatDate(String szDate, String szInputFormat, String szOutputFormat) {
        try {
            // Both formats use Locale.US. Converting "yyyyMMdd" to "dd/MM/yyyy" reorders the same
            // fields into day/month/year, and a parse failure returns null.
            SimpleDateFormat format1 = new SimpleDateFormat(szInputFormat, Locale.US);
            Date date1 = format1.parse(szDate);
            SimpleDateFormat format2 = new SimpleDateFormat(szOutputFormat, Locale.US);
            return format2.format(date1);
        } catch (ParseException e) {
            logError("** Error Parsing convertDatetime --"+ szDate + "--" + szInputFormat+"--"+szOutputFormat+"--"+e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
