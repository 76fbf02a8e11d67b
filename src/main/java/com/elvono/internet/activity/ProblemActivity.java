/*
 * Shows a fixed list of common questions in an ExpandableListView with at most one group open at a
 * time. init builds the group titles and their child texts through addInfo, then hands both lists
 * to ProblemAdapter. It also registers an expand listener that collapses every other group.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.ProblemAdapter;
import com.elvono.internet.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 常见问题界面
 */
public class ProblemActivity extends BaseActivity {
	private ExpandableListView ex_listproblem;
	/**
	 * grouplist and childlist are parallel: the children of group n are at childlist index n.
	 * addInfo keeps them aligned by adding to both lists on each call.
	 */
	List<String> grouplist;
	List<List<String>>  childlist;
	ProblemAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		init();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.problem_title));
		closeActivity();
		setTitleBar(R.string.problem_title);
		setRightText(false, null);
		grouplist=new ArrayList<String>();
		   childlist=new ArrayList<List<String>>();
		    addInfo("什么是宽带助手",new String[] {"什么是宽带助手什么是宽带助手什么是宽带助手\n什么是宽带助手什么是宽带助手什么是宽带助手"});
		    addInfo("什么是宽带助手",new String[] {"什么是宽带助手什么是宽带助手什么是宽带助手\n什么是宽带助手什么是宽带助手什么是宽带助手"});
		    addInfo("什么是宽带助手",new String[] {"什么是宽带助手什么是宽带助手什么是宽带助手\n什么是宽带助手什么是宽带助手什么是宽带助手"});
		    ex_listproblem=(ExpandableListView) findViewById(R.id.ex_listproblem);
		    adapter=new ProblemAdapter(this, grouplist, childlist);
			ex_listproblem.setAdapter(adapter);
			// 展开一组时收起其他组
			ex_listproblem.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					for(int i=0;i<adapter.getGroupCount();i++){
						if(groupPosition!=i){
							ex_listproblem.collapseGroup(i);
						}
					}
				}
			});
	}

	/**
	 * Empty, and onCreate calls only init.
	 */
	@Override
	public void initdata() {
		
	
	
}
	/**
	 * Copies children into a new list. An empty array gives a group with no children.
	 */
	private void addInfo(String group,String[] children){
		grouplist.add(group);
		List<String> childitem=new ArrayList<String>();
		for(int i=0;i<children.length;i++){
			childitem.add(children[i]);
		}
		childlist.add(childitem);
	}
}
