/*
 * Lists devices reported by WifiIpUtils.getConnectedHotIP and shows them as plain text in the msg
 * view.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.DeviceBean;
import com.elvono.internet.utls.WifiIpUtils;

import java.util.ArrayList;
import java.util.List;

//更多操作
public class MoreActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.more_title));
		closeActivity();
		setTitleBar(R.string.more_title); 
		setRightText(false,R.string.no_null);
	}

	@Override
	public void initdata() {
		TextView msg=(TextView)findViewById(R.id.msg);
		List<DeviceBean> connectedHotIPList = new ArrayList<>();
		List<DeviceBean> arpEntries = WifiIpUtils.getConnectedHotIP();
		// Keeps only entries whose flags equal "0x2", then drops any IP ending in ".1". An IP
		// ending in ".1" is skipped, while ones ending in ".15" or ".21" are kept. The IP needs at
		// least two characters for these substring calls.
		for (int i=0;i<arpEntries.size();i++){
			if (arpEntries.get(i).getFlags().equals("0x2")){
				String ip = arpEntries.get(i).getIP();
				if (ip.substring(ip.length() - 2, ip.length() - 1).equals(".")&&ip.substring(ip.length() - 1, ip.length()).equals("1")) {
				}else {
					connectedHotIPList.add(arpEntries.get(i));
				}

			}

		}

		// Shows the list's toString output; with no matches this is "[]".
		msg.setText(connectedHotIPList+"");

	}
}
