/*
 * Static lookups for two navigation drawer labels; each asks Optimizely for the string under its
 * key, with the localized resource string as the default, and returns the current value. The
 * private constructor stops instantiation.
 */
package com.cydanix.singlewikia.drawer;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.optimizely.Optimizely;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

public class DrawerLabelProvider {
    private static final String LABEL_MODULE_COMMUNITY = "labelModuleCommunity";
    private static final String LABEL_MODULE_INVITE_FRIENDS = "labelModuleInviteFriends";

    private DrawerLabelProvider() {
    }

    public static String getCommunityModuleLabel(@NotNull Context context) {
        // The context is null-checked before the default is read, so a null context throws a
        // NullPointerException here.
        return Optimizely.stringForKey(
                LABEL_MODULE_COMMUNITY,
                Preconditions.checkNotNull(context).getString(R.string.community_module_title)
        ).get();
    }

    public static String getInviteFriendsModuleLabel(@NotNull Context context) {
        return Optimizely.stringForKey(
                LABEL_MODULE_INVITE_FRIENDS,
                Preconditions.checkNotNull(context).getString(R.string.invite_friends)
        ).get();
    }
}
