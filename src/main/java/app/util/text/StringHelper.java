package app.util.text;

import android.util.Log;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    /**
     * Scale a value to a target range.
     */
    public static float scaleValue(float value, float pixelsMax, float allowedPixelsMax, float targetMin) {
        // Computes allowedPixelsMax times (value minus pixelsMax), plus targetMin; for value 5,
        // pixelsMax 2, allowedPixelsMax 3 and targetMin 1 this gives 10.
        return (allowedPixelsMax * (value - pixelsMax)) + targetMin;
    }

    /**
     * Offset a value by the length of a string.
     */
    public static int offsetByLength(String value, int offset) {
        // String.valueOf turns a null value into "null", so a null string counts as length 4
        // rather than throwing.
        return String.valueOf(value).length() + offset;
    }

    /**
     * Append two class names to a string builder.
     */
    public static String appendClassNames(Class<?> cls, StringBuilder builder, String suffix, String text) {
        // The simple name is written twice, once before the suffix and once after it; the builder
        // is changed in place and keeps the appended text.
        builder.append(cls.getSimpleName());
        builder.append(suffix);
        builder.append(cls.getSimpleName());
        builder.append(text);
        return builder.toString();
    }

    /**
     * Concatenate an integer to a string.
     */
    public static String concatInt(String value, int count) {
        return value + count;
    }

    /**
     * Concatenate a long to a string.
     */
    public static String concatLong(String data, long value) {
        return data + value;
    }

    /**
     * Format a string with a fragment.
     */
    public static String formatFragment(String value, Fragment fragment, String suffix) {
        // The fragment goes in through its toString, and a null argument shows up as "null".
        return value + fragment + suffix;
    }

    /**
     * Concatenate two strings.
     */
    public static String concat(String value, String suffix) {
        return value + suffix;
    }

    /**
     * Concatenate three strings.
     */
    public static String concat3(String value, String middle, String suffix) {
        return value + middle + suffix;
    }

    /**
     * Append strings to a builder.
     */
    public static String append2(StringBuilder builder, String value, String suffix) {
        // The caller's builder is changed in place, so text already in it stays at the front of
        // the result.
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Append strings to a builder.
     */
    public static String append3(StringBuilder builder, String value, String index, String last) {
        builder.append(value);
        builder.append(index);
        builder.append(last);
        return builder.toString();
    }

    /**
     * Append a position description to a builder.
     */
    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String text) {
        // The parser position description goes ahead of the text, so the result reads as position
        // followed by message.
        builder.append(parser.getPositionDescription());
        builder.append(text);
        return builder.toString();
    }

    /**
     * Create a builder with sized capacity.
     */
    public static StringBuilder newSizedBuilder(int x, String text, String count, String part, String length) {
        // The first argument only sets the starting capacity; the builder still grows if the four
        // parts run longer.
        return new StringBuilder(x)
                .append(text)
                .append(count)
                .append(part)
                .append(length);
    }

    /**
     * Create a builder with initial value.
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    /**
     * Log a warning with formatted text.
     */
    public static void logWarning(int capacity, String text, int value, String tag) {
        // The capacity only sizes the builder; the logged text is the given text followed by the
        // number.
        Log.w(tag, new StringBuilder(capacity).append(text).append(value).toString());
    }

    /**
     * Log a debug message for a fragment.
     */
    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        // Appends to the caller's builder before logging, so the builder keeps the fragment text
        // afterwards.
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    /**
     * Build a string with two parts.
     */
    public static String buildString(int capacity, String s, int length) {
        return new StringBuilder(capacity).append(s).append(length).toString();
    }

    /**
     * Build a string with four parts.
     */
    public static String buildStringFour(int x, String text, int count, String part, int length) {
        return new StringBuilder(x).append(text).append(count).append(part).append(length).toString();
    }

    /**
     * Build a string with a long value.
     */
    public static String buildStringLong(int capacity, String s, long value, String suffix) {
        return new StringBuilder(capacity).append(s).append(value).append(suffix).toString();
    }

    /**
     * Build a string with three parts.
     */
    public static String buildStringThree(int capacity, String s, String s2, String s3) {
        return new StringBuilder(capacity).append(s).append(s2).append(s3).toString();
    }
}
