/*
 * Shows a web page from the intent's "url" extra in a WebFragment, or hands YouTube links to an
 * external player and closes. onCreate checks for the extra on a fresh start and sets up the
 * toolbar. It then either loads the URL or, after recreation, finds the existing fragment by its
 * tag. onNewIntent sends later intents through the same loadUrl. The fragment field is shared by
 * loadUrl, the share action and back handling: loadUrl creates the fragment once and sends later
 * URLs into it.
 */
package com.cydanix.library.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cydanix.commons.ui.BaseActivity;
import com.cydanix.commons.ui.webfragment.WebFragment;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.library.R;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.util.YoutubeUrlHelper;
import com.cydanix.library.video.YoutubePlayer;

public class WebViewActivity extends BaseActivity {

    public static final String ACTION_WEB = "com.cydanix.singlewikia.WebViewActivity";

    private WebFragment fragment;
    private Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final Intent intent = getIntent();

        // The extra is required only on a fresh start; after recreation the fragment already holds
        // its page, so the intent is not checked again.
        if (savedInstanceState == null && !intent.getExtras().containsKey("url")) {
            throw new IllegalArgumentException("Intent must contain URL_EXTRA parameter.");
        } else {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu_back);
            setSupportActionBar(toolbar);
            if (savedInstanceState == null) {
                loadUrl(intent);
            } else {
                // The fragment manager restores the fragment itself, so the field is re-bound
                // through the tag used in loadUrl rather than creating a second fragment.
                fragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrl(intent);
        // After the URL is handled, getIntent() returns an empty intent instead of either the
        // first or the new one.
        setIntent(new Intent());
    }

    private void loadUrl(Intent intent) {
        final String url = intent.getStringExtra("url");
        // A YouTube URL bypasses the fragment: the player is started and this activity finishes,
        // so nothing is shown here.
        if (YoutubeUrlHelper.isYoutubeUrl(url)) {
            // open external youtube player
            YoutubePlayer player = new YoutubePlayer(this, url);
            player.startVideo();
            finish();
        } else if (fragment == null) {
            fragment = WebFragment.newInstance(
                    url,
                    intent.getStringExtra("title"),
                    intent.getBooleanExtra("page_title", false));

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webview_container, fragment, WebFragment.TAG)
                    .commit();
        } else  if (fragment.isAdded()) {
            fragment.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        // The share icon is tinted each time the menu is prepared.
        StyleUtils.setActionButtonDrawableMask(this, shareMenuItem.getIcon());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the activity, then still falls through to the superclass call below.
            finish();
        } else if (item.getItemId() == R.id.action_share) {
            // Shares the URL the fragment reports, not the intent extra.
            String url = fragment.getUrl();
            TrackerUtil.urlShared(url);
            startActivity(IntentUtils.getShareIntentWithText(url));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTrackingName() {
        return "WebViewActivity";
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the fragment's history; the activity closes only when there is
        // no fragment or no page to go back to.
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Titles go to the toolbar, which onCreate assigns.
        toolbar.setTitle(title);
    }
}
