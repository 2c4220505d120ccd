/*
 * Checks the settings list: its three rows, the version text, and that the radio choices write
 * right_hand_mode and fix_height to the app's preferences. The live view must then apply them to
 * the left stick's side and to the take-off button. A second test makes sure that choosing the
 * option already in effect writes no key.
 */
package com.mitabex.skyridercurise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.skyridercurise.libs.RockerView;
import com.mitabex.skyridercurise.tools.PreferencesHelper;

import org.junit.Test;

public class SettingsTest extends AppTestBase {
    /**
     * Returns the list only after idle(), so its rows exist as children; callers index rows 0 to 2
     * directly and rely on there being exactly three.
     */
    private ListView openSettings() {
        activity.findViewById(R.id.main_settings_btn).performClick();
        idle();
        return activity.findViewById(R.id.settings_list_view);
    }

    private SharedPreferences preferences() {
        return PreferencesHelper.getSharedPreferences(activity);
    }

    @Test
    public void choicesAreSavedAndTheLiveViewFollows() {
        ListView list = openSettings();
        assertEquals(3, list.getChildCount());
        assertEquals("V1.1.0", ((TextView) list.getChildAt(1).findViewById(R.id.item_settings_two_tv_1)).getText().toString());
        // Row 0's third button switches right-hand mode on and row 2's second switches fix_height
        // off, as the two asserts below read back.
        list.getChildAt(0).findViewById(R.id.item_settings_three_rb3).performClick();
        list.getChildAt(2).findViewById(R.id.item_settings_three_rb2).performClick();
        assertTrue(preferences().getBoolean("right_hand_mode", false));
        assertFalse(preferences().getBoolean("fix_height", true));

        activity.onBackPressed();
        idle();
        openLiveView();
        RockerView left = activity.findViewById(R.id.view_control_device_left_rocker);
        RelativeLayout.LayoutParams leftStickPlace = (RelativeLayout.LayoutParams) ((View) left.getParent()).getLayoutParams();
        // A nonzero ALIGN_PARENT_RIGHT rule on the left stick's container shows that right-hand
        // mode has moved it to the right edge.
        assertTrue(leftStickPlace.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_control_device_take_off).getVisibility());
    }

    @Test
    public void choosingTheStoredOptionWritesNothing() {
        ListView list = openSettings();
        RadioGroup controlMode = list.getChildAt(0).findViewById(R.id.item_settings_three_rg);
        // clearCheck first makes the click on rb2 a real change of check. With no key stored yet,
        // rb2 is the option already in effect, so clicking it must leave right_hand_mode
        // unwritten.
        controlMode.clearCheck();
        list.getChildAt(0).findViewById(R.id.item_settings_three_rb2).performClick();
        assertFalse(preferences().contains("right_hand_mode"));
    }
}
