package com.cydanix.commons.ui.webfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows one web page, titled with the given title or with the page's own title.
 */
public class WebFragment extends BaseWebFragment {

    public static final String TAG = "WebFragment";

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PAGE_TITLE = "page_title";

    public static WebFragment newInstance(String url, String title, boolean usePageTitle) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_PAGE_TITLE, usePageTitle);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString(KEY_TITLE);
        if (getArguments().getBoolean(KEY_PAGE_TITLE)) {
            final WebChromeClient progressClient = webView.getWebChromeClient();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    progressClient.onProgressChanged(view, progress);
                }

                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    getActivity().setTitle(pageTitle);
                }
            });
        } else if (title != null) {
            getActivity().setTitle(title);
        }
        // After a rotation the page reached last is loaded again.
        loadUrl(savedInstanceState != null ? savedInstanceState.getString(KEY_URL) : getArguments().getString(KEY_URL));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, getUrl());
    }
}
