package com.cydanix.commons.utils;

public class OnBackPressedUtils {

    private OnBackPressedUtils() {
    }

    /**
     * A fragment that handles the back key itself; its activity hands the key on instead of closing.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
