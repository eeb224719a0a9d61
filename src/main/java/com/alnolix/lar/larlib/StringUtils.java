package com.alnolix.lar.larlib;

import java.util.Calendar;
import java.util.Locale;

/**
 * String manipulation Helpers
 * 
 *
 */
public class StringUtils {
    /**
     * Constructor. Private, prevents instanciation.
     */
    private StringUtils() {

    }

    /**
     * Compute the length of the initial segment of a string which consists of
     * characters not from a specified set.
     * 
     * @param s
     *            the input String
     * @param reject
     *            the set of character to reject
     * @return the number of character which are in [0..sizeof(s)] but not in
     *         reject
     */
    public static int strcspn(String s, String reject) {
        // Counts bytes in the platform default charset, which matches the character count only for
        // single-byte text. For example, strcspn("%B123", "0123456789 ") is 2.
        int count = 0;
        for (byte c : s.getBytes()) {
            if (reject.indexOf(c) == -1) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Extract PAN from the specified track
     * 
     * @param strTrack
     *            the magnetic track as string,
     *            e.g. "4006550011223344=17122055443310022330000000"
     * @param trackIndex
     *            number of the track to parse [0..3]
     * 
     * @return the Primary Account Number contained In the magnetic track
     *         {@code null} if PAN is invalid (ex: starts with chars)
     * 
     * @throws IllegalArgumentException
     *             when track cannot be parsed
     */
    public static String extractPAN(String strTrack, int trackIndex) {
        int pos1, pos2;
        String specialCharsValue = "0123456789 ";

        /* search begin of track content */
        pos1 = strcspn(strTrack, specialCharsValue);

        // pos1 is the index of the first digit or space, which skips leading sentinels. For
        // "%B4006550011223344^NAME^..." with track 1, pos1 is 2 and pos2 is 18, giving
        // "4006550011223344".
        switch (trackIndex) {
        case 0:
            pos2 = 0; /* normal track case, PAN is NULL terminated */
            break;

        case 1: /* ISO7813-1/2 on track 1, cut at '^' and create a Track 2 */
            pos2 = strTrack.indexOf('^');
            break;

        case 2: /* ISO7813-1/2 on track 2, cut at '=' and create a Track 2 */
        case 3: /* JIS-CARTE on track 2, cut at '=' and create a Track 2 */
            pos2 = strTrack.indexOf('=');
            break;
        default:
            throw new IllegalArgumentException("Invalid track number!");
        }

        // This also applies when the separator is the first character. In that case, and for track
        // 0, the substring runs to the end of the string.
        if (pos2 == 0)
            pos2 = strTrack.length();

        // A missing separator makes pos2 -1, so the result is null. When pos1 equals pos2, an
        // empty string is returned.
        if (pos1 > pos2)
            return null;
        else
            return strTrack.substring(pos1, pos2);
    }

    /**
     * Get the end of validity date of a magnetic track 2
     * 
     * @param track2
     *            Track 2 containing the expiration date, e.g.
     *            "5413339101234567D15125000523000070" or
     *            "5413339101234567=1512123040000"
     * @return The expiration date, last day, in the next format: YYMMDD
     */
    public static String extractExpiration(String track2) {

        int pos = track2.indexOf('=');

        // Search begin of expiration date
        if (pos < 0)
            pos = track2.indexOf('D');

        // Reads the four YYMM digits after the separator. For example,
        // "5413339101234567=1512123040000" gives "1512", and the method returns "151231". A short
        // track or non-digit characters throw.
        String expDate = track2.substring(pos + 1, pos + 5);
        int year = Integer.parseInt(expDate.substring(0, 2));
        int month = Integer.parseInt(expDate.substring(2, 4));

        // Get the last day of the month
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month changes, so a current day of 29–31 cannot roll a
        // shorter month into the next one and return the wrong maximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%s%02d", expDate, lastDay);

    }
}
