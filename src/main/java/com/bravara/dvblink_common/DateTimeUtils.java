/*
 * Static helpers that turn epoch seconds into locale-aware time and date strings, format and sort
 * channel numbers, and read the device configuration to choose a phone or TV layout. Seconds are
 * multiplied by 1000 to get the milliseconds that Date and Calendar expect. The four formatters
 * that take seconds share one static Date. They set and read it inside a synchronized block so
 * that concurrent callers cannot overwrite each other's instant between setTime and format.
 */
package com.bravara.dvblink_common;

import com.bravara.dvblink_common.AppPreferences.ChannelSortMode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    
    /**
     * Shared by formatTime, formatDate, formatDateLocalized and formatDateCompact. Any code that
     * calls setTime on it must hold its lock until format has returned.
     */
    protected static final Date sharedDate = new Date();

    /**
     * Whole seconds since the epoch; integer division drops the milliseconds.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000l;
    }

    /**
     * Adds the default zone's offset at that instant, including any daylight-saving shift. For
     * example, in a zone at UTC+2 an input of 0 gives 7200.
     */
    public static long toLocalSeconds(long utcSeconds) {
        TimeZone tz = TimeZone.getDefault();
        return utcSeconds + (tz.getOffset(utcSeconds * 1000l) / 1000);
    }

    /**
     * Returns an empty string for a number below 1, so unnumbered channels show nothing. Otherwise
     * 12 with subnumber 3 gives 12.3, and 12 with subnumber 0 gives 12, using default-locale
     * digits.
     */
    private static String formatNumberPair(int number, int subnumber) {
        if (number < 1)
            return "";
        else {
            Locale locale = Locale.getDefault();
            if (subnumber > 0)
                return String.format(locale, "%d.%d", number, subnumber);
            else
                return String.format(locale, "%d", number);
        }
    }

    /**
     * Starts from the locale's short time pattern and forces the 12- or 24-hour style chosen in
     * device settings. In 24-hour mode the am/pm letter is dropped and h becomes H; otherwise H
     * becomes h, so HH:mm turns into hh:mm. A new formatter is built on each call; only the Date
     * is shared.
     */
    public static String formatTime(Context context, long seconds) {
        final boolean _24HourMode = android.text.format.DateFormat.is24HourFormat(context);
        SimpleDateFormat base = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
        String pattern = base.toPattern();
        SimpleDateFormat sdf;
        // remove the AM/PM
        if (_24HourMode) {
            pattern = pattern.replace("a", "");
            pattern = pattern.replace("h", "H");
            sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        } else {
            pattern = pattern.replace("H", "h");
            sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        synchronized (sharedDate) {
            sharedDate.setTime(seconds * 1000l);
            return sdf.format(sharedDate);
        }
    }
    
    /**
     * Same pattern rewrite as formatTime but from the medium pattern. It formats a caller-supplied
     * Date, so it needs no lock on sharedDate.
     */
    public static String formatTimeOfDate(Context context, Date date) {
        final boolean _24HourMode = android.text.format.DateFormat.is24HourFormat(context);
        SimpleDateFormat base = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
        String pattern = base.toPattern();
        SimpleDateFormat sdf;
        if (_24HourMode) {
            pattern = pattern.replace("a", "");
            pattern = pattern.replace("h", "H");
            sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        } else {
            pattern = pattern.replace("H", "h");
            sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        return sdf.format(date);
    }
    
    public static String formatChannelNumber(ChannelInfo info) {
        return formatNumberPair(info.channelNumber, info.channelSubnumber);
    }

    public static String formatChannelNumber(ChannelInfo3 info) {
        return formatNumberPair(info.channelNumber, info.channelSubnumber);
    }

    /**
     * Sorts by name ignoring case for the name mode, and by number for every other mode.
     * Collections.sort is stable, so channels with equal keys keep their previous order.
     */
    public static void sortChannels(ChannelList channels, ChannelSortMode sortMode) {
        Comparator<ChannelInfo3> comp;
        if (sortMode == ChannelSortMode.CH_SORT_MODE_NAME) {
            comp = new Comparator<ChannelInfo3>() {
                public int compareByName(ChannelInfo3 n1, ChannelInfo3 n2) {
                    return n1.channelName.compareToIgnoreCase(n2.channelName);
                }
                
                @Override
                public int compare(ChannelInfo3 lhs, ChannelInfo3 rhs) {
                    return compareByName(lhs, rhs);
                }
            };
        }
        else {
            comp = new Comparator<ChannelInfo3>() {
                // channels without a number go last
                public int compareByNumber(ChannelInfo3 n1, ChannelInfo3 n2) {
                    // Two unnumbered channels compare equal, so with the stable sort they keep
                    // their relative order at the end.
                    if ((n1.channelNumber <= 0) && (n2.channelNumber <= 0)) return 0;
                    if (n1.channelNumber <= 0) return 1;
                    if (n2.channelNumber <= 0) return -1;
                    // Combines number and subnumber into one key. For example, 5.2 gives 502 and
                    // 12 gives 1200, so 5.2 sorts before 12, and 12.1 (1201) comes right after 12.
                    return (n1.channelNumber * 100 + n1.channelSubnumber) - (n2.channelNumber * 100 + n2.channelSubnumber);
                }
                
                @Override
                public int compare(ChannelInfo3 lhs, ChannelInfo3 rhs) {
                    return compareByNumber(lhs, rhs);
                }
            };
        }
        // Reorders in place the list that getXStream returns.
        Collections.sort(channels.getXStream(), comp);
    }
    
    public static void logMessage(String message) {
        // not implemented
    }
    
    /**
     * Checks run in order and the first match wins.
     */
    public static boolean isTabletLayout(Context context) {
        // The finger-touchscreen test comes before the D-pad test, so a device that reports both
        // gets the phone layout.
        Configuration config = context.getResources().getConfiguration();
        
        if (config.navigation == Configuration.NAVIGATION_NONAV)
            return false; //no navigation - says phone
        if (config.touchscreen == Configuration.TOUCHSCREEN_FINGER)
            return false; //finger touchscreen - says phone
        if (config.navigation == Configuration.NAVIGATION_DPAD)
            return true; //d-pad - must be TV
        if (config.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH)
            return true; //no touchscreen - must be TV
        if (config.touchscreen == Configuration.TOUCHSCREEN_UNDEFINED)
            return true; //undefined touchscreen - must be TV
        if (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES)
            return true; //hidden navigation - says TV
        if (config.uiMode == Configuration.UI_MODE_TYPE_TELEVISION)
            return true; //UI mode is TV
        return false; //all other cases return no
    }

    public static String formatDate(Context context, long seconds) {
        SimpleDateFormat base = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
        synchronized (sharedDate) {
            sharedDate.setTime(seconds * 1000l);
            return base.format(sharedDate);
        }
    }

    public static boolean isToday(long seconds) {
        Calendar mydate = Calendar.getInstance(Locale.getDefault());
        mydate.setTimeInMillis(seconds * 1000);
        int day = mydate.get(Calendar.DAY_OF_YEAR);

        Calendar today = Calendar.getInstance(Locale.getDefault());
        today.setTimeInMillis(currentTimeSeconds() * 1000);
        int dayToday = today.get(Calendar.DAY_OF_YEAR);
        
        return day == dayToday;
    }

    public static boolean hasNavigationBar(Context c) {
        Resources resources = c.getResources();
        // Looks up the framework's config_showNavigationBar boolean by name. getIdentifier returns
        // 0 when no such resource exists, which sends the code to the key-based check.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            // Without that resource, a device with neither a permanent menu key nor a hardware
            // back key is taken to have an on-screen navigation bar.
            boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * Reuses the pattern of the date format the user picked in system settings, rebuilt with the
     * default locale. If the returned formatter is not a SimpleDateFormat, it falls back to the
     * locale's short style with a default-locale number format.
     */
    public static String formatDateLocalized(Context context, long seconds) {
        synchronized (sharedDate) {
            sharedDate.setTime(seconds * 1000l);
            java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
            SimpleDateFormat dateFormatter = null;
            if (formatter instanceof SimpleDateFormat) {
                String pattern = ((SimpleDateFormat) formatter).toPattern();
                dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
            } else {
                dateFormatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
                dateFormatter.setNumberFormat(java.text.NumberFormat.getNumberInstance(Locale.getDefault()));
            }
            return dateFormatter.format(sharedDate);
        }
    }

    public static String formatDateCompact(Context context, long seconds) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context);
        String pat = dateFormat.toPattern();
        // The separator is the first character of the user's date pattern that is neither a letter
        // nor a digit, so dd/MM/yyyy gives '/'. If the pattern has no such character, the loop
        // leaves sep as the pattern's last character, and '.' stays only for an empty pattern.
        char[] patternChars = pat.toCharArray();
        char sep = '.';
        for (char c : patternChars) {
            sep = c;
            if (!Character.isLetterOrDigit(sep))
                break;
        }

        // Builds a two-field pattern without the year from the settings' field order. Order d, M,
        // y with '/' gives dd/MM; when the year comes first, as in y, M, d, the next two fields
        // give MM/dd.
        char[] order = android.text.format.DateFormat.getDateFormatOrder(context);
        Object[] fields = null;
        if (order[0] == 'y') {
            fields = new Object[] {order[1], order[1], sep, order[2], order[2]};
        } else {
            fields = new Object[] {order[0], order[0], sep, order[1], order[1]};
        }
        // Each entry in fields is a boxed Character, which is what each %c expects.
        String format = String.format("%c%c%c%c%c", fields);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        synchronized (sharedDate) {
            sharedDate.setTime(seconds * 1000l);
            return sdf.format(sharedDate);
        }
    }
}
