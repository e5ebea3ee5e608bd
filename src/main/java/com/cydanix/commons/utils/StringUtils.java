package com.cydanix.commons.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * The time from the date until now in words, such as "5 minutes ago" or "2 days ago".
     */
    public static CharSequence getRelativeTimeSpanString(Context context, Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Drops leading zero hours and the leading zero of the first part: "00:03:25" gives "3:25",
     * "01:02:03" gives "1:02:03". A duration in plain seconds ("205") gives "3:25".
     */
    public static String shortenVideoDuration(String duration) {
        String value = duration.trim();
        if (value.matches("\\d+")) {
            long seconds = Long.parseLong(value);
            value = seconds / 3600 + ":" + String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
        }
        while (value.matches("0+:\\d.*")) {
            value = value.substring(value.indexOf(':') + 1);
        }
        return value.replaceFirst("^0(\\d)", "$1");
    }

    /**
     * Drops the namespace prefix of a search hit's title or label: "Category:Maps" gives "Maps".
     */
    public static String removeSearchPrefix(String title) {
        return title.substring(title.indexOf(':') + 1);
    }
}
