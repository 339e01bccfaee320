/*
 * Builds a two-sided sliding menu for MainActivity and handles its controls. initSlidingMenu
 * attaches the menu and inflates the left and right layouts, then wires them up. The left side
 * holds the trust server, area and game server spinners, a dropdown of saved accounts, and the
 * connect and login buttons. The right side handles card registration and account checks. Spinner
 * choices go into the shared TUser singleton, and SaveCurPerson copies them into a ClientUser
 * stored through TrustManager before login is sent. Every network action goes through the
 * ClientSocket singleton held in cs.
 */
package com.torvivo.trustclient;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.torvivo.trustclient.update.UpdateManager;

import java.util.List;

// 菜单类

public class DrawerView implements OnClickListener{
  /**
   * Must run before any other public method, because it assigns every view field. setMenu and
   * setSecondaryMenu have to come before initViewLeft and initViewRight, which look their widgets
   * up inside those inflated layouts.
   */
  public SlidingMenu initSlidingMenu() {
  	try {
  		sMenu = new SlidingMenu(Main);
  		sMenu.setMode(SlidingMenu.LEFT_RIGHT);  // 左右拉
  		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
  		sMenu.setShadowWidthRes(R.dimen.shadow_width);
  		sMenu.setShadowDrawable(R.drawable.shadow);
  		sMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
  		sMenu.setFadeDegree(0.35f);
  		sMenu.attachToActivity(Main, SlidingMenu.SLIDING_CONTENT);
  		
  		sMenu.setMenu(R.layout.fragmentleft);
  		sMenu.setSecondaryMenu(R.layout.fragmentright);
  		
  		sMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
  	}
  	catch(Exception ex) {
  	}

  	sMenu.setOnOpenedListener(new OnOpenedListener() {
  		public void onOpened() {
  		}
  	});

  	sMenu.setOnClosedListener(new OnClosedListener() {
  		public void onClosed() {
  		}
  	});

  	initViewLeft(sMenu);
  	initViewRight(sMenu);
  	return sMenu;
  }
  
  /**
   * Usable only after initSlidingMenu, because btnConnect stays null until initViewLeft assigns
   * it. onClick also calls this to reset the label after disconnecting.
   */
  public void setConnectString(String txt) {
  	btnConnect.setText(txt);
  }

