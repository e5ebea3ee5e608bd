package com.cydanix.commons.retainfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Keeps one object per fragment across configuration changes, in a headless retained fragment
 * whose tag is derived from the fragment's id and tag.
 */
public class RetainFragmentHelper {

    private RetainFragmentHelper() {
    }

    @Nullable
    public static Object getObjectOrNull(Fragment fragment, FragmentManager fragmentManager) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(getTag(fragment));
        return retainFragment == null ? null : retainFragment.object;
    }

    public static void setObject(Fragment fragment, FragmentManager fragmentManager, Object object) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(getTag(fragment));
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, getTag(fragment)).commitAllowingStateLoss();
        }
        retainFragment.object = object;
    }

    private static String getTag(Fragment fragment) {
        return "retain:" + fragment.getClass().getName() + ":" + fragment.getId() + ":" + fragment.getTag();
    }

    public static class RetainFragment extends Fragment {
        private Object object;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
