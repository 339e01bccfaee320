/*
 * Shows a list of items taken from a shared list of row maps, records which row the user taps or
 * long-presses, and turns popup-menu choices into item commands sent through ClientSocket.
 * onCreateView inflates the layout once, initList binds the adapter and both click listeners, and
 * intPopMenu builds the popup, whose button callback feeds popItem. The listeners write curSelPos
 * and curSelItem, and popItem later reads them to take the row's tvID and tvValue before sending.
 * Some choices first open dialogs that ask for a count or a confirmation.
 */
package com.torvivo.trustclient.tab_item;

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
import com.torvivo.trustclient.ItemAdapter;
import com.torvivo.trustclient.MYItem;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.TUser;
import com.torvivo.trustclient.Tab_msg;

import java.util.ArrayList;
import java.util.HashMap;


public class itemView extends Fragment {
	private final boolean	DEBUG = false;
	/**
	 * Set by the constructor; a value of 3 makes a long press select a row without opening the
	 * popup.
	 */
	private int				ID = 0;
	private String			TAG = "itemView";
	private final MainActivity	Main;
	public ClientSocket		cs = null;
	private ListView		lv;
	public View				viewThis = null;
	/**
	 * Written by both row listeners and read later by popItem, so the menu always acts on the last
	 * row touched.
	 */
	public MYItem           curSelItem = null;	//当前选择项目
	public int              curSelPos=0;
	ArrayList<HashMap<String, Object>> pListInfo = null;

	PopMenu popWindow;
	/**
	 * Reassigned on every onCreateView, so get() returns the instance that last built its view, or
	 * null before any has.
	 */
	private static itemView pItemView = null;			//指向当前对象

	ItemAdapter listAdapter;
	TUser usr = TUser.get();
	String []items = {"使用","穿上","卸载","保存钱庄","托彪","统计",	"回收"};

