/*
 * Broadband settings screen that shows plan choices in a GridView of checkboxes, of which at most
 * one can be selected. init builds three SetingBean entries and gives the list to ChooseAdapter.
 * The adapter reads each bean's choose flag when binding, and the checkbox listener rewrites the
 * flags across the whole list before rebinding.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.SetingBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 宽带设置界面
 */
public class SetingInterActivity extends BaseActivity {
	List<SetingBean> lists;
	private GridView gv_list;
	private ChooseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_inter);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.seting_inter));
		closeActivity();
		setTitleBar("宽带设置");
		setRightText(false, null);
		lists=new ArrayList<SetingBean>();
		// i runs from 0 to 2, and every bean starts unchosen. The size is i+20 followed by M, with
		// the int addition done first, so i=0 gives 20M and i=2 gives 22M. The money label has i
		// appended.
		for(int i=0;i<3;i++){
			SetingBean bean=new SetingBean();
			bean.setChoose(false);
			bean.setmMoney("全享60元/月"+i);
			bean.setmSize(i+20+"M");
			lists.add(bean);
		}
		gv_list=(GridView) findViewById(R.id.gv_list);
		adapter=new ChooseAdapter(this, lists);
		gv_list.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		
	}
	class ChooseAdapter extends BaseAdapter{
		private Context context;
		private List<SetingBean> lists;
		public ChooseAdapter(Context context,List<SetingBean> lists){
			this.context=context;
			this.lists=lists;
		}
		public void datas(){
			
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.gv_seting_item, null);
				holder=new ViewHolder();
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.btn_html);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			SetingBean bean=lists.get(position);
			// Size and price go on two lines of the checkbox's own text.
			holder.checkBox.setText(bean.getmSize()+"\n"+bean.getmMoney());
			holder.checkBox.setChecked(bean.isChoose());
			// A final copy so the anonymous listener can reach this row's holder.
			final ViewHolder finalHolder = holder;
			// 单选：先清除所有选中，再按当前勾选状态设置
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the checkbox state after the tap has toggled it. Example: with item 0
					// chosen, tapping item 2 clears all flags and sets item 2, and the rebind
					// unchecks item 0. Tapping item 2 again unchecks it and leaves nothing chosen.
					boolean isCheck=finalHolder.checkBox.isChecked();
					for(SetingBean bean:lists){
						bean.setChoose(false);
					}
					if(isCheck){
						lists.get(position).setChoose(true);
					}else{
						lists.get(position).setChoose(false);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
	}
	static class ViewHolder{
		CheckBox checkBox;
	}
}
