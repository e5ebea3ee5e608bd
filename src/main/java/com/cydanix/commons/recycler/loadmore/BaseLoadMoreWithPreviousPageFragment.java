/*
 * Applies the same paging pattern to a previous-page token. Each result delivers the token, the
 * token decides whether more data exists, and it is saved and restored with the instance state.
 */
package com.cydanix.commons.recycler.loadmore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public abstract class BaseLoadMoreWithPreviousPageFragment<ItemT, AdapterT extends BaseLoadMoreRecyclerAdapter<ItemT>,
	ResultT extends BaseLoadMoreWithPreviousPageFragment.LoadMoreWithPreviousPageResult<ItemT>>
	extends BaseLoadMoreFragment<ItemT, AdapterT, ResultT> {

	private static final String KEY_PREVIOUS_PAGE = "previous_page";

	protected String previousPage;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The token is restored before super runs, so it is set before the base class sets up
			// the view.
			previousPage = savedInstanceState.getString(KEY_PREVIOUS_PAGE);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void handleSuccessfulResponse(ResultT loadMoreResult, boolean refresh) {
		// Each result replaces the stored token, which may be null or empty.
		previousPage = loadMoreResult.getPreviousPage();
	}

	@Override
	protected boolean hasMoreData() {
		// A null or empty token means there is no earlier page to load.
		return !TextUtils.isEmpty(previousPage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_PREVIOUS_PAGE, previousPage);
	}

	/**
	 * Pairs the loaded items with the token for the page before them. A null or empty token ends
	 * paging.
	 */
	public static class LoadMoreWithPreviousPageResult<T> extends LoadMoreResult<T> {
		private final String previousPage;

		public LoadMoreWithPreviousPageResult(List<T> items, String previousPage) {
			super(items);
			this.previousPage = previousPage;
		}

		public String getPreviousPage() {
			return previousPage;
		}
	}
}
