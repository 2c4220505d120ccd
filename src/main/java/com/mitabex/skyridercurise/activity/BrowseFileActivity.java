/*
 * Builds a plain ListView in code and fills it with the .jpg and .avi names of the record folder.
 * Any other key_dir_type, a null folder path or a failed listing leaves the list empty.
 */
package com.mitabex.skyridercurise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitabex.skyridercurise.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The media library: for key_dir_type "front_view", the photos and videos of the record folder,
 * newest first.
 */
public class BrowseFileActivity extends Activity {
    private final List<String> fileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("front_view".equals(getIntent().getStringExtra("key_dir_type"))) {
            String dirPath = AppUtils.getAppStoragePath(this, "record", false);
            // listFiles returns null when the path is not a readable directory, so both null cases
            // fall through to an empty list.
            File[] files = dirPath == null ? null : new File(dirPath).listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // The arguments are reversed so that later times sort first; for example,
                        // times 200 and 100 come out as 200, 100.
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                for (File file : files) {
                    String name = file.getName();
                    // The suffix test is case-sensitive, so "A.JPG" is skipped. The sort runs
                    // before the filter, so the names that are kept stay newest first.
                    if (name.endsWith(".jpg") || name.endsWith(".avi")) fileNames.add(name);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fileNames));
        setContentView(listView);
    }
}
