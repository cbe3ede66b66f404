// Stand-in for the maker's shared library (eu.triodor), which cannot be had: text helpers.
package eu.triodor.utils;

public class TextUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
