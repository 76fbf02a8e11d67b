package com.elvono.internet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.GameBean;
import com.elvono.internet.bean.GamesBean;
import com.elvono.internet.bean.GamesResultBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.TimeUtils;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏测试界面
 */
public class GamesTestActivity extends BaseActivity{

	private PullToRefreshListView games_list,games_reult_list;
	private GameListAdapter adapter; 
	private LinearLayout games;
	private Button btn_start;
	private List<GamesBean> listgames;
	private GamesResultAdapter adapters;
	private boolean istest = true;
	int networkState;
	List<GameBean> gamelists;
	private int gamesnum = 0;
	Intent intent;
	ArrayList<GamesResultBean> gameresults;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_test);
		// init must run before initdata, because the request started in initdata uses the adapter,
		// list and views that init creates.
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.games_title));
		closeActivity();
		setTitleBar(R.string.games_test);
		setRightText(false, "");
		//初始化列表和空的数据集合
		listgames = new ArrayList<GamesBean>();
		gamelists = new ArrayList<GameBean>();
		games_list = (PullToRefreshListView) findViewById(R.id.games_list);
		// The adapter holds this same listgames instance, so rows appear by adding to listgames
		// and calling notifyDataSetChanged. Reassigning the field would leave the adapter on the
		// old list.
		adapter = new GameListAdapter(this,listgames);
		games_list.setAdapter(adapter);
		// Pull gestures are off and both refresh handlers are empty. onRefreshComplete is still
		// called after the list request so the widget never stays in a refreshing state.
		games_list.setMode(PullToRefreshBase.Mode.DISABLED);
		games_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	           @Override
	           public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	          }

	           @Override
	           public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	          }
        });
		games = (LinearLayout) findViewById(R.id.games);
		
		btn_start = (Button) findViewById(R.id.btn_start);
		
		btn_start.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// gamelists holds the servers of the row last tapped. It is refilled on each tap,
				// so the button only reopens that selection.
				if(gamelists.size()<=0){
					if(gamesnum>0){
						ToastUtils.ShowShort(GamesTestActivity.this, "暂时没有该游戏的相关数据");
					}else {
						ToastUtils.ShowShort(GamesTestActivity.this, "请选择要测试游戏");
					}
				}else {
					intent = new Intent(GamesTestActivity.this,GamesTest2Activity.class);
					// The cast selects the Serializable overload of putExtra. This relies on
					// gamelists being an ArrayList.
					intent.putExtra("games", (Serializable)gamelists);
					startActivity(intent);
				}
			}
		});
		
	}
	//游戏测试
	private void testgames(List<GameBean> gamelists) {
		showLading(this, "正在查询...");
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");        
		String testtime = sDateFormat.format(new Date());
		UerMsgUtils.getuseruuid(GamesTestActivity.this);
		
		JSONArray array = new JSONArray();
		for (int i = 0; i < gamelists.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("serverIp", gamelists.get(i).getServer_ip());
				// Every server entry gets the same test time, taken once before the loop.
				jsonObject.put("createDate", TimeUtils.getTimeStamp(testtime, "yyyy-MM-dd HH:mm:ss"));
				jsonObject.put("testItem", "2");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			array.put(jsonObject);
		}
		JSONObject object1 = new JSONObject();
		try {
			object1.put("op", "getTestResult");
			object1.put("tagEnd", "3");
			object1.put("datas", array);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Xutls.postJson(Constant.base, object1.toString(), new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("error");
					if(code==0){
						istest = true;
						btn_start.setText("重新测试");
						games.setVisibility(View.GONE);
						object.getString("datas");
						
					}else {
						ToastUtils.ShowShort(GamesTestActivity.this, "获取失败,请重试...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				cancleDialog();
				ToastUtils.ShowShort(GamesTestActivity.this, "获取失败,请重试...");
			}
		});
		
	}
	//整体游戏测试
	private void testgame(List<GamesBean> listgames) {
		showLading(this, "正在查询...");
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");        
		String testtime = sDateFormat.format(new Date());
		// Only rows whose checkbox is set are sent. If none is checked, "datas" goes out as an
		// empty array.
		UerMsgUtils.getuseruuid(GamesTestActivity.this);
		
		JSONArray array = new JSONArray();
		for (int i = 0; i < listgames.size(); i++) {
			if(listgames.get(i).isCheck()){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id", listgames.get(i).getId());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				array.put(jsonObject);
			}
		}
		JSONObject object1 = new JSONObject();
		try {
			object1.put("method", 1);
			object1.put("op", "getTestResult");
			object1.put("createDate", testtime);
			object1.put("datas", array);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Xutls.postJson(Constant.base, object1.toString(), new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("error");
					if(code==0){
						istest = true;
						btn_start.setText("重新测试");
						games.setVisibility(View.GONE);
						String datas = object.getString("datas");
						// The response is an array of arrays. Each inner array is flattened into
						// gameresults in order.
						JSONArray array = new JSONArray(datas);
						for (int i = 0; i < array.length(); i++) {
							JSONArray jsonarray = (JSONArray) array.get(i);
							for (int j = 0; j < jsonarray.length(); j++) {
								JSONObject jsonobject = (JSONObject) jsonarray.get(j);
								GamesResultBean bean = new GamesResultBean();
								bean.setTestResult(jsonobject.getInt("testResult"));
								bean.setGameName(jsonobject.getString("gameName"));
								bean.setGameArea(jsonobject.getString("gameArea"));
								bean.setServerIp(jsonobject.getString("serverIp"));
								gameresults.add(bean);
							}
						}
						
						// setDatas only swaps the reference, so the notify call that follows is
						// what refreshes the list.
						adapters.setDatas(gameresults);
						Log.d("====", gameresults.toString());
						adapters.notifyDataSetChanged();
					}else {
						ToastUtils.ShowShort(GamesTestActivity.this, "获取失败,请重试...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				cancleDialog();
				ToastUtils.ShowShort(GamesTestActivity.this, "获取失败,请重试...");
			}
		});
		
		
	}

	@Override
	public void initdata() {
		//无网络情况
		networkState = IntenetUtil.getNetworkState(GamesTestActivity.this);
		// With no network only a toast is shown. The game list request below is still sent.
		if (networkState == 0) {
			ToastUtils.ShowLong(this, "当前没有网络，请检查网络设置");
		}else if(networkState == 1){
			
		}
		
		//加载游戏列表
		getgameslist();
	}
	
	//获取游戏名列表
	private void getgameslist() {
		JSONObject object = new JSONObject();
		try {
			object.put("op", "getGameName");
			object.put("tagEnd", 2);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		showLading(this, "正在获取游戏列表");
		Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("error");
					if(code==0){
						// The parsed games are appended, not replaced. Calling this again would
						// duplicate rows.
						istest = false;
						String datas = object.getString("datas");
						JSONArray array = new JSONArray(datas);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonobject = (JSONObject) array.get(i);
							GamesBean gamesBean = new GamesBean();
							gamesBean.setId(jsonobject.getInt("id"));
							gamesBean.setGame_name(jsonobject.getString("game_name"));
							// Every game starts unchecked, whatever state its row had before.
							gamesBean.setCheck(false);
							listgames.add(gamesBean);
						}
						adapter.notifyDataSetChanged();
						Log.d("----", listgames.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parse errors too, because the catch above does not return.
				games_list.onRefreshComplete();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				cancleDialog();
				games_list.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Both adapters share this holder. GameListAdapter fills only game_name and isCheck, and
	 * GamesResultAdapter fills only game_name, game_ip and game_result, so the other fields stay
	 * null.
	 */
	static class ViewHolder{
		TextView game_name,game_ip,game_result;
		CheckBox isCheck;
	}
	//上方选择游戏列表适配器
	class GameListAdapter extends BaseAdapter{
		 private List<GamesBean> listgames;
		 private Context context;
		 public GameListAdapter(Context context,List<GamesBean> listgames) {
			this.context = context;
			this.listgames = listgames;
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 *
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			return listgames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 *
		 * @param position The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data set. You can either
		 * create a View manually or inflate it from an XML layout file. When the View is inflated, the
		 * parent View (GridView, ListView...) will apply layout parameters defined in the layout drawable
		 * resource file.
		 *
		 * @param position    The position of the item within the adapter's data set of the item whose view we want.
		 * @param convertView The old view to reuse, if possible. Note: You should check that this view
		 *                    is non-null and of an appropriate type before using. If it is not possible to convert
		 *                    this view to display the correct data, this method can create a new view.
		 * @param parent      The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.game_list_itme, null);
				holder.game_name = (TextView) convertView.findViewById(R.id.game_name);
				holder.isCheck = (CheckBox) convertView.findViewById(R.id.ischeck);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			GamesBean gamesBean = listgames.get(position);
			holder.game_name.setText(gamesBean.getGame_name());
			holder.isCheck.setChecked(gamesBean.isCheck());
			// A fresh listener is set on every bind because recycled views would otherwise keep
			// the previous row's click.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row fetches that game's servers and opens the next screen
					// directly. The checkbox state is not changed here.
					getgames(listgames.get(position));
				}
			});
			return convertView;
		}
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
	 * Removes every entry whose game name equals the given one. gamesBean must have a non-null
	 * name, or equals throws.
	 */
	private void remove(GamesBean gamesBean) {
		
		for (int i = 0; i < gamelists.size(); i++) {
			if(gamesBean.getGame_name().equals(gamelists.get(i).getGame_name())){
				gamelists.remove(i);
				// Resetting to -1 restarts the scan from index 0 after each removal, so the shift
				// caused by remove never skips an element.
				i = -1;
			}
		}
		
		Log.d("----------", gamelists.toString());
		Log.d("----------", gamelists.toString());
	}

	private void getgames(GamesBean gamesBean) {
		
		gamesnum++;
		JSONObject object = new JSONObject();
		try {
			object.put("op", "getGameServerName");
			object.put("fid", gamesBean.getId()+"");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		showLading(this, "获取信息中...");
		Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				//将列表清空
				if(gamelists!=null){
					gamelists.clear();
				}
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					int error = jsonObject.getInt("error");
					if(error == 0){
						String datas = jsonObject.getString("datas");
						JSONArray array = new JSONArray(datas);
						
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							GameBean bean = new GameBean();
							// The id comes from the tapped game, not from the server item, so
							// every GameBean in this batch shares its parent's id.
							bean.setId(gamesBean.getId());
							bean.setServer_ip(object.getString("server_ip"));
							bean.setAreaId(object.getInt("areaId"));
							bean.setGame_name(object.getString("game_name"));
							// gameArea is optional in the response. A missing key is stored as an
							// empty string, so later reads never see null.
							if(object.has("gameArea")){
								bean.setGameArea(object.getString("gameArea"));
							}else {
								bean.setGameArea("");

							}
							gamelists.add(bean);
							Log.d("====", gamelists.toString());
						}
					}
					//继续下一层的界面测试
					if(gamelists.size()<=0){
						if(gamesnum>0){
							ToastUtils.ShowShort(GamesTestActivity.this, "暂时没有该游戏的相关数据");
						}else {
							ToastUtils.ShowShort(GamesTestActivity.this, "请选择要测试游戏");
						}
					}else {
						intent = new Intent(GamesTestActivity.this,GamesTest2Activity.class);
						intent.putExtra("games", (Serializable)gamelists);
						startActivity(intent);
					}
				} catch (JSONException e) {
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
	
	class GamesResultAdapter extends BaseAdapter{
		private ArrayList<GamesResultBean> list_result;
		private Context context;
		public GamesResultAdapter(Context context,ArrayList<GamesResultBean> list_result) {
			this.context = context;
			this.list_result = list_result;
		}
		/**
		 * Only swaps the backing list. The caller must call notifyDataSetChanged afterwards.
		 */
		public void setDatas(ArrayList<GamesResultBean> list_result){
			this.list_result = list_result;
		}
		/**
		 * How many items are in the data set represented by this Adapter.
		 *
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			return list_result.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 *
		 * @param position The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data set. You can either
		 * create a View manually or inflate it from an XML layout file. When the View is inflated, the
		 * parent View (GridView, ListView...) will apply layout parameters defined in the layout drawable
		 * resource file.
		 *
		 * @param position    The position of the item within the adapter's data set of the item whose view we want.
		 * @param convertView The old view to reuse, if possible. Note: You should check that this view
		 *                    is non-null and of an appropriate type before using. If it is not possible to convert
		 *                    this view to display the correct data, this method can create a new view.
		 * @param parent      The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.game_result_item, null);
				holder.game_name = (TextView) convertView.findViewById(R.id.game_name);
				holder.game_ip = (TextView) convertView.findViewById(R.id.game_ip);
				holder.game_result = (TextView) convertView.findViewById(R.id.game_result);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			GamesResultBean bean = list_result.get(position);
			holder.game_name.setText(bean.getGameName()+"\n"+bean.getGameArea());
			holder.game_ip.setText(bean.getServerIp());
			int testResult = bean.getTestResult();
			// testResult is bucketed into three labels. For example, 59 falls in the first band,
			// 60 to 199 in the second, and 200 or more in the third.
			if(testResult<60){
				holder.game_result.setText("非常好");
			}else if(testResult>=60 && testResult<200){
				holder.game_result.setText("一般");
			}else {
				holder.game_result.setText("差");
			}
			return convertView;
		}
	}
}
