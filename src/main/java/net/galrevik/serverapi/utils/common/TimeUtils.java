/*
 * Provides time helpers for a server: it reads the current day, month and year, turns a separated
 * text pattern into one long total, and renders millisecond values as text, either as a plain
 * duration or as the time left until an absolute timestamp. Patterns, suffixes, labels, separators
 * and pattern multipliers are all read through two static tables: intConstants holds numbers and
 * indices, and stringConstants holds text. The static initializer must fill intConstants first and
 * stringConstants second, before any method or the public formatter fields run. The text entries
 * come from three private decoders, which Base64-decode their input and then XOR or decrypt it.
 */
package net.galrevik.serverapi.utils.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.exceptions.IllegalTimePatternInputException;

/**
 * Static-only utility whose state lives in the two lookup tables; they are written once during
 * class initialization and only read afterwards.
 */
public class TimeUtils {

    // Lookup tables, filled before the date formats below are created
    private static int[] intConstants;
    /**
     * Almost always read as stringConstants[intConstants[k]], never by a literal index, so the two
     * tables have to stay in step.
     */
    private static String[] stringConstants;

    static {
        // Must run before initStringConstants, because that method sizes its array from
        // intConstants[68] and indexes every slot through intConstants, and the decoders it calls
        // read intConstants as well.
        initIntConstants();
        initStringConstants();
    }

    /**
     * Formats the current instant with a pattern from the table and parses the resulting text as a
     * decimal int; a pattern that produced non-digits would throw NumberFormatException. A fresh
     * SimpleDateFormat is built on each call, so callers share no formatter state.
     */
    public static int getDay(){
        return Integer.parseInt(new SimpleDateFormat(TimeUtils.stringConstants[TimeUtils.intConstants[1]]).format(System.currentTimeMillis()));
    }

    /**
     * Same steps as getDay, using the pattern held at stringConstants[intConstants[0]].
     */
    public static int getMonth(){
        return Integer.parseInt(new SimpleDateFormat(TimeUtils.stringConstants[TimeUtils.intConstants[0]]).format(System.currentTimeMillis()));
    }

    /**
     * Same steps as getDay with the pattern at intConstants[65]; SimpleDateFormat built from a
     * pattern alone uses the default locale and the default time zone.
     */
    public static int getYear(){
        return Integer.parseInt(new SimpleDateFormat(TimeUtils.stringConstants[TimeUtils.intConstants[65]]).format(System.currentTimeMillis()));
    }

    /**
     * Converts a separated list of number-plus-suffix tokens into one long total, adding each
     * parsed number times a per-suffix multiplier taken from intConstants.
     */
    public static long getFromPatterns(String time, String separator) throws IllegalTimePatternInputException {
        // Lowercasing happens before the split, so both the separator and the table suffixes are
        // matched against lowercased text.
        time = time.toLowerCase();
        long returnTime = 0;
        List<String> timeTokens = new ArrayList<>();
        // contains tests the separator literally, but split below treats it as a regular
        // expression, so a separator with regex metacharacters can pass this test and still split
        // differently.
        if (!time.contains(separator)) {
            timeTokens.add(time);
        }else {
            // Arrays.asList gives a fixed-size view of the split array, which is only iterated
            // here; split also drops trailing empty strings, so a trailing separator adds no
            // token.
            timeTokens = Arrays.asList(time.split(separator));
        }

        // The four suffix checks run in a fixed order and the first match wins; a token that
        // matches none is skipped silently and adds zero. Worked case: a token matching the first
        // check whose number part is 3 adds intConstants[51] * 3 to the total.
        for (String token : timeTokens) {
            try {
                if (token.endsWith(TimeUtils.stringConstants[TimeUtils.intConstants[48]])) {
                    // replace rewrites every occurrence of the table string, not only the trailing
                    // suffix, and whatever remains must parse as an int.
                    token = token.replace(TimeUtils.stringConstants[TimeUtils.intConstants[49]], TimeUtils.stringConstants[TimeUtils.intConstants[50]]);
                    int value = Integer.parseInt(token);
                    // The cast widens the multiplier before the multiplication, so the product is
                    // computed in long and does not wrap at int range.
                    returnTime += (long) TimeUtils.intConstants[51] * value;
                } else if (token.endsWith(TimeUtils.stringConstants[TimeUtils.intConstants[52]])) {
                    token = token.replace(TimeUtils.stringConstants[TimeUtils.intConstants[53]], TimeUtils.stringConstants[TimeUtils.intConstants[54]]);
                    int value = Integer.parseInt(token);
                    returnTime += (long) TimeUtils.intConstants[55] * value;
                } else if (token.endsWith(TimeUtils.stringConstants[TimeUtils.intConstants[56]])) {
                    token = token.replace(TimeUtils.stringConstants[TimeUtils.intConstants[57]], TimeUtils.stringConstants[TimeUtils.intConstants[58]]);
                    int value = Integer.parseInt(token);
                    returnTime += (long) TimeUtils.intConstants[59] * value;
                } else if (token.endsWith(TimeUtils.stringConstants[TimeUtils.intConstants[60]])) {
                    token = token.replace(TimeUtils.stringConstants[TimeUtils.intConstants[61]], TimeUtils.stringConstants[TimeUtils.intConstants[62]]);
                    int value = Integer.parseInt(token);
                    returnTime += (long) TimeUtils.intConstants[63] * value;
                }
            }catch (NumberFormatException e){
                throw new IllegalTimePatternInputException();
            }
        }

        return returnTime;
    }

