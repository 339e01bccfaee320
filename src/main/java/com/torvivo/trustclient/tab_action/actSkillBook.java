/*
 * Builds a panel for starting and stopping skill-book reading. A spinner picks the skill type,
 * three radio groups pick a book type, and four buttons send CMD_DoReadSkillBook through cs. The
 * spinner and radio listeners only store nSkillType and nBookType. The button handlers read those
 * fields when clicked, so the last choice made before a click is what gets sent. The view is
 * inflated and wired once, on the first onCreateView, and the static get() returns the instance
 * that most recently created its view.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.baseFragment;

public class actSkillBook extends baseFragment{
	private Spinner   	spSkillType;
	private Button		btn_read_stop;
	private Button		btn_read_1;
	private Button		btn_read_2;
	private Button		btn_read_3;
	private RadioGroup  radioGroup1;
	private RadioGroup  radioGroup2;
	private RadioGroup  radioGroup3;	
	private RadioButton radio_1_0;
	private RadioButton radio_1_1;	
	private RadioButton radio_2_0;
	private RadioButton radio_2_1;
	private RadioButton radio_2_2;
	private RadioButton radio_2_3;
	private RadioButton radio_3_0;
	private RadioButton radio_3_1;
	private RadioButton radio_3_2;
	
	private ArrayAdapter<?>  adpSkillType;

	/**
	 * Zero-based position of the skill spinner. It stays 0 until the spinner reports a selection.
	 */
	private int        nSkillType = 0;
	/**
	 * Shared by all three radio groups, so the group that changed last decides the value. For
	 * example, checking radio_1_1 and then radio_3_2 leaves 2.
	 */
	private int        nBookType  = 0;
	
	/**
	 * Set in onCreateView rather than in the constructor, so get() returns null until some
	 * instance has created its view.
	 */
	private static  actSkillBook   pActSkillBook = null;
	
	public static actSkillBook get( ) {
		return pActSkillBook;
	}
	
	public actSkillBook( MainActivity ctx, String Tag, int id ) {
		super(ctx, Tag, id );
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
		pActSkillBook = this;
		// The view and its listeners are built only once. Later calls return the same cached view,
		// so earlier selections and stored fields are kept.
		if ( viewThis == null ) {
            viewThis = inflater.inflate(R.layout.action_skill_book, container, false);
	        
            spSkillType      = (Spinner)viewThis.findViewById(R.id.spSkillType);
          	btn_read_stop    = (Button)viewThis.findViewById(R.id.btn_read_stop);	
          	btn_read_1       = (Button)viewThis.findViewById(R.id.btn_read_1);	
          	btn_read_2       = (Button)viewThis.findViewById(R.id.btn_read_2);	
          	btn_read_3       = (Button)viewThis.findViewById(R.id.btn_read_3);	
        	radioGroup1      = (RadioGroup)viewThis.findViewById(R.id.radioGroup1);
        	radioGroup2      = (RadioGroup)viewThis.findViewById(R.id.radioGroup2);
        	radioGroup3      = (RadioGroup)viewThis.findViewById(R.id.radioGroup3);
        	
        	radio_1_0 = (RadioButton)viewThis.findViewById(R.id.radio_1_0);
        	radio_1_1 = (RadioButton)viewThis.findViewById(R.id.radio_1_1);
        	
        	radio_2_0 = (RadioButton)viewThis.findViewById(R.id.radio_2_0);
        	radio_2_1 = (RadioButton)viewThis.findViewById(R.id.radio_2_1);
        	radio_2_2 = (RadioButton)viewThis.findViewById(R.id.radio_2_2);
        	
        	radio_3_0 = (RadioButton)viewThis.findViewById(R.id.radio_3_0);
        	radio_3_1 = (RadioButton)viewThis.findViewById(R.id.radio_3_1);
        	radio_3_2 = (RadioButton)viewThis.findViewById(R.id.radio_3_2);

        	// Each Set* call below relies on the view fields found above being assigned first.
        	SetSkillTypeSpinInfo();
            SetGroups();
            SetButtons();
            init();
		}
	    return viewThis;
	}
	
	public void init() {
	}
	
	public void SetGroups() {
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
			    // A checked id that is not listed here leaves nBookType unchanged.
			    switch(checkedId) {
			      case R.id.radio_1_0:
			    	nBookType = 0;  
			        break;
			      case R.id.radio_1_1:
			    	nBookType = 1;
			        break;
			    }
			  }
			});
		
		radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
			    switch(checkedId) {
			      case R.id.radio_2_0:
			    	nBookType = 0;
			        break;
			      case R.id.radio_2_1:
				    	nBookType = 1;
				        break;
			      case R.id.radio_2_2:
				    	nBookType = 2;
				        break;
			      case R.id.radio_2_3:
				    	nBookType = 3;
				        break;
			    }
			  }
			});
		
		radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
			    switch(checkedId) {
			      case R.id.radio_3_0:
			    	nBookType = 0;
			        break;
			      case R.id.radio_3_1:
				    	nBookType = 1;
				        break;
			      case R.id.radio_3_2:
				    	nBookType = 2;
				        break;
			    }
			  }
			});
	}
	
	
	public void SetButtons() {
		btn_read_stop.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {
				// Stop sends zeros with the flag false and ignores the current spinner and radio
				// choices.
				cs.CMD_DoReadSkillBook( 0, 0, 0, false );
			}
		  }
		);
		
		btn_read_1.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {
				// The second argument is fixed per button: 1, 2 or 3 for the three read buttons.
				// Skill type and book type come from the stored fields.
				cs.CMD_DoReadSkillBook( nSkillType, 1, nBookType, true );
			}
		  }
		);
		
		btn_read_2.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {
				cs.CMD_DoReadSkillBook( nSkillType, 2, nBookType, true );
			}
		  }
		);
		
		btn_read_3.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {
				cs.CMD_DoReadSkillBook( nSkillType, 3, nBookType, true );
			}
		  }
		);
	}
	
	public void SetSkillTypeSpinInfo() {
		// Entries come from the skill_names array resource, and their order fixes the position
		// values stored in nSkillType.
		adpSkillType = ArrayAdapter.createFromResource(Main, 
						R.array.skill_names, R.drawable.spinner_item);
		adpSkillType.setDropDownViewResource(R.drawable.spinner_drop_style);
		spSkillType.setAdapter(adpSkillType);
		spSkillType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
				a.setVisibility(View.VISIBLE);
				// The position is stored unchanged, so the first entry sends 0. The work spinner
				// in actWork adds one instead.
				nSkillType = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});
	}
	
}
