/*
 * Debug screen that reads three toggles and two optional ad id fields from its layout and, on a
 * button press, writes them as key:value lines to config.cfg in configs/cl_infoflow under the
 * app's private files directory. onCreate creates the directory before attaching the click
 * listener, so the write only has to open the file. Each press replaces the whole file with the
 * current form contents. The written text is then shown in a toast and logged.
 */
package com.cs.bd.infoflow.sdk.core.helper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class InfoFlowDebugActivity extends AppCompatActivity {

    private File configDir;
    private File configFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // mkdirs returns false when the directory already exists, so its result is ignored. If
        // creation really failed, opening the file later throws, and that is caught in the click
        // handler.
        configDir = new File(getFilesDir(), "configs/cl_infoflow");
        //noinspection ResultOfMethodCallIgnored
        configDir.mkdirs();
        configFile = new File(configDir, "config.cfg");

        final ToggleButton clToggle = findViewById(R.id.toggle_infoflow_debug_enable_cl);
        final ToggleButton infiniteToggle = findViewById(R.id.toggle_infoflow_debug_enable_infinite_push);
        final EditText pushTestAdIdInput = findViewById(R.id.edit_infoflow_debug_push_test_ad_id);
        final EditText innerTestAdIdInput = findViewById(R.id.edit_infoflow_debug_inner_test_ad_id);
        final ToggleButton abHourToggle = findViewById(R.id.toggle_infoflow_debug_enable_push_ab_hour_as_minute);

        findViewById(R.id.button_infoflow_write_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean clEnabled = clToggle.isChecked();
                boolean infiniteEnabled = infiniteToggle.isChecked();
                boolean abHourEnabled = abHourToggle.isChecked();
                String pushTestAdId = pushTestAdIdInput.getText().toString();
                String innerTestAdId = innerTestAdIdInput.getText().toString();

                // The three boolean keys are always written, each on a line ending in \n. For
                // example, only the first toggle checked gives cl_infoflow_enable:true followed by
                // two lines ending in :false.
                StringBuilder builder = new StringBuilder();
                builder.append("cl_infoflow_enable:").append(clEnabled).append("\n");
                builder.append("infinite_out_push:").append(infiniteEnabled).append("\n");
                builder.append("use_push_ab_hour_as_mintue:").append(abHourEnabled).append("\n");
                // An empty ad id field writes no line at all, rather than a key with an empty
                // value.
                if (!TextUtils.isEmpty(pushTestAdId)) {
                    builder.append("push_test_ad_id:").append(pushTestAdId).append("\n");
                }
                if (!TextUtils.isEmpty(innerTestAdId)) {
                    builder.append("inner_test_ad_id:").append(innerTestAdId).append("\n");
                }

                FileOutputStream fos = null;
                try {
                    // Opening without append mode truncates config.cfg, so a key left out this
                    // time, such as a cleared ad id, disappears from the file.
                    fos = new FileOutputStream(configFile);
                    // getBytes encodes with the platform default charset.
                    fos.write(builder.toString().getBytes());
                    fos.flush();
                    Toast.makeText(InfoFlowDebugActivity.this, "成功写入:\n" + builder.toString(), Toast.LENGTH_SHORT).show();
                    LogUtil.d("InfoFlowDebugActivity",  "onClick: " + "成功写入：\n" + builder.toString());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    // fos stays null if the constructor threw, so close is attempted only on a
                    // stream that was opened.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        });
    }

}
