/*
 * Menu action view for the category filter. A static helper inflates the menu that holds it, a
 * click anywhere on the view goes to a single listener, and a counter text shows how many
 * categories are chosen.
 */
package com.cydanix.discussions.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.discussions.R;

/**
 * The category filter button of the thread lists' menu, with the number of chosen categories (none: no number).
 */
public class CategoryFilterMenuActionView extends LinearLayout {

    public interface OnCategoryFilterClickListener {
        void onCategoryFilterClicked();
    }

    public CategoryFilterMenuActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the menu resource that carries this view as its action into the given menu.
     */
    public static void inflateCategoryFilterMenuAction(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.category_filter_menu, menu);
    }

    public void setOnCategoryFilterClickListener(final OnCategoryFilterClickListener listener) {
        // The whole layout is the click target. Setting a new listener replaces the earlier one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryFilterClicked();
            }
        });
    }

    /**
     * Null or 0 blanks the counter; for example, 3 shows "3".
     */
    public void setCounterValue(Integer counterValue) {
        ((TextView) findViewById(R.id.category_filter_counter))
                .setText(counterValue == null || counterValue == 0 ? "" : String.valueOf(counterValue));
    }
}
