/*
 * Shows one list of stored items in a ListView and lets the user take items out through a
 * long-press popup menu. The constructor's id picks which map keys bankAdapter reads for the title
 * and value columns. The same id decides what Operation does: case 0 asks for a count and sends an
 * item operation, case 1 sends the row position, and cases 2 and 3 only show a notice. Clicks
 * record curSelPos and curSelItem, which the popup handler and Operation read afterwards. The list
 * is the caller's ArrayList, so callers change it and then call refresh.
 */
package com.torvivo.trustclient.tab_bank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.torvivo.trustclient.ClientSocket;
import com.torvivo.trustclient.MYItem;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.TUser;
import com.torvivo.trustclient.tab_item.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class bankView extends Fragment
{
	private static bankView pBankView = null;
	private final boolean DEBUG = false;
	private final String TAG = "bankView";
	public ClientSocket cs = null;
	private int ID = 0;
	private ListView lv;
	public View viewThis = null;
	/**
	 * Updated on every click and long press from the row's tvItem entry; it is null when that row
	 * holds no item.
	 */
	public MYItem curSelItem = null;
	public int curSelPos = 0;
	
	public bankAdapter listAdapter;
	/**
	 * The same list object the constructor received; for a take-out each row needs a MYItem under
	 * tvItem and Integers under tvID, tvValue and tvCount.
	 */
	public ArrayList<HashMap<String,Object>> pListInfo = null;
	
	public PopMenu popWindow;
	
	public TUser usr = TUser.get();
	private final MainActivity Main;

	public String[] menu =new String[]{"取出","取消"};
	
	public bankView(MainActivity activity,ArrayList<HashMap<String,Object>> pInfo,String Tag,int id) 
	{
		Main = activity;
		pListInfo = pInfo;
		ID = id;
		
		// Ids 0 to 3 all show the tvTitle key plus one other key in the tvValue view; id 4 and any
		// other id leave ItemTitles and ItemValues null.
		switch(ID)
		{
		case 0:
			ItemTitles = new String[]{"tvTitle","tvCount"};
			ItemValues = new int[]{R.id.tvTitle,R.id.tvValue};
			break;
		case 1:
			ItemTitles = new String[]{"tvTitle","tvPost"};
			ItemValues = new int[]{R.id.tvTitle,R.id.tvValue};
			break;
		case 2:
			ItemTitles = new String[]{"tvTitle","tvValue"};
			ItemValues = new int[]{R.id.tvTitle,R.id.tvValue};
			break;
		case 3:
			ItemTitles = new String[]{"tvTitle","tvValue"};
			ItemValues = new int[]{R.id.tvTitle,R.id.tvValue};
			break;
		case 4:
			break;
		default:
		}
		this.cs = ClientSocket.get();
	}

	public static bankView get()
	{
		return pBankView;
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
		// The view is kept across recreation, so it has to leave its old parent here; adding a
		// view that still has a parent throws IllegalStateException.
		if(viewThis!=null)
		{
			((ViewGroup)viewThis.getParent()).removeView(viewThis);
		}
	}
	
	public String[] ItemTitles = null;
	public int[] ItemValues = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pBankView = this;
		// Inflated once; later calls return the same view, which onDestroyView has already
		// detached.
		if(viewThis==null)
		{
			viewThis = inflater.inflate(R.layout.list_item, container, false);
			lv = (ListView)viewThis.findViewById(R.id.lvRole);
		    initList();
		    intPopMenu();
		}
		return viewThis;
	}
	
	public void initList()
	{
		listAdapter = new bankAdapter(Main, pListInfo,
			R.layout.list_view_bank, ItemTitles,ItemValues);
		lv.setAdapter(listAdapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	curSelPos = position;
            	curSelItem = (MYItem) pListInfo.get(position).get("tvItem");
            	try
            	{
            		//自动调整弹屏位置
            		int y = (int)view.getY();
            		int h = view.getHeight();
            		int vh = lv.getHeight();
            		int ph = popWindow.getContentView().getHeight();
            		// If the popup would reach past the bottom of the list, it is moved up by its
            		// own height plus the row's. Example: y 500, popup 200, list 600 gives 700 >
            		// 600, so the offset is -200 - h.
            		if(y + ph>vh)
            			popWindow.showAt(ID+1, view,curSelItem,0, 0, -ph - h);
            		else
            			popWindow.showAt(ID+1, view,curSelItem,0, 0, 0);
            	}catch(Exception e){}
            	return true;
            }
        });
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	curSelPos = position;
            	curSelItem = (MYItem) pListInfo.get(position).get("tvItem");
            	if(curSelItem!=null)
        			Toast.makeText(Main, curSelItem.item.Name+":"+curSelItem.item.Description, Toast.LENGTH_SHORT).show();
            }
        });
	}
	public void intPopMenu()
	{
		popWindow = new PopMenu(Main.getApplicationContext());
        popWindow.setOnButtonClickListener(new PopMenu.OnButtonClickListener() {
            @Override
            public void onPopupButtonClick(int id)
            {
            	// Only popup button 7 starts a take-out; other ids are ignored.
            	if(id==7)
            	{
            		if(curSelItem!=null)
            		{
            			// Unboxing needs each of these three keys to hold an Integer for the
            			// selected row.
            			int Id = (Integer)pListInfo.get(curSelPos).get("tvID");
            			int state = (Integer)pListInfo.get(curSelPos).get("tvValue");
            			int nCount = (Integer)pListInfo.get(curSelPos).get("tvCount");
            			Operation(Id, state, nCount);
            		}
            	}
            }
        });
	}
	
	public void Operation(final int id,final int state,final int nCount)
	{
		switch(ID)
		{
		case 0:
			try
			{
				final EditText input = new EditText(Main);
				input.setFocusable(true);
				// The input starts with the full stack, and only 1..nCount is sent. Any other
				// number, or text that is no number, closes the dialog without sending.
				input.setText(String.valueOf(nCount));
				AlertDialog.Builder builder = new AlertDialog.Builder(Main);
				builder.setTitle("取出:" + curSelItem.item.Name+" 剩余 "+nCount);
				builder.setView(input);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确认",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					    String inputValue = input.getText().toString();
					    int count;
					    try {
					    	count = Integer.valueOf(inputValue);
					    } catch (NumberFormatException e) {
					    	return;
					    }
					    if(count>0 && count<=nCount)
					    {
					    	cs.CMD_ItemOperation(23, id, state, count, 0);
	        				Toast.makeText(Main, "正在取出物品:" + curSelItem.item.Name, Toast.LENGTH_SHORT).show();
					    }
					}
				});
				builder.show();
			}
			catch(Exception e){}
			break;
		case 1:
			if(curSelItem!=null)
			{
				// The row position is cast to byte, so positions above 127 wrap: 200 is sent as
				// -56.
				cs.CMD_GetBiaoJuItem((byte)curSelPos);
				Toast.makeText(Main, "正在取出物品:" + curSelItem.item.Name, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			Toast.makeText(Main, "腰包未更新:" + curSelItem.item.Name, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(Main, "百纳未更新:" + curSelItem.item.Name, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			break;
		default:
		}
	}
	
	/**
	 * Reads the tvCount Integer of the row at pos; pos must be a valid index into pListInfo.
	 */
	public int getItemCountByPos(int pos)
	{
		return (Integer)pListInfo.get(pos).get("tvCount");
	}
	
	/**
	 * Returns 0 for every id and state.
	 */
	public int getItemCount(int id,int state)
	{
		return 0;
	}
	
	public void refresh()
	{
		// Only a visible fragment notifies its adapter; while it is hidden the call does nothing.
		if(isVisible())
		{
			listAdapter.notifyDataSetChanged();
		}
	}
}
