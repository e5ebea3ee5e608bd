/*
 * Shows a single-choice dialog of a site's categories, loaded from the server when the dialog is
 * created. The dialog starts empty and is filled once the request answers on the main thread; a
 * failed request closes it. Tapping an entry sends that category to the target fragment's observer
 * and dismisses the dialog, and dismissal cancels any pending request.
 */
package com.cydanix.discussions.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.response.discussion.CategoriesResponse;
import com.cydanix.discussions.R;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lists the site's categories for a new thread; the one tapped goes to the target fragment's observer.
 */
public class CategorySelectionFragment extends DialogFragment {

    public static final String TAG = "CategorySelectionFragment";

    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_CATEGORY_ID = "categoryId";

    /**
     * The target fragment set on this dialog must implement this interface, or a tap fails with a
     * ClassCastException.
     */
    public interface CategorySelectedObserverProvider {
        Observer<Category> getCategoryChangedObserver();
    }

    /**
     * The category request in flight, held so onDismiss can cancel it.
     */
    private Subscription subscription;

    public static CategorySelectionFragment newInstance(String siteId, String categoryId) {
        Bundle args = new Bundle();
        args.putString(KEY_SITE_ID, siteId);
        args.putString(KEY_CATEGORY_ID, categoryId);
        CategorySelectionFragment fragment = new CategorySelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty item array still makes the AlertDialog build its ListView, which showCategories
        // fills later through getListView.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_category)
                .setItems(new CharSequence[0], null)
                .create();
        subscription = new DiscussionRequestsProvider().getCategories(getArguments().getString(KEY_SITE_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CategoriesResponse>() {
                    @Override
                    public void call(CategoriesResponse response) {
                        showCategories(dialog, response.getCategories());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Allows closing even after the host has saved its state, since the error
                        // can arrive at any time.
                        dismissAllowingStateLoss();
                    }
                });
        return dialog;
    }

    private void showCategories(AlertDialog dialog, final List<Category> categories) {
        CharSequence[] names = new CharSequence[categories.size()];
        // Index of the category whose id matches the one passed to newInstance; it stays -1 when
        // none matches or no id was given, and then no row is checked.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getName();
            if (categories.get(i).getId().equals(getArguments().getString(KEY_CATEGORY_ID))) {
                checked = i;
            }
        }
        dialog.getListView().setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, names));
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.getListView().setItemChecked(checked, checked >= 0);
        // categories is final so the listener can look the tapped row up by position.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CategorySelectedObserverProvider) getTargetFragment()).getCategoryChangedObserver()
                        .onNext(categories.get(position));
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels the request so a late answer does not fill a dismissed dialog.
        subscription.unsubscribe();
        super.onDismiss(dialog);
    }
}
