package com.cydanix.commons.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.commons.R;
import com.cydanix.commons.listeners.AppBarLayoutCallback;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Pages in a view pager with tabs (a {@code tab_layout} in the layout, if any). The chosen page is remembered
 * across starts of the app.
 */
public abstract class TabbedPagerFragment<A extends FragmentPagerAdapter> extends Fragment {

    /** A page that tells whether it shows its content or its spinner (not an error). */
    public interface FragmentInTabbedPagerCallback {
        boolean isDisplayingContentOrSpinner();
    }

    private static final String PREFERENCES = "tabbed_pager";

    protected ViewPager viewPager;
    protected A mAdapter;

    private final PublishSubject<Void> viewDestroyed = PublishSubject.create();

    protected abstract A getPagerAdapter();

    protected abstract int getLayoutId();

    protected abstract int getViewPagerId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(getViewPagerId());
        mAdapter = getPagerAdapter();
        viewPager.setAdapter(mAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getPreferences().edit().putInt(getPreferenceKey(), position).apply();
                onPagerTabSelected(position);
            }
        });
    }

    @Override
    public void onDestroyView() {
        viewDestroyed.onNext(null);
        super.onDestroyView();
    }

    protected <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.takeUntil(viewDestroyed);
            }
        };
    }

    /** A page out of its content (an error) is shown with the app bar expanded, so that it is in sight. */
    protected void onPagerTabSelected(int tabPosition) {
        Fragment fragment = getFragment(tabPosition);
        if (fragment instanceof FragmentInTabbedPagerCallback
                && !((FragmentInTabbedPagerCallback) fragment).isDisplayingContentOrSpinner()
                && getActivity() instanceof AppBarLayoutCallback) {
            ((AppBarLayoutCallback) getActivity()).expandAppBarLayout();
        }
    }

    /** The page's fragment, or null before the pager made it. */
    @Nullable
    public Fragment getFragment(int position) {
        return getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + mAdapter.getItemId(position));
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    public void setCurrentPage(int position) {
        setCurrentPage(position, true);
    }

    public boolean hasSavedSelectedPage() {
        return getPreferences().contains(getPreferenceKey());
    }

    public void openLastSelectedPage() {
        setCurrentPage(getPreferences().getInt(getPreferenceKey(), 0), false);
    }

    private String getPreferenceKey() {
        return getClass().getName();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
