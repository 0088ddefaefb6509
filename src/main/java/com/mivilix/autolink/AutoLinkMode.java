package com.mivilix.autolink;

import java.util.regex.Pattern;

/**
 * The kinds of links AutoLinkTextView finds in its text, each with the pattern that matches it.
 */
public enum AutoLinkMode {

    MODE_HASHTAG(Pattern.compile("#[\\p{L}\\p{N}_]+")),
    MODE_MENTION(Pattern.compile("@[\\p{L}\\p{N}_.]+"));

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
