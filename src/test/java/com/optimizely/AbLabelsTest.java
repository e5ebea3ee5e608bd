package com.optimizely;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cydanix.abtests.AbVariablesProvider;
import com.cydanix.discussions.adapter.IconProvider;
import com.cydanix.singlewikia.ui.bottombar.BottomBarLabelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbLabelsTest {

    private Context context;

    @Before
    public void setUp() {
        Optimizely.sharedInstance = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void labelsAndFlagsFallBackToDefaultsWithoutStart() {
        assertEquals("Home", BottomBarLabelProvider.getTabHomeLabel(context));
        assertEquals(com.cydanix.discussions.R.drawable.ic_upvote_18x, IconProvider.getUpvoteDrawable());
        assertEquals(true, AbVariablesProvider.booleanForKey("newFlag", true));
    }

    @Test
    public void forcedValuesWin() {
        AbVariablesProvider.addForcedBoolean("forcedFlag", false);
        AbVariablesProvider.addForcedString("labelTabHome", "Start");
        assertEquals(false, AbVariablesProvider.booleanForKey("forcedFlag", true));
        assertEquals("Start", AbVariablesProvider.stringForKey("labelTabHome", "Home"));
    }
}
