/*
 * A settings fragment for fight options. It shows a form of number fields, three drop-down lists
 * and a set of check boxes, and reads and writes their values through the key/value helpers it
 * inherits from baseFragment. The upload button parses the form into usr.pk, saves the fields and
 * calls cs.CMD_PK. The drop-down listeners write their chosen item codes into usr.pk as soon as a
 * selection happens. onPause, onResume and onSaveInstanceState copy the same values to and from
 * storage under the same keys, so a key must be renamed in every place at once.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivo.trustclient.MainActivity;
import com.torvivo.trustclient.R;
import com.torvivo.trustclient.Tab_msg;
import com.torvivo.trustclient.baseFragment;

public class actFight extends baseFragment {
/**
 * Holds the most recently created view's fragment; it is set in onCreateView, so get() returns
 * null until some instance has built its view.
 */
private static actFight pActFight = null;
public static actFight get(){ return pActFight; }

/**
 * Passes the owning activity, tag and id straight to baseFragment, which supplies viewThis, Main,
 * usr, cs and the storage helpers used below.
 */
public actFight (MainActivity activity, String Tag,int id) {
	super(activity,Tag,id);
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate( savedInstanceState );    
}
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	// Set before the null check, so even a re-created view makes this instance the one returned by
	// get().
	pActFight = this;
	// viewThis is kept across calls, so inflating, finding controls, restoring values and wiring
	// listeners happen only the first time; later calls return the cached view unchanged.
	if (viewThis == null) {   
		viewThis = inflater.inflate(R.layout.action_fight, container, false);
        //获取控件、设置按钮事件监听
        btnUpload = (Button)viewThis.findViewById(R.id.btn_upload_pk);
        spinShaQi = (Spinner)viewThis.findViewById(R.id.spShaQi);
        spinNeiLi = (Spinner)viewThis.findViewById(R.id.spNeiLi);
        spinXuanYu = (Spinner)viewThis.findViewById(R.id.spXuanYu);
        edtGrid= (EditText)viewThis.findViewById(R.id.edtpkgrid);
        edtSpeed= (EditText)viewThis.findViewById(R.id.edtSpeed);
        edtTimeOut= (EditText)viewThis.findViewById(R.id.edtTimeOut);
        edtDelay= (EditText)viewThis.findViewById(R.id.edtDelay);
        edtNPC= (EditText)viewThis.findViewById(R.id.edtNPC);
        edtKunfu= (EditText)viewThis.findViewById(R.id.edtKunfu);
        edtMiBen= (EditText)viewThis.findViewById(R.id.edtMiBen);
        edtBaoDian= (EditText)viewThis.findViewById(R.id.edtBaoDian);
        edtLockWaite= (EditText)viewThis.findViewById(R.id.edtLockWaite);
        
        chkFight = (CheckBox)viewThis.findViewById(R.id.chkFight);
        chkAutoShaQi = (CheckBox)viewThis.findViewById(R.id.chkAutoShaQi);
        chkAutoNeiLi = (CheckBox)viewThis.findViewById(R.id.chkAutoNeiLi);
        chkAutoMiBen = (CheckBox)viewThis.findViewById(R.id.chkAutoMiBen);
        chkAutoBaoDian = (CheckBox)viewThis.findViewById(R.id.chkAutoBaoDian);
        chkAutoXuanYu = (CheckBox)viewThis.findViewById(R.id.chkAutoXuanYu);
        chkAutoRest = (CheckBox)viewThis.findViewById(R.id.chkAutoRest);
        chkAutoTBook = (CheckBox)viewThis.findViewById(R.id.chkAutoTBook);
        chkAutoLingXD = (CheckBox)viewThis.findViewById(R.id.chkAutoLingXD);
        chkAutoLingSZ = (CheckBox)viewThis.findViewById(R.id.chkAutoLingSZ);
        chkAutoLucky = (CheckBox)viewThis.findViewById(R.id.chkAutoLucky);
        chkAutoBuySZ = (CheckBox)viewThis.findViewById(R.id.chkBuySZ);
        chkAutoBuyXD = (CheckBox)viewThis.findViewById(R.id.chkBuyXD);
        chkLockWaite= (CheckBox)viewThis.findViewById(R.id.chkLockWaite);
        chkLockWaite30= (CheckBox)viewThis.findViewById(R.id.chkLockWaite30);
        
        
        //Spinner设置数据源
        SetSpinInfo();
        
        // When getSP() is null, the controls keep their layout defaults here, though onResume
        // still reads the stored values later.
        if( getSP() != null ) {
        	// The grid field is stored under "etGrid", not its control name, and every save and
        	// restore in this class uses that same key.
        	edtGrid.setText(getString("etGrid"));
        	edtSpeed.setText(getString("edtSpeed"));
        	edtTimeOut.setText(getString("edtTimeOut"));
        	edtDelay.setText(getString("edtDelay"));
        	edtNPC.setText(getString("edtNPC"));
            edtKunfu.setText(getString("edtKunfu"));
            edtMiBen.setText(getString("edtMiBen"));
            edtBaoDian.setText(getString("edtBaoDian"));
            edtLockWaite.setText(getString("edtLockWaite"));
            
            chkFight.setChecked(getBoolean("chkFight"));
            chkFight.setChecked(getBoolean("chkFight"));
            chkAutoShaQi.setChecked(getBoolean("chkAutoShaQi"));
            chkAutoNeiLi.setChecked(getBoolean("chkAutoNeiLi"));
            chkAutoMiBen.setChecked(getBoolean("chkAutoMiBen"));
            chkAutoBaoDian.setChecked(getBoolean("chkAutoBaoDian"));
            chkAutoXuanYu.setChecked(getBoolean("chkAutoXuanYu"));
            chkAutoRest.setChecked(getBoolean("chkAutoRest"));
            chkAutoTBook.setChecked(getBoolean("chkAutoTBook"));
            chkAutoBuySZ.setChecked(getBoolean("chkAutoBuySZ"));
            chkAutoBuyXD.setChecked(getBoolean("chkAutoBuyXD"));
            chkAutoLingXD.setChecked(getBoolean("chkAutoLingXD"));
            chkAutoLingSZ.setChecked(getBoolean("chkAutoLingSZ"));
            chkAutoShaQi.setChecked(getBoolean("chkAutoShaQi"));
            chkAutoLucky.setChecked(getBoolean("chkAutoLucky"));
            chkLockWaite.setChecked(getBoolean("chkLockWaite"));
            chkLockWaite30.setChecked(getBoolean("chkLockWaite30"));
        }

        btnUpload.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// One try block covers parsing, saving and sending, so any exception stops the
				// rest. Fields assigned before the failure keep their new values, nothing is saved
				// and CMD_PK is not called, and a failure line is added through Tab_msg.
				try {
	                // These six fields are required. Empty or non-numeric text makes parseInt
	                // throw. For example, if edtGrid holds "5" and edtSpeed holds "", nPKGrid
	                // becomes 5 and the handler stops at nSpeed.
	                usr.pk.nPKGrid = Integer.parseInt(edtGrid.getText().toString());
		            usr.pk.nSpeed = Integer.parseInt(edtSpeed.getText().toString());
		            usr.pk.nTimeOut = Integer.parseInt(edtTimeOut.getText().toString());
		            usr.pk.nDelay = Integer.parseInt(edtDelay.getText().toString());
		            usr.pk.nNPC = Integer.parseInt(edtNPC.getText().toString());
		            usr.pk.nKunfu = Integer.parseInt(edtKunfu.getText().toString());
		            // The three optional fields fall back to 0 when empty. Only non-empty text is
		            // saved here, so an emptied field keeps its old stored value until onPause
		            // writes the empty text.
		            if( edtMiBen.getText().length() > 0 ) {
		            	usr.pk.nMiben = Integer.parseInt(edtMiBen.getText().toString());
		            	putString("edtMiBen", edtMiBen.getText().toString());
		            }else
		            	usr.pk.nMiben = 0;
		            
		            if( edtBaoDian.getText().length() > 0 ) {
		            	usr.pk.nBaodian = Integer.parseInt(edtBaoDian.getText().toString());
		            	putString("edtBaoDian", edtBaoDian.getText().toString());
		            }else
		            	usr.pk.nBaodian = 0;

		            if( edtLockWaite.getText().length() > 0 ) {
		            	usr.pk.nWAiteLock = Integer.parseInt(edtLockWaite.getText().toString());
		            	putString("edtLockWaite", edtLockWaite.getText().toString());
		            }else
		            	usr.pk.nWAiteLock = 0;
		            
		            // The fight flag is kept as a boolean, while each remaining box is stored as
		            // byte 1 when checked and 0 when not.
		            usr.pk.bFightState= chkFight.isChecked();
		            usr.pk.bAutoShaQi=(byte)(chkAutoShaQi.isChecked()?1:0);
		            usr.pk.bAutoNeili=(byte)(chkAutoNeiLi.isChecked()?1:0);
		            usr.pk.bAutoMiben=(byte)(chkAutoMiBen.isChecked()?1:0);
		            usr.pk.bAutoBaodian=(byte)(chkAutoBaoDian.isChecked()?1:0);
		            usr.pk.bAutoXuanyu=(byte)(chkAutoXuanYu.isChecked()?1:0);
		            usr.pk.bAutoReset=(byte)(chkAutoRest.isChecked()?1:0);
		            usr.pk.bAutoTbook=(byte)(chkAutoTBook.isChecked()?1:0);
		            usr.pk.bBuyLingSZ=(byte)(chkAutoBuySZ.isChecked()?1:0);
		            usr.pk.bBuyLingXD=(byte)(chkAutoBuyXD.isChecked()?1:0);
		            usr.pk.bLingXD=(byte)(chkAutoLingXD.isChecked()?1:0);
		            usr.pk.bLingSZ=(byte)(chkAutoLingSZ.isChecked()?1:0);
		            usr.pk.bLucky=(byte)(chkAutoLucky.isChecked()?1:0);
		            usr.pk.bWaiteLock=(byte)(chkLockWaite.isChecked()?1:0);
		            usr.pk.bLockSZWaite=(byte)(chkLockWaite30.isChecked()?1:0);
		            
		            // Saving happens only after every parse above has succeeded, so stored numeric
		            // text from this path always parsed.
		            putString("etGrid", edtGrid.getText().toString());
		            putString("edtSpeed", edtSpeed.getText().toString());
		            putString("edtTimeOut", edtTimeOut.getText().toString());
		            putString("edtDelay", edtDelay.getText().toString());
		            putString("edtNPC", edtNPC.getText().toString());
		            putString("edtKunfu", edtKunfu.getText().toString());
					putBoolean("chkFight",chkFight.isChecked());
		    		putBoolean("chkAutoShaQi", chkAutoShaQi.isChecked());
		    		putBoolean("chkAutoNeiLi", chkAutoNeiLi.isChecked());
		    		putBoolean("chkAutoMiBen", chkAutoMiBen.isChecked());
		    		putBoolean("chkAutoBaoDian", chkAutoBaoDian.isChecked());
		    		putBoolean("chkAutoXuanYu", chkAutoXuanYu.isChecked());
		    		putBoolean("chkAutoRest", chkAutoRest.isChecked());
		    		putBoolean("chkAutoTBook", chkAutoTBook.isChecked());
		    		putBoolean("chkAutoBuySZ", chkAutoBuySZ.isChecked());
		    		putBoolean("chkAutoBuyXD", chkAutoBuyXD.isChecked());
		    		putBoolean("chkAutoLingXD", chkAutoLingXD.isChecked());
		    		putBoolean("chkAutoLingSZ", chkAutoLingSZ.isChecked());
		    		putBoolean("chkAutoShaQi", chkAutoShaQi.isChecked());
		    		putBoolean("chkAutoLucky", chkAutoLucky.isChecked());
		    		putBoolean("chkLockWaite", chkLockWaite.isChecked());
		    		putBoolean("chkLockWaite30", chkLockWaite30.isChecked());
		            // Called last, after usr.pk has been filled, and it takes only the fight flag
		            // as its argument.
		            cs.CMD_PK(usr.pk.bFightState);
		            
		        } catch(Exception e) {
					e.printStackTrace();
					Tab_msg.get().AddChatText("上传失败");
		        }
		    }
        });
		// Runs once, inside the first-inflation branch, after all controls and listeners exist.
		init();
	}
    return viewThis;
}
/**
 * Has no body, so calling it has no effect.
 */
