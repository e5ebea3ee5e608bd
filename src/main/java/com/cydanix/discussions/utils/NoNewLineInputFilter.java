/*
 * Strips every newline from inserted text.
 */
package com.cydanix.discussions.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops line breaks from typed or pasted text.
 */
public class NoNewLineInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        // Returning null keeps the insertion as typed; text with a newline, such as a, newline, b,
        // becomes ab.
        return text.indexOf('\n') < 0 ? null : text.replace("\n", "");
    }
}
