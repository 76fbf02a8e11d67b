/*
 * Takes the games passed in the launching intent, posts them in one JSON request for connection
 * test results, and shows each returned result as a rated row in a list. onCreate runs init, which
 * builds the views and binds the adapter to the shared gameresults list, and only then initdata,
 * which starts the request in testgame. The request callback adds parsed beans to gameresults,
 * switches between the empty-state text and the list, and tells the adapter to redraw. A failed
 * request, a non-zero error code or a parse failure leaves the empty-state text showing.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.GameBean;
import com.elvono.internet.bean.GamesResultBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesTest2Activity extends BaseActivity {
	private ArrayList<GameBean> listgames;
	private TextView no_result;
	private Button btn_reste;
	WifiAdminUtils wifiAdminUtils;
	private PullToRefreshListView games_reult_list;
	private GamesResultAdapter adapters;
	/**
	 * The adapter holds this same list instance, so beans appended in the request callback become
	 * its rows without any copying.
	 */
	ArrayList<GamesResultBean> gameresults;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_test2);
		init();
		// This order is required: the request callback uses adapters, no_result and
		// games_reult_list, which init creates.
		initdata();
	}
	
	
	
	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.games_title));
		closeActivity();
		setTitleBar("游戏连接情况");
		setRightText(false, "");
		gameresults = new ArrayList<>();		
		games_reult_list = (PullToRefreshListView) findViewById(R.id.games_reult_list);
		no_result = (TextView) findViewById(R.id.no_result);
		adapters = new GamesResultAdapter(GamesTest2Activity.this, gameresults);
		games_reult_list.setAdapter(adapters);
		// Pull gestures are switched off, and the refresh listener below is left empty.
		games_reult_list.setMode(PullToRefreshBase.Mode.DISABLED);
		games_reult_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
			}
		});
		
		btn_reste= (Button) findViewById(R.id.btn_reste);
		
		btn_reste.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button only closes this screen.
				finish();
			}
		});
	}

	@Override
	public void initdata() {
		listgames = new ArrayList<GameBean>();
		
		// Precondition: the launching intent must carry an ArrayList of GameBean under "games". If
		// it is absent, the list is null and the log call on the next line throws.
		listgames = (ArrayList<GameBean>) getIntent().getSerializableExtra("games");		
		Log.d("===",listgames.toString());
		
		testgame(listgames);
	}

	private void testgame(ArrayList<GameBean> listgames) {
		showLading(this, "正在查询...");
		wifiAdminUtils = new WifiAdminUtils(this);
		wifiAdminUtils.startScan();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Sent as startDate, in the local time zone, to the second, in year-month-day
		// hour:minute:second layout.
		final String testtime = sDateFormat.format(new java.util.Date());
		String customerMark = UerMsgUtils.getuseruuid(GamesTest2Activity.this);		
		JSONArray array = new JSONArray();
		// Builds one JSON object per game, holding gameId, areaId and gameAreaIp, so three games
		// give a datas array of three objects. A failed put is only logged, and the possibly
		// partial object is still appended.
		for (int i = 0; i < listgames.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("gameId", listgames.get(i).getId());
				jsonObject.put("areaId", listgames.get(i).getAreaId());
				jsonObject.put("gameAreaIp", listgames.get(i).getServer_ip());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jsonObject);
		}
		String wifiinsideIp = App.getMyApplication().getIntranetIp();
		JSONObject object1 = new JSONObject();
		try {
			object1.put("op", "getGameTestResult");
			object1.put("startDate", testtime);
			object1.put("customerMark", customerMark);
			object1.put("testIp", wifiinsideIp);
			object1.put("tagEnd", 3);
			object1.put("testType", 2);
			object1.put("datas", array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("游戏。。。。", object1.toString());
		Xutls.postJson(Constant.base, object1.toString(), new MyCallBack<String>() {
			public void onSuccess(String result) {
				super.onSuccess(result);
				// The dialog is closed before parsing so it disappears on every path, including
				// the exception path below.
				cancleDialog();				
				try {	
					
					JSONObject object = new JSONObject(result);
					// The response must hold an integer "error", and 0 means success. If the key
					// is missing, getInt throws into the catch below, which shows the empty state
					// without a toast.
					int code = object.getInt("error");						
					if (code == 0) {						
						// The "datas" value is read as a string and parsed again as an array.
						String datas = object.getString("datas");		
						JSONArray array = new JSONArray(datas);						
						for(int j=0;j<array.length();j++){							
							JSONObject jsonobject = (JSONObject) array.get(j);	
							GamesResultBean bean = new GamesResultBean();	
							// Entries without testResult are skipped, so four entries with one
							// lacking it give three rows. A kept entry must also have gameName,
							// gameArea and serverIp, otherwise getString throws into the catch and
							// the list is hidden.
							if(jsonobject.has("testResult")){
								bean.setTestResult(jsonobject.getInt("testResult"));
								bean.setGameName(jsonobject.getString("gameName"));
								bean.setGameArea(jsonobject.getString("gameArea"));
								bean.setServerIp(jsonobject.getString("serverIp"));								
								gameresults.add(bean);								
							}
							
						}	
						// Shows the empty-state text when no entry carried testResult, including
						// when datas is an empty array.
						if(gameresults.size()==0){
							no_result.setVisibility(View.VISIBLE);
							games_reult_list.setVisibility(View.GONE);
						}else{
							no_result.setVisibility(View.GONE);
							games_reult_list.setVisibility(View.VISIBLE);
						}
						// This passes the list the adapter already holds, so notifyDataSetChanged
						// is what redraws the rows.
						adapters.setDatas(gameresults);
						Log.d("====",gameresults.toString());
						adapters.notifyDataSetChanged();	
					}else{						
						no_result.setVisibility(View.VISIBLE);
						games_reult_list.setVisibility(View.GONE);
						ToastUtils.ShowShort(GamesTest2Activity.this, "获取失败,请重试...");
					}
				} catch (Exception e) {
					// Any parse failure, for example a body that is not JSON, hides the list but
					// shows no toast.
					no_result.setVisibility(View.VISIBLE);
					games_reult_list.setVisibility(View.GONE);
					e.printStackTrace();
				}

			}				

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A transport failure gets the same empty state as a non-zero error code, plus the
				// failure toast.
				super.onError(ex, isOnCallback);
				cancleDialog();
				no_result.setVisibility(View.VISIBLE);
				games_reult_list.setVisibility(View.GONE);
				ToastUtils.ShowShort(GamesTest2Activity.this, "获取失败,请重试...");
			}
		});

	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Renders GamesResultBean rows from the list reference it is given. getCount follows that
	 * list's current size.
	 */
	class GamesResultAdapter extends BaseAdapter {
		private ArrayList<GamesResultBean> list_result;
		private Context context;

		public GamesResultAdapter(Context context, ArrayList<GamesResultBean> list_result) {
			this.context = context;
			this.list_result = list_result;
		}
		

		public void setDatas(ArrayList<GamesResultBean> list_result) {
			this.list_result = list_result;
		}

		@Override
		public int getCount() {
			return list_result.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the item layout and keep their TextViews in a ViewHolder stored as
			// the view tag. Recycled rows take the holder back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.game_result_item, null);
				holder.game_name = (TextView) view.findViewById(R.id.game_name);	
				holder.game_ip =  (TextView) view.findViewById(R.id.game_ip);
				holder.game_result =  (TextView) view.findViewById(R.id.game_result);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			GamesResultBean bean = list_result.get(position);
			holder.game_name.setText(bean.getGameName());
			// The view held as game_ip shows the game area, not the server IP.
			holder.game_ip.setText(bean.getGameArea());			
			int testResult = bean.getTestResult();
			// Values 0 to 3 each set their own label and colour, so testResult 2 picks the third
			// label. Any other value reaches default, which leaves the text and colour unchanged,
			// so a recycled row keeps the previous row's rating.
			switch (testResult) {
			case 0:
				holder.game_result.setText("非常好");
				holder.game_result.setTextColor(Color.parseColor("#4DFF33"));
				break;
			case 1:
				holder.game_result.setText("好");
				holder.game_result.setTextColor(Color.parseColor("#4DFF33"));
				break;
			case 2:
				holder.game_result.setText("一般");
				holder.game_result.setTextColor(Color.parseColor("#36BCF2"));
				break;
			case 3:
				holder.game_result.setText("差");
				holder.game_result.setTextColor(Color.parseColor("#CED9A8"));
				break;
			default:
				break;
			}
			
			return view;
			}		
	}

	/**
	 * Holds one inflated row's three TextViews, filled once per inflation in getView.
	 */
	static class ViewHolder {
		TextView game_name;
		TextView game_ip;
		TextView game_result;
	}
}