public void init() {
}
//Spinner数据源初始化
public void SetSpinInfo(){
	//初始化Spinner的数据源和事件的监听
    adpShaqi = ArrayAdapter.createFromResource(Main, R.array.item_shaqi, R.drawable.spinner_item);
    adpShaqi.setDropDownViewResource(R.drawable.spinner_drop_style);
    spinShaQi.setAdapter(adpShaqi);
    // Listeners are attached after the adapter. A Spinner reports its first selection on layout,
    // so usr.pk.nShaQiItem is set even if the user never touches the list.
    spinShaQi.setOnItemSelectedListener(OnSelShaQi);
    adpNeili = ArrayAdapter.createFromResource(Main, R.array.item_neili, R.drawable.spinner_item);
    adpNeili.setDropDownViewResource(R.drawable.spinner_drop_style);
    spinNeiLi.setAdapter(adpNeili);
    spinNeiLi.setOnItemSelectedListener(OnSelNeiLi);
    adpXuanyu = ArrayAdapter.createFromResource(Main, R.array.item_xuanyu, R.drawable.spinner_item);
    adpXuanyu.setDropDownViewResource(R.drawable.spinner_drop_style);
    spinXuanYu.setAdapter(adpXuanyu);
    spinXuanYu.setOnItemSelectedListener(OnSelXuanYu);
}

