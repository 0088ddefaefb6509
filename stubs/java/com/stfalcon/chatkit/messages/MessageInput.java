// Stand-in for ChatKit's (com.stfalcon.chatkit) MessageInput, which is not served here: a text
// field and a send button. The button is enabled while the field holds more than blanks; a tap
// hands the text to the InputListener and empties the field when the listener accepts it.
// Typing is reported as started at the first change and as stopped 1.5 s after the last one.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Only a text field and a send button are built, unlike ChatKit's MessageInput, which also has an
 * attachment button.
 */
public class MessageInput extends LinearLayout {

    private static final long TYPING_STOP_DELAY_MS = 1500;

    private EditText inputEditText;
    private ImageButton sendButton;
    private InputListener inputListener;
    private TypingListener typingListener;
    private boolean typing;

    private final Runnable typingStopped = new Runnable() {
        @Override
        public void run() {
            if (typing) {
                typing = false;
                if (typingListener != null) {
                    typingListener.onStopTyping();
                }
            }
        }
    };

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    /**
     * Style attributes in attrs reach only LinearLayout here and are not read for the field or the
     * button, unlike ChatKit, whose MessageInput styles its input, hint and send button from them.
     */
    public MessageInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inputEditText = new EditText(context);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputEditText.setMaxLines(5);
        addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("send");
        sendButton.setEnabled(false);
        addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.toString().trim().length() > 0);
                if (s.length() > 0) {
                    if (!typing) {
                        typing = true;
                        if (typingListener != null) {
                            typingListener.onStartTyping();
                        }
                    }
                    removeCallbacks(typingStopped);
                    postDelayed(typingStopped, TYPING_STOP_DELAY_MS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEditText.getText().toString();
                if (inputListener != null && inputListener.onSubmit(text)) {
                    inputEditText.setText("");
                }
                removeCallbacks(typingStopped);
                typingStopped.run();
            }
        });
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
