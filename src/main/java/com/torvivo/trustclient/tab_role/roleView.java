/*
 * Shows a read-only list of role entries from a row-map list shared with its creator, drawn by
 * RoleAdapter into the title and value fields of each row. The view is inflated once and then
 * reused, and the static pRoleView holds the instance that last built its view, so other code can
 * reach it through get() and call refresh().
 */
package com.torvivo.trustclient.tab_role;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvivo.trustclient.ClientSocket;
import com.torvivo.trustclient.JYItem;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.RoleAdapter;
import com.torvivo.trustclient.TUser;

import java.util.ArrayList;
import java.util.HashMap;


public class roleView extends Fragment {
	private final boolean	DEBUG = false;
	private int				ID = 0;
	private String			TAG = "roleView";
	private final MainActivity	Main;
	public ClientSocket		cs = null;
	private ListView		lv;
	public View				viewThis = null;
	public JYItem           curSelItem = null;	//当前选择项目
	public int              curSelPos=0;
	ArrayList<HashMap<String, Object>> pListInfo = null;

	private static roleView pRoleView = null;			//指向当前对象

	RoleAdapter listAdapter;
	TUser usr = TUser.get();

	/**
	 * Holds the caller's list rather than a copy, so later edits there appear after refresh().
	 */
	public roleView(MainActivity activity, ArrayList<HashMap<String, Object>> pInfo, String Tag, int id)
	{
		this.Main  = activity;
		this.pListInfo = pInfo;
		this.TAG   = Tag;
		this.ID    = id;
		this.cs = ClientSocket.get();
	}
	/**
	 * Null until some instance has run onCreateView.
	 */
	public static roleView get()
	{
		return pRoleView;
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The kept view is detached from its old parent so onCreateView can hand it back to a new
		// container.
		if (viewThis != null)
		{
			((ViewGroup)viewThis.getParent()).removeView(viewThis);
		}
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{       
		pRoleView = this;
		// List setup runs only once; later calls return the same view and adapter.
		if (viewThis == null)
		{
			viewThis = inflater.inflate(R.layout.list_item, container, false); 
			lv = (ListView) viewThis.findViewById(R.id.lvRole); 

			initList();
		}      
		return viewThis ;   
	}
	
	
	public void initList() 
	{	
		listAdapter =  new RoleAdapter(Main, pListInfo,//数据源     
				R.layout.list_view_role,           //ListItem的XML实现 

				//动态数组中与各子项对应的键        
				new String[] {"tvTitle","tvValue"},

				//两个TextView的ID 
				new int[] {R.id.tvTitle,R.id.tvValue}
		);           	   
		//添加并且显示   
		lv.setAdapter(listAdapter);   

	}

	
	public void refresh()
	{
		// Unlike the item list, this notifies even while hidden, and it needs initList to have run
		// first.
		listAdapter.notifyDataSetChanged();
	}
}
