package com.ziyeyouhu.library;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the secure soft-keyboard library, which is not served: it keeps the listeners and
 * leaves input to the system keyboard, so the fields take input as plain EditTexts.
 */
public class KeyboardUtil {

    private KeyBoardStateChangeListener mStateChangeListener;
    private InputFinishListener mInputFinishListener;

    public KeyboardUtil(Context context, RelativeLayout rootView, ScrollView scrollView, onKeyLinsener listener) {
    }

    public void setKeyBoardStateChangeListener(KeyBoardStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void setInputOverListener(InputFinishListener listener) {
        mInputFinishListener = listener;
    }

    public interface onKeyLinsener {
        void onSure(EditText et);

        void onCancel(EditText et);
    }

    public interface KeyBoardStateChangeListener {
        void KeyBoardStateChange(int state, EditText editText);
    }

    public interface InputFinishListener {
        void inputHasOver(int onclickType, EditText editText);
    }
}
