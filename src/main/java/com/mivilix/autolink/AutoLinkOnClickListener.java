package com.mivilix.autolink;

/**
 * Told which link of an AutoLinkTextView was tapped, with the matched text (prefix included).
 */
public interface AutoLinkOnClickListener {
    /**
     * This is called from the span's onClick, with matchedText such as "#tag".
     */
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
