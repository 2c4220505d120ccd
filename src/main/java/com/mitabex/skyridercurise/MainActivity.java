/*
 * Shows a home view over a fragment container and replaces the container's content with the
 * live-view or settings fragment on a button click. A back-stack listener keeps the home view
 * visible only while the back stack is empty, and onBackPressed pops one entry before letting the
 * activity handle back itself.
 */
package com.mitabex.skyridercurise;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.mitabex.skyridercurise.fragment.DeviceBLFragment;
import com.mitabex.skyridercurise.fragment.SettingsFragment;

/**
 * Launcher: the home screen with Start (live view) and Settings. Each opens its fragment on the
 * back stack, so back returns home.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private View homeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeView = findViewById(R.id.main_home);
        findViewById(R.id.main_start_btn).setOnClickListener(this);
        findViewById(R.id.main_settings_btn).setOnClickListener(this);
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means the last fragment was popped, so the home view reappears. Any
                // entry hides it, so it can't cover the fragment's screen.
                boolean atHome = getFragmentManager().getBackStackEntryCount() == 0;
                homeView.setVisibility(atHome ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Back closes the screen on top, and the app at home.
     */
    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when there is nothing to pop, and only then does the
        // default behaviour finish the activity.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any click that is not Start opens settings. A
        // new fragment is built on every click.
        Fragment fragment = v.getId() == R.id.main_start_btn ? new DeviceBLFragment() : new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
