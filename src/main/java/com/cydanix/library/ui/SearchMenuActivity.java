/*
 * Gives toolbar activities a search button that starts the search screen for their wiki. The two
 * static helpers let other activities inflate the same button and handle the same click.
 */
package com.cydanix.library.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cydanix.commons.model.WikiData;
import com.cydanix.commons.ui.BaseActivity;
import com.cydanix.commons.ui.BaseToolbarActivity;
import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.library.R;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.util.IntentActions;

public abstract class SearchMenuActivity extends BaseToolbarActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateSearchActionMenu(this, getMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        if (item.getItemId() == R.id.action_search) {
            actionSearchClicked(this, getWikiData());
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * Inflates the search button and applies the shared action-button icon mask to its icon.
     */
    public static void inflateSearchActionMenu(Context context, MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.menu_search_button, menu);
        StyleUtils.setActionButtonDrawableMask(context, menu.findItem(R.id.action_search).getIcon());
    }

    /**
     * Records that search was opened from this activity's tracking name, then starts the search
     * screen with the same name.
     */
    public static void actionSearchClicked(BaseActivity activity, WikiData wikiData) {
        TrackerUtil.articleSearchViewed(wikiData.getDomain(), activity.getTrackingName());
        activity.startActivity(IntentActions.getSearchIntent(activity, wikiData, activity.getTrackingName()));
    }

}
