package com.android.king.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the file picker library (not served here): a plain activity listing the files
 * under the root; choosing one returns RESULT_OK with its path in the extra "file_path_list".
 */
public class FileSelector extends Activity {
    private static final String ROOT = "file_root";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists only plain files directly under the root, with no folders; an unreadable root
        // gives an empty list.
        File[] files = new File(getIntent().getStringExtra(ROOT)).listFiles(File::isFile);
        final ArrayList<String> paths = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            paths.add(file.getAbsolutePath());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("file_path_list",
                    new ArrayList<>(Arrays.asList(paths.get(position)))));
            finish();
        });
        setContentView(listView);
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Activity activity) {
            intent = new Intent(activity, FileSelector.class);
        }

        public Builder setFileRoot(String path) {
            intent.putExtra(ROOT, path);
            return this;
        }

        /**
         * Only single choice is offered.
         */
        public Builder setIsMultiple(boolean isMultiple) {
            // isMultiple is ignored, and the result list holds one path.
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
