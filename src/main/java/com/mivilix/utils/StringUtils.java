package com.mivilix.utils;

/**
 * Static helpers only; nothing here holds state.
 */
public class StringUtils {

    /**
     * One step of decoding the hidden server text (ContentPagingAdapter.decodeText). Not written
     * to work: the hidden strings stay hidden, so the text is returned as given.
     */
    public static String removeUppercaseA(String text) {
        return text;
    }
}
