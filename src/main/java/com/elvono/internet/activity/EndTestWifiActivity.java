/*
 * Shows the result of a Wi-Fi test for the network the device is connected to, and reports it to
 * the server. onCreate calls init to bind views, read the "starttime" extra and start a scan
 * through WifiAdminUtils, then calls initdata. initdata shows the connected network's name, band,
 * channel, link speed and signal label. It treats other scanned networks on the same frequency as
 * interference, lists them through WifiAdapter, and calls upmsg to upload the result only when
 * IntenetUtil reports network state 1. The title back button, the retest button and the hardware
 * back key all call go, which returns to StartTestWifiActivity.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi测试结果
 */
public class EndTestWifiActivity extends BaseActivity {
	private ListView wifi_list;
	private ImageButton title_left;
	
	/**
	 * Created in initdata over wifinames; the adapter and upmsg therefore read the same list, so
	 * the rows shown match the entries uploaded.
	 */
	private WifiAdapter adapter;
	private boolean isscan = true;
	private Button btn_test_wifi2;
	private TextView wifi_name, wifi_signal, wifi_result, wifi_frequency,
			wifi_frequency2, wifi_SignalStreet, wifi_speed;
	private ImageView wifi_icom;
	private LinearLayout wifi_msg;
	/**
	 * Scanned networks on the connected network's frequency whose SSID differs from the connected
	 * SSID.
	 */
	ArrayList<ScanResult> wifiganrao;
	/**
	 * Full scan list from WifiAdminUtils.getWifiList, cast to ArrayList.
	 */
	ArrayList<ScanResult> wifiname;
	/**
	 * Entries shown in the list and sent as interWifiDatas: the first three interferers when there
	 * are three or more, otherwise all of them.
	 */
	ArrayList<ScanResult> wifinames;
	WifiAdminUtils wifiAdminUtils;
	int networkState;
	/**
	 * starttime comes from the launching intent; endtime is set in upmsg, and both are sent as the
	 * test's date range.
	 */
	String starttime;
	String endtime;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Captured once when the activity object is built, so endtime is the activity's creation time,
	 * not the upload time.
	 */
	Date curDate = new Date(System.currentTimeMillis());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_test_wifi);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.top_title));
		closeActivity();
		setTitleBar(R.string.test_wifi_title_result);
		setRightText(false, "");
		title_left = (ImageButton) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go();
			}
		});
		// Null if the launching intent carried no "starttime" extra; it is passed unchanged into
		// the upload's startDate.
		starttime= getIntent().getStringExtra("starttime");
		
		wifi_list = (ListView) this.findViewById(R.id.wifi_list);
		wifi_name = (TextView) this.findViewById(R.id.wifi_name);
		wifi_signal = (TextView) this.findViewById(R.id.wifi_signal);
		wifi_msg = (LinearLayout) this.findViewById(R.id.wifi_msg);
		wifi_result = (TextView) this.findViewById(R.id.wifi_result);
		wifi_icom = (ImageView) this.findViewById(R.id.wifi_icom);
		wifi_frequency = (TextView) this.findViewById(R.id.wifi_frequency);
		wifi_frequency2 = (TextView) this.findViewById(R.id.wifi_frequency2);
		wifi_SignalStreet = (TextView) this.findViewById(R.id.wifi_SignalStreet);
		wifi_speed = (TextView) findViewById(R.id.wifi_speed);
		wifiAdminUtils = new WifiAdminUtils(this);
		// The scan is started here, before initdata reads getWifiList.
		wifiAdminUtils.startScan();
		
		btn_test_wifi2 = (Button) findViewById(R.id.btn_test_wifi2);
		btn_test_wifi2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go();
			}
		});
		
	}

	/**
	 * Starts a new StartTestWifiActivity and finishes this one, so going back means starting a new
	 * test rather than returning to an earlier screen.
	 */
	private void go() {
		Intent intent = new Intent(this, StartTestWifiActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initdata() {
		if (isscan) {
			wifi_msg.setVisibility(View.VISIBLE);
			// Read once; every scanned network is compared with this value to decide whether it
			// interferes.
			int frequency=wifiAdminUtils.getfrequency();
			// 设置标题wifi名称
			wifi_name.setText((wifiAdminUtils.getSSID()));
			wifi_frequency.setText(wifiAdminUtils.getBand()+"");
			wifi_SignalStreet.setText(wifiAdminUtils.getChannel()+"");
			wifi_speed.setText(wifiAdminUtils.getLinkSpeed()+"Mbps");
			// Three non-overlapping bands on getLevel: above 80, 60 to 80 inclusive, below 60. For
			// example, 75 gets the middle label and 59 gets the lowest.
			if (wifiAdminUtils.getLevel() > 80) {
				wifi_signal.setText("非常好");
			}
			if (wifiAdminUtils.getLevel() >= 60 && wifiAdminUtils.getLevel() <= 80) {
				wifi_signal.setText("一般");
			}
			if (wifiAdminUtils.getLevel() < 60) {
				wifi_signal.setText("差");
			}
			
			// 设置显示列表的wifi
			wifinames=new ArrayList<ScanResult>();
			wifiname= (ArrayList<ScanResult>) wifiAdminUtils.getWifiList();
			
			// 设置是否干扰wifi 并处理
			// 跟自己wifi频率一致的其他wifi存起来设置为干扰
			wifiganrao = new ArrayList<ScanResult>();
			for (int i = 0; i < wifiname.size(); i++) {
				// An entry counts only if its frequency equals exactly and its SSID differs. For
				// example, when connected to "Home" on 2437, a "Cafe" entry on 2437 is kept, while
				// a second "Home" access point on 2437 or any entry on 2412 is not.
				if (frequency==wifiname.get(i).frequency&&!(wifiAdminUtils.getSSID().equals(wifiname.get(i).SSID))) 
				{
					wifiganrao.add(wifiname.get(i));
				}
			}
			
			// Three or more interferers give the warning, the warning icon and the label on
			// wifi_frequency2. Fewer give the no-interference message and hide wifi_msg, but one
			// or two matches still reach the list and the upload.
			int size = wifiganrao.size();
			// 判断干扰wifi个数是否大于等于三
			if (size>=3) {
				wifi_result.setText("同频道存在干扰 请更换信道，降低干扰");
				wifi_icom.setBackgroundResource(R.mipmap.wifi_ico);
				//如果干扰里有自己 就删除
				for (int i = 0; i < wifiganrao.size(); i++) {
					if (wifiganrao.get(i).SSID.equals(wifiAdminUtils.getSSID())) {
						wifiganrao.remove(i);
					}
				}
				// Only three rows are taken; index 2 is valid because size was at least 3 before
				// this branch.
				wifinames.add(wifiganrao.get(0));
				wifinames.add(wifiganrao.get(1));
				wifinames.add(wifiganrao.get(2));
				wifi_frequency2.setText("强");
			}else if (size==0) {
				wifinames=wifiganrao;
				wifi_msg.setVisibility(View.GONE);
				wifi_result.setText("恭喜你哦,暂未发现干扰WiFi");
				wifi_icom.setBackgroundResource(R.mipmap.wifiicon1);
				wifi_frequency2.setText("");
			}else {
				wifinames=wifiganrao;
				wifi_msg.setVisibility(View.GONE);
				wifi_result.setText("恭喜你哦,暂未发现干扰WiFi");
				wifi_icom.setBackgroundResource(R.mipmap.wifiicon1);
				wifi_frequency2.setText("");
			}
			// 获取设备wifi列表
			List<WifiConfiguration> configuration = wifiAdminUtils
					.getConfiguration();
			// configuration is handed to the adapter, where getView matches it against each row's
			// SSID.
			adapter = new WifiAdapter(this, wifinames, wifiAdminUtils,configuration);
			wifi_list.setAdapter(adapter);
			// State 0 means no network and 1 means Wi-Fi; any other value is reported as mobile
			// data. The upload happens only in the Wi-Fi case.
			networkState = IntenetUtil.getNetworkState(this);
			// 0: 没有网络
			if (networkState == 0) {
				wifi_msg.setVisibility(View.GONE);
				ToastUtils.ShowShort(this, "检测失败，当前没有网络");
				wifi_name.setText("未连接wifi");
				wifi_signal.setText("");
			} else if (networkState == 1){
				// 1: wifi
				upmsg();
			}else{
				wifi_msg.setVisibility(View.GONE);
				wifi_name.setText("未连接wifi");
				wifi_signal.setText("");
				ToastUtils.ShowShort(this, "检测失败，当前使用的是移动网络");
			}
		}
	}
	// 上传当前测试结果
	private void upmsg() {
		// Builds one JSON request with the test range, the connected network's details and the
		// interference entries, then posts it to Constant.base with op submitWifiTestResult.
		JSONObject object = new JSONObject();
			endtime=formatter.format(curDate);
			final JSONArray array = new JSONArray();
			for (int i = 0; i < wifinames.size(); i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("wifiName", wifinames.get(i).SSID);
					// calculateSignalLevel maps the entry's RSSI in dBm onto 100 steps, 0 to 99,
					// so the server gets a relative strength rather than raw dBm.
					json.put("signial",
							WifiManager.calculateSignalLevel(wifinames.get(i).level, 100));
					array.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		String customerMark=UerMsgUtils.getuseruuid(this);
		try {
			object.put("op", "submitWifiTestResult");
			object.put("customerMark", customerMark);
			object.put("tagEnd", "3");
			object.put("testType", 6);
			object.put("startDate",starttime);
			object.put("endDate",endtime);
			object.put("ssid", wifiAdminUtils.getSSID());
			object.put("mac", wifiAdminUtils.getMacAddress());
			object.put("frequency", wifiAdminUtils.getfrequency());
			object.put("channel", wifiAdminUtils.getChannel());
			object.put("signal", wifiAdminUtils.getLevel());
			object.put("enc", wifiAdminUtils.wifType());
			// interCount is the number of entries in interWifiDatas.
			object.put("interCount", wifinames.size());
			object.put("interWifiDatas", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both callbacks close the base activity's dialog. The reply's "error" value is parsed,
		// but neither path changes the screen from it.
		Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.getInt("error");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				cancleDialog();
			}
		});
	}
	// ListView自定义适配器
	class WifiAdapter extends BaseAdapter {
		/**
		 * Holds the list by reference, so it shows whatever wifinames held when initdata built it.
		 */
		private Context context;
		private ArrayList<ScanResult> list;
		private WifiAdminUtils wifiAdmin;
		List<WifiConfiguration> configlist;

		private WifiAdapter(Context context, ArrayList<ScanResult> list,
				WifiAdminUtils wifiAdmin, List<WifiConfiguration> configlist) {
			this.context = context;
			this.list = list;
			this.wifiAdmin = wifiAdmin;
			this.configlist = configlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ScanResult, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the holder type declared in TestWifiActivity. The holder is stored as the
			// view's tag so a recycled row skips the findViewById calls.
			TestWifiActivity.ViewHolder hodler;
			if (view == null) {
				hodler = new TestWifiActivity.ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.wifi_list_item, null);
				hodler.wifiName = (TextView) view.findViewById(R.id.wifi_newname);
				hodler.wifi_level = (TextView) view.findViewById(R.id.wifi_level);
				hodler.wifi_state = (TextView) view.findViewById(R.id.wifi_state);
				hodler.wifi_SignalStreet = (TextView) view.findViewById(R.id.wifi_SignalStreet);
				view.setTag(hodler);
			} else {
				hodler = (TestWifiActivity.ViewHolder) view.getTag();
			}
			WifiManager wm = wifiAdmin.getWifiManager();
			List<WifiConfiguration> configuration = wifiAdmin.getConfiguration();
			WifiInfo wifiinfo = wifiAdmin.getwifiinfo();
			String name = list.get(position).SSID;
			String capabilities = list.get(position).capabilities;
			if (capabilities.contains("WPA") || capabilities.contains("WEP")) {
			}
			// WifiInfo.getSSID wraps the name in quotes, so the first and last characters are cut
			// before comparing; "\"Home\"" becomes Home. A row is marked connected only when both
			// SSID and BSSID match.
			if (name.equalsIgnoreCase(wifiinfo.getSSID().substring(1,
					wifiinfo.getSSID().length() - 1))
					&& (list.get(position).BSSID.equalsIgnoreCase(wifiinfo
							.getBSSID()))) {
				hodler.wifiName.setText(list.get(position).SSID + "  已连接  ");
			} else {
				for (int i = 0; i < configlist.size(); i++) {
					String name1 = configlist.get(i).SSID.substring(1,
							configlist.get(i).SSID.length() - 1);
					if (name1.equalsIgnoreCase(name)) {
					}
				}
				if (list.get(position).capabilities.length() == 5) {
				}
				hodler.wifiName.setText(list.get(position).SSID);
				// The level is the raw RSSI in dBm, for example -62dBm, unlike the 0–99 value sent
				// in upmsg.
				hodler.wifi_level.setText((list.get(position).level)+"dBm");
				// Shows the connected network's channel, which is the same for every row because
				// each row shares its frequency.
				hodler.wifi_SignalStreet.setText(wifiAdmin.getChannel()+"");
				hodler.wifi_state.setText("存在干扰");
			}
			return view;
		}

	}

	static class ViewHolder {
		TextView wifiName;
	}

	
	
	// 实体键监听  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// go already finishes the activity; the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			go();
		}
		return super.onKeyDown(keyCode, event);  
	}

}
