/*
 * Builds the move screen and sends two packets through cs.CMD_SendServerBuf: a move to a typed map
 * and position, and a return to the birthplace. get() returns something only after onCreateView
 * has run, since that is the only place pActMove is set. The view and its listeners are created on
 * the first call and reused after that. Each packet is a fresh byte array filled by a ByteBuffer,
 * and every value passes through Cover.toShortLH before it is written.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvivo.trustclient.Cover;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.Tab_msg;
import com.torvivo.trustclient.baseFragment;

import java.nio.ByteBuffer;

/**
 * Screen for moving the character: to a map position, or back to the birthplace.
 */
public class actMove extends baseFragment
{
	/**
	 * Set on every onCreateView, so get() returns null before the screen is first shown.
	 */
	private static actMove pActMove = null;
	private EditText edtMap;
	private EditText edtX;
	private EditText edtY;
	private Button btnUploadMov;
	private Button btnGoBirth;

	public static actMove get()
	{
		return pActMove;
	}

	public actMove(MainActivity activity,String Tag,int id)
	{
		super(activity, Tag, id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pActMove = this;
		// Later calls reuse the inflated view, so the listeners are never attached twice.
		if(viewThis==null)
		{
			viewThis = inflater.inflate(R.layout.action_move, container, false);

			edtMap = (EditText) viewThis.findViewById(R.id.edtMap);
			edtX = (EditText) viewThis.findViewById(R.id.edtX);
			edtY = (EditText) viewThis.findViewById(R.id.edtY);
			btnUploadMov = (Button) viewThis.findViewById(R.id.btn_upload_mov);
			btnGoBirth = (Button) viewThis.findViewById(R.id.btn_go_birth);

			btnUploadMov.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Command, map, x and y as shorts: 2+2+2+2 = 8.
					byte[] bytes = new byte[8];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					// A field that is empty or not a number makes parseInt throw; the failure line
					// goes to the message tab and nothing is sent. The short cast cuts a number
					// beyond 16 bits, so 70000 becomes 4464.
					try {
						buffer.putShort(Cover.toShortLH((short)Cover.CMD_MOVETO));
						buffer.putShort(Cover.toShortLH((short)Integer.parseInt(edtMap.getText().toString())));
						buffer.putShort(Cover.toShortLH((short)Integer.parseInt(edtX.getText().toString())));
						buffer.putShort(Cover.toShortLH((short)Integer.parseInt(edtY.getText().toString())));
					} catch(Exception e) {
						e.printStackTrace();
						Tab_msg.get().AddChatText("上传失败");
						return;
					}
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});

			btnGoBirth.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					byte[] bytes = new byte[2];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_GO_BIRTHPLACE));
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});
		}
		return viewThis;
	}
}
