/*
 * Lists account names for a drop-down and reports taps to the owner through a Handler instead of
 * changing the list itself. getView binds a new or recycled row and wires its two tap targets, and
 * send packs the tapped position into a Message.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Saved-accounts drop-down. A tap on the account sends what=1 with "selIndex", a tap on the
 * delete mark what=2 with "delIndex"; the handler's owner changes the list and refreshes.
 */
public class OptionsAdapter extends BaseAdapter {

	/**
	 * Only the length, 2, is used; it decides the alternating backgrounds, and the color values
	 * themselves are never read.
	 */
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };

	private final Context context;
	private final Handler handler;
	private final List<String> list;

	public OptionsAdapter(Context context, Handler handler, List<String> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout params are not resolved against
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.account_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text_item);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get listview_seletor and even positions get listview_seletor_odd.
		if (position%colors.length==1) {
			convertView.setBackgroundResource(R.drawable.listview_seletor);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_seletor_odd);
		}
		holder.textView.setText(list.get(position));

		// 选中帐号
		holder.textView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send(1, "selIndex", position);
			}
		});
		// 删除帐号
		holder.imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		return convertView;
	}

	private void send(int what, String key, int position) {
		// The index is only valid for the list as it was when drawn, so the owner must refresh
		// after changing the list.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(key, position);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
}
