/*
 * Builds a settings page of check boxes, number fields and four upload buttons, and turns each
 * button press into a fixed-size binary command sent through cs.CMD_SendServerBuf. Views are
 * looked up and listeners attached only on the first onCreateView, while viewThis is still null;
 * later calls return the same view. Each packet starts with a command code, then writes check box
 * states as 1 or 0 and parsed field numbers. Shorts and ints go through Cover.toShortLH or
 * Cover.toIntLH before the big-endian ByteBuffer stores them. A field that does not parse aborts
 * only that upload and posts a failure line to the message tab.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torvivo.trustclient.Cover;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.Tab_msg;
import com.torvivo.trustclient.baseFragment;

import java.nio.ByteBuffer;

public class actZixiu extends baseFragment
{
	/**
	 * Set to the latest instance each time onCreateView runs, so get() returns null until the page
	 * has been created once.
	 */
	private static actZixiu pActZixiu = null;
	private CheckBox chkZXStart;
	private CheckBox chkZXPKTime;
	private CheckBox chkZXTimeout;
	private CheckBox chkZXDelay;
	private CheckBox chkZXRest;
	private CheckBox chkZXShutong;
	private CheckBox chkZXRens;
	private CheckBox chkZXTBook;
	private CheckBox chkYunBiao;

	private EditText edtZXID;
	private EditText edtZXPKtime;
	private EditText edtZXTimeout;
	private EditText edtZXDelay;
	private EditText edtZXOffline;
	private EditText edtYunBiaoTime;
	
	private Button btnUpload;
	private Button btnUpLoadOffline;
	private Button btnUpLoadYunBiao;
	private Button btnUpLoadMiji;
	
	private CheckBox chkMiji;
	private CheckBox chkFetch;
	private CheckBox chkJingYou;
	private EditText edtMijiID;
	
	public static actZixiu get()
	{
		return pActZixiu;
	}
	
	public actZixiu(MainActivity activity,String Tag,int id)
	{
		super(activity, Tag, id);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pActZixiu = this;
		// Reusing viewThis keeps the fields' text and check states when the view is recreated, and
		// the listeners attached on the first pass stay in place.
		if(viewThis==null)
		{
			viewThis = inflater.inflate(R.layout.action_zixiu, container, false);
			
			btnUpload  = (Button) viewThis.findViewById(R.id.btn_upload_zx);
			btnUpLoadOffline  = (Button) viewThis.findViewById(R.id.btnUpLoadOffline);
			btnUpLoadYunBiao  = (Button) viewThis.findViewById(R.id.btn_upload_yb);
			btnUpLoadMiji  = (Button) viewThis.findViewById(R.id.btn_upload_miji);
			
			chkZXStart  = (CheckBox) viewThis.findViewById(R.id.chkZXStart);
			chkZXPKTime = (CheckBox) viewThis.findViewById(R.id.chkZXPKTime);
			chkZXTimeout = (CheckBox) viewThis.findViewById(R.id.chkZXTimeout);
			chkZXDelay = (CheckBox) viewThis.findViewById(R.id.chkZXDelay);
			chkZXRest = (CheckBox) viewThis.findViewById(R.id.chkZXRest);
			chkZXShutong = (CheckBox) viewThis.findViewById(R.id.chkZXShutong);
			chkZXRens = (CheckBox) viewThis.findViewById(R.id.chkZXRens);
			chkZXTBook = (CheckBox) viewThis.findViewById(R.id.chkZXTBook);
			chkYunBiao = (CheckBox) viewThis.findViewById(R.id.chk_Yunbiao);
			chkMiji = (CheckBox) viewThis.findViewById(R.id.chk_miji);
			chkFetch = (CheckBox) viewThis.findViewById(R.id.chk_auto_feth_mj);
			chkJingYou = (CheckBox) viewThis.findViewById(R.id.chk_mj_auto_jing);
			
			edtZXID = (EditText) viewThis.findViewById(R.id.edtZXID);
			edtZXPKtime = (EditText) viewThis.findViewById(R.id.edtZXPKtime);
			edtZXTimeout = (EditText) viewThis.findViewById(R.id.edtZXTimeout);
			edtZXDelay = (EditText) viewThis.findViewById(R.id.edtZXDelay);
			edtZXOffline = (EditText) viewThis.findViewById(R.id.edtZXOffline);
			edtYunBiaoTime = (EditText) viewThis.findViewById(R.id.edtYunBiaoTime);
			edtMijiID = (EditText) viewThis.findViewById(R.id.edtMiJi);
			
			btnUpload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					try {
					// Seven shorts and six ints give 7*2 + 6*4 = 38 bytes, so the buffer is filled
					// exactly with no padding left over.
					byte[] bytes = new byte[38];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_ZIXIU));
					buffer.putShort(Cover.toShortLH((short)(chkZXStart.isChecked()?1:0)));
					// The cast to short keeps only the low 16 bits, so 70000 is sent as 4464.
					// parseInt throws NumberFormatException on empty or non-numeric text; then
					// nothing is sent and the message tab shows the failure.
					buffer.putShort(Cover.toShortLH((short)Integer.parseInt(edtZXID.getText().toString())));
					buffer.putShort(Cover.toShortLH((short)(chkZXShutong.isChecked()?1:0)));
					buffer.putShort(Cover.toShortLH((short)(chkZXTBook.isChecked()?1:0)));
					buffer.putShort(Cover.toShortLH((short)(chkZXRens.isChecked()?1:0)));
					buffer.putShort(Cover.toShortLH((short)(chkZXRest.isChecked()?1:0)));
					
					// Each of the three timing options is written as a flag int followed by its
					// value int, in pick-time, timeout, delay order.
					buffer.putInt(Cover.toIntLH(chkZXPKTime.isChecked()?1:0));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtZXPKtime.getText().toString())));
					buffer.putInt(Cover.toIntLH(chkZXTimeout.isChecked()?1:0));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtZXTimeout.getText().toString())));
					buffer.putInt(Cover.toIntLH(chkZXDelay.isChecked()?1:0));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtZXDelay.getText().toString())));
					
					// Reached only when all four number fields parsed, and the full 38-byte array
					// is sent.
					cs.CMD_SendServerBuf(bytes,bytes.length);
					} catch (NumberFormatException e) {
						Tab_msg.get().AddChatText("上传失败");
					}
				}});
			
			btnUpLoadOffline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					try {
					// The layout is command code, a short 1, the int value, then 12 zero bytes of
					// padding: 2+2+4+12 = 20.
					byte[] bytes = new byte[20];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_SET_TRUSTKF));
					buffer.putShort(Cover.toShortLH((short)1));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtZXOffline.getText().toString())));
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					
					cs.CMD_SendServerBuf(bytes,bytes.length);
					} catch (NumberFormatException e) {
						Tab_msg.get().AddChatText("上传失败");
					}
				}});
			
			btnUpLoadYunBiao.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					try {
					// Command code, on/off short and time int make 2+2+4 = 8 bytes.
					byte[] bytes = new byte[8];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_YUNBIAO));
					buffer.putShort(Cover.toShortLH((short)(chkYunBiao.isChecked()?1:0)));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtYunBiaoTime.getText().toString())));
					
					cs.CMD_SendServerBuf(bytes,bytes.length);
					} catch (NumberFormatException e) {
						Tab_msg.get().AddChatText("上传失败");
					}
				}});
			
			btnUpLoadMiji.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					try {
					// A 2-byte code, a 2-byte flag, a 4-byte book id and two single-byte flags add
					// up to 10 bytes; the last two are written raw, without passing through Cover.
					byte[] bytes = new byte[10];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_SET_STUDYBOOK));
					buffer.putShort(Cover.toShortLH((short)(chkMiji.isChecked()?1:0)));
					buffer.putInt(Cover.toIntLH(Integer.parseInt(edtMijiID.getText().toString())));
					buffer.put((byte)(chkFetch.isChecked()?1:0));
					buffer.put((byte)(chkJingYou.isChecked()?1:0));
					cs.CMD_SendServerBuf(bytes,bytes.length);
					} catch (NumberFormatException e) {
						Tab_msg.get().AddChatText("上传失败");
					}
				}});
			
			// init has an empty body, so nothing further runs after the listeners are attached.
			init();
		}
		return viewThis;
	}
	
	public void init()
	{
		
	}
}
