package com.lanvadex.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

	/**
	 * Shows the soft keyboard when the field is touched and takes focus. A touch listener is used so
	 * that the screens keep their own focus listeners.
	 */
	public static void setKeyboardOpen(final EditText editText) {
		editText.setFocusableInTouchMode(true);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only on ACTION_UP, and only when the view really took focus, since requestFocus
				// fails on a view that can't be focused.
				if (event.getAction() == MotionEvent.ACTION_UP && v.requestFocus()) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
				// false lets the EditText handle the touch too, so cursor placement and selection
				// still work.
				return false;
			}
		});
	}
}
