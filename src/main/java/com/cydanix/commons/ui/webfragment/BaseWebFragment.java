/*
 * Hosts a WebView in a fragment, with a two-child ViewAnimator that switches between the page and
 * a network-error screen. Loads go through loadUrl, which records the address and checks
 * connectivity first. The web client re-checks connectivity on every page start and navigation,
 * and tapping the error screen retries the recorded address. A chrome client drives a progress bar
 * and hides it through a main-thread handler whose pending posts are cleared when the view is
 * destroyed. loadUrl dereferences webView, so it may only run after onCreateView has created it.
 */
package com.cydanix.commons.ui.webfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import com.cydanix.commons.R;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.commons.utils.NetworkUtils;

public abstract class BaseWebFragment extends Fragment {

	/**
	 * These are child indexes for setDisplayedChild, so their values must follow the order of the
	 * animator's children in the layout.
	 */
	private static final int VIEW_CONTENT = 0;
	private static final int VIEW_NETWORK_ERROR = 1;
	private static final int VIEW_HIDE_DELAY_MS = 350;
	private static final int FULLY_LOADED_PROGRESS = 100;

	protected WebView webView;
	private ViewAnimator viewAnimator;
	private ProgressBar progressBar;
	private Handler uiHandler;
	/**
	 * Holds the last address that was requested or started. Retries use it, and getUrl falls back
	 * to it.
	 */
	private String url;

	public BaseWebFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview, container, false);
		webView = (WebView) v.findViewById(R.id.webview);
		viewAnimator = (ViewAnimator) v.findViewById(R.id.view_animator);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		uiHandler = new Handler(Looper.getMainLooper());

		v.findViewById(R.id.no_network).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry only happens when connected; otherwise the error screen stays up.
				if (isConnected()) {
					showView(VIEW_CONTENT);
					loadUrl(url);
				}
			}
		});

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initWebView();
		setWebSettings(webView.getSettings());
	}

	@Override
	public void onDestroyView() {
		// The clients are detached so that late callbacks do not reach the fields nulled below.
		// Handler posts are removed before progressBar is nulled, so a pending hide never runs
		// against null.
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView = null;
		viewAnimator = null;
		uiHandler.removeCallbacksAndMessages(null);
		progressBar = null;
		super.onDestroyView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);
	}

	private void initWebView() {
		webView.setWebViewClient(new DisplayContentWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress < FULLY_LOADED_PROGRESS) {
					uiHandler.removeCallbacksAndMessages(null);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					// The bar is hidden with a short delay after progress reaches 100, and only
					// while a page is still visible. Any later progress below 100 cancels a pending
					// hide and shows it again.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					}, VIEW_HIDE_DELAY_MS);
				}
			}
		});

		// Exposes the object to page scripts under the name MobileTracking. Scripts can only reach
		// it because setWebSettings enables JavaScript.
		webView.addJavascriptInterface(new WebTrackingInterface(), "MobileTracking");
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	public String getUrl() {
		// Prefers the WebView's current address. It falls back to the recorded one when the view
		// is gone or reports an empty address.
		return webView != null && !TextUtils.isEmpty(webView.getUrl()) ? webView.getUrl() : url;
	}

	public void loadUrl(String url) {
		// The address is recorded even when offline, so the error screen's retry can load it
		// later.
		this.url = url;

		if (isConnected()) {
			webView.loadUrl(url);
		} else {
			showView(VIEW_NETWORK_ERROR);
		}
	}

	private boolean isConnected() {
		// Returns false while detached from an activity, so a detached fragment behaves as
		// offline.
		return getActivity() != null && NetworkUtils.isNetworkConnected(getActivity());
	}

	private void showView(final int childViewPosition) {
		viewAnimator.setDisplayedChild(childViewPosition);
	}

	private class DisplayContentWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Redirects and followed links also update the recorded address, so a retry reloads
			// the page that was actually opened.
			BaseWebFragment.this.url = url;

			int viewPosition = isConnected() ? VIEW_CONTENT : VIEW_NETWORK_ERROR;
			showView(viewPosition);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading. If an intent is found, it is started
			// and the hosting activity is finished. When connected, returning false lets the
			// WebView load the address. When offline, the error screen is shown and the load is
			// cancelled.
			Intent wikiIntent = IntentUtils.getWikiIntent(getContext(), url, true);

			if (wikiIntent != null) {
				startActivity(wikiIntent);
				getActivity().finish();
				return true;
			}

			if (isConnected()) {
				return false;
			}

			showView(VIEW_NETWORK_ERROR);

			return true;
		}
	}
}
