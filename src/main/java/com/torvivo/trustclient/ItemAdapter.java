/*
 * Fills item rows from the MYItem stored under the "tvItem" key of each row map, on top of the row
 * that RoleAdapter's getView has already built.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivo.trustclient.tab_item.ItemImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Item rows: RoleAdapter's alternating backgrounds, then the picture, detail, mark and count. */
public class ItemAdapter extends RoleAdapter {

    public ItemAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        ItemImage imgItem = (ItemImage) view.findViewById(R.id.imgItem);
        TextView  tvDetail= (TextView)  view.findViewById(R.id.tvDetail);
        TextView  tvCount = (TextView)  view.findViewById(R.id.tvCount);
        ImageView imgDot  = (ImageView) view.findViewById(R.id.imgDot);
         
        HashMap<String, Object> hm = (HashMap<String, Object>)getItem(position);    
        if (null != hm) {  
        	MYItem  item=(MYItem)hm.get("tvItem");
        	// Items with sort 3 get the fixed jg00000 picture and a blank, hidden detail that
        	// keeps its space. All others load their image by nImg and show the description.
        	if(item.sort!=3)
        	{
        		imgItem.showImg("http://images.example/jpg/",item.item.nImg);
        		tvDetail.setVisibility(View.VISIBLE);
	        	tvDetail.setText(item.item.Description);       
        	}
        	else
        	{
        		imgItem.setImageResource(R.drawable.jg00000);
        		tvDetail.setVisibility(View.INVISIBLE);
        		tvDetail.setText(" ");
        	}
        	
        	// Each branch sets visibility both ways because row views are recycled. The count
        	// shows only above 1, and GONE removes its space.
        	imgDot.setVisibility(item.bUsed>0?View.VISIBLE:View.INVISIBLE);
        	if(item.nCount>1)
        	{
        		tvCount.setVisibility(View.VISIBLE);
        		tvCount.setText(String.valueOf(item.nCount));
        	}
        	else
        		tvCount.setVisibility(View.GONE);
        }  
        else
        	Log.i("Create", "getItem hm err ");
        
        return view;
    }
}
