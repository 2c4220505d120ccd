/*
 * Builds the settings screen as a ListView whose rows come from the settings_list string array.
 * onActivityCreated gives each label a row type (control mode and fixed-height mode get the radio
 * row 2, app version gets the text row 1) and passes the list and that map to SettingsAdapter. It
 * then stores the version text that the version row shows. The adapter picks one of three row
 * layouts per position and restores each row from the "right_hand_mode" (default false) and
 * "fix_height" (default true) preferences. Its onCheckedChanged writes a preference back only when
 * the chosen button differs from the stored value.
 */
package com.mitabex.skyridercurise.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitabex.skyridercurise.R;
import com.mitabex.skyridercurise.base.BaseFragment;
import com.mitabex.skyridercurise.libs.SwitchButton;
import com.mitabex.skyridercurise.tools.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面的fragment
 */
public class SettingsFragment extends BaseFragment {
    String tag = getClass().getSimpleName();

    private ListView settingsListView;
    private SettingsAdapter settingsAdapter;

    /**
     * Shown on the version row; it stays empty until onActivityCreated sets it, e.g. "V" + "1.1.0"
     * gives "V1.1.0".
     */
    private String mAppVersion = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_settings, container, false);
        settingsListView = view.findViewById(R.id.settings_list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an attached activity nothing is set up: the list gets no adapter and mAppVersion
        // stays empty.
        if (getActivity() != null) {
            initListView();
            final String version = getVersion();
            mAppVersion = "V" + version;
        }
    }

    /**
     * Returns the hard-coded version "1.1.0"; if that literal were empty the method would return
     * "", and the row would show just "V".
     */
    private static String getVersion() {
        String version = "1.1.0";
        if (!TextUtils.isEmpty(version))
            return version;

        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 对listview进行初始化记载
     */
    private void initListView() {
        // Guarded here as well because getApplicationContext below dereferences getActivity().
        if (getActivity() == null)
            return;

        // The order of the string array is the row order, and the list built here is handed to the
        // adapter as is.
        String[] itemText = getResources().getStringArray(R.array.settings_list);
        List<String> textList = new ArrayList<>();
        Collections.addAll(textList, itemText);

        int viewType = -1; // 0第一种布局（开关），1第二种布局（箭头），2第三种布局（单选择）
        Map<String, Integer> viewTypeMap = new HashMap<>();
        // Maps each recognised label to its row type. Labels that match none are left out of the
        // map, and the adapter then draws them as type 2 as well. A duplicate label just
        // overwrites its entry with the same type.
        for (String value : textList) {
            // An empty entry gets no map entry but stays in textList, so it still occupies a row.
            if (TextUtils.isEmpty(value)) continue;
            if (value.equals(getString(R.string.control_mode))) {
                viewType = 2;
            } else if (value.equals(getString(R.string.app_version))) {
                viewType = 1;
            } else if (value.equals(getString(R.string.fixed_height_mode))) {
                viewType = 2;
            } else {
                viewType = -1;
            }

            if (viewType == -1) continue;

            viewTypeMap.put(value, viewType);
        }

        // The adapter inflates rows and reads preferences through the application context, not the
        // activity.
        settingsAdapter = new SettingsAdapter(getActivity().getApplicationContext());
        settingsListView.setAdapter(settingsAdapter);
        // Called after setAdapter, so notifyDataSetChanged redraws the already attached list with
        // the real items.
        settingsAdapter.setItemList(textList, viewTypeMap);
    }

    /**
     * Serves the label list to the ListView and is also the one OnCheckedChangeListener shared by
     * every radio row; it tells rows apart by the label stored in each RadioGroup's tag.
     */
    private class SettingsAdapter extends BaseAdapter implements RadioGroup.OnCheckedChangeListener {
        private Context mContext;
        private List<String> itemList;
        private Map<String, Integer> typeMap;
        private SharedPreferences sharedPreferences;
        SettingsAdapter(Context context) {
            mContext = context;
            itemList = new ArrayList<>();
            sharedPreferences = PreferencesHelper.getSharedPreferences(mContext);
        }

        /**
         * Keeps the given list and map by reference. A null argument keeps the previous value, so
         * a null map before any real one leaves typeMap null and every row falls back to type 2.
         */
        void setItemList(List<String> list, Map<String, Integer> typeMap) {
            if (list != null) {
                this.itemList = list;
            }

            if (typeMap != null) {
                this.typeMap = typeMap;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0, 1 and 2), so the ListView only
            // recycles a convertView into a row of the same type; that keeps the holder casts in
            // getView valid.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the fallback for a null or empty label, a label missing from typeMap, or a
            // null typeMap; e.g. an unrecognised label becomes a radio row with only its text set.
            int type = 2;
            String value = (String) getItem(position);
            if (!TextUtils.isEmpty(value) && typeMap != null) {
                Integer current = typeMap.get(value);
                if (current != null) type = current;
            }

            return type;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields null instead of throwing, and callers treat that
            // like an empty label.
            if (position < 0 || position >= itemList.size()) return null;
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            ViewHolder1 viewHolder1 = null;
            ViewHolder2 viewHolder2 = null;
            String value = (String) getItem(position);

            // Each case either inflates its layout and stores a new holder as the view tag, or
            // reuses the holder of the recycled view. With a null or empty label the row is
            // returned unbound.
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 0: { // 第一种布局（开关按钮）
                    if (view == null) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_settings_one, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.tv = view.findViewById(R.id.item_settings_one_tv);
                        viewHolder.btn = view.findViewById(R.id.item_settings_one_btn);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) view.getTag();
                    }

                    // Reads the same keys and defaults as the radio rows, and tags the switch with
                    // its label.
                    if (!TextUtils.isEmpty(value)) {
                        viewHolder.tv.setText(value);
                        if (value.equals(getString(R.string.control_mode))) {
                            boolean isRightHand = sharedPreferences.getBoolean("right_hand_mode", false);
                            viewHolder.btn.setCheckedImmediatelyNoEvent(isRightHand);
                        } else if (value.equals(getString(R.string.fixed_height_mode))) {
                            boolean isFixHeight = sharedPreferences.getBoolean("fix_height", true);
                            viewHolder.btn.setCheckedImmediatelyNoEvent(isFixHeight);
                        }
                        viewHolder.btn.setTag(value);
                    }
                }
                break;

                case 1: { // 第二种布局（跳转箭头按钮）
                    if (view == null) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_settings_two, parent, false);
                        viewHolder1 = new ViewHolder1();
                        viewHolder1.tv = view.findViewById(R.id.item_settings_two_tv);
                        viewHolder1.tv1 = view.findViewById(R.id.item_settings_two_tv_1);
                        viewHolder1.icon = view.findViewById(R.id.item_settings_two_icon);
                        view.setTag(viewHolder1);
                    } else {
                        viewHolder1 = (ViewHolder1) view.getTag();
                    }

                    if (!TextUtils.isEmpty(value)) {
                        viewHolder1.tv.setText(value);
                        // Both extras are hidden first so a recycled row never keeps the version
                        // text from an earlier binding; only the app_version label shows it again.
                        viewHolder1.icon.setVisibility(View.GONE);
                        viewHolder1.tv1.setVisibility(View.GONE);

                        if (value.equals(getString(R.string.app_version))) { // 版本号
                            viewHolder1.tv1.setText(mAppVersion);
                            viewHolder1.tv1.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

                case 2: { // 第三种布局（单选择按钮）
                    if (view == null) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_settings_three, parent, false);
                        viewHolder2 = new ViewHolder2();
                        viewHolder2.tv = view.findViewById(R.id.item_settings_three_tv);
                        viewHolder2.rb1 = view.findViewById(R.id.item_settings_three_rb1);
                        viewHolder2.rb2 = view.findViewById(R.id.item_settings_three_rb2);
                        viewHolder2.rb3 = view.findViewById(R.id.item_settings_three_rb3);
                        viewHolder2.rg = view.findViewById(R.id.item_settings_three_rg);
                        view.setTag(viewHolder2);
                    } else {
                        viewHolder2 = (ViewHolder2) view.getTag();
                    }

                    if (!TextUtils.isEmpty(value)) {
                        viewHolder2.tv.setText(value);
                        viewHolder2.rg.setOnCheckedChangeListener(null);
                        if (value.equals(getString(R.string.control_mode))) {
                            // INVISIBLE keeps rb1's space in the layout, so only rb2 (left hand)
                            // and rb3 (right hand) can be chosen.
                            viewHolder2.rb1.setVisibility(View.INVISIBLE);
                            viewHolder2.rb2.setText(getString(R.string.control_left_hand_mode));
                            viewHolder2.rb3.setText(getString(R.string.control_right_hand_mode));
                            boolean isRightHand = sharedPreferences.getBoolean("right_hand_mode", false);
                            // The checked state is restored while the group has no listener,
                            // so this initial check writes no preference, also on a recycled row.
                            if (isRightHand) viewHolder2.rb3.setChecked(true);
                            else viewHolder2.rb2.setChecked(true);
                        } else if (value.equals(getString(R.string.fixed_height_mode))) {
                            // Same two-choice layout: rb2 means fixed height off and rb3 means on,
                            // and the preference defaults to on.
                            viewHolder2.rb1.setVisibility(View.INVISIBLE);
                            viewHolder2.rb2.setText(getString(R.string.fixed_height_mode_off));
                            viewHolder2.rb3.setText(getString(R.string.fixed_height_mode_on));
                            boolean isFixHeight = sharedPreferences.getBoolean("fix_height", true);
                            if (isFixHeight) viewHolder2.rb3.setChecked(true); // 固高启动
                            else viewHolder2.rb2.setChecked(true); // 固高关闭
                        }
                        // The tag must be set before the listener is reattached, because
                        // onCheckedChanged uses it to decide which preference a click belongs to.
                        viewHolder2.rg.setTag(value);
                        viewHolder2.rg.setOnCheckedChangeListener(this);
                    }
                }
                break;
            }

            return view;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String value = (String) group.getTag();
            // A group that carries no label writes nothing.
            if (TextUtils.isEmpty(value)) return;
            // For both settings rb2 selects false and rb3 selects true, and each write happens
            // only when the stored value differs. For example, with fix_height at its default
            // true, picking rb3 writes nothing and picking rb2 writes false.
            switch (checkedId) {
                case R.id.item_settings_three_rb2: {
                    if (value.equals(getString(R.string.control_mode))) {
                        boolean isRightHand = sharedPreferences.getBoolean("right_hand_mode", false);
                        if (isRightHand) PreferencesHelper.putBooleanValue(mContext, "right_hand_mode", !isRightHand);
                    } else if (value.equals(getString(R.string.fixed_height_mode))) {
                        boolean isFixHeight = sharedPreferences.getBoolean("fix_height", true);
                        if (isFixHeight) PreferencesHelper.putBooleanValue(mContext, "fix_height", !isFixHeight);
                    }
                }
                break;

                case R.id.item_settings_three_rb3: {
                    if (value.equals(getString(R.string.control_mode))) {
                        boolean isRightHand = sharedPreferences.getBoolean("right_hand_mode", false);
                        if (!isRightHand) PreferencesHelper.putBooleanValue(mContext, "right_hand_mode", !isRightHand);
                    } else if (value.equals(getString(R.string.fixed_height_mode))) {
                        boolean isFixHeight = sharedPreferences.getBoolean("fix_height", true);
                        if (!isFixHeight) PreferencesHelper.putBooleanValue(mContext, "fix_height", !isFixHeight);
                    }
                }
                break;
            }
        }
        /**
         * Cached views of the switch row layout, type 0.
         */
        private class ViewHolder {
            private TextView tv;
            private SwitchButton btn;
        }
        /**
         * Cached views of the radio row layout, type 2; the tag of rg holds the row's label.
         */
        private class ViewHolder2 {
            private TextView tv;
            private RadioButton rb1, rb2, rb3;
            private RadioGroup rg;
        }

        /**
         * Cached views of the text row layout, type 1; tv1 shows the version, and getView hides
         * icon on every labelled row.
         */
        private class ViewHolder1 {
            private TextView tv;
            private TextView tv1;
            private ImageView icon;
        }
    }
}
