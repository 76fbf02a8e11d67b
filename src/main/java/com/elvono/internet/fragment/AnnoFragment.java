/*
 * Shows a paged list of announcements fetched from the server and copies each fetched item into
 * the local database table, so that table can be shown when a request fails while the list is
 * empty. onCreateView opens the database first, then init wires the pull-to-refresh list and
 * initdata triggers the first load. The fields flag and msglists are shared by the refresh
 * listener, the request builder and the response callback. Pull-down reloads the first page.
 * Pull-up asks for items older than the lowest id already shown.
 */
package com.elvono.internet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvono.internet.R;
import com.elvono.internet.adapter.AnnoAdapter;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseFragment;
import com.elvono.internet.bean.AnnoBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.Xutls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AnnoFragment extends BaseFragment{
	View view;
	private PullToRefreshListView message_list;
	private ArrayList<AnnoBean> msglists;
	AnnoAdapter mesgAdapter;
	private int flag = 1;
	DbManager db;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated layout is kept across calls, but init still runs again each time,
		// rebuilding the list and adapter around it.
		if(view == null ){
		view = inflater.inflate(R.layout.message_fragment,container,false);
		}
		// Must be assigned before init and initdata, because both the refresh handlers and the
		// first load delete from and write to this table.
		db = x.getDb(((App)getActivity().getApplicationContext()).getDaoConfig());
		init();
		initdata();
		return view;
	}

	@Override
	public void init() {
		message_list = (PullToRefreshListView)view.findViewById(R.id.message_list);
		msglists = new ArrayList<>();
		mesgAdapter = new AnnoAdapter(msglists,getActivity());
		message_list.setAdapter(mesgAdapter);
		// BOTH enables the two gestures handled below: pull-down reloads the first page and
		// pull-up requests the next one.
		message_list.setMode(PullToRefreshBase.Mode.BOTH);
		message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				msglists.clear();
				// Notifying right after clearing empties the visible list before the asynchronous
				// reply arrives.
				mesgAdapter.notifyDataSetChanged();
				flag = 1;
				int networkState = IntenetUtil.getNetworkState(getActivity());
				// The cached table is wiped only when a network state other than 0 is reported, so
				// offline rows survive for the readDb fallback.
				if(networkState != 0){
					try {
						db.delete(AnnoBean.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				getmsglist();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.

				flag = 2;
				// With flag set to 2, the request carries the smallest id currently shown.
				getmsglist();

			}
		});
	}

	@Override
	public void initdata() {
		//如果有网络就清空旧的表
		int networkState = IntenetUtil.getNetworkState(getActivity());
		// Same rule as on pull-down: keep the old rows when there is no network, since onError may
		// need them.
		if(networkState != 0){
			try {
				db.delete(AnnoBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		getmsglist();
	}
	private void getmsglist( ) {
		JSONObject object = new JSONObject();
		try {
			object.put("op", "queryAnnouncement");
			object.put("tagEnd", "3");
			object.put("type",2);
			// The first page carries no id, only the page size of 5.
			if(flag == 1){
				object.put("flag",flag);
				object.put("pageSize",5);
			}	else if(flag == 2){
				object.put("flag",flag);
				int  size = msglists.size();
				if(size != 0){
					int id = 0;
					// Linear scan for the minimum id, seeded with the first element. For example,
					// ids 12, 9, 15 give id 9.
					for(int i = 0;i<size;i++) {
						int itemId = msglists.get(i).getId();
						if (i == 0) {
							id = msglists.get(i).getId();
						}
						if (itemId < id) {
							id = itemId;
						}
					}
					object.put("id",id);
				}
				object.put("pageSize",5);
			}

		} catch (Exception e) {

		}
		Log.d("公告",object.toString());
		Xutls.postJson(Constant.base,object.toString(),new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject object = new JSONObject(result);

					int code = object.getInt("error");
					if(code == 0){
						String datas = object.getString("datas");
						// The server may send the literal text "null" instead of an array, which
						// is skipped here.
						if(datas !=null && !datas.equals("null")) {
							JSONArray array = new JSONArray(datas);
							for(int i = 0;i<array.length();i++){
								JSONObject jsonobject = (JSONObject)array.get(i);
								AnnoBean annoBean = new AnnoBean();
								annoBean.setId(jsonobject.getInt("id"));
								annoBean.setImageUrl(jsonobject.getString("imageUrl"));
								annoBean.setName(jsonobject.getString("name"));
								annoBean.setCretaeDate(jsonobject.getLong("createDate"));
								annoBean.setUrl(jsonobject.getString("url"));
								msglists.add(annoBean);
								// Each received item is also saved, so the table grows with every
								// page loaded since the last wipe.
								db.save(annoBean);
							}
							mesgAdapter.notifyDataSetChanged();
							Log.d("----",msglists.toString());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or threw, so the refresh indicator always stops
				// after a reply.
				message_list.onRefreshComplete();

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				message_list.onRefreshComplete();
				// The cache is read only when nothing is on screen, so a failed pull-up never
				// replaces loaded items.
				if(msglists.size() == 0){
					readDb();
				}

			}
		});


	}
	private void readDb(){
		try {
			// Replaces the field, so later pulls clear or append to the same list the adapter is
			// given here (findAll is null before any save).
			ArrayList<AnnoBean> cached = (ArrayList<AnnoBean>) db.selector(AnnoBean.class).findAll();
			if(cached !=null){
				msglists = cached;
				mesgAdapter.setDatas(msglists);
				mesgAdapter.notifyDataSetChanged();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}


	}

}
