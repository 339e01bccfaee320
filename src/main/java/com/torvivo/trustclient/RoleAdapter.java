/*
 * Extends SimpleAdapter only to tint rows: the binding comes from the superclass, and getView then
 * picks the background by position.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Role rows (role info, kungfu, skills): title and value in two text views, the two row
 * backgrounds in turn. The message, action, bank and item rows build on it.
 */
public class RoleAdapter extends SimpleAdapter {

	/**
	 * Only the length, 2, is used, so rows alternate between the two selector backgrounds.
	 */
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

    public RoleAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Positions 1, 3, 5 get listview_seletor and positions 0, 2, 4 get listview_seletor_odd;
        // the background is set on every bind because recycled views keep their last one.
        if (position%colors.length==1) {
        	view.setBackgroundResource(R.drawable.listview_seletor);
        } else {
        	view.setBackgroundResource(R.drawable.listview_seletor_odd);
        }
        return view;
    }
}
