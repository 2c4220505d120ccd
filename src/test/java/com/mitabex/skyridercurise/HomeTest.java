/*
 * Checks the home screen's two ways out and back. Opening the live view hides the home view until
 * the top-left bar icon is tapped. The settings button puts a SettingsFragment in the main
 * container, and a back press empties that container and leaves home visible again.
 */
package com.mitabex.skyridercurise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mitabex.skyridercurise.fragment.DeviceBLFragment;
import com.mitabex.skyridercurise.fragment.SettingsFragment;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void homeButtonsOpenLiveViewAndSettingsAndBackReturns() {
        View home = activity.findViewById(R.id.main_home);
        assertTrue(openLiveView() instanceof DeviceBLFragment);
        assertEquals(View.GONE, home.getVisibility());
        activity.findViewById(R.id.bar_device_top_left_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, home.getVisibility());

        activity.findViewById(R.id.main_settings_btn).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.main_container));
    }
}

