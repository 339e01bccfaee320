/*
 * Shows a full-width popup with an item's picture, name, description and count above one of two
 * button rows. showAt picks the item row or the bank row from nMethod and shows or hides the first
 * three item buttons by the item's sort. It then fills the texts, starts the picture load through
 * ItemImage.showImg and anchors the window to a view. Each of the nine buttons routes to onClick,
 * which turns its id into an index from 0 to 8, passes it to the OnButtonClickListener and closes
 * the popup.
 */
package com.torvivo.trustclient.tab_item;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivo.trustclient.MYItem;
import com.torvivo.trustclient.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenu extends PopupWindow implements View.OnClickListener
{
	private final boolean DEBUG = false;
    private final String TAG = "PopMenu";
    private ArrayAdapter adapter;
    private List<String> list = new ArrayList<String>();//数据列表
    private OnPopupWindowClickListener listener;//窗口点击事件
    private Context mContext;
    private int width = 0;
    /**
     * Prefix passed to ItemImage.showImg, which appends jg<number>.jpg to it.
     */
    private final String Url = "http://images.example/jpg/";
    private ItemImage imageItem;
    private TextView txtItemName;
    private TextView txtItemDetail;
    private TextView txtItemCount;
    private View popupView;
    private LinearLayout layout_items;
    private LinearLayout layout_banks;
    private LinearLayout layout_pop;
    public int show_method;
    /**
     * Positions 0 to 8 match the index onClick reports: eat, dress, undress, save, post, count,
     * delete, get, cancel.
     */
    private Button buttons[] = new Button[9];
    private int index = 0;
    public interface OnPopupWindowClickListener
    {
        void onPopupWindowItemClick(int position);//点击事件的接口
    }
    
    public PopMenu(Context context)
    {
        super(context);
        mContext = context;
        // Runs in the constructor because showAt uses every view that init looks up.
        init();
    }

    public void init()
    {
    	//引用窗口布局
        popupView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_popupwindow, null);
        setContentView(popupView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popupwindow_animation);
        // Being focusable with a non-null background lets the popup take the back key and close on
        // a touch outside it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        
        // The layout's imageItem must be an ItemImage view, or this cast throws
        // ClassCastException.
        imageItem = (ItemImage)popupView.findViewById(R.id.imageItem);
        txtItemName = (TextView) popupView.findViewById(R.id.txtItemName);
        txtItemDetail = (TextView) popupView.findViewById(R.id.txtItemDetail);
        txtItemCount = (TextView) popupView.findViewById(R.id.txtItemCount);
        layout_pop = (LinearLayout)popupView.findViewById(R.id.layout_pop);
        layout_items = (LinearLayout)popupView.findViewById(R.id.buttons_item);
        layout_banks = (LinearLayout)popupView.findViewById(R.id.buttons_bank);
        
        buttons[0] = (Button)popupView.findViewById(R.id.btn_eat);
        buttons[1] = (Button)popupView.findViewById(R.id.btn_dress);
        buttons[2] = (Button)popupView.findViewById(R.id.btn_undress);
        buttons[3] = (Button)popupView.findViewById(R.id.btn_save);
        buttons[4] = (Button)popupView.findViewById(R.id.btn_post);
        buttons[5] = (Button)popupView.findViewById(R.id.btn_count);
        buttons[6] = (Button)popupView.findViewById(R.id.btn_delete);
        buttons[7] = (Button)popupView.findViewById(R.id.btn_get);
        buttons[8] = (Button)popupView.findViewById(R.id.btn_cancel);

        buttons[0].setOnClickListener(this);
        buttons[1].setOnClickListener(this);
        buttons[2].setOnClickListener(this);
        buttons[3].setOnClickListener(this);
        buttons[4].setOnClickListener(this);
        buttons[5].setOnClickListener(this);
        buttons[6].setOnClickListener(this);
        buttons[7].setOnClickListener(this);
        buttons[8].setOnClickListener(this);
    }

    /**
     * Does nothing when pItem is null. nMethod 0 shows the item row; 1 to 4 show the bank row; any
     * other value leaves both rows as the last call set them.
     */
    public void showAt(int nMethod, View v, MYItem pItem, int nCount, int x, int y)
    {
    	if(pItem != null)
    	{
    		show_method = nMethod;
    		switch(show_method)
    		{
    		case 0:
    			layout_items.setVisibility(View.VISIBLE);
    			layout_banks.setVisibility(View.GONE);
    			buttons[0] = (Button)popupView.findViewById(R.id.btn_eat);
    	        buttons[1] = (Button)popupView.findViewById(R.id.btn_dress);
    	        buttons[2] = (Button)popupView.findViewById(R.id.btn_undress);
    	        buttons[3] = (Button)popupView.findViewById(R.id.btn_save);
    	        buttons[4] = (Button)popupView.findViewById(R.id.btn_post);
    	        buttons[5] = (Button)popupView.findViewById(R.id.btn_count);
    	        buttons[6] = (Button)popupView.findViewById(R.id.btn_delete);
    	        buttons[7] = (Button)popupView.findViewById(R.id.btn_get);
    	        buttons[8] = (Button)popupView.findViewById(R.id.btn_cancel);
    			
    			// 按物品类别显示对应按钮
    			switch(pItem.sort)
    			{
    			// Sort 0 shows dress and undress, sort 2 shows eat only, and sort 1 shows none of
    			// the three. Any other sort keeps the visibility from the previous call, as do the
    			// other six buttons, which are not hidden anywhere in this class.
    			case 0:
        			buttons[0].setVisibility(View.GONE);
    	        	buttons[1].setVisibility(View.VISIBLE);
    	        	buttons[2].setVisibility(View.VISIBLE);
    				break;
    			case 1:
        			buttons[0].setVisibility(View.GONE);
    	        	buttons[1].setVisibility(View.GONE);
    	        	buttons[2].setVisibility(View.GONE);
    				break;
    			case 2:
    				buttons[0].setVisibility(View.VISIBLE);
    	        	buttons[1].setVisibility(View.GONE);
    	        	buttons[2].setVisibility(View.GONE);
    				break;
    			}
    			break;
    		case 1:
    			layout_items.setVisibility(View.GONE);
    			layout_banks.setVisibility(View.VISIBLE);
    			break;
    		case 2:
    			layout_items.setVisibility(View.GONE);
    			layout_banks.setVisibility(View.VISIBLE);
    			break;
    		case 3:
    			layout_items.setVisibility(View.GONE);
    			layout_banks.setVisibility(View.VISIBLE);
    			break;
    		case 4:
    			layout_items.setVisibility(View.GONE);
    			layout_banks.setVisibility(View.VISIBLE);
    			break;
    		}

    		// Exceptions from the image load, the text updates or showing are printed and
    		// swallowed, so a failure leaves the popup unshown or partly filled.
    		try
    		{
	    		if(pItem != null)
	    		{
	    			imageItem.showImg(Url, pItem.item.nImg);
	    			txtItemName.setText(" " + pItem.item.Name + "(" + pItem.nID + ")");
	    			txtItemDetail.setText(pItem.item.Description);
	    			// With a count above one the text comes from getStatuAll; otherwise it is the
	    			// low byte of nState read as 0 to 255, so an nState of -1 shows 255.
	    			if(nCount > 1)
	    			{
	    				txtItemCount.setText(pItem.getStatuAll());
	    			}
	    			else
	    			{
	    				txtItemCount.setText(String.valueOf(pItem.nState & 0xFF));
	    			}
	    		}
	    		else
	    		{
	    			txtItemName.setText("名称:未知");
	    			txtItemDetail.setText("简介:无");
	    		}
	    		// The pair (0, 0) uses the menu_bg_up background and drops straight below v; any
	    		// other pair uses menu_bg, shifted by x and y.
	    		if(x == 0 && y == 0)
	    		{
	    			layout_pop.setBackgroundResource(R.drawable.menu_bg_up);
	    			showAsDropDown(v);
	    		}
	    		else
	    		{
	    			layout_pop.setBackgroundResource(R.drawable.menu_bg);// 设置窗口布局显示的背景
	    			showAsDropDown(v,x,y);
	    			popupView.requestLayout();
	    		}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener onPopupWindowClickListener)
    {
        this.listener = onPopupWindowClickListener;
    }
    
    /**
    *刷新数据
    */
   public void changeData(List<String> mList)
   {
       // Appends rather than replaces, so each call adds to what earlier calls added.
       list.addAll(mList);
       if (adapter != null)
           adapter.notifyDataSetChanged();
   }
    
    private OnButtonClickListener onButtonClick;//窗口点击事件
    public interface OnButtonClickListener
    {
        void onPopupButtonClick(int position);//点击事件的接口
    }
    
    public void setOnButtonClickListener(OnButtonClickListener onClickListener)
    {
        this.onButtonClick = onClickListener;
    }
    
    @Override
	public void onClick(View v) {
		// All nine buttons are registered in init, so every click here matches one case and sets
		// index before it is sent.
		switch(v.getId())
		{
		case R.id.btn_eat:
			index = 0;
			break;
		case R.id.btn_dress:
			index = 1;
			break;
		case R.id.btn_undress:
			index = 2;
			break;
		case R.id.btn_save:
			index = 3;
			break;
		case R.id.btn_post:
			index = 4;
			break;
		case R.id.btn_count:
			index = 5;
			break;
		case R.id.btn_delete:
			index = 6;
			break;
		case R.id.btn_get:
			index = 7;
			break;
		case R.id.btn_cancel:
			index = 8;
			break;
		}
		// onButtonClick must be set through setOnButtonClickListener before any button is pressed;
		// if it is null this throws NullPointerException and the popup stays open.
		onButtonClick.onPopupButtonClick(index);//响应点击事件
        dismiss();
	}
}
