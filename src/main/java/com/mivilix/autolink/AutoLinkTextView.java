/*
 * Turns the text of a TextView into tappable hashtag and mention links. Each setText keeps the
 * given text in plainText, then marks every match of each added mode's pattern with an
 * AutoLinkSpan; the span colours itself by its mode and reports taps to the listener. Adding a
 * mode or changing a colour calls relink, which runs setText again on plainText, so those settings
 * may be set before or after the text.
 */
package com.mivilix.autolink;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A TextView whose text gets tappable hashtags and mentions: every text given to setText is
 * searched for the added modes, and a tap on a match is passed to the AutoLinkOnClickListener.
 */
public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Matched in the order added; an empty list leaves the text plain.
     */
    private final List<AutoLinkMode> modes = new ArrayList<>();
    private int hashtagModeColor = Color.BLUE;
    private int mentionModeColor = Color.BLUE;
    private AutoLinkOnClickListener autoLinkOnClickListener;
    /**
     * The last text given to setText, before any spans were added, so relink starts again from it.
     */
    private CharSequence plainText;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
        relink();
    }

    public void setHashtagModeColor(int color) {
        hashtagModeColor = color;
        relink();
    }

    public void setMentionModeColor(int color) {
        mentionModeColor = color;
        relink();
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        autoLinkOnClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        plainText = text;
        // modes is still null while the super constructor sets the text from the attributes.
        if (text == null || modes == null || modes.isEmpty()) {
            super.setText(text, type);
            return;
        }
        // Built from toString(), so any spans already on the incoming text are dropped. For "Nice
        // #sunset @ana." the hashtag span covers 5 to 12 and the mention span 13 to 18, with
        // matched text "@ana.", since the mention pattern also takes dots.
        SpannableString spannable = new SpannableString(text.toString());
        for (AutoLinkMode mode : modes) {
            Matcher matcher = mode.pattern.matcher(spannable);
            while (matcher.find()) {
                spannable.setSpan(new AutoLinkSpan(mode, matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
        // Without a link movement method the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void relink() {
        if (plainText != null)
            setText(plainText);
    }

    private class AutoLinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        AutoLinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (autoLinkOnClickListener != null)
                autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // Reads the colour fields at each draw, so the colour follows the span's mode.
            textPaint.setColor(mode == AutoLinkMode.MODE_HASHTAG ? hashtagModeColor : mentionModeColor);
            textPaint.setUnderlineText(false);
        }
    }
}
