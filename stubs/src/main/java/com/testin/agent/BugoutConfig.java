/*
 * Stand-in for the Bugout crash SDK (BugoutConfig and its Builder): own code written from its
 * callers com.elvono.internet.app.App and com.testin.agent.c.ReportHeader. It only keeps the
 * settings; nothing reads them but getAppKey().
 */
package com.testin.agent;

import android.content.Context;

public class BugoutConfig {

	private String appKey;
	private boolean debugModel;
	private boolean errorActivity;
	private boolean collectNDKCrash;
	private boolean openCrash;
	private boolean openEx;
	private boolean reportOnlyWifi;
	private boolean reportOnBack;
	private boolean qaMaster;
	private boolean closeOption;

	public String getAppKey() {
		return appKey;
	}

	public static class Builder {
		private BugoutConfig config = new BugoutConfig();

		public Builder(Context context) {
		}

		public Builder withAppKey(String appKey) {
			config.appKey = appKey;
			return this;
		}

		public Builder withDebugModel(boolean debugModel) {
			config.debugModel = debugModel;
			return this;
		}

		public Builder withErrorActivity(boolean errorActivity) {
			config.errorActivity = errorActivity;
			return this;
		}

		public Builder withCollectNDKCrash(boolean collectNDKCrash) {
			config.collectNDKCrash = collectNDKCrash;
			return this;
		}

		public Builder withOpenCrash(boolean openCrash) {
			config.openCrash = openCrash;
			return this;
		}

		public Builder withOpenEx(boolean openEx) {
			config.openEx = openEx;
			return this;
		}

		public Builder withReportOnlyWifi(boolean reportOnlyWifi) {
			config.reportOnlyWifi = reportOnlyWifi;
			return this;
		}

		public Builder withReportOnBack(boolean reportOnBack) {
			config.reportOnBack = reportOnBack;
			return this;
		}

		public Builder withQAMaster(boolean qaMaster) {
			config.qaMaster = qaMaster;
			return this;
		}

		public Builder withCloseOption(boolean closeOption) {
			config.closeOption = closeOption;
			return this;
		}

		public BugoutConfig build() {
			return config;
		}
	}
}
