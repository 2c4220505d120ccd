/*
 * Turns each tab title into a view. The control-mode, gravity and power tabs take their icon from
 * the adapter's flags, and every other tab takes its icon from the icon map. The setters only
 * store state and never notify observers. The owner has to ask the list to rebuild before a
 * changed flag, timer or item list shows.
 */
package com.mitabex.skyridercurise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.skyridercurise.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The live view's tabs: one ImageView a tab title with its icon, showing the tabs' state. While
 * recording, the record tab is a TextView with the running time.
 */
public class TopListViewAdapter extends BaseAdapter {
    private final Context context;
    private List<String> itemList;
    private final Map<String, Integer> iconMap;
    private boolean controlMode = false;
    private boolean weightMode = false;
    private boolean recordVideo = false;
    /**
     * The starting value 4 matches neither 14 nor 9, so the power tab shows the 30 icon until
     * setCurrPower changes it.
     */
    private int currPower = 4;
    private String timer = "";

    public TopListViewAdapter(Context context, List<String> itemList, Map<String, Integer> iconMap) {
        this.context = context;
        // The list is copied so that later changes to the caller's list cannot change the count
        // the list view has already read. setItemList copies in the same way.
        this.itemList = new ArrayList<>(itemList);
        this.iconMap = iconMap;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = new ArrayList<>(itemList);
    }

    public boolean isControlMode() {
        return controlMode;
    }

    public void setControlMode(boolean controlMode) {
        this.controlMode = controlMode;
    }

    public void setWeightMode(boolean weightMode) {
        this.weightMode = weightMode;
    }

    public void setCurrPower(int currPower) {
        this.currPower = currPower;
    }

    public void setRecordVideo(boolean recordVideo) {
        this.recordVideo = recordVideo;
        // Clearing the timer means the next recording shows empty text until its first setTimer.
        if (!recordVideo) timer = "";
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    /**
     * Fixed height on or off; no tab shows it, so the tabs stay as they are.
     */
    public void setFixHeight(boolean fixHeight) {
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = itemList.get(position);
        if (recordVideo && title.equals(context.getString(R.string.tab_record_video))) {
            TextView timerView = new TextView(context);
            timerView.setText(timer);
            timerView.setGravity(Gravity.CENTER);
            timerView.setTextColor(Color.WHITE);
            timerView.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
            return timerView;
        }
        // A view is reused only if it is an ImageView already tagged with this same title. A view
        // from a different tab gets a new ImageView instead of keeping a stale icon.
        boolean reuse = convertView instanceof ImageView && title.equals(convertView.getTag());
        ImageView icon = reuse ? (ImageView) convertView : new ImageView(context);
        icon.setTag(title);
        icon.setContentDescription(title);
        // The down menu's icon follows the menu, which the fragment sets on the view itself.
        if (!reuse || !title.equals(context.getString(R.string.tab_down_menu))) {
            // A newly created down-menu view still gets its map icon here. Only a reused one keeps
            // the icon the fragment set.
            icon.setImageResource(iconOf(title));
        }
        return icon;
    }

    private int iconOf(String title) {
        if (title.equals(context.getString(R.string.tab_control_mode))) {
            return controlMode ? R.mipmap.icon_control_model_on : R.mipmap.icon_control_model_off;
        } else if (title.equals(context.getString(R.string.tab_gravity_sensor))) {
            return weightMode ? R.drawable.drawable_gravity_yellow : R.drawable.drawable_gravity_icon;
        } else if (title.equals(context.getString(R.string.tab_power))) {
            // 14 selects the 100 icon and 9 the 60 icon. Every other value, including the starting
            // 4, selects the 30 icon.
            return currPower == 14 ? R.mipmap.icon_power_100
                    : currPower == 9 ? R.mipmap.icon_power_60 : R.mipmap.icon_power_30;
        }
        Integer resId = iconMap.get(title);
        // A title missing from the map yields 0 instead of failing when the null Integer is
        // unboxed.
        return resId == null ? 0 : resId;
    }
}
