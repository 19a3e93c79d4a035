/*
 * An Activity built directly around an existing Context, never launched by the system, so code
 * that expects an Activity can be given one. The constructor attaches the given context as its
 * base and, through reflection, sets the Activity's application field to a DummyApplication
 * attached to the context's real Application. Most overrides forward to the base context: system
 * services, the window manager, starting activities and component callbacks. getPackageManager
 * wraps the base manager in a DummyPackageManager, getWindow builds a DummyWindow, and
 * result-based starts are reduced to plain starts.
 */
package com.cs.bd.infoflow.sdk.core.ad.dummy;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cs.bd.commerce.util.ReflectUtil;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DummyActivity extends Activity {

	private static final String TAG = "DummyActivity";

	private final Context baseContext;
	private final String packageName;

	public DummyActivity(Context base) {
		// Attaching first makes inherited ContextWrapper methods, such as getApplicationInfo and
		// unbindService below, delegate to base; ContextWrapper allows a base context to be
		// attached only once.
		attachBaseContext(base);
		baseContext = base;
		packageName = base.getPackageName();

		try {
			// mApplication backs Activity.getApplication; setting it gives this unlaunched
			// activity an Application to return.
			Field applicationField = ReflectUtil.getField(Activity.class, "mApplication");
			applicationField.setAccessible(true);
			Application oldApp = ActivityUtil.getApplication(baseContext);
			DummyApplication dummyApp = new DummyApplication();
			// If attach fails, dummyApp has no base context, so it is not assigned and the default
			// value stays.
			try {
				LogUtil.debug("DummyApplication","DummyApplication-> context :" + oldApp);
				// Application.attach is a hidden framework method that sets the application's base
				// context, so the dummy application wraps the real one.
				Method attach = Application.class.getDeclaredMethod("attach", Context.class);
				attach.setAccessible(true);
				Object result = attach.invoke(dummyApp, oldApp);
				LogUtil.debug("DummyApplication","DummyApplication-> invokeMethod :" + result);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug("DummyApplication","DummyApplication-> invokeMethod :" + e);
				return;
			}
			// Reached only when attach succeeded, because the inner catch returns.
			applicationField.set(this, dummyApp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Context getApplicationContext() {
		// Returning this instead of the base's application context keeps callers on this class's
		// overrides, for example the wrapped package manager.
		return this;
	}

	@Override
	public void registerComponentCallbacks(ComponentCallbacks callback) {
		baseContext.registerComponentCallbacks(callback);
	}

	@Override
	public void unregisterComponentCallbacks(ComponentCallbacks callback) {
		baseContext.unregisterComponentCallbacks(callback);
	}

	@Override
	public PackageManager getPackageManager() {
		// A new wrapper is built on every call and nothing is cached.
		return new DummyPackageManager(baseContext.getPackageManager(), packageName, baseContext);
	}

	@Override
	public WindowManager getWindowManager() {
		return (WindowManager) baseContext.getSystemService(WINDOW_SERVICE);
	}

	@Override
	public Window getWindow() {
		LogUtil.info(TAG, "getWindow");
		// A new window is created on every call, so settings made on one returned window are not
		// seen through the next call.
		DummyWindow window = new DummyWindow(baseContext);
		// An Activity base supplies its own window manager; any other context falls back to the
		// WINDOW_SERVICE lookup.
		if (baseContext instanceof Activity) {
			window.setWindowManager(((Activity)baseContext).getWindowManager());
		} else {
			window.setWindowManager(getWindowManager());
		}
		return window;
	}

	@Override
	public Object getSystemService(String name) {
		return baseContext.getSystemService(name);
	}

	@Override
	public void startActivity(Intent intent) {
		baseContext.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		baseContext.startActivity(intent, options);
	}

	@Override
	public void startActivities(Intent[] intents) {
		baseContext.startActivities(intents);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		baseContext.startActivities(intents, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
		// requestCode is dropped and the start goes through the base context, so no result comes
		// back to this object.
		startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, null);
	}

	@Override
	public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode) {
		// Always reports that nothing was started.
		return false;
	}

	@Override
	public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
		return false;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return super.getApplicationInfo();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Any throwable is logged and swallowed, for example when the connection was never bound.
		try {
			super.unbindService(conn);
		} catch (Throwable e) {
			LogUtil.error(TAG, "AdReplaceContext unbindService error", e);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public <T extends View> T findViewById(int id) {
		View root = null;
		// Any throwable from the lookup yields a null result instead of propagating.
		try {
			root = super.findViewById(id);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return (T)root;
	}
}