	/**
	 * Keeps the caller's list itself rather than a copy, so rows changed there appear after
	 * refresh().
	 */
	public itemView(MainActivity activity, ArrayList<HashMap<String, Object>> pInfo, String Tag, int id)
	{
		this.Main  = activity;
		this.pListInfo = pInfo;
		this.TAG   = Tag;
		this.ID    = id;
		this.cs = ClientSocket.get();
	}
	public static itemView get()
	{
		return pItemView;
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The view outlives view destruction and is returned again by onCreateView, so it is
		// detached from its old parent first; Android rejects adding a view that still has a
		// parent.
		if (viewThis != null)
		{
			((ViewGroup)viewThis.getParent()).removeView(viewThis);
		}
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{       
		pItemView = this;
		// Inflation, list setup and popup creation run only the first time; later calls reuse
		// viewThis with its adapter and listeners.
		if (viewThis == null)
		{
			viewThis = inflater.inflate(R.layout.list_item, container, false); 
			lv = (ListView) viewThis.findViewById(R.id.lvRole); 

			initList();
			intPopMenu();
		}      
		return viewThis ;   
	}
	
	/**
	 * Takes the same indices as the popup buttons, 0 to 6.
	 */
	public void onButtonClick(int id)
	{
	   popItem(id);
	}
	
	
	public void initList() 
	{	
		listAdapter =  new ItemAdapter(Main, pListInfo,//数据源     
				R.layout.list_view_item,           //ListItem的XML实现 

				//动态数组中与各子项对应的键        
				new String[] {"tvTitle","tvValue"},

				//两个TextView的ID 
				new int[] {R.id.tvTitle,R.id.tvValue}
		);           	   
		//添加并且显示   
		lv.setAdapter(listAdapter);   

		//---------------------------------------------------------------      
		//条目被选中，操作该条目   
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// The selection is stored before the ID check, so even with ID 3 a later popItem
				// acts on this row.
				curSelPos = position;
				curSelItem = (MYItem)pListInfo.get(position).get("tvItem");
				switch (ID)
				{
				case 3:
					return true;
				default:
				  try{
					int y = (int) v.getY();
					int h = v.getHeight();
					int vh = lv.getHeight();
					int ph = popWindow.getContentView().getHeight();
					// If the popup would run past the list's bottom, the last offset is minus the
					// popup and row heights; e.g. y=500, ph=300, vh=700 gives 800>700, so the
					// offset is -300-h, otherwise 0.
					if (y+ph>vh)	popWindow.showAt(0, v, curSelItem, curSelItem.nCount, 0, -ph-h);
					else			popWindow.showAt(0, v, curSelItem, curSelItem.nCount, 0, 0);
				  }catch (Exception e){
					  
				  }
					return true;  
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
			{	
				curSelPos = position;
				curSelItem = (MYItem)pListInfo.get(position).get("tvItem");
				// Rows without a tvItem entry leave the selection null and show nothing.
				if (curSelItem == null) return;
				String st = curSelItem.item.Name+":"+curSelItem.item.Description;
				Toast.makeText(Main, st, Toast.LENGTH_SHORT).show();
			}
		});		
	}

	
	public void popItem(int position)
	{
		// Without a selected row no command or dialog is produced.
		if (curSelItem == null) return;

		// Both values are unboxed from the row at curSelPos; a missing key or a non-Integer value
		// throws here, outside the try blocks below.
		int id    = (int)pListInfo.get(curSelPos).get("tvID");	
		int state = (int)pListInfo.get(curSelPos).get("tvValue");
		// Positions 0 and 4 send the same code with a count of 1, 1 and 2 send their codes with a
		// count of 0, 3 and 6 ask for a count first, and 5 only reports the total held.
		switch (position)
		{
		case 0:	cs.CMD_ItemOperation(0x0a, id,state,1,0);  	break;
		case 1:	cs.CMD_ItemOperation(0x14, id,state,0,0);  	break;
		case 2:	cs.CMD_ItemOperation(0x15, id,state,0,0);	break;
		case 4:	cs.CMD_ItemOperation(0x0a, id,state,1,0);  	break;
		// The field starts at getFirstCount(), and only whole numbers from 1 to that value are
		// sent; e.g. with 5 offered, typing 7 or text closes the dialog without sending.
		case 3: try{
			int nCount = curSelItem.getFirstCount();
		    final EditText input = new EditText(Main);
		    input.setFocusable(true);
		    input.setText(String.valueOf(nCount));
			AlertDialog.Builder builder = new AlertDialog.Builder(Main); 
			builder.setTitle("本次:"+curSelItem.item.Name+" 可保存 "+nCount+" 共 "+curSelItem.nCount);
		    builder.setView(input); 
		    builder.setNegativeButton("取消", null);
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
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
			    if (count>0 && count<=nCount)
			    {
		    		cs.CMD_ItemOperation(0x0e, id, state, count, 0);
		            Toast.makeText(Main, "正在保存物品:"+inputValue, Toast.LENGTH_SHORT).show();
			    }
		        }
		    });
		    builder.show();
			
			}catch (Exception e){
			}
			break;
		case 5: 
			// The same text goes to the message tab, followed by a <br> break, and to a toast.
			String text = "目前"+"  "+curSelItem.item.Name+" 共有"+String.valueOf(curSelItem.nCount)+"个";
			Tab_msg.get().AddChatText(text+"<br>");
			Toast.makeText(Main, text, Toast.LENGTH_SHORT).show();
			break;
		case 6:				
			try{
				final int nCount = curSelItem.getFirstCount();
			    final EditText input = new EditText(Main);
			    input.setFocusable(true);
			    input.setText(String.valueOf(nCount));
				AlertDialog.Builder builder = new AlertDialog.Builder(Main); 
				builder.setTitle("本次:"+curSelItem.item.Name+" 可回收 "+nCount+" 共 "+curSelItem.nCount);
			    builder.setView(input);

			    // A single unit skips the count prompt and goes straight to the warning; larger
			    // amounts are checked as in case 3 and then need the same warning confirmed before
			    // 0x16 is sent.
			    if (nCount==1)	//1个直接处理
			    {
					AlertDialog.Builder b = new AlertDialog.Builder(Main);
					b .setMessage("确认回收吗？回收后物品将消失!");  
					b .setTitle("警告");  
					b .setPositiveButton("确认",new DialogInterface.OnClickListener() 
					{  
						@Override  
						public void onClick(DialogInterface dialog, int which)
						{	    		
							cs.CMD_ItemOperation(0x16, id, state, nCount, 0);
							dialog.dismiss();  
							Toast.makeText(Main, "正在回收物品:"+curSelItem.item.Name+" * "+nCount, Toast.LENGTH_SHORT).show(); 
						}  
					});  
					b .setNegativeButton("取消", null);
					b .create().show();
			    }
			    else		//多个的处理
			    {
				    builder.setNegativeButton("取消", null);
				    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
				    {	
						public void onClick(DialogInterface dialog, int which)
				    	{
				        final String inputValue = input.getText().toString();
					    final int count;
					    try {
					    	count = Integer.valueOf(inputValue);
					    } catch (NumberFormatException e) {
					    	return;
					    }
					    if (count>0 && count<=nCount)
					    {
							AlertDialog.Builder b = new AlertDialog.Builder(Main);
							b .setMessage("确认回收吗？回收后物品将消失!");  
							b .setTitle("警告");  
							b .setPositiveButton("确认",new DialogInterface.OnClickListener() 
							{  
								@Override  
								public void onClick(DialogInterface dialog, int which)
								{	    		
									cs.CMD_ItemOperation(0x16, id, state, count, 0);
									dialog.dismiss();  
									Toast.makeText(Main, "正在回收物品:"+inputValue, Toast.LENGTH_SHORT).show(); 
								}  
							});  
							b .setNegativeButton("取消", null);
							b .create().show();
					    }
				        }
				    });
				    builder.show();
			    }
				
			}catch (Exception e){
			}
			break;
		}
	}
	
	public void intPopMenu()
	{	
		// Built with the application context; each button position goes straight to popItem, so
		// the buttons follow popItem's 0 to 6 order.
		popWindow  = new PopMenu(Main.getApplicationContext()); 
		popWindow.setOnButtonClickListener(new PopMenu.OnButtonClickListener()
		{
			@Override
			public void onPopupButtonClick(int position) 
			{	
				popItem(position);				
			}
		});
	}
	
	/**
	 * Uses the selected item's full count as the hint; confirming only toasts the typed text and
	 * sends nothing.
	 */
	private void inputTitleDialog(String Title)
	{
		try{
			final int nCount = curSelItem.nCount;
		    final EditText input = new EditText(Main);
		    input.setFocusable(true);
		    input.setHint(String.valueOf(nCount));
			AlertDialog.Builder builder = new AlertDialog.Builder(Main); 
			builder.setTitle(Title+curSelItem.item.Name+" 剩余 "+nCount);
		    builder.setView(input); 
		    builder.setNegativeButton("取消", null);
		    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		    {	
				public void onClick(DialogInterface dialog, int which)
		    	{
		            String inputName = input.getText().toString();
		            Toast.makeText(Main, "input:"+inputName, Toast.LENGTH_SHORT).show();
		        }
		    });
		    builder.show();
		}catch (Exception e){
			
		}
	}
	
	
	/**
	 * Returns 0 for any argument.
	 */
	public int getItemCountByPos(int index)
	{
		return 0;
	}
	/**
	 * Returns 0 whatever the id and mask.
	 */
	public int getItemCount(int id,int mask)
	{
		return 0;
	}
	
	
	public void refresh()
	{
		// The adapter is not notified while the fragment isn't visible.
		if (isVisible())
			listAdapter.notifyDataSetChanged();
	}
}
