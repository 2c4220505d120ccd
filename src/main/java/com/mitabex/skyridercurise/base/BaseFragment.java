/*
 * Gives every screen fragment the MainApplication, captured in onAttach, along with toast helpers
 * and a permission flow. requestPermission asks the system only for permissions that are not yet
 * held. It leads to permissionSuccess either at once or from onRequestPermissionsResult once every
 * result is granted. Subclasses override permissionSuccess to act, and any denial calls nothing
 * back.
 */
package com.mitabex.skyridercurise.base;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.mitabex.skyridercurise.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base of the screens: the application, toasts and runtime permissions.
 */
public class BaseFragment extends Fragment {
    /**
     * The runtime subclass's simple name, so each screen logs under its own class name.
     */
    protected String TAG = getClass().getSimpleName();
    protected MainApplication mApplication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the application object is a MainApplication.
        // mApplication stays null until the fragment attaches.
        mApplication = (MainApplication) context.getApplicationContext();
    }

    public void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    public void showCenterToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Calls permissionSuccess at once when every permission is held, else after the user grants
     * them all in the system's request.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only the missing permissions are collected. For example, asking for two permissions
            // when one is already granted requests just the other.
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when a request is cancelled, is treated as not granted.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            // A single denial ends the flow without calling permissionSuccess, and no failure
            // callback exists.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        permissionSuccess(requestCode);
    }

    /**
     * Called when the permissions of requestPermission are held.
     */
    public void permissionSuccess(int requestCode) {
    }
}
