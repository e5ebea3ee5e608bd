/*
 * Hosts the ConnectFragment login chooser either as a dialog or as an inline fragment, depending
 * on a boolean resource, and reports the login result to its caller. The login bundle read from
 * the launching intent is sent back with RESULT_OK on finish when an account is logged in;
 * otherwise no result is set.
 */
package com.cydanix.library.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.library.R;
import com.cydanix.library.util.Utils;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;

/**
 * Activity with options for login: Facebook, email or new user registration.
 */
public class ConnectActivity extends AppCompatActivity {

    /**
     * Request code that ConnectFragment uses for the login activities it starts, and checks for in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 101;

    private Bundle loginBundle;
    private boolean isDialogMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Utils.getOrientation(this));
        setContentView(R.layout.activity_dialog_fragment);

        loginBundle = WikiaLoginIntent.getLoginBundle(getIntent());
        isDialogMode = getResources().getBoolean(R.bool.login_dialog_mode);

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            addFragment(new ConnectFragment(), ConnectFragment.TAG);
        }

        // The status bar colour is set only from Lollipop on, so earlier versions keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StyleUtils.setStatusBarColor(getWindow(), getStatusBarColor());
        }
    }

    private void addFragment(ConnectFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Dialog mode shows the fragment as a DialogFragment; otherwise it is committed into the
        // layout's root container.
        if (isDialogMode) {
            fragment.show(fragmentManager, tag);
        } else {
            fragmentManager.beginTransaction()
                    .add(R.id.dialog_fragment_root_container, fragment, tag)
                    .commit();
        }
    }

    @Override
    public void finish() {
        // Checked at finish time, so any path that closes the activity after a successful login
        // returns RESULT_OK.
        if (WikiaAccountManager.get(this).isLoggedIn()) {
            setResult(Activity.RESULT_OK, WikiaLoginIntent.getLoginResultIntent(loginBundle));
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isDialogMode) {
            // Disables the window transition in dialog mode so the dialog disappears without
            // animation.
            overridePendingTransition(0, 0);
        }
    }

    @ColorInt
    private int getStatusBarColor() {
        int actionBarColor = ContextCompat.getColor(this, R.color.actionbar_background);
        // The status bar uses the action bar colour dimmed by twenty percent.
        return StyleUtils.getColorDimmedByTwentyPercent(actionBarColor);
    }
}
