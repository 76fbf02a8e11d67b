/*
 * Sets up process-wide state when the application starts: it initializes xUtils, builds the
 * database configuration for "wifi_db", turns on Bugout crash reporting and installs MultiDex. It
 * also keeps itself in a static field so other code can reach the instance, its context, a login
 * flag and a stored intranet IP.
 */
package com.elvono.internet.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.testin.agent.Bugout;
import com.testin.agent.BugoutConfig;

import org.xutils.DbManager;
import org.xutils.x;

public class App extends Application {
	private static App app;
	/**
	 * Login flag handed out through getIslogin and setIslogin; it starts at 1 and is held in
	 * memory only, so it resets on each process start.
	 */
	private int isLogin = 1;
	public String getIntranetIp() {
		return intranetIp;
	}

	public void setIntranetIp(String intranetIp) {
		this.intranetIp = intranetIp;
	}

	private String intranetIp;
	/**
	 * Built once in onCreate, so getDaoConfig returns null before that.
	 */
	private DbManager.DaoConfig daoConfig;

	public DbManager.DaoConfig getDaoConfig() {
		return daoConfig;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		app = this;
		daoConfig = new DbManager.DaoConfig().setDbName("wifi_db").setDbVersion(1).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

			}
		});
		//bugout崩溃日志
		BugoutConfig config = new BugoutConfig.Builder(this)
				.withAppKey("YOUR_BUGOUT_APP_KEY")
				.withDebugModel(true) // 可选，设置debug开启
				.withErrorActivity(true) // 可选，设置全局错误弹层是否可用
				.withCollectNDKCrash(true) // 可选，设置SDK是否收集NDK, JNI类型的崩溃
				.withOpenCrash(true)// 可选，设置SDK是否收集cocs崩溃
				.withOpenEx(true)
				.withReportOnlyWifi(true) // 可选，设置是否只在Wifi状态下才写报告文件
				.withReportOnBack(true) // 可选，设置保存报告文件时，是否同时上报崩溃报告
				.withQAMaster(false) // 可选，设置是否开启QAMaster功能
				.withCloseOption(false) // 可选，设置报错信息对话框的辅助选项数据，如果设置为false，将会关闭所有的辅助选项
				.build();
		Bugout.init(config);
	}

	public int getIslogin() {
		return isLogin;
	}

	public void setIslogin(int islogin) {
		isLogin = islogin;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static App getMyApplication() {
		return app;
	}

	/**
	 * Throws NullPointerException if called before onCreate has stored the instance in the static
	 * field.
	 */
	public static Context getAppContext() {
		return app.getApplicationContext();
	}
}
