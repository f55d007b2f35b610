package com.ziyeyouhu.library;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the secure soft-keyboard library's touch listener, which is not served: a touch
 * focuses the field and is then handled by the field itself.
 */
public class KeyboardTouchListener implements View.OnTouchListener {

    public KeyboardTouchListener(KeyboardUtil keyboardUtil, int keyboardType, int scrollTo) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void showKeyBoardLayout(View v) {
        v.requestFocus();
    }
}
