/*
 * Shows a list of eight action names, and tapping row n puts the n-th action fragment into
 * content_layout. The rows and the fragments are both built from act_name_list on the first
 * onCreateView, so the row position, the itemvs index and the fragment id all agree. onKeyDown
 * reports the back key as consumed.
 */
package com.torvivo.trustclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvivo.trustclient.tab_action.actFight;
import com.torvivo.trustclient.tab_action.actLiandan;
import com.torvivo.trustclient.tab_action.actMove;
import com.torvivo.trustclient.tab_action.actRubbish;
import com.torvivo.trustclient.tab_action.actSkillBook;
import com.torvivo.trustclient.tab_action.actWork;
import com.torvivo.trustclient.tab_action.actXiaodian;
import com.torvivo.trustclient.tab_action.actZixiu;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab_action extends baseFragment{

	private static Tab_action pTab_action = null;
	private FragmentManager fragmentManager;
	/**
	 * Eight action fragments in the order of act_name_list, filled by initActions.
	 */
	public baseFragment[] itemvs = new baseFragment[8];

	private ListView listView = null;
	actionAdapter listAdapter;	
	ArrayList<HashMap<String, Object>> pListInfo = new ArrayList<HashMap<String, Object>>();		
	/**
	 * Last row tapped; it is set after selectTab runs.
	 */
	private int nCurSel;
	/**
	 * Row titles. The same index picks the fragment in itemvs and is passed to it as its id.
	 */
	private String[] act_name_list = {"移动","打点","捡宝","消点","自修","炼金","劳动","技能" };
	
	public Tab_action(MainActivity activity, String Tag, int id) {
		super(activity, Tag, id);
		pTab_action = this;
	}

	public static Tab_action get() {
		return pTab_action;
	}

	// 当该fragment被创建时调用此方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once and cached in viewThis; later calls return the same view and list.
		if (viewThis == null) {
			// 先加载出fragment需要展示的布局
			fragmentManager = getChildFragmentManager();
			viewThis = inflater.inflate(R.layout.tab_action, null);
			listView = (ListView) viewThis.findViewById(R.id.listViewFuns);
			listAdapter = new actionAdapter (
					Main, 
					pListInfo, 
					R.layout.list_view_action,    
				    new String[]{ "tvTitle" },
	                new int[]{R.id.tvTitle });			
			
			listView.setAdapter(listAdapter);
			// The row position equals the itemvs index. For example, tapping the third row
			// (position 2) shows the actRubbish fragment.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				// 在此可以定义子菜单的响应事件 
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					selectTab(position);
					nCurSel = position;
				}	
			});
			initListView();
			
			// itemvs is filled here, after the listener is set. Taps are delivered later on the
			// same thread, by which time itemvs is filled.
			initActions();
		} 
		return viewThis;
	}

	void initListView () {
		// Clearing first keeps a second call from doubling the rows. Each row map carries the
		// title under tvTitle and its index under tvValue.
		pListInfo.clear();		
		for (int i = 0; i < act_name_list.length; i++ )
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tvTitle", act_name_list[i]);		
			map.put("tvValue", i);	
			pListInfo.add(map);				
		}
		listAdapter.notifyDataSetChanged();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key, telling the caller the event was consumed; every
		// other key returns false.
		return keyCode == KeyEvent.KEYCODE_BACK; // 消费掉返回键事件
	}

	private void selectTab(int index)
	{
		// Positions outside 0 to 7, the bounds of itemvs, are ignored.
		if ((index < 0) || (index > 7) )
			return;
		
		replaceFragment(itemvs[index]);	

	}
	
	private void replaceFragment(Fragment newFragment) {
		// Any exception from the transaction is caught and dropped, so onItemClick still goes on
		// to record nCurSel.
		try 
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!newFragment.isAdded()) {
				transaction.replace(R.id.content_layout, newFragment);
				transaction.commit();
			} 
			else {
				transaction.show(newFragment);
				
			}		
			
		} catch (Exception e) {
		}
	}
	
	public void initActions()
	{	
		itemvs[0] = new  actMove 			( Main, act_name_list[0], 0);
		itemvs[1] = new  actFight			( Main, act_name_list[1], 1);
		itemvs[2] = new  actRubbish		( Main, act_name_list[2], 2);
		itemvs[3] = new  actXiaodian		( Main, act_name_list[3], 3);
		itemvs[4] = new  actZixiu 		( Main, act_name_list[4], 4);
		itemvs[5] = new  actLiandan		( Main, act_name_list[5], 5);
		itemvs[6] = new  actWork 			( Main, act_name_list[6], 6);
		itemvs[7] = new  actSkillBook 	( Main, act_name_list[7], 7);
		
	}


}
