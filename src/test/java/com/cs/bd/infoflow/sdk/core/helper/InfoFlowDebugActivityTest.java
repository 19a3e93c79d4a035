package com.cs.bd.infoflow.sdk.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.impl.LockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowDebugActivityTest {

    @Test
    public void writeButtonSavesTheConfigLockFileReads() {
        InfoFlowDebugActivity activity = Robolectric.buildActivity(InfoFlowDebugActivity.class).setup().get();
        ((ToggleButton) activity.findViewById(R.id.toggle_infoflow_debug_enable_cl)).setChecked(false);
        ((EditText) activity.findViewById(R.id.edit_infoflow_debug_push_test_ad_id)).setText("42");
        activity.findViewById(R.id.button_infoflow_write_out).performClick();

        Properties p = LockFile.getInstance(activity).getProperties();
        assertEquals("false", p.get("cl_infoflow_enable"));
        assertEquals("42", p.get("push_test_ad_id"));
        assertFalse(p.containsKey("inner_test_ad_id"));
        assertFalse(new LockHelper(activity).checkCanShow(LockFile.getInstance(activity)));
    }
}
