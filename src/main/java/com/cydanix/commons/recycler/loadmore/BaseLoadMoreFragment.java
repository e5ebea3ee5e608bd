package com.cydanix.commons.recycler.loadmore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.commons.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * A list that loads its items page by page, off the main thread: {@link #loadItems()} adds the next page,
 * {@link #refreshItems()} replaces the items with the first page, and scrolling near the end loads the next page
 * while {@link #hasMoreData()}. Nothing loads by itself: the subclass starts the first load. The adapter is made
 * once, in {@link #onCreate(Bundle)}, and outlives the fragment's views.
 */
public abstract class BaseLoadMoreFragment<ItemT, AdapterT extends BaseLoadMoreRecyclerAdapter<ItemT>,
        MoreT extends BaseLoadMoreFragment.LoadMoreResult<ItemT>> extends Fragment {

    public static class LoadMoreResult<T> {
        private final List<T> items;

        public LoadMoreResult(List<T> items) {
            this.items = items;
        }

        public List<T> getItems() {
            return items;
        }
    }

    /** How close to the end (in rows) scrolling starts the next page. */
    private static final int LOAD_MORE_THRESHOLD = 3;

    protected AdapterT mAdapter;
    protected RecyclerView mRecyclerView;

    private final PublishSubject<Void> viewDestroyed = PublishSubject.create();
    private Subscription loading;

    protected abstract int getLayoutId();

    protected abstract int getRecyclerViewId();

    protected abstract AdapterT getAdapter();

    protected abstract void onItemClick(View view, int position);

    protected abstract Callable<MoreT> getLoadItemsCallable();

    protected abstract boolean hasMoreData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = getAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy >= 0 && !isLoading() && hasMoreData()
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - LOAD_MORE_THRESHOLD) {
                    loadItems();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        stopLoading();
        viewDestroyed.onNext(null);
        mRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    /** Ends a subscription when the fragment's view is destroyed. */
    protected <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.takeUntil(viewDestroyed);
            }
        };
    }

    protected boolean isLoading() {
        return loading != null && !loading.isUnsubscribed();
    }

    /** Adds the next page; offline, {@link #onNoConnection()} instead. */
    protected void loadItems() {
        if (isLoading()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            onNoConnection();
            return;
        }
        mAdapter.setHasMoreProgress(!mAdapter.isEmpty());
        load(false);
    }

    /** Replaces the items with the first page; a load under way is dropped. */
    protected void refreshItems() {
        stopLoading();
        load(true);
    }

    private void stopLoading() {
        if (loading != null) {
            loading.unsubscribe();
        }
        if (mAdapter != null) {
            mAdapter.setHasMoreProgress(false);
        }
    }

    private void load(final boolean refresh) {
        loading = Observable.fromCallable(getLoadItemsCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MoreT>() {
                    @Override
                    public void call(MoreT more) {
                        mAdapter.setHasMoreProgress(false);
                        if (isNewestRequest(more)) {
                            handleSuccessfulResponse(more, refresh);
                            if (mAdapter.isEmpty()) {
                                onEmptyData();
                            } else {
                                onSuccess(refresh);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mAdapter.setHasMoreProgress(false);
                        onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                    }
                });
    }

    /** Puts the page into the adapter: in place of the items on a refresh, after them otherwise. */
    protected void handleSuccessfulResponse(MoreT more, boolean refresh) {
        if (refresh) {
            mAdapter.clearItems();
        }
        mAdapter.addItems(more.getItems());
    }

    /** False drops a result that no longer fits what the list shows. */
    protected boolean isNewestRequest(MoreT more) {
        return true;
    }

    /** A page came and the list has items; refresh: the items were replaced. */
    protected void onSuccess(boolean refresh) {
    }

    /** A page came and the list has no items. */
    protected void onEmptyData() {
    }

    /** The load failed; the exception is the one the load threw. */
    protected void onError(Exception e) {
    }

    protected void onNoConnection() {
    }
}
