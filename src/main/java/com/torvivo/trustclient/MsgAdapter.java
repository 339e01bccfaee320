/*
 * Binds message rows the way RoleAdapter does, then rewrites the value view as formatted HTML.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message rows: the time in tvTitle and the text in tvValue, read as HTML so "<br>" and <font>
 * marks from the callers take effect.
 */
public class MsgAdapter extends RoleAdapter {

    public MsgAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass has already set tvValue as plain text and set the background, and the
        // HTML version replaces that text. Rows must be HashMap instances or the cast throws; a
        // missing tvValue keeps the plain text.
        View view = super.getView(position, convertView, parent);
        TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
        HashMap<String, Object> hm = (HashMap<String, Object>)getItem(position);
        if (null != hm && null != hm.get("tvValue")) {
        	tvValue.setText(Html.fromHtml(hm.get("tvValue").toString()));
        }
        return view;
    }
}
