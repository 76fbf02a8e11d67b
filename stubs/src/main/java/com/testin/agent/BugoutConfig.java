/*
 * Stand-in for the Bugout crash SDK (BugoutConfig and its Builder): own code written from its
 * callers com.elvono.internet.app.App and com.testin.agent.c.ReportHeader. It keeps the app key,
 * the only setting that is read (getAppKey()); the other settings are taken and dropped.
 */
package com.testin.agent;

import android.content.Context;

public class BugoutConfig {

	private String appKey;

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
			return this;
		}

		public Builder withErrorActivity(boolean errorActivity) {
			return this;
		}

		public Builder withCollectNDKCrash(boolean collectNDKCrash) {
			return this;
		}

		public Builder withOpenCrash(boolean openCrash) {
			return this;
		}

		public Builder withOpenEx(boolean openEx) {
			return this;
		}

		public Builder withReportOnlyWifi(boolean reportOnlyWifi) {
			return this;
		}

		public Builder withReportOnBack(boolean reportOnBack) {
			return this;
		}

		public Builder withQAMaster(boolean qaMaster) {
			return this;
		}

		public Builder withCloseOption(boolean closeOption) {
			return this;
		}

		public BugoutConfig build() {
			return config;
		}
	}
}
