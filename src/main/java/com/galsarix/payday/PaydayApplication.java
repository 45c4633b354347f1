/*
 * Application subclass that keeps the application context in a static field once onCreate runs,
 * sets up Joda-Time for Android and installs the default Calligraphy font. It also holds a user
 * role in memory for the life of the process. getAppContext returns null until onCreate has run.
 */
package com.galsarix.payday;

import android.app.Application;
import android.content.Context;

import net.danlew.android.joda.JodaTimeAndroid;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PaydayApplication extends Application {
	private static Context context;
	/**
	 * Null until setRole is called; it lives only in memory and is not saved anywhere.
	 */
	private ROLE role;
	private static final boolean debug = false;

	public enum ROLE {SalaryCompanyEmployee, DepartmentManager, Employee}

	public static boolean isDebug(){
		return debug;
	}

	public String getUsedFont() {
		return "fonts/ProximaNovaTab-Regular.ttf";
	}
	public static Context getAppContext() {
		return PaydayApplication.context;
	}

	public ROLE getRole() {
		return role;
	}

	public void setRole(ROLE role) {
		this.role = role;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so static callers of getAppContext can reach a context during the library
		// setup that follows.
		PaydayApplication.context = getApplicationContext();
		JodaTimeAndroid.init(this);
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath(getUsedFont())
				.setFontAttrId(R.attr.fontPath)
				.build()
		);
	}
}
