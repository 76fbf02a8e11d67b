/*
 * Shows a fault count and opens a diagnosis screen with two addresses received from the server.
 * initdata and onResume each send the same getFaultCount request to two endpoints. The reply from
 * Constant.base fills the count label and outIp. The reply from the other endpoint fills
 * intranetIp. Both fields are set asynchronously, so the button passes whatever values have
 * arrived by the time it is tapped, possibly null.
 */
package com.elvono.internet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.activity.DiagonseActivity;
import com.elvono.internet.base.BaseFragment;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagonseFragment extends BaseFragment {
	Intent intent ;
	private Button btn;
	View view;
	private TextView diagonse_num;
	String  outIp;
	String  intranetIp;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated once and reused on later calls.
		if(view == null ) {
			view = inflater.inflate(R.layout.diagonse_fragment,container,false);
		}
		init();
		initdata();
		return view;
	}

	@Override
	public void init() {
		diagonse_num =(TextView)view.findViewById(R.id.diagonse_num);
		btn =(Button)view.findViewById(R.id.btn);
		// Reads outIp and intranetIp at click time rather than at setup, so it picks up replies
		// that arrived after init.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),DiagonseActivity.class);
				intent.putExtra("outIpmsg",outIp);
				intent.putExtra("intranetIp",intranetIp);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initdata() {
		getFaultCount();
		getIntranetIp();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests are repeated on each resume, so the count refreshes when returning from
		// the diagnosis screen. On first display they run twice, once from initdata and once here.
		getFaultCount();
		getIntranetIp();
	}

	private void getIntranetIp() {
		//查看数据接口
		UerMsgUtils.getuseruuid(getActivity());
		JSONObject object = new JSONObject();
		try {
			object.put("op", "getFaultCount");
			object.put("tagEnd", 3);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same request as getFaultCount(), sent to Constant.intranetIp. Its "outIp" value is stored as
		// intranetIp.
		Xutls.postJson(Constant.intranetIp, object.toString(), new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("error");
					// Only a reply whose error is 0 updates intranetIp; otherwise the previous
					// value is kept.
					if (code == 0) {
						String datas = object.getString("datas");
						intranetIp = object.getString("outIp");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}


	private void getFaultCount() {
		//查看数据接口
		UerMsgUtils.getuseruuid(getActivity());
		JSONObject object = new JSONObject();
		try {
			object.put("op", "getFaultCount");
			object.put("tagEnd", 3);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("error");
					if (code == 0) {
						String datas = object.getString("datas");
						 outIp = object.getString("outIp");
						// The count comes from the first element of the datas array. For example,
						// [{"faultCount":3}] shows "3". An empty array throws, which is caught,
						// leaving the label unchanged.
						int faultCount = ((JSONObject) new JSONArray(datas).get(0)).getInt("faultCount");
						// Concatenating with an empty string passes text, since setText with an
						// int would be treated as a resource id.
						diagonse_num.setText(""+faultCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}



}