/**
 * Unlike the upload handler, this parses nothing, so text that is empty or not a number is stored
 * as is and comes back in onResume. It dereferences every control, so it relies on onCreateView
 * having run first.
 */
@Override
public void onPause() {
	super.onPause();
	putString("etGrid", edtGrid.getText().toString());
	putString("edtSpeed", edtSpeed.getText().toString());
	putString("edtTimeOut", edtTimeOut.getText().toString());
	putString("edtDelay", edtDelay.getText().toString());
	putString("edtNPC", edtNPC.getText().toString());
	putString("edtKunfu", edtKunfu.getText().toString());
	putString("edtMiBen", edtMiBen.getText().toString());
	putString("edtBaoDian", edtBaoDian.getText().toString());
	putString("edtLockWaite", edtLockWaite.getText().toString());
	// Spinner positions are stored only here and in onSaveInstanceState; the upload button does
	// not save them.
	putInt("spinShaQi", spinShaQi.getSelectedItemPosition());
	putInt("spinNeiLi", spinNeiLi.getSelectedItemPosition());
	putInt("spinXuanYu", spinXuanYu.getSelectedItemPosition());
	putBoolean("chkFight",chkFight.isChecked());
	putBoolean("chkAutoShaQi", chkAutoShaQi.isChecked());
	putBoolean("chkAutoNeiLi", chkAutoNeiLi.isChecked());
	putBoolean("chkAutoMiBen", chkAutoMiBen.isChecked());
	putBoolean("chkAutoBaoDian", chkAutoBaoDian.isChecked());
	putBoolean("chkAutoXuanYu", chkAutoXuanYu.isChecked());
	putBoolean("chkAutoRest", chkAutoRest.isChecked());
	putBoolean("chkAutoTBook", chkAutoTBook.isChecked());
	putBoolean("chkAutoLingXD", chkAutoLingXD.isChecked());
	putBoolean("chkAutoLingSZ", chkAutoLingSZ.isChecked());
	putBoolean("chkAutoLucky", chkAutoLucky.isChecked());
	putBoolean("chkAutoBuySZ", chkAutoBuySZ.isChecked());
	putBoolean("chkAutoBuyXD", chkAutoBuyXD.isChecked());
	putBoolean("chkLockWaite", chkLockWaite.isChecked());
	putBoolean("chkLockWaite30", chkLockWaite30.isChecked());
}

