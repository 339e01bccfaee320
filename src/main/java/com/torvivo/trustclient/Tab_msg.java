/*
 * Keeps a timestamped log shown in a pullable list. AddChatText appends a row of time and text and
 * scrolls to it, and either pull gesture empties the log and ends 100 ms later. pListInfo outlives
 * the view: each onCreateView builds a fresh adapter over it and adds a ready line. AddChatText
 * uses listAdapter and tvLogList, so onCreateView must have run first.
 */
package com.torvivo.trustclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivo.trustclient.pull.PullToRefreshLayout;
import com.torvivo.trustclient.pull.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Tab_msg extends baseFragment implements PullToRefreshLayout.OnRefreshListener  {

	/**
	 * Set by every constructor call; get() returns the most recent instance, or null before any.
	 */
	private static Tab_msg pMsg = null;

	private TextView TextLog1;
    private PullableListView  tvLogList ;
    MsgAdapter listAdapter;
    
	public PullToRefreshLayout pull = null;

	public boolean bRun = true;
	public boolean bPause = false;
	ArrayList<HashMap<String, Object>> pListInfo = new ArrayList<HashMap<String, Object>>();	
	
	public Tab_msg(MainActivity activity, String Tag, int id) {
		super(activity, Tag, id);
		pMsg = this;
	}

	public static Tab_msg get() {
		return pMsg;
	}
    
	// 当该fragment被创建时调用此方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflating and finding views is guarded. initList and the ready line run on every
		// call, so each re-creation adds one more line.
		if (viewThis == null) {
			viewThis = inflater.inflate(R.layout.tab_msg, container, false);
			tvLogList = (PullableListView ) viewThis.findViewById(R.id.tvLogList);	
			pull = (PullToRefreshLayout) viewThis.findViewById(R.id.refresh_view);
			pull.setOnRefreshListener(this);
		}

		initList();

		AddChatText("准备就绪 ...");
		return viewThis;
	}
	
	public void initList()
	{
		// A new adapter over the same pListInfo, so earlier lines stay visible after re-creation.
		listAdapter = new MsgAdapter(
				Main, 
				pListInfo, 
				R.layout.list_view_msg,
			    new String[]{ "tvTitle", "tvValue" },
                new int[]{R.id.tvTitle, R.id.tvValue});
		
		tvLogList.setAdapter(listAdapter);		
	}	
	

	public void refresh()
	{
		listAdapter.notifyDataSetChanged();
	}

    //下面的两个方法是上拉下拉响应事件
	@Override
	public  void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作

		pListInfo.clear();
		// The log is emptied rather than reloaded, and refreshFinish follows 100 ms later.
		listAdapter.notifyDataSetChanged();

		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public  void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		pListInfo.clear();
		listAdapter.notifyDataSetChanged();

		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 100);

	}  	
	
	public void AddChatText(String text)
	{
	 
	 // Caps the log by clearing it whole. With 100 rows, count 100 >= 100, so the list is cleared,
	 // the new line is added, and the count becomes 1.
	 if ( listAdapter.getCount() >= 100 )
	 {
		 pListInfo.clear();
	 }
	 
	 Date now = new Date(System.currentTimeMillis());

     // hh is the 12-hour clock and there is no AM/PM field, so 1 am and 1 pm both print as 01.
     SimpleDateFormat dtm = new SimpleDateFormat("hh:mm:ss ");
     String strNow = dtm.format(now);
     
     HashMap<String, Object> map = new HashMap<String, Object>();
	 map.put("tvTitle", strNow);		
	 map.put("tvValue", text);
	 pListInfo.add(map);
	 listAdapter.notifyDataSetChanged();
	 // Scrolls to the newest row, at position count - 1.
	 tvLogList.setSelection(listAdapter.getCount()-1);

	}
}
