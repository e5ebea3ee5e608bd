package com.cydanix.commons.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * A CoordinatorLayout whose state (such as the app bar's offset) its fragments can save and
 * restore themselves.
 */
public class CoordinatorLayoutWithState extends CoordinatorLayout {

    public CoordinatorLayoutWithState(Context context) {
        super(context);
    }

    public CoordinatorLayoutWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayoutWithState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