/**
 * Stored values overwrite whatever the controls show, including edits not yet uploaded, before
 * super.onResume runs.
 */
@Override
public void onResume () {
	edtGrid.setText(getString("etGrid"));
	edtSpeed.setText(getString("edtSpeed"));
	edtTimeOut.setText(getString("edtTimeOut"));
	edtDelay.setText(getString("edtDelay"));
	edtNPC.setText(getString("edtNPC"));
	edtKunfu.setText(getString("edtKunfu"));
	edtMiBen.setText(getString("edtMiBen"));
	edtBaoDian.setText(getString("edtBaoDian"));
	edtLockWaite.setText(getString("edtLockWaite"));
	// Restoring a position fires the spinner's listener when the position changes, which writes
	// the matching item code back into usr.pk.
	spinShaQi.setSelection(getInt("spinShaQi"));
	spinNeiLi.setSelection(getInt("spinNeiLi"));
	spinXuanYu.setSelection(getInt("spinXuanYu"));
	chkFight.setChecked(getBoolean("chkFight"));
	chkAutoShaQi.setChecked(getBoolean("chkAutoShaQi"));
	chkAutoShaQi.setChecked(getBoolean("chkAutoShaQi"));
	chkAutoNeiLi.setChecked(getBoolean("chkAutoNeiLi"));
	chkAutoMiBen.setChecked(getBoolean("chkAutoMiBen"));
	chkAutoBaoDian.setChecked(getBoolean("chkAutoBaoDian"));
	chkAutoXuanYu.setChecked(getBoolean("chkAutoXuanYu"));
	chkAutoRest.setChecked(getBoolean("chkAutoRest"));
	chkAutoTBook.setChecked(getBoolean("chkAutoTBook"));
	chkAutoLingXD.setChecked(getBoolean("chkAutoLingXD"));
	chkAutoLingSZ.setChecked(getBoolean("chkAutoLingSZ"));
	chkAutoLucky.setChecked(getBoolean("chkAutoLucky"));
	chkAutoBuySZ.setChecked(getBoolean("chkAutoBuySZ"));
	chkAutoBuyXD.setChecked(getBoolean("chkAutoBuyXD"));
    chkLockWaite.setChecked(getBoolean("chkLockWaite"));
    chkLockWaite30.setChecked(getBoolean("chkLockWaite30"));
	super.onResume();
}

