/*
 * Adds token-based paging to the load-more fragment. Each successful result carries a next-page
 * token. The fragment stores that token, uses it to decide whether more items exist, and saves and
 * restores it with the instance state.
 */
package com.cydanix.commons.recycler.loadmore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public abstract class BaseLoadMoreWithNextPageFragment<ItemT, AdapterT extends BaseLoadMoreRecyclerAdapter<ItemT>,
	MoreT extends BaseLoadMoreWithNextPageFragment.LoadMoreWithNextPageResult<ItemT>>
	extends BaseLoadMoreFragment<ItemT, AdapterT, MoreT> {

	public static class LoadMoreWithNextPageResult<T> extends LoadMoreResult<T> {
		private final String mNextPage;

		public LoadMoreWithNextPageResult(List<T> items, String nextPage) {
			super(items);
			mNextPage = nextPage;
		}

		public String getNextPage() {
			return mNextPage;
		}
	}

	private static final String KEY_NEXT_PAGE = "next_page";

	protected String mNextPage;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The token is restored before calling super, so it is already in place when the base
			// class sets up the view.
			mNextPage = savedInstanceState.getString(KEY_NEXT_PAGE);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void handleSuccessfulResponse(MoreT more, boolean refresh) {
		// The token is stored before super handles the items, so any hasMoreData call made during
		// that handling sees this response's token.
		mNextPage = more.getNextPage();

		super.handleSuccessfulResponse(more, refresh);
	}

	@Override
	protected boolean hasMoreData() {
		// A null or empty token means the last page has been reached.
		return !TextUtils.isEmpty(mNextPage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_NEXT_PAGE, mNextPage);
	}
}