	private SlidingMenu initViewLeft(SlidingMenu slid_menu) {
		layLoginPanel = (LinearLayout)slid_menu.findViewById(R.id.LoginPanel);
		spinTrustSrv = (Spinner)slid_menu.findViewById(R.id.spTrustSrv);
		spinGameArea = (Spinner)slid_menu.findViewById(R.id.spGameArea);
		spinGameSrv = (Spinner)slid_menu.findViewById(R.id.spGameIP);
		
		editAccount = (EditText)slid_menu.findViewById(R.id.edtAccount);
		edtPass = (EditText)slid_menu.findViewById(R.id.edtUserPass);

		btnDropDown = (Button)slid_menu.findViewById(R.id.btnAccount);
		btnConnect = (Button)slid_menu.findViewById(R.id.btnConnect);
		btnBroken = (Button)slid_menu.findViewById(R.id.btnBroken);
		btnCheckList = (Button)slid_menu.findViewById(R.id.btnCheckList);
		btnLogin = (Button)slid_menu.findViewById(R.id.btnLogin);
		btnLogout = (Button)slid_menu.findViewById(R.id.btnLogout);
		btnUpdateLeft = (Button)slid_menu.findViewById(R.id.btnUpdateLeft);
		tvVersion = (TextView)slid_menu.findViewById(R.id.tvVersion);
		
		btnConnect.setOnClickListener(this);
		btnBroken.setOnClickListener(this);
		btnCheckList.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		// 初始化handler
		hand = new Handler() {
	      // 当有消息发送出来的时候就执行Handler的这个方法
	      public void handleMessage(Message msg) {
	    	  Bundle bd = msg.getData();
	    	  // Messages come from OptionsAdapter, which receives this handler in initPopuWindow.
	    	  // A what of 1 carries the chosen row in selIndex: the form is filled from that saved
	    	  // user and the popup closes. A what of 2 carries delIndex: that user is removed and
	    	  // the list is redrawn.
	    	  switch(msg.what) {
	    	  case 1:
	    		nSelPerson = bd.getInt("selIndex");
	    		FillPerson(nSelPerson);
	    		dismiss();
	    		break;
	    	  case 2:
	    		nDelPerson = bd.getInt("delIndex");
	    		DelPerson(nDelPerson);
	    		optionsAdapter.notifyDataSetChanged();
	    		break;
	    	  }
	      }
	    };

	    // flag is set true here and is never cleared in this class, so the dropdown click below
	    // always goes ahead.
	    flag = true;
		// 处理下拉
		btnDropDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    if (flag) {
			    	// The width is read at click time, after layout has run. It only counts on the
			    	// first click, because the popup is built once, while optionsAdapter is still
			    	// null, and keeps that width afterwards.
			    	popWidth = layLoginPanel.getWidth();
			    	if(optionsAdapter == null)
			    		initPopuWindow();
	
			    	popupWindwShowing();
			    }
			} 
		}); 
		
		btnUpdateLeft.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
		      	// Opens the update dialog with the version descriptor URL, an app label and the
		      	// local file name. The right panel's btnUpdate makes the same call.
		      	UpdateManager.get().init(Main).showDownDialog("https://update.example/client/version.xml", "tclient", "version.xml");
	        }
	    });
		
		PackageManager pm = Main.getPackageManager();
		PackageInfo pi;
		try {
			// Looks up this app's package by a fixed name. If the lookup throws, the catch only
			// logs it and the version label keeps its layout text.
			pi = pm.getPackageInfo("com.torvivo.trustclient",0);
	        tvVersion.setText("Version " + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Puts the initial focus on the connect button rather than on the first text field.
		btnConnect.setFocusable(true);
		btnConnect.requestFocus();

		return slid_menu;
	}

	/**
	 * Every action here checks its input locally and then sends a command through cs. Some
	 * commands also carry nCurSelServer, the position last picked in spinServer, which is 0 until
	 * the user chooses.
	 */
	private void initViewRight(View slid_menu) {
		btnRegist = (Button)slid_menu.findViewById(R.id.btnRegist);
		btnChkCard = (Button)slid_menu.findViewById(R.id.btnChkCard);
		btnChkAccount = (Button)slid_menu.findViewById(R.id.btnChkAccount);
		btnUpdate = (Button)slid_menu.findViewById(R.id.btnUpdate);

		edtCard = (EditText)slid_menu.findViewById(R.id.edtCard);
		edtRegPass = (EditText)slid_menu.findViewById(R.id.edtPass);
		edtAccount = (EditText)slid_menu.findViewById(R.id.edtAccount);
		edtAccount2 = (EditText)slid_menu.findViewById(R.id.edtAccount2);
		spinServer = (Spinner)slid_menu.findViewById(R.id.spServer);
		
		// Must run after spinServer has been found above, because it sets that spinner's adapter
		// and listener.
		RegSetSpinInfo();	

		btnRegist.setOnClickListener(new OnClickListener() {
	      	public void onClick(View view) {
	      		String strCard = edtCard.getText().toString();
	      		String strPass = edtRegPass.getText().toString();
	      		String strAccount = edtAccount.getText().toString();
	      		String strAccount2 = edtAccount2.getText().toString();

	      		
	      		// Card and password need at least 10 characters, and the account must be non-empty
	      		// and typed the same way twice. For example, a 9-character card fails here with
	      		// the same toast as every other check.
	      		if(strCard.length() < 10 || strPass.length() < 10 || strAccount.length() == 0 || !strAccount.equals(strAccount2)) {
		            Toast.makeText(Main, "请填写完整!", Toast.LENGTH_SHORT).show();
		            return;
	      		}
	      		
	      		// Card and password are sent upper-cased, so case doesn't matter when they are
	      		// typed. SaveCurPerson treats the login password the same way.
	      		strCard = strCard.toUpperCase();
	      		strPass = strPass.toUpperCase();
	      		int userid;
	      		try {
	      			// The account must be numeric and fit in an int, so "12a" or "3000000000"
	      			// throws and shows the same toast. Zero and negative numbers pass here, unlike
	      			// in the check-account handler.
	      			userid = Integer.parseInt(strAccount);
	      		} catch (NumberFormatException e) {
		            Toast.makeText(Main, "请填写完整!", Toast.LENGTH_SHORT).show();
		            return;
	      		}
	      		cs.CMD_Regist(strCard, strPass, userid, nCurSelServer);
	      	}
	    });
		
	    btnChkCard.setOnClickListener(new OnClickListener() {
	      	public void onClick(View view) {
	      		String strCard = edtCard.getText().toString();
	      		String strPass = edtRegPass.getText().toString();
	      		
	      		if(strCard.length() < 10 || strPass.length() < 10) {
		            Toast.makeText(Main, "请填写完整!", Toast.LENGTH_SHORT).show();
		            return;
	      		}

	      		strCard = strCard.toUpperCase();
	      		strPass = strPass.toUpperCase();
	      		cs.CMD_CheckCard(strCard, strPass);
	      	}
	    });
	    
	    btnChkAccount.setOnClickListener(new OnClickListener() {
	      	public void onClick(View view) {
	      		String strAccount = edtAccount.getText().toString();
	      		// userid stays 0 when parsing fails. The single test below therefore rejects
	      		// empty, non-numeric, overflowing and non-positive input alike; "-5" parses but is
	      		// still refused.
	      		int userid = 0;
	      		try {
	      			userid = Integer.parseInt(strAccount);
	      		} catch (NumberFormatException e) {
	      		}
	      		
	      		if(userid > 0)
	      			cs.CMD_CheckAccount(userid, nCurSelServer);
	      		else {
		            Toast.makeText(Main, "请填写完整!", Toast.LENGTH_SHORT).show();
	      		}
	      	}
	    });

	    btnUpdate.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
		      	UpdateManager.get().init(Main).showDownDialog("https://update.example/client/version.xml", "tclient", "version.xml");
	        }
	    });
	}

  /**
   * Built lazily on the first dropdown click. The adapter shows TrustManager's strAccounts and
   * posts row choices back through hand, which initViewLeft creates first. The final true passed
   * to PopupWindow makes the popup focusable.
   */
  private void initPopuWindow() {
  	View popupWindow_view = Main.getLayoutInflater().inflate(R.layout.account_list, null);
  	lvUser = (ListView) popupWindow_view.findViewById(R.id.list);
  	optionsAdapter = new OptionsAdapter(
  			Main, hand, TrustManager.get().strAccounts);
  	lvUser.setAdapter(optionsAdapter);

  	selectPopupWindow = new PopupWindow(popupWindow_view, popWidth, LayoutParams.WRAP_CONTENT, true);
  	// 设置PopupWindow可以被触摸到
  	selectPopupWindow.setOutsideTouchable(true);
  	// On older Android releases, a background drawable must be set for outside touches to dismiss
  	// the popup.
  	selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
  }

  public void popupWindwShowing() {
  	// Requires initPopuWindow to have run. The popup is anchored under the login panel and shifted
  	// up 3 pixels so it overlaps the panel's lower edge.
  	selectPopupWindow.showAsDropDown(layLoginPanel, 0, -3);
  }

  public void dismiss() {
  	selectPopupWindow.dismiss();	
  }

  /**
   * Written only by the handler in initViewLeft; nothing in this class reads them back.
   */
  private int nSelPerson, nDelPerson;
  // 填充一个人
  private void FillPerson(int idx) {
  	  // idx is the row picked in the popup and is used as the same position in allUsers. Spinner
  	  // positions are restored from the stored indices, which assumes the spinners still hold the
  	  // lists those indices were saved against.
  	  ClientUser user = TrustManager.get().allUsers.get(idx);
	  if(user != null) {
		  editAccount.setText(user.Account);
		  edtPass.setText(user.strPass);
		  spinTrustSrv.setSelection(user.nTrust);
		  spinGameArea.setSelection(user.nArea);
		  spinGameSrv.setSelection(user.nServer);
	  }
  }
  
  // 删除一个人
  private void DelPerson(int idx) {
	  ClientUser user = TrustManager.get().allUsers.get(idx);
	  if(user != null) {
		  // The form fields are cleared before TrustManager drops the entry. The handler then
		  // calls notifyDataSetChanged so the popup redraws.
		  editAccount.setText("");
		  edtPass.setText("");
		  TrustManager.get().DelPerson(idx);
	  }
  }
  
  // 保存当前选项
  private boolean SaveCurPerson() {
	  // Succeeds only when both fields are non-empty and the account parses as an int. Trust, area
	  // and server values are copied from usr as the spinner listeners last set them.
	  if(editAccount.getText().length() > 0 && edtPass.getText().length() > 0) {
		  String strAccount = editAccount.getText().toString();
		  // usr is changed before parsing. A failed parse therefore still leaves the upper-cased
		  // password, and the earlier userid, in the shared TUser.
		  usr.strPass = edtPass.getText().toString().toUpperCase();
		  try {
			  usr.userid = Integer.parseInt(strAccount);
		  } catch (NumberFormatException e) {
			  return false;
		  }
		  
		  ClientUser user = new ClientUser();
		  if(user != null) {
			  user.UserID = usr.userid;
			  user.nTrust = usr.nTrust;
			  user.nArea = usr.nArea;
			  user.nServer = usr.nServer;

			  user.strTrust = usr.strTrust;
			  user.strGameArea = usr.strGameArea;
			  user.strServer = usr.strServer;
			  
			  user.Account = strAccount;
			  user.strPass = usr.strPass;
			  user.strPassTrust = usr.strPassTrust;
			  user.UserName = "";
			  
			  TrustManager.get().SaveUser(user);
			  return true;
		  }
	  }
	  return false;
  }
  
  /**
   * Shared singleton. The spinner listeners write the current choices into it, and SaveCurPerson
   * reads them back.
   */
  TUser usr = TUser.get();
  
	/**
	 * Fills spinServer from a fixed string-array resource. The listener only records the picked
	 * position into nCurSelServer, which the register and check-account buttons send.
	 */
	public void RegSetSpinInfo() {
		adpServer = ArrayAdapter.createFromResource(Main, R.array.item_regist_list, R.drawable.spinner_item);// 新建ArrayAdapter对象
		adpServer.setDropDownViewResource(R.drawable.spinner_drop_style);// 为ArrayAdapter指定下拉菜单风格
		spinServer.setAdapter(adpServer);// 将下拉菜单的标题和内容关联起来
		spinServer.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, // 正在点击的Spinner
					View arg1, // 正被点击的项
					int arg2, // 点击项的位置标号
					long arg3// 点击项的ID
			) {
		    	arg0.setVisibility(View.VISIBLE);
		    	nCurSelServer = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});
	}

  /**
   * Rebinds the trust server and game area spinners to TrustManager's current lists, so call it
   * whenever those lists are refreshed. The game server spinner gets its adapter later, from
   * OnSelGameArea. list is reused as scratch space and ends up pointing at listGameArea.
   */
  public void SetSpinInfo() {
	  list = TrustManager.get().listTrustSrv;
	  adpTrust = new ArrayAdapter<String>(Main, R.drawable.spinner_item, list);
	  adpTrust.setDropDownViewResource(R.drawable.spinner_drop_style);
	  spinTrustSrv.setAdapter(adpTrust);
	  spinTrustSrv.setOnItemSelectedListener(OnSelTrustSrv);

	  list = TrustManager.get().listGameArea;
	  adpGameArea = new ArrayAdapter<String>(Main, R.drawable.spinner_item, list);
	  adpGameArea.setDropDownViewResource(R.drawable.spinner_drop_style);
	  spinGameArea.setAdapter(adpGameArea);
	  spinGameArea.setOnItemSelectedListener(OnSelGameArea);
  }
  
	public OnItemSelectedListener OnSelTrustSrv = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, // 正在点击的Spinner
				View arg1, // 正被点击的项
				int arg2, // 点击项的位置标号
				long arg3// 点击项的ID
		) {
	    	arg0.setVisibility(View.VISIBLE);
	    	// The same position indexes both the adapter and TrustGUID, so TrustGUID needs at
	    	// least as many entries as listTrustSrv.
	    	usr.nTrust = arg2;
	    	usr.strTrust = adpTrust.getItem(arg2);
	    	
	    	usr.GUID = TrustManager.get().TrustGUID[arg2];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			arg0.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Replaced on every area selection. OnSelGameIP reads items from whichever adapter is current.
	 */
	public ArrayAdapter<String> adpGameIP;
	public OnItemSelectedListener OnSelGameArea = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, // 正在点击的Spinner
				View arg1, // 正被点击的项
				int arg2, // 点击项的位置标号
				long arg3// 点击项的ID
		) {
	    	arg0.setVisibility(View.VISIBLE);
	    	// The area position is stored as both nRegPort and nArea. It also chooses the server
	    	// list: picking area 2 loads listGameSrvs.get(2) into spinGameSrv, whose listener then
	    	// records the server.
	    	usr.nRegPort = arg2;
	    	usr.nArea = arg2;
			usr.strGameArea = adpGameArea.getItem(arg2);

	    	list = TrustManager.get().listGameSrvs.get(arg2);
	    	adpGameIP = new ArrayAdapter<String>(Main, R.drawable.spinner_item, list);
	    	adpGameIP.setDropDownViewResource(R.drawable.spinner_drop_style);
	    	spinGameSrv.setAdapter(adpGameIP);
	    	spinGameSrv.setOnItemSelectedListener(OnSelGameIP);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			arg0.setVisibility(View.VISIBLE);
		}
	};

	public OnItemSelectedListener OnSelGameIP = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, // 正在点击的Spinner
				View arg1, // 正被点击的项
				int arg2, // 点击项的位置标号
				long arg3// 点击项的ID
		) {
	    	arg0.setVisibility(View.VISIBLE);
	    	// Position and text come from the adapter built for the current area, so nServer only
	    	// has meaning together with nArea.
	    	usr.nServer = arg2;
			usr.strServer = adpGameIP.getItem(arg2);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			arg0.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnConnect:
			if(!cs.IsConnect()) {
				Tab_msg.get().AddChatText("准备连接 ...");
				cs.Init();
			} else {
				Toast.makeText(Main, "网络已连接!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnBroken:
			if(cs.IsConnect()) {
				Tab_msg.get().AddChatText("正在关闭 ...");
				cs.UnInit();
	        	// After UnInit, the connect button label is reset straight away.
	        	setConnectString("尚未连接");
			} else {
				Toast.makeText(Main, "网络尚未连接!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnCheckList:
			if(cs.IsConnect()) {
				Tab_msg.get().AddChatText("正在获取列表 ...");
				cs.CMD_GetTrustList();
			} else {
				Toast.makeText(Main, "网络尚未连接!", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btnLogin:
			if(cs.IsConnect()) {
				// Login state 2 is sent only if the form could be saved. An empty field or a
				// non-numeric account stops it.
				if(SaveCurPerson()) {
					Tab_msg.get().AddChatText("正在登录 ...");
					cs.CMD_SendLogState(2);
				} else {
					Tab_msg.get().AddChatText("无法保存当前设置");
				}
			} else {
				Toast.makeText(Main, "网络尚未连接!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btnLogout:
			if(cs.IsConnect()) {
				Tab_msg.get().AddChatText("正在撤销 ...");
				// Logout sends state 3, while login sends 2.
				cs.CMD_SendLogState(3);
			} else {
				Toast.makeText(Main, "网络尚未连接!", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Host activity. It supplies the context for adapters and toasts, the layout inflater and the
	 * package manager.
	 */
	private final MainActivity Main;
	private TextView night_mode_text;
	private RelativeLayout setting_btn;
	public SlidingMenu sMenu;
	
	private final boolean DEBUG = false;
	private final String TAG = "DrawerView";
	
  	private Spinner spinTrustSrv, spinGameArea, spinGameSrv;
  	private Spinner spinServer;
	private EditText editAccount, edtPass;
	private Button btnDropDown, btnConnect, btnBroken;
	private Button btnCheckList, btnLogin, btnLogout, btnUpdateLeft;
	private Button btnRegist, btnChkCard, btnChkAccount, btnUpdate;
	private EditText edtCard, edtRegPass, edtAccount, edtAccount2;
	
    private Handler hand, handler;

    private PopupWindow selectPopupWindow = null;
	private LinearLayout layLoginPanel;
    private int popWidth;
    
	//适配器  
	private OptionsAdapter optionsAdapter = null;

	private ListView lvUser = null;
   
    private boolean flag = false;
	/**
	 * Set once in the constructor from the ClientSocket singleton.
	 */
	private ClientSocket cs = null;
	
	private ArrayAdapter<String> adpTrust, adpGameArea;
	private ArrayAdapter<?> adpServer;
	private List<String> list = null;
	private TextView tvVersion;
	
	private int nCurSelServer = 0;
	
  	/**
  	 * Only stores the activity and the socket singleton; no view exists until initSlidingMenu
  	 * runs.
  	 */
  	public DrawerView(final MainActivity main) {
  		Main = main;
  		cs = ClientSocket.get();
  }
}