/**
 * Writes the same keys as onPause, but into the Bundle the system supplies, before handing it to
 * the base class.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
	outState.putString("etGrid", edtGrid.getText().toString());
	outState.putString("edtSpeed", edtSpeed.getText().toString());
	outState.putString("edtTimeOut", edtTimeOut.getText().toString());
	outState.putString("edtDelay", edtDelay.getText().toString());
	outState.putString("edtNPC", edtNPC.getText().toString());
	outState.putString("edtKunfu", edtKunfu.getText().toString());
	outState.putString("edtMiBen", edtMiBen.getText().toString());
	outState.putString("edtBaoDian", edtBaoDian.getText().toString());
	outState.putString("edtLockWaite", edtLockWaite.getText().toString());
	outState.putInt("spinShaQi", spinShaQi.getSelectedItemPosition());
	outState.putInt("spinNeiLi", spinNeiLi.getSelectedItemPosition());
	outState.putInt("spinXuanYu", spinXuanYu.getSelectedItemPosition());
	outState.putBoolean("chkFight",chkFight.isChecked());
	outState.putBoolean("chkAutoShaQi", chkAutoShaQi.isChecked());
	outState.putBoolean("chkAutoNeiLi", chkAutoNeiLi.isChecked());
	outState.putBoolean("chkAutoMiBen", chkAutoMiBen.isChecked());
	outState.putBoolean("chkAutoBaoDian", chkAutoBaoDian.isChecked());
	outState.putBoolean("chkAutoXuanYu", chkAutoXuanYu.isChecked());
	outState.putBoolean("chkAutoRest", chkAutoRest.isChecked());
	outState.putBoolean("chkAutoTBook", chkAutoTBook.isChecked());
	outState.putBoolean("chkAutoLingXD", chkAutoLingXD.isChecked());
	outState.putBoolean("chkAutoLingSZ", chkAutoLingSZ.isChecked());
	outState.putBoolean("chkAutoLucky", chkAutoLucky.isChecked());
	outState.putBoolean("chkAutoBuySZ", chkAutoBuySZ.isChecked());
	outState.putBoolean("chkAutoBuyXD", chkAutoBuyXD.isChecked());
    outState.putBoolean("chkLockWaite", chkLockWaite.isChecked());
    outState.putBoolean("chkLockWaite30", chkLockWaite30.isChecked());
	super.onSaveInstanceState(outState);
}
//////////////////////////////////////////////////////////
//声明控件和数据适配器
private Button btnUpload;
private Spinner spinShaQi;
private Spinner spinNeiLi;
private Spinner spinXuanYu;
private EditText edtGrid;
private EditText edtSpeed;
private EditText edtTimeOut;
private EditText edtDelay;
private EditText edtNPC;
private EditText edtKunfu;
private EditText edtMiBen;
private EditText edtBaoDian;
private EditText edtLockWaite;
/**
 * Adapters from SetSpinInfo, kept so each selection listener can look up the chosen item's text.
 */
