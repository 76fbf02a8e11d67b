/*
 * Loads help-center questions from the server and shows them as a list whose entries expand to
 * show their answer. init reads the optional int extra type (default 0) and wires ProblemAdapter
 * to the lists field. initdata posts a getQuestions request through Xutls and, on success, appends
 * the parsed ProblemBean entries to that same list before notifying the adapter. Tapping a row
 * toggles its bean's choose flag, and that flag decides whether the answer text is visible.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.ProblemBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.Xutls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 帮助中心
 */
public class Problem2Activity extends BaseActivity {
	private ArrayList<ProblemBean> lists;
	private ListView problem_list;
	private ProblemAdapter adapter;
	/**
	 * Sent as the request's type field only when it equals 5; any other value leaves the request
	 * as just op=getQuestions.
	 */
	private int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem2);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.problem_title));
		closeActivity();
		setTitleBar(R.string.problem_title);
		setRightText(false, null);
		type=getIntent().getIntExtra("type", 0);
		lists=new ArrayList<ProblemBean>();
		problem_list=(ListView) findViewById(R.id.problem_list);
		adapter=new ProblemAdapter(Problem2Activity.this, lists);
		problem_list.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		//获取问题列表
		JSONObject object=new JSONObject();
		// A failure while building the request is ignored, so the post still goes out with
		// whatever fields were added.
		try {
			object.put("op", "getQuestions");
			if(type==5){
				object.put("type", type);
			}
		} catch (Exception e) {
		}
		// The dialog is closed in both onSuccess and onError.
		showLading(this,"数据加载中...");
		Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject object=new JSONObject(result);
					int code=object.getInt("error");
					// An error of 0 means success: datas holds a JSON array string whose elements
					// give f_id, f_title and f_content, and choose starts false so every answer
					// starts collapsed. Any other code shows errormsg in a toast.
					if(code==0){
						String datas=object.getString("datas");
						JSONArray array=new JSONArray(datas);
						for(int i=0;i<array.length();i++){
							JSONObject jsonObject=(JSONObject)array.get(i);
							ProblemBean bean=new ProblemBean();
							bean.setF_id(jsonObject.getInt("f_id"));
							bean.setF_title(jsonObject.getString("f_title"));
							bean.setF_content(jsonObject.getString("f_content"));
							bean.setChoose(false);
							// Items are appended, not replaced; the adapter sees them because it
							// holds this same list instance.
							lists.add(bean);
						}
						adapter.notifyDataSetChanged();
					}else{
						ToastUtils.ShowShort(Problem2Activity.this, "加载失败"+object.getString("errormsg"));
                     }
				} catch (Exception e) {
					// A missing key or malformed JSON stops parsing here; beans already added stay
					// in the list, but notifyDataSetChanged is skipped.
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
	class ProblemAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<ProblemBean> lists;
		public ProblemAdapter(Context context,ArrayList<ProblemBean> lists){
			this.context=context;
			this.lists=lists;
		}
		public void setDates(){
			
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; code that needs the data reads lists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
			// repeating findViewById on every bind.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.problem2_item, null);
				holder.look_img=(ImageView) convertView.findViewById(R.id.look_img);
				holder.problem_title=(TextView) convertView.findViewById(R.id.problem_title);
				holder.problem_context=(TextView) convertView.findViewById(R.id.problem_context);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			final ProblemBean bean=lists.get(position);
			holder.problem_title.setText(bean.getF_title());
			// f_content is rendered as HTML, so tags in the server text become formatting.
			holder.problem_context.setText(Html.fromHtml(bean.getF_content()));
			final boolean ischoose=bean.isChoose();
			if(ischoose){
				holder.look_img.setBackgroundResource(R.mipmap.open_img);
				holder.problem_context.setVisibility(View.VISIBLE);
			}else{
				holder.problem_context.setVisibility(View.GONE);
				holder.look_img.setBackgroundResource(R.mipmap.close_img);
			}
			// The listener captures this bind's ischoose value. notifyDataSetChanged rebinds the
			// row with a fresh listener, so repeated taps alternate between open and closed.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ischoose){
						bean.setChoose(false);
					}else{
						bean.setChoose(true);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Static, so it holds no reference to the activity; one instance exists per inflated row.
	 */
	static class ViewHolder{
		TextView problem_title,problem_context;
		ImageView look_img;
	}
}
