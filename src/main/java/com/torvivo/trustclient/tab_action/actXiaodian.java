/*
 * Builds a panel that sends a CMD_Xiaodian request through cs from four numeric fields and a
 * two-way class choice. The radio listener turns the choice into the flag pair nRadio1 and
 * nRadio2. The start button reads those flags, together with the parsed fields, when it is
 * clicked. Stop sends false with every value zero. Views and listeners are set up once, on the
 * first onCreateView, and get() returns the instance that most recently created its view.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.Tab_msg;
import com.torvivo.trustclient.baseFragment;

public class actXiaodian extends baseFragment{
	private Button		btn_upload_xd_start;
	private Button		btn_upload_xd_stop;
	private EditText	edtPointNeed;
	private EditText	edtKunfu;
	private EditText	edtMaster;
	private EditText	edtTarget;
	private RadioGroup  rgClass;

	private RadioButton mRadio1;
	private RadioButton mRadio2;
	
	/**
	 * Both flags stay 0 until one of the two watched buttons is checked, so a request sent with no
	 * choice carries 0 and 0.
	 */
	private int nRadio1 = 0;
	private int nRadio2 = 0;
	
	private static  actXiaodian   pActXiaodian = null;
	
	public static actXiaodian get( ) {
		return pActXiaodian;
	}
	
	public actXiaodian( MainActivity ctx, String Tag, int id ) {
		super(ctx, Tag, id );
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
		pActXiaodian = this;
		if ( viewThis == null ) {
            viewThis = inflater.inflate(R.layout.action_xiaodian, container, false);
	        
            btn_upload_xd_start = (Button)viewThis.findViewById(R.id.btn_upload_xd_start);	
            btn_upload_xd_stop  = (Button)viewThis.findViewById(R.id.btn_upload_xd_stop);
            edtPointNeed        = (EditText)viewThis.findViewById(R.id.edtPointNeed);
            edtKunfu            = (EditText)viewThis.findViewById(R.id.edtKunfu);
            edtMaster           = (EditText)viewThis.findViewById(R.id.edtMaster);
            edtTarget           = (EditText)viewThis.findViewById(R.id.edtTarget);
            rgClass             = (RadioGroup)viewThis.findViewById(R.id.radioGroup1);
            mRadio1             = (RadioButton)viewThis.findViewById(R.id.radio_1_0);
            mRadio2             = (RadioButton)viewThis.findViewById(R.id.radio_3_2);
            
            rgClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Compares ids from getId() instead of using a switch. Any other checked id
					// leaves both flags as they were.
					if ( checkedId == mRadio1.getId() ) {
						nRadio1 = 1;
						nRadio2 = 0;
					}
					else if ( checkedId == mRadio2.getId() ) {
						nRadio1 = 0;
						nRadio2 = 1;
					}
				}
            	
            });
            
            btn_upload_xd_start.setOnClickListener( new Button.OnClickListener() { 
		    	public void onClick(View v) {
		    		// All four fields must hold integers. An empty or non-numeric field sends
		    		// nothing and shows the failure in the message tab.
		    		try {
		    		// parseInt accepts a leading sign, so a value such as -5 passes and is sent
		    		// unchanged.
		    		int nPoint = Integer.parseInt( edtPointNeed.getText().toString());
		    		int nKunfu = Integer.parseInt( edtKunfu.getText().toString());
		    		int nMaster = Integer.parseInt( edtMaster.getText().toString());
		    		int nLevel  = Integer.parseInt( edtTarget.getText().toString());
					// Reached only when all four fields parse. The two flags are whatever the
					// radio listener last set.
					cs.CMD_Xiaodian( true, nPoint, nKunfu, nMaster, nLevel, nRadio1, nRadio2 );
		    		} catch (NumberFormatException e) {
		    			Tab_msg.get().AddChatText("上传失败");
		    		}
				}
		    }
				);		
		    
		    btn_upload_xd_stop.setOnClickListener( new Button.OnClickListener() { 
		    	public void onClick(View v) {
					// Stop ignores both the text fields and the class choice.
					cs.CMD_Xiaodian( false, 0, 0, 0, 0, 0, 0 );
				}
		    }
				);		
            init();
		}
	    return viewThis;
	}
	
	public void init() {

	}
}