private ArrayAdapter<?> adpShaqi;
private ArrayAdapter<?> adpNeili;
private ArrayAdapter<?> adpXuanyu;
private CheckBox chkFight;
private CheckBox chkAutoShaQi;
private CheckBox chkAutoNeiLi;
private CheckBox chkAutoMiBen;
private CheckBox chkAutoBaoDian;
private CheckBox chkAutoXuanYu;
private CheckBox chkAutoRest;
private CheckBox chkAutoTBook;
private CheckBox chkAutoBuySZ;
private CheckBox chkAutoBuyXD;
private CheckBox chkAutoLingXD;
private CheckBox chkAutoLingSZ;
private CheckBox chkAutoLucky;
private CheckBox chkLockWaite;
private CheckBox chkLockWaite30;

/**
 * Shared by the first spinner only; each of the three listeners below follows the same pattern
 * with its own adapter and usr.pk field.
 */
public AdapterView.OnItemSelectedListener OnSelShaQi = new AdapterView.OnItemSelectedListener() {

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  	// Forces the list visible whenever a selection is reported.
  	parent.setVisibility(View.VISIBLE);
  	String str = (String) adpShaqi.getItem(position);
  	// Reads the first five characters of the item text as an integer. For example, text beginning
  	// "00012" gives 12. Text shorter than five characters or with a non-digit in that span throws,
  	// and nothing here catches it.
  	usr.pk.nShaQiItem=Integer.parseInt(str.substring(0, 5));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
      // Keeps the list visible but leaves the stored item code unchanged.
      parent.setVisibility(View.VISIBLE);
  }
};

/**
 * Same as the first listener, but reads from adpNeili and writes nNeiliItem.
 */
public AdapterView.OnItemSelectedListener OnSelNeiLi = new AdapterView.OnItemSelectedListener() {

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  	parent.setVisibility(View.VISIBLE);
  	String str = (String) adpNeili.getItem(position);
  	// The same five-character rule applies, so every item in this array must start with five
  	// digits.
  	usr.pk.nNeiliItem=Integer.parseInt(str.substring(0, 5));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
      // No selection leaves nNeiliItem as it was.
      parent.setVisibility(View.VISIBLE);
  }
};

/**
 * Same as the first listener, but reads from adpXuanyu and writes nXuanYuItem.
 */
public AdapterView.OnItemSelectedListener OnSelXuanYu = new AdapterView.OnItemSelectedListener() {

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  	parent.setVisibility(View.VISIBLE);
  	String str = (String) adpXuanyu.getItem(position);
  	// The same five-character parse, whose result is stored in nXuanYuItem.
  	usr.pk.nXuanYuItem=Integer.parseInt(str.substring(0, 5));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
      // No selection leaves nXuanYuItem as it was.
      parent.setVisibility(View.VISIBLE);
  }
};
}
