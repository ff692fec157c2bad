/*
 * Holds a 62-character alphanumeric set, delegates random strings and derives initials, upper-case
 * share and readable enum names.
 */
package net.galrevik.serverapi.utils.common;

public class StringUtils {

    public static final String ALL = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String randomString(String characters, int length) {
        return RandomUtils.randomString(characters, length);
    }

    public static String firstLetters(String text) {
        StringBuilder builder = new StringBuilder();
        // Words split on whitespace or underscores: "hello_big world" gives "hbw"; blank text
        // gives "".
        for (String word : text.trim().split("[\\s_]+")) {
            if (!word.isEmpty()) builder.append(word.charAt(0));
        }
        return builder.toString();
    }

    public static double getUppercasePercentage(String text) {
        int letters = 0;
        int uppercase = 0;
        for (char c : text.toCharArray()) {
            if (!Character.isLetter(c)) continue;
            letters++;
            if (Character.isUpperCase(c)) uppercase++;
        }
        // "HeLLo!" has 5 letters, 3 upper case, giving 60.0; text without letters gives 0.
        return letters == 0 ? 0 : uppercase * 100.0 / letters;
    }

    public static String toName(Enum<?> value) {
        StringBuilder builder = new StringBuilder();
        // PRIVATE_SERVER becomes "Private Server".
        for (String word : value.name().toLowerCase().split("_")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }
}
