/*
 * Hosts the ring settings view in an activity whose back callback finishes it. The caller's origin
 * travels as the "open_from" extra. When the activity stops, the RING bar implementation is
 * refreshed so that setting changes made here are applied.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarType;
import com.cs.bd.infoflow.sdk.core.bar.RingBar;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowRingSettingActivity extends BaseInfoflowActivity {
	public static final String TAG = "RingSettingActivity";

	/**
	 * from is stored under "open_from"; onCreate here does not read it.
	 */
	public static void startActivity(Context context, int from) {
		Intent intent = newIntent(context, InfoFlowRingSettingActivity.class);
		intent.putExtra("open_from", from);
		startActivity(context, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "realOnCreate-> 进入了 InfoFlowRingSettingActivity");
		// content view
		InfoFlowRingSettingView settingView = (InfoFlowRingSettingView)
				getLayoutInflater().inflate(R.layout.cl_infoflow_layout_setting_ring, null, false);

		// listener:onBackPressed
		settingView.setBackListener(new OnBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});
		setContentView(settingView);
	}


	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, including after finish(), so the ring bar reflects the latest
		// settings.
		RingBar ringBar = (RingBar) BarType.RING.getImpl(getActivity());
		ringBar.refresh();
	}
}
