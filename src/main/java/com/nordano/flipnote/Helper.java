package com.nordano.flipnote;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for shortening text and formatting stored second timestamps.
 */
public class Helper {
    /**
     * Truncate a string at its first line break or, for longer text, near max characters with three dots
     * @param data text to truncate
     * @param max maximum length
     * @return the truncated text, or data unchanged if it is null, blank or short enough
     */
    public static String trimString (String data, int max){
        if (data == null || data.trim().length() == 0) return data;

        int maxLength = max;

        StringBuffer buffer = new StringBuffer(data);

        //check for enter character
        int loc = buffer.indexOf("\n");

        // A line break at or before max cuts there, without dots.
        if (loc != -1 && loc <= maxLength) {
            return buffer.substring(0, loc);
        }

        // check for space character
        maxLength = maxLength-3; //for three dots

        // max is expected to be at least 3. Text longer than max is cut at max-3, so
        // "abcdefghijklmnop" with max 10 becomes "abcdefg...". With a space after the limit the
        // result can pass max: "hello world again", 10 gives "hello world...".
        if (buffer.length() > max) {
            loc = buffer.indexOf(" ", maxLength);

            if(loc == -1){
                loc = maxLength;
            }
            return buffer.insert(loc, "...").substring(0, loc + 3);
        }
        return data;
    }

    public static String getFirstLine(String note) {
        // A leading line break yields "" as the first line. The note must not be null.
        String lines[] = note.split("[\\r\\n]+");
        return lines.length > 0? lines[0] : "";
    }

    /**
     * Takes seconds and uses the default locale and time zone.
     */
    public static String getDate(long timeStamp){
        Date date = new Date(1000L * timeStamp);
        SimpleDateFormat formatForDate = new SimpleDateFormat("d MMM");
        return formatForDate.format(date);
    }

    public static String getDateTime(long timeStamp){
        Date date = new Date(1000L * timeStamp);
        SimpleDateFormat formatForDate = new SimpleDateFormat("d MMM HH:mm");
        return formatForDate.format(date);
    }
}
