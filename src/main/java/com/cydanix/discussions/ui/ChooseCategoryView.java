package com.cydanix.discussions.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.discussions.R;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Action1;

/**
 * The category of a new thread: its name, or a prompt to choose one; a tap asks for the choice.
 */
public class ChooseCategoryView extends AppCompatTextView {

    public ChooseCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(16), 0, dp(16), 0);
        setText(R.string.choose_category);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Shows the category it is given; it does not hand it back. */
    public Action1<Category> getCategoryChangedObserver() {
        return new Action1<Category>() {
            @Override
            public void call(Category category) {
                setText(getResources().getString(R.string.category_chosen, category.getName()));
            }
        };
    }

    /** The view itself changes no category: the choice is made in {@link CategorySelectionFragment}. */
    public Observable<Category> getCategoryChangedObservable() {
        return Observable.never();
    }

    public Action1<Boolean> getCategorySelectionEnabledObserver() {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                setEnabled(enabled);
            }
        };
    }

    public Observable<Void> addCategoryClicksObservable() {
        return RxView.clicks(this);
    }
}
