package com.cydanix.commons.ui;

import android.support.v7.widget.Toolbar;

import com.cydanix.commons.R;
import com.cydanix.commons.model.WikiData;

/**
 * A screen with a toolbar ({@code R.id.toolbar} in its layout) that shows one wiki.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public abstract WikiData getWikiData();
}
