/*
 * Hosts a screen whose behavior comes from an ActivityProxy chosen by the launching Intent.
 * createIntent stores the proxy class both as a Class extra and as its canonical name. getProxy
 * builds the proxy lazily on first access, falls back to IdleActivityProxy, and attaches it once.
 * When building fails, a start-failure code is reported, and the report is retried once after 10
 * seconds if the SDK wrappers are still empty.
 */
package com.cs.bd.infoflow.sdk.core.view.base;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.news.NewsDetailActivity;
import com.cs.bd.infoflow.sdk.core.view.video.VideoDetailActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * 代理 Activity
 */
public class ProxyActivity extends AbsProxyActivity {

	private static final String TAG = "ProxyActivity";

	private ActivityProxy proxy;

	@NonNull
	@Override
	public final ActivityProxy getProxy() {
		// 双重检查，首次访问时创建代理
		if(proxy == null) {
			synchronized (this) {
				if(proxy == null) {
					proxy = createProxy();
					// Replacing a null with IdleActivityProxy keeps getProxy from returning null,
					// as its @NonNull promises.
					if(proxy == null) {
						proxy = new IdleActivityProxy();
					}
					proxy.onAttach(this, this);
				}
			}
		}
		return proxy;
	}

	/**
	 * 通过 Intent 携带的数据判断代理类
	 * @return proxy
	 */
	@Nullable
	private ActivityProxy createProxy() {
		// 如果为空，则尝试初始化，确保能顺利初始化成功，后续的数据能有效
		if(Wrappers.isEmpty()) {
			// Auto-initialises first; the Wrappers check below is repeated because initialisation
			// may still leave them empty.
			InfoFlowCore.autoInit(getApplicationContext());
		}
		Intent intent = getIntent();
		Class proxyCls = getProxyClass(intent);
		ActivityProxy activityProxy = null;
		// Failure codes: 1 means no proxy class in the Intent, 2 means it could not be
		// instantiated, 3 means the wrappers are still empty after autoInit.
		if(proxyCls == null) {
			LogUtil.d(TAG, "makeProxy: 获取启动参数失败");
			uploadStartFail(1, getActivityType(), true);
		} else if(!Wrappers.isEmpty()) {
			try {
				// Needs an accessible no-argument constructor; any Throwable is caught and
				// reported as code 2.
				activityProxy = (ActivityProxy) proxyCls.newInstance();
			} catch (Throwable t) {
				LogUtil.d(TAG, "makeProxy: 反射获取被代理类失败");
				uploadStartFail(2, getActivityType(), true);
			}
		} else {
			LogUtil.d(TAG, "makeProxy: 当前 Wrappers 为空，判定无法展示界面");
			uploadStartFail(3, getActivityType(), true);
		}
		return activityProxy;
	}

	/**
	 * 返回当前页面类型
	 * 0: 视频，1: 新闻，2: 未知
	 */
	private int getActivityType(){
		// The type comes from the class-name extra, so it works even when the Class extra is
		// missing.
		int type = 2;
		String className = getProxyClassPath(getIntent());
		if(VideoDetailActivity.class.getCanonicalName().equals(className)) {
			type = 0;
		} else if(NewsDetailActivity.class.getCanonicalName().equals(className)) {
			type = 1;
		}
		return type;
	}

	/**
	 * With reTry true and empty wrappers, one retry is scheduled on the main thread after 10,000
	 * ms with reTry false, so there are at most two attempts.
	 */
	private void uploadStartFail(final int code, final int type, boolean reTry) {
		if(!Wrappers.isEmpty()) {
			try{
				InfoflowStats.uploadStartFail(getApplicationContext(), code, type);
				LogUtil.d(TAG, "uploadStartFail: 成功上传统计");
			} catch (Throwable th) {
				LogUtil.e(TAG, "uploadStartFail: 上传统计异常：", th);
			}
		} else if(reTry) {
			LogUtil.d(TAG, "uploadStartFail: 信息流未初始化，延迟初10秒后尝试再尝试上传统计");
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public final void run() {
					LogUtil.d(TAG, "run: 发起重新上传统计");
					uploadStartFail(code, type, false);
				}
			}, 10000L);
		} else {
			LogUtil.d(TAG, "uploadStartFail: 信息流未初始化，但已超过重试机会，统计上传失败");
		}

	}

	// 创建实例

	/**
	 * 创建代理 Activity 实例
	 *
	 * @param context 任意 Context
	 * @param proxyClass 被代理类
	 * @return 实例
	 */
	public static Intent createIntent(Context context, Class<? extends ActivityProxy> proxyClass)  {
		Intent intent = new Intent(context, ProxyActivity.class);
		// Both extras are written because getProxyClass falls back to the name when the Class
		// extra cannot be read.
		intent.putExtra("activity_proxy_class", proxyClass);
		intent.putExtra("activity_proxy_class_path", proxyClass.getCanonicalName());
		return intent;
	}

	// 代理相关参数操作

	@Nullable
	private static String getProxyClassPath(@Nullable Intent intent) {
		if(intent != null) {
			return intent.getStringExtra("activity_proxy_class_path");
		}
		return null;
	}

	@Nullable
	private static Class getProxyClass(@Nullable Intent intent) {
		if (intent == null) {
			return null;
		}
		// If the Class extra is absent, the class is looked up by name; a failed lookup is logged
		// and null is returned.
		Class proxyClass = (Class) intent.getSerializableExtra("activity_proxy_class");
		if (proxyClass == null) {
			String classPath = getProxyClassPath(intent);
			if (!TextUtils.isEmpty(classPath)) {
				try {
					proxyClass = Class.forName(classPath);
				} catch (Throwable throwable) {
					LogUtil.e(TAG, "findProxy: 反射获取被代理类失败：", throwable);
				}
			}
		}
		return proxyClass;
	}
}
