/*
 * Fallback proxy that ProxyActivity uses when it cannot build the requested one; it finishes its
 * host screen as soon as it is created.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.util.LogUtil;

/**
 * 空闲的活动代理
 * @see ProxyActivity
 */
public class IdleActivityProxy extends ActivityProxy {

	public static final String TAG = "IdleActivityProxy";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d(TAG, "onCreate: 异常初始化状态，直接结束");
		finish();
	}
}
