/*
 * Builds the alchemy screen once and keeps it in viewThis, so later onCreateView calls return the
 * same view with the same listeners. The class radio group decides which level list the spinner
 * shows. The upload button reads every control at the moment of the tap into one CMD_DOLIANDAN
 * packet, sent through CMD_SendServerBuf, which adds only the header.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.torvivo.trustclient.Cover;
import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.baseFragment;

import java.nio.ByteBuffer;

/**
 * Screen for alchemy: the class, its level and the options, sent by one upload.
 */
public class actLiandan extends baseFragment
{
	/**
	 * Set to the latest fragment on each onCreateView and never cleared, so get returns null only
	 * before the first view is made.
	 */
	private static actLiandan pActLiandan = null;
	private CheckBox chkLiandanStart;
	private RadioGroup rgClass;
	private RadioButton radioClassB;
	private Spinner spLevel;
	private CheckBox chkTan;
	private CheckBox chkQuan;
	private CheckBox chkSourceBank;
	private CheckBox chkSourceTan;
	private Button btnUpload;

	public static actLiandan get()
	{
		return pActLiandan;
	}

	public actLiandan(MainActivity activity,String Tag,int id)
	{
		super(activity, Tag, id);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pActLiandan = this;
		if(viewThis==null)
		{
			viewThis = inflater.inflate(R.layout.action_liandan, container, false);

			chkLiandanStart = (CheckBox) viewThis.findViewById(R.id.chkLiandanStart);
			// The class buttons use the radio ids of action_xiaodian: radio_1_0 is ld_class_a, radio_3_2 ld_class_b.
			rgClass = (RadioGroup) viewThis.findViewById(R.id.radioGroup1);
			radioClassB = (RadioButton) viewThis.findViewById(R.id.radio_3_2);
			spLevel = (Spinner) viewThis.findViewById(R.id.spLevel);
			chkTan = (CheckBox) viewThis.findViewById(R.id.chk_ld_tan);
			chkQuan = (CheckBox) viewThis.findViewById(R.id.chk_ld_quan);
			chkSourceBank = (CheckBox) viewThis.findViewById(R.id.chk_ld_source_bank);
			chkSourceTan = (CheckBox) viewThis.findViewById(R.id.chk_ld_source_tan);
			btnUpload = (Button) viewThis.findViewById(R.id.btn_upload_liandan);

			// Runs before the listener is attached, so the first list already matches whichever
			// class button starts checked.
			SetLevelSpinInfo();
			// Each class has its own list of levels.
			rgClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					SetLevelSpinInfo();
				}});

			btnUpload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Four shorts (command, start, class, level) and four option bytes: 8+4 = 12.
					byte[] bytes = new byte[12];
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.putShort(Cover.toShortLH((short)Cover.CMD_DOLIANDAN));
					buffer.putShort(Cover.toShortLH((short)(chkLiandanStart.isChecked()?1:0)));
					// The class goes out as 1 when radio_3_2 is checked and 0 otherwise; the level
					// is the spinner position within the list for that class.
					buffer.putShort(Cover.toShortLH((short)(radioClassB.isChecked()?1:0)));
					buffer.putShort(Cover.toShortLH((short)spLevel.getSelectedItemPosition()));
					buffer.put((byte)(chkTan.isChecked()?1:0));
					buffer.put((byte)(chkQuan.isChecked()?1:0));
					buffer.put((byte)(chkSourceBank.isChecked()?1:0));
					buffer.put((byte)(chkSourceTan.isChecked()?1:0));
					// While offline the packet is not queued; CMD_SendServerBuf only posts a
					// not-connected notice.
					cs.CMD_SendServerBuf(bytes,bytes.length);
				}});
		}
		return viewThis;
	}

	public void SetLevelSpinInfo()
	{
		// A new adapter is built on each class change, with R.drawable.spinner_item passed as the
		// item layout.
		ArrayAdapter<?> adpLevel = ArrayAdapter.createFromResource(Main,
				radioClassB.isChecked() ? R.array.item_liandan_lev : R.array.item_liandan, R.drawable.spinner_item);
		adpLevel.setDropDownViewResource(R.drawable.spinner_drop_style);
		spLevel.setAdapter(adpLevel);
	}
}
