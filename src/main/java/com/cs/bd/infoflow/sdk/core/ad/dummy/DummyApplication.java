/*
 * An Application whose package manager is a new DummyPackageManager wrapping the base context's
 * manager on every call.
 */
package com.cs.bd.infoflow.sdk.core.ad.dummy;

import android.app.Application;
import android.content.pm.PackageManager;

public class DummyApplication extends Application {

	@Override
	public PackageManager getPackageManager() {
		return new DummyPackageManager(getBaseContext().getPackageManager(), getBaseContext().getPackageName(), getBaseContext());
	}
}