    /**
     * Falls back to the separator stored at intConstants[64].
     */
    public static long getFromPatterns(String time) throws IllegalTimePatternInputException {
        return getFromPatterns(time, TimeUtils.stringConstants[TimeUtils.intConstants[64]]);
    }

    /**
     * Treats time as an absolute epoch-millisecond timestamp and describes how long remains until
     * it. Days are always shown, hours only while days are at most intConstants[7], and minutes
     * and seconds only when there are no whole days.
     */
    public static String getRemainTimeSmart(long time){
        // intConstants[1] is 1 and compareLongAlt returns 0 only on equality, so this branch
        // catches exactly time == -1 or time == 0 and returns the text at intConstants[15] without
        // reading the clock.
        if (!isNonZero(compareLongAlt(time, -TimeUtils.intConstants[1])) || isZero(compareLongAlt(time, TimeUtils.intConstants[0]))) {
            return TimeUtils.stringConstants[TimeUtils.intConstants[15]];
        }

        // From here on, time is the remaining span. A timestamp already in the past gives a
        // negative span, every loop is skipped, and the empty-builder fallback is returned.
        time -= System.currentTimeMillis();
        int days = TimeUtils.intConstants[0];
        int hours = TimeUtils.intConstants[0], minutes = TimeUtils.intConstants[0], seconds = TimeUtils.intConstants[0];

        // Counting uses strict greater-than, so an exact unit stays in the next smaller unit.
        // Worked case: 90061000 ms left gives 1 day (3661000 left), 1 hour (61000 left) and 1
        // minute (1000 left); 1000 is not greater than 1000, so seconds stays 0.
        while (isPositive(compareLongAlt(time, 86400000L))) {
            days++;
            time -= 86400000L;
        }

        while (isPositive(compareLongAlt(time, 3600000L))) {
            hours++;
            time -= 3600000L;
        }

        while (isPositive(compareLongAlt(time, 60000L))) {
            minutes++;
            time -= 60000L;
        }

        while (isPositive(compareLongAlt(time, 1000L))) {
            seconds++;
            time -= 1000L;
        }

        StringBuilder builder = new StringBuilder();
        if (isNonZero(days)) {
            // isEmpty maps to 1, so isZero holds only when text is already present; a separator
            // string is written before every part except the first.
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[16]]);
            builder.append(days).append(TimeUtils.stringConstants[TimeUtils.intConstants[17]]);
        }

        // Hours disappear once days exceed intConstants[7]. Days start at zero and never fall, so
        // isNonPositive below means no whole days.
        if (isNonZero(hours) && isLessOrEqual(days,TimeUtils.intConstants[7])) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[18]]);
            builder.append(hours).append(TimeUtils.stringConstants[TimeUtils.intConstants[19]]);
        }

        if (isNonZero(minutes) && (isNonPositive(days))) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[20]]);
            builder.append(minutes).append(TimeUtils.stringConstants[TimeUtils.intConstants[21]]);
        }

        if (isNonZero(seconds) && (isNonPositive(days))) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[22]]);
            builder.append(seconds).append(TimeUtils.stringConstants[TimeUtils.intConstants[23]]);
        }

        // When no part was written, for example with at most 1000 ms left or a past timestamp, the
        // text at intConstants[24] is returned instead of an empty string.
        return isNonZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[24]] : builder.toString();
    }

    /**
     * Renders time as a duration in milliseconds without reading the clock. It uses the same part
     * and separator rules as getRemainTimeSmart, but with its own strings from the table.
     */
    public static String getTimeSmart(long time){
        // Exactly -1 or 0 returns the text at intConstants[38].
        if (!isNonZero(compareLongOther(time, -TimeUtils.intConstants[1])) || isZero(compareLongOther(time, TimeUtils.intConstants[0]))) {
            return TimeUtils.stringConstants[TimeUtils.intConstants[38]];
        }

        int days = TimeUtils.intConstants[0];
        int hours = TimeUtils.intConstants[0], minutes = TimeUtils.intConstants[0], seconds = TimeUtils.intConstants[0];

        // compareLongOther(unit, time) <= 0 means unit <= time, so, unlike getRemainTimeSmart, an
        // exact unit is counted. Worked case: 90061000 gives 1 day, 1 hour, 1 minute and 1 second,
        // with nothing left. Each loop subtracts one unit per pass, so the number of passes grows
        // with the value.
        while (isNonPositive(compareLongOther(86400000L, time))) {
            days++;
            time -= 86400000L;
        }

        while (isNonPositive(compareLongOther(3600000L, time))) {
            hours++;
            time -= 3600000L;
        }

        while (isNonPositive(compareLongOther(60000L, time))) {
            minutes++;
            time -= 60000L;
        }

        while (isNonPositive(compareLongOther(1000L, time))) {
            seconds++;
            time -= 1000L;
        }

        StringBuilder builder = new StringBuilder();
        if (isNonZero(days)) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[39]]);
            builder.append(days).append(TimeUtils.stringConstants[TimeUtils.intConstants[40]]);
        }

        if (isNonZero(hours) && (isLessOrEqual(days, TimeUtils.intConstants[7]))) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[41]]);
            builder.append(hours).append(TimeUtils.stringConstants[TimeUtils.intConstants[42]]);
        }

        if (isNonZero(minutes) && (isNonPositive(days))) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[43]]);
            builder.append(minutes).append(TimeUtils.stringConstants[TimeUtils.intConstants[44]]);
        }

        if (isNonZero(seconds) && (isNonPositive(days))) {
            if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]))) builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[45]]);
            builder.append(seconds).append(TimeUtils.stringConstants[TimeUtils.intConstants[46]]);
        }

        // Negative durations and durations under 1000 ms produce no parts and return the text at
        // intConstants[47].
        return isNonZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[47]] : builder.toString();
    }

    /**
     * Static field initializers and static blocks run in source order, so these fields see filled
     * tables only because the static block sits above them; placed earlier, they would index
     * tables that are still null.
     */
    public static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(TimeUtils.stringConstants[TimeUtils.intConstants[66]]);
    /**
     * A second shared formatter, built from the pattern at intConstants[67].
     */
    public static SimpleDateFormat DEFAULT_COUNTER_FORMAT = new SimpleDateFormat(TimeUtils.stringConstants[TimeUtils.intConstants[67]]);

    /**
     * intConstants[0] is zero, so this passes false for shortValue and picks the second label of
     * each unit pair.
     */
    public static String getRemainTime(long time, boolean showDays, boolean showHours, boolean showMinutes, boolean showSeconds) {
        return getRemainTime(time,showDays,showHours,showMinutes,showSeconds, TimeUtils.intConstants[0] != 0);
    }

    /**
     * Defaults shortValue to false, the same way as the five-argument getRemainTime.
     */
    public static String getTime(long time, boolean showDays, boolean showHours, boolean showMinutes, boolean showSeconds) {
        return getTime(time,showDays,showHours,showMinutes,showSeconds, TimeUtils.intConstants[0] != 0);
    }


    /**
     * Gives the time left until the absolute timestamp, split only into the units whose flags are
     * set; the amount of a disabled unit flows into the next enabled smaller unit. Worked case:
     * 90061000 ms left with showDays false and showHours true gives 25 hours, since 25 * 3600000 =
     * 90000000 leaves 61000.
     */
    public static String getRemainTime(long time, boolean showDays, boolean showHours, boolean showMinutes, boolean showSeconds, boolean shortValue) {
        // Exactly -1 or 0 returns the text at intConstants[2].
        if (!isNonZero(compareLongThird(time, -TimeUtils.intConstants[1])) || isZero(compareLongThird(time, TimeUtils.intConstants[0]))) {
            return TimeUtils.stringConstants[TimeUtils.intConstants[2]];
        }

        // Reads the clock once; a past timestamp leaves a negative span, so nothing is counted.
        time -= System.currentTimeMillis();
        int days = TimeUtils.intConstants[0];
        int hours = TimeUtils.intConstants[0];
        int minutes = TimeUtils.intConstants[0];
        int seconds = TimeUtils.intConstants[0];

        // Each flag becomes 1 or 0 and is tested with isNonZero, which is the same as testing the
        // boolean itself.
        if (isNonZero(showDays ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            // Strict greater-than, as in getRemainTimeSmart, so a span of exactly one day counts
            // as zero days.
            while (isPositive(compareLongThird(time, 86400000L))) {
                days++;
                time -= 86400000L;
            }
        }

        if (isNonZero(showHours ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLongThird(time, 3600000L))) {
                hours++;
                time -= 3600000L;
            }
        }

        if (isNonZero(showMinutes ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLongThird(time, 60000L))) {
                minutes++;
                time -= 60000L;
            }
        }

        if (isNonZero(showSeconds ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLongThird(time, 1000L))) {
                seconds++;
                time -= 1000L;
            }
        }

        // Unlike the smart variants, this builder applies no day-based suppression, and an empty
        // result stays empty rather than being replaced by fallback text.
        StringBuilder builder = new StringBuilder();
        if (isNonZero(showDays ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(days)) {
                if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[3]]);
                // shortValue picks between the two label strings of each unit, using the first
                // when it is true.
                builder.append(days).append(isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[4]] : TimeUtils.stringConstants[TimeUtils.intConstants[5]]);
            }
        }

        if (isNonZero(showHours ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(hours)) {
                if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[6]]);
                builder.append(hours).append(isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[7]] : TimeUtils.stringConstants[TimeUtils.intConstants[8]]);
            }
        }

        if (isNonZero(showMinutes ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(minutes)) {
                if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[9]]);
                builder.append(minutes).append(isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[10]] : TimeUtils.stringConstants[TimeUtils.intConstants[11]]);
            }
        }

        if (isNonZero(showSeconds ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(seconds)) {
                if ((isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])))
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[12]]);
                builder.append(seconds).append(isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0]) ? TimeUtils.stringConstants[TimeUtils.intConstants[13]] : TimeUtils.stringConstants[TimeUtils.intConstants[14]]);
            }
        }

        // Empty when no flag is set, when every enabled unit counted zero, or when the timestamp
        // has passed.
        return builder.toString();
    }

    /**
     * Splits a duration in milliseconds into the enabled units without reading the clock. It uses
     * the same flag and label rules as the six-argument getRemainTime, with its own table strings.
     */
    public static String getTime(long time, boolean showDays, boolean showHours, boolean showMinutes, boolean showSeconds, boolean shortValue) {
        // Exactly -1 or 0 returns the text at intConstants[25].
        if (!isNonZero(compareLong(time, -TimeUtils.intConstants[1])) || isZero(compareLong(time, TimeUtils.intConstants[0]))) {
            return TimeUtils.stringConstants[TimeUtils.intConstants[25]];
        }

        int days = TimeUtils.intConstants[0];
        int hours = TimeUtils.intConstants[0];
        int minutes = TimeUtils.intConstants[0];
        int seconds = TimeUtils.intConstants[0];

        if (isNonZero(showDays ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            // Strict greater-than interacts with the flags. For 60000 ms with minutes and seconds
            // enabled, minutes counts 0; the seconds loop then runs while the rest exceeds 1000,
            // giving 59 seconds with 1000 left over.
            while (isPositive(compareLong(time, 86400000L))) {
                days++;
                time -= 86400000L;
            }
        }

        if (isNonZero(showHours ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLong(time, 3600000L))) {
                hours++;
                time -= 3600000L;
            }
        }

        if (isNonZero(showMinutes ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLong(time, 60000L))) {
                minutes++;
                time -= 60000L;
            }
        }

        if (isNonZero(showSeconds ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            while (isPositive(compareLong(time, 1000L))) {
                seconds++;
                time -= 1000L;
            }
        }

        StringBuilder builder = new StringBuilder();

        if (isNonZero(showDays ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(days)) {
                // A separator is written only when a part is already present, the same rule as in
                // the other formatters.
                if (isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[26]]);
                }
                String daysUnit = (isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) ? TimeUtils.stringConstants[TimeUtils.intConstants[27]] : TimeUtils.stringConstants[TimeUtils.intConstants[28]];
                builder.append(days).append(daysUnit);
            }
        }

        if (isNonZero(showHours ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(hours)) {
                if (isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[29]]);
                }
                String hoursUnit = (isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) ? TimeUtils.stringConstants[TimeUtils.intConstants[30]] : TimeUtils.stringConstants[TimeUtils.intConstants[31]];
                builder.append(hours).append(hoursUnit);
            }
        }

        if (isNonZero(showMinutes ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(minutes)) {
                if (isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[32]]);
                }
                String minutesUnit = (isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) ? TimeUtils.stringConstants[TimeUtils.intConstants[33]] : TimeUtils.stringConstants[TimeUtils.intConstants[34]];
                builder.append(minutes).append(minutesUnit);
            }
        }

        if (isNonZero(showSeconds ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
            if (isNonZero(seconds)) {
                if (isZero((builder.toString().isEmpty()) ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) {
                    builder.append(TimeUtils.stringConstants[TimeUtils.intConstants[35]]);
                }
                String secondsUnit = (isNonZero(shortValue ? TimeUtils.intConstants[1] : TimeUtils.intConstants[0])) ? TimeUtils.stringConstants[TimeUtils.intConstants[36]] : TimeUtils.stringConstants[TimeUtils.intConstants[37]];
                builder.append(seconds).append(secondsUnit);
            }
        }

        // Returns an empty string when nothing was written, so callers must supply their own
        // fallback text.
        return builder.toString();
    }

    /**
     * Allocates the text table with length intConstants[68] and fills it through intConstants
     * indices, each entry from one of three decoders. The two cipher decoders return null on
     * failure, and that null is stored in the slot as is.
     */
    private static void initStringConstants() {
        TimeUtils.stringConstants = new String[TimeUtils.intConstants[68]];
        TimeUtils.stringConstants[TimeUtils.intConstants[0]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[1]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[2]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[3]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[4]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[5]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[6]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[7]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[8]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[9]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[10]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[11]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[12]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[13]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[14]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[15]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[16]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[17]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[18]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[19]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[20]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[21]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[22]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[23]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[24]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[25]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[26]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[27]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[28]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[29]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[30]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[31]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[32]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[33]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[34]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[35]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[36]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[37]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[38]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[39]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[40]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[41]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[42]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[43]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[44]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[45]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[46]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[47]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[48]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[49]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[50]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[52]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[53]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[54]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[56]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[57]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[58]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[60]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[61]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[62]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[64]] = decryptDes("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[65]] = decryptCipher("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[66]] = decodeXor("", "");
        TimeUtils.stringConstants[TimeUtils.intConstants[67]] = decryptCipher("", "");
    }

    /**
     * Builds the number table from constant integer expressions. Every other method, including the
     * decoders, reads this table, so it has to be the first thing initialized.
     */
    private static void initIntConstants() {
        // A length of 69 covers indices 0 through 68; slot 68 holds the length of the string
        // table.
        TimeUtils.intConstants = new int[69];
        // Evaluates to zero and serves as the start value of every counter and as the false value
        // in the flag tests.
        TimeUtils.intConstants[0] = (0xcd ^ 0x82) & ~(0xc ^ 0x43);
        // Slots 1 to 3 are the lengths of one-, two- and three-space strings, which are 1, 2 and
        // 3.
        TimeUtils.intConstants[1] = " ".length();
        // The value 2, passed to Cipher.init as the mode, where 2 is Cipher.DECRYPT_MODE.
        TimeUtils.intConstants[2] = "  ".length();
        TimeUtils.intConstants[3] = "   ".length();
        TimeUtils.intConstants[4] = 0xf ^ 0x5c ^ (0x3c ^ 0x6b);
        TimeUtils.intConstants[5] = 0xa4 ^ 0xa1;
        TimeUtils.intConstants[6] = 0xea ^ 0x97 ^ (0xbb ^ 0xc0);
        TimeUtils.intConstants[7] = 0x13 ^ 0x14;
        TimeUtils.intConstants[8] = 60 + 96 - 134 + 112 ^ 99 + 88 - 47 + 2;
        TimeUtils.intConstants[9] = 0xa5 ^ 0xbd ^ (0x30 ^ 0x21);
        TimeUtils.intConstants[10] = 0x87 ^ 0x8d ^ (0xea ^ 0xac) & ~(0x84 ^ 0xc2);
        TimeUtils.intConstants[11] = 0x47 ^ 0x4c;
        TimeUtils.intConstants[12] = 0xc6 ^ 0x91 ^ (2 ^ 0x59);
        TimeUtils.intConstants[13] = 0x85 ^ 0x88;
        TimeUtils.intConstants[14] = 0x66 ^ 0x68;
        TimeUtils.intConstants[15] = 24 + 93 - -55 + 6 ^ 162 + 45 - 53 + 35;
        TimeUtils.intConstants[16] = 7 + 136 - 34 + 52 ^ 117 + 162 - 251 + 149;
        TimeUtils.intConstants[17] = 0xa4 ^ 0xb8 ^ (0x93 ^ 0x9e);
        TimeUtils.intConstants[18] = 0x2d ^ 0x3f;
        TimeUtils.intConstants[19] = 0x51 ^ 0x42;
        TimeUtils.intConstants[20] = 104 + 115 - 213 + 127 ^ 92 + 89 - 98 + 62;
        TimeUtils.intConstants[21] = 129 + 29 - 58 + 68 ^ 127 + 78 - 139 + 123;
        TimeUtils.intConstants[22] = 98 + 104 - 98 + 27 ^ 75 + 72 - 69 + 71;
        TimeUtils.intConstants[23] = 0x5f ^ 0x48;
        TimeUtils.intConstants[24] = 0x9a ^ 0x82;
        TimeUtils.intConstants[25] = 0x80 ^ 0x99;
        TimeUtils.intConstants[26] = 0x87 ^ 0x9d;
        TimeUtils.intConstants[27] = 0x90 ^ 0xb7 ^ (0x9e ^ 0xa2);
        TimeUtils.intConstants[28] = 0x54 ^ 0x48;
        TimeUtils.intConstants[29] = 0x9f ^ 0xc1 ^ (0x47 ^ 4);
        TimeUtils.intConstants[30] = 178 + 160 - 158 + 37 ^ 102 + 196 - 169 + 70;
        TimeUtils.intConstants[31] = 0x30 ^ 0x2f;
        TimeUtils.intConstants[32] = 0x74 ^ 0x2c ^ (0xc1 ^ 0xb9);
        TimeUtils.intConstants[33] = 0x6d ^ 0x28 ^ (0x6f ^ 0xb);
        TimeUtils.intConstants[34] = 0xb0 ^ 0xb7 ^ (0xb5 ^ 0x90);
        TimeUtils.intConstants[35] = 0x19 ^ 0x3a;
        TimeUtils.intConstants[36] = 0x70 ^ 0x54;
        TimeUtils.intConstants[37] = 44 + 67 - -6 + 10 ^ (4 ^ 0x5e);
        TimeUtils.intConstants[38] = 0x53 ^ 0x3a ^ (0x3d ^ 0x72);
        TimeUtils.intConstants[39] = 0xae ^ 0x89;
        TimeUtils.intConstants[40] = 0x12 ^ 0x3a;
        TimeUtils.intConstants[41] = 0x2b ^ 2;
        TimeUtils.intConstants[42] = 0xab ^ 0x81;
        TimeUtils.intConstants[43] = 0x36 ^ 0x1d;
        TimeUtils.intConstants[44] = 0x99 ^ 0xb5;
        TimeUtils.intConstants[45] = 0x19 ^ 0x34;
        TimeUtils.intConstants[46] = 0xb1 ^ 0x9f;
        TimeUtils.intConstants[47] = 0xae ^ 0x81;
        TimeUtils.intConstants[48] = 0xcd ^ 0xbb ^ (0xfe ^ 0xb8);
        TimeUtils.intConstants[49] = 0x4a ^ 0x7b;
        TimeUtils.intConstants[50] = 98 + 101 - 76 + 68 ^ 17 + 111 - 100 + 113;
        TimeUtils.intConstants[51] = -(~0x5400 & 0x77f3) & (~9 & 0x240ca7fb);
        TimeUtils.intConstants[52] = 0x7b ^ 0x48;
        TimeUtils.intConstants[53] = 0x5f ^ 0x6b;
        TimeUtils.intConstants[54] = 0x57 ^ 0x62;
        TimeUtils.intConstants[55] = -(~0x651b & 0x673f) & (~0xd0 & 0x5265ef3);
        TimeUtils.intConstants[56] = 54 + 14 - -6 + 170 ^ 190 + 79 - 138 + 63;
        TimeUtils.intConstants[57] = 0x11 ^ 0x26;
        TimeUtils.intConstants[58] = 0xc5 ^ 0x86 ^ (0xf9 ^ 0x82);
        TimeUtils.intConstants[59] = -(~0x2482 & 0x35ce) & (~0x24 & 0x36ffef);
        TimeUtils.intConstants[60] = 74 + 100 - 46 + 13 ^ 137 + 74 - 79 + 48;
        TimeUtils.intConstants[61] = 0xce ^ 0x9e ^ (0x24 ^ 0x4e);
        TimeUtils.intConstants[62] = 0x1c ^ 0x27;
        TimeUtils.intConstants[63] = -(~0x6812 & 0x799b) & (~0x11 & 0xfbf9);
        TimeUtils.intConstants[64] = 0x5c ^ 0x60;
        TimeUtils.intConstants[65] = 0x9e ^ 0xa3;
        TimeUtils.intConstants[66] = 0x51 ^ 0x6f;
        TimeUtils.intConstants[67] = 0xb0 ^ 0x8f;
        TimeUtils.intConstants[68] = 0x76 ^ 0x6b ^ (0x7b ^ 0x26);
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Three-way comparison returning -1, 0 or 1, like Long.compare. compareLongAlt,
     * compareLongOther and compareLongThird have identical bodies, and each is used by one
     * formatter.
     */
    private static int compareLong(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    private static boolean isPositive(final int n) {
        return n > 0;
    }

    private static int compareLongAlt(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    private static boolean isLessOrEqual(final int n, final int n2) {
        return n <= n2;
    }

    /**
     * Applied to day counts, which start at zero and only grow, so in practice it tests for zero.
     */
    private static boolean isNonPositive(final int n) {
        return n <= 0;
    }

    private static int compareLongOther(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    private static int compareLongThird(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the key
     * char at the same position modulo the key length, so the key repeats over longer input.
     */
    private static String decodeXor(String base64Input, final String key) {
        base64Input = new String(Base64.getDecoder().decode(base64Input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // n tracks the key position apart from the loop index i, but advances in step with it.
        int n = TimeUtils.intConstants[0];
        final char[] charArray2 = base64Input.toCharArray();
        for (int length2 = charArray2.length, i = TimeUtils.intConstants[0]; isLessThan(i, length2); ++i) {
            final char c = charArray2[i];
            // Works on UTF-16 chars, so a character outside the Basic Multilingual Plane is XORed
            // as two separate surrogate halves.
            builder.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(builder);
    }

    /**
     * Derives a DES key by hashing s2 and keeping the first intConstants[8] bytes (Arrays.copyOf
     * pads with zeros if the digest is shorter), then Base64-decodes s, decrypts it and returns
     * the plaintext as UTF-8.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), TimeUtils.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(TimeUtils.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same flow as decryptDes, except that the whole digest of s2 is the key, with no
     * truncation.
     */
    private static String decryptCipher(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(TimeUtils.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
