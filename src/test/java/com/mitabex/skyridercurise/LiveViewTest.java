/*
 * Drives the live view with JPEG frames and numbers sent through the AppTestBase helpers. Streamed
 * frames must reach the MjpegView at their own size, and a number must become the device's
 * resolution and UUID. Key 77 must show the photo overlay, and the down menu's split screen must
 * shrink the tab bar and feed a second video view. The 180 turn must be saved and still apply
 * after the live view is reopened.
 */
package com.mitabex.skyridercurise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.mitabex.skyridercurise.libs.MjpegView;
import com.mitabex.skyridercurise.tools.PreferencesHelper;

import org.junit.Test;

public class LiveViewTest extends AppTestBase {
    @Test
    public void framesShowAndTheResolutionNumberSetsTheDevice() throws Exception {
        openLiveView();
        MjpegView video = streamFrame(jpeg(320, 240, Color.RED));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(320, video.getContrastCompressWidth());
        assertEquals(240, video.getContrastCompressHeight());

        MainApplication application = (MainApplication) activity.getApplication();
        droneSendNumber(1080);
        // The number is not applied at once, so the test polls up to 200 times 10 ms (about 2 s)
        // for the fake resolution number to reach 1080. On timeout the loop just ends and the UUID
        // assert fails, since it expects the same number as the string "1080".
        for (int i = 0; i < 200 && application.getFakeResolutionNumber() != 1080; i++) Thread.sleep(10);
        assertEquals("1080", application.getDeviceUUID());
    }

    @Test
    public void remoteKey77TapsThePhotoTab() throws Exception {
        openLiveView();
        streamFrame(jpeg(320, 240, Color.BLUE));
        idleFor(1100);
        droneSendNumber(77);
        View overlay = activity.findViewById(R.id.device_take_photo_bg_iv);
        // Each round sleeps and then idles the main looper, so work queued there runs between
        // checks; after 200 rounds the loop stops and leaves the failure to the assert.
        for (int i = 0; i < 200 && overlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void menuAndSplitScreenToggle() throws Exception {
        openLiveView();
        View menu = activity.findViewById(R.id.device_view_mode);
        tapTab(R.string.tab_down_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        activity.findViewById(R.id.down_menu_btn_splitscreen).performClick();
        AdapterView<?> tabs = activity.findViewById(R.id.bar_device_top_list_view);
        // Split screen cuts the top tab list to 3 entries; tab_turn_back at the end must restore
        // the full 8.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bg2).getVisibility());
        streamFrame(jpeg(320, 240, Color.GREEN));
        MjpegView second = activity.findViewById(R.id.device_video_view2);
        // The second view keeps a compress width of 0 until a frame has reached it, so the loop
        // waits on that width rather than on visibility.
        for (int i = 0; i < 200 && second.getContrastCompressWidth() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, second.getVisibility());

        tapTab(R.string.tab_turn_back);
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(8, tabs.getAdapter().getCount());
    }

    @Test
    public void flipIsSavedAndRestored() {
        openLiveView();
        tapTab(R.string.tab_turn_180);
        // The turn is both applied to the view and stored as has_turn_screen. The view built after
        // back and reopen must start turned, which proves the stored flag is read; the second tap
        // must turn it off again.
        assertTrue(((MjpegView) activity.findViewById(R.id.device_video_view)).getTurnBitmap());
        assertTrue(PreferencesHelper.getSharedPreferences(activity).getBoolean("has_turn_screen", false));

        activity.onBackPressed();
        idle();
        openLiveView();
        MjpegView video = activity.findViewById(R.id.device_video_view);
        assertTrue(video.getTurnBitmap());
        tapTab(R.string.tab_turn_180);
        assertFalse(video.getTurnBitmap());
    }
}
