/*
 * EditText subclass whose onKeyPreIme hands every key event, Back included, to dispatchKeyEvent
 * before the input method sees it. The back-listener setter takes a listener and keeps nothing.
 */
package com.selverel.zaldero.objects;

import notes.OnEditTextImeBackListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithBack extends AppCompatEditText {

    public EditTextWithBack(
            Context context,
            AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is applied.
        super(context, attrs, 0);
    }

    public EditTextWithBack(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onKeyPreIme(
            int keyCode,
            KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            event.getAction();
            return super.dispatchKeyEvent( event );
        }
        return super.dispatchKeyEvent( event );
    }

    // The listener is accepted but not stored.
    public void setOnEditTextImeBackListener (
            OnEditTextImeBackListener listener) {
    }
}
