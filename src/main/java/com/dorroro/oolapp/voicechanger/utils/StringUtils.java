package com.dorroro.oolapp.voicechanger.utils;

public class StringUtils {

    /** True for null, "" and blank text. */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
