/*
 * Builds the pick-up screen and sends four settings through cs.CMD_SendServerBuf: the four rubbish
 * flags, the keep list, and the auto-sell item and boss. The keep list is also stored in
 * tclient/SaveItem.txt under external storage. writeFileSdcard writes it as GBK on upload, and the
 * load button reads it back as GBK. Every short or int passes through Cover.toShortLH or
 * Cover.toIntLH before the ByteBuffer writes it, and each packet starts with its command code.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.os.Environment;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

/**
 * Screen for picking up: the rubbish kinds, the list of items to keep (saved to
 * tclient/SaveItem.txt) and the auto sell.
 */
public class actRubbish extends baseFragment
{
	/**
	 * Set on every onCreateView, so get() returns null until the screen is first shown.
	 */
	private static actRubbish pActRubbish = null;
	private CheckBox chkRubbishA;
	private CheckBox chkRubbishB;
	private CheckBox chkRubbishC;
	private CheckBox chkRubbishD;
	private CheckBox chkSaveList;
	private CheckBox chkSell;
	private EditText edtSave;
	private EditText edtItemSell;
	private EditText edtBossID;
	private Button btnUploadRubbish;
	private Button btnUploadSaveList;
	private Button btnLoadSaveFile;
	private Button btnUploadSell;

	/**
	 * The external storage root, taken once when the fragment is built; both the save and the load
	 * build their paths from it.
	 */
	public File sdcard = Environment.getExternalStorageDirectory();

	public static actRubbish get()
	{
		return pActRubbish;
	}

	public actRubbish(MainActivity activity,String Tag,int id)
	{
		super(activity, Tag, id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pActRubbish = this;
		// The view is inflated and wired only once; later calls return the same view.
		if(viewThis==null)
		{
			viewThis = inflater.inflate(R.layout.action_rubbish, container, false);

			chkRubbishA = (CheckBox) viewThis.findViewById(R.id.chk_rubbish_a);
			chkRubbishB = (CheckBox) viewThis.findViewById(R.id.chk_rubbish_b);
			chkRubbishC = (CheckBox) viewThis.findViewById(R.id.chk_rubbish_c);
			chkRubbishD = (CheckBox) viewThis.findViewById(R.id.chk_rubbish_d);
			chkSaveList = (CheckBox) viewThis.findViewById(R.id.chk_save_list);
			chkSell = (CheckBox) viewThis.findViewById(R.id.chkSell);
			edtSave = (EditText) viewThis.findViewById(R.id.edtsave);
			edtItemSell = (EditText) viewThis.findViewById(R.id.edtItemSell);
			edtBossID = (EditText) viewThis.findViewById(R.id.edtBossID);
			btnUploadRubbish = (Button) viewThis.findViewById(R.id.btn_upload_rubbish);
			btnUploadSaveList = (Button) viewThis.findViewById(R.id.btn_upload_savelist);
			btnLoadSaveFile = (Button) viewThis.findViewById(R.id.btn_load_save_file);
			btnUploadSell = (Button) viewThis.findViewById(R.id.btn_uploadsell);

			btnUploadRubbish.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// The command code, then one byte per rubbish kind: 2+4 = 6.
					byte[] bytes = new byte[6];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_SETPKRIBBISH));
					buffer.put((byte)(chkRubbishA.isChecked()?1:0));
					buffer.put((byte)(chkRubbishB.isChecked()?1:0));
					buffer.put((byte)(chkRubbishC.isChecked()?1:0));
					buffer.put((byte)(chkRubbishD.isChecked()?1:0));
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});

			btnUploadSaveList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					String strSave = edtSave.getText().toString();
					// One item number per line, taken from the first five characters as in the
					// work screen's rubbish list. An empty editor sends an empty list.
					String[] strItems = strSave.length() > 0 ? strSave.split("\n") : new String[0];
					// The command code and the enabled flag as shorts, the count as a byte, then
					// a short per item: 5 + 2 * count.
					byte[] bytes = new byte[5 + strItems.length * 2];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_SETPKSAVEITEM));
					buffer.putShort(Cover.toShortLH((short)(chkSaveList.isChecked()?1:0)));
					// The count comes before the items so the receiver knows how many shorts
					// follow; two lines give 2 and a 9-byte packet.
					buffer.put((byte)strItems.length);
					// Each line needs at least five leading characters that parse as an int, so
					// "00301 ..." gives 301. A blank line in the middle or a short line throws,
					// which shows the failure line and touches neither the file nor the server.
					// Trailing newlines add no items, because split drops trailing empty strings.
					try {
						for(int i = 0; i < strItems.length; i++)
							buffer.putShort(Cover.toShortLH((short)Integer.parseInt(strItems[i].substring(0, 5))));
					} catch(Exception e) {
						e.printStackTrace();
						Tab_msg.get().AddChatText("上传失败");
						return;
					}
					// The file is overwritten only after every line has parsed, and before the
					// send. The tclient folder is not created here; if it is missing, the write
					// only prints its error and the packet still goes out.
					writeFileSdcard(sdcard + "/tclient/SaveItem.txt", strSave);
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});

			btnLoadSaveFile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					File file = new File(sdcard, "tclient/SaveItem.txt");
					// A missing file leaves the editor as it is.
					if(!file.exists())
						return;
					try {
						// A newline is appended after each line read, so a file saved as "a\nb"
						// loads as "a\nb\n". On a read error the exception is only printed and the
						// editor keeps its text.
						BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
						StringBuilder sb = new StringBuilder();
						String line;
						while((line = reader.readLine()) != null)
							sb.append(line).append("\n");
						reader.close();
						edtSave.setText(sb.toString());
					} catch(Exception e) {
						System.out.println("get Reader error:" + e.getMessage());
					}
				}});

			btnUploadSell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// The command code and the enabled flag as shorts, the item and the boss as
					// ints: 2+2+4+4 = 12.
					byte[] bytes = new byte[12];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					// Both numbers must parse as ints; an empty or non-numeric field shows the
					// failure line and sends nothing.
					try {
						buffer.putShort(Cover.toShortLH((short)Cover.CMD_SET_AUTO_SELL));
						buffer.putShort(Cover.toShortLH((short)(chkSell.isChecked()?1:0)));
						buffer.putInt(Cover.toIntLH(Integer.parseInt(edtItemSell.getText().toString())));
						buffer.putInt(Cover.toIntLH(Integer.parseInt(edtBossID.getText().toString())));
					} catch(Exception e) {
						e.printStackTrace();
						Tab_msg.get().AddChatText("上传失败");
						return;
					}
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});
		}
		return viewThis;
	}

	/**
	 * Overwrites fileName with message encoded as GBK, the same charset the load button reads
	 * with; any error, such as a missing folder, is printed and dropped.
	 */
	public void writeFileSdcard(String fileName, String message)
	{
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			fout.write(message.getBytes("GBK"));
			fout.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
