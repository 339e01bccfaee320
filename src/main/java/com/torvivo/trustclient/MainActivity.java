/*
 * Main screen: five tabs switch one fragment at a time inside content_layout, and DrawerView adds
 * a sliding menu with primary and secondary sides. The instance is published through the static
 * get() so other code can reach it, and TrustManager receives it during init. Each tab's fragment
 * is created on its first selection, then hidden and shown rather than replaced, while curTab
 * tracks which tab label is highlighted. Pressing Back twice within two seconds ends the process.
 */
package com.torvivo.trustclient;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Set in onCreate and returned by get(). It is null until the first onCreate and afterwards
	 * holds the latest instance.
	 */
	private static MainActivity Main=null;
	public  SlidingMenu side_drawer;
	private final boolean    DEBUG=false;
	private final String     TAG="MainActivity";
	private ImageView ManImg;
	private TextView  tvTopStatus;
	private FragmentManager fragmentManager;
	/**
	 * Slot i belongs to tab i, matching tab(i+1)_lay. A slot stays null until that tab is first
	 * chosen.
	 */
	public baseFragment[]      fragments = new baseFragment[5];
	private  LinearLayout[]     tabLays=new LinearLayout[5];
	private  TextView[]         tabText=new TextView[5];
	/**
	 * Index of the highlighted tab. It starts at 0 to match setSelect(0) in init, and onClick
	 * resets its style before selecting another.
	 */
	private  int                curTab=0;
	public DrawerView dv;


	public static MainActivity get()
	{
		return Main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init() builds every tab anew, so no saved tab is handed back: the fragments take this
		// activity and their lists in their constructors and cannot be rebuilt from saved state.
		super.onCreate(null);
		Main=this;
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		
		ManImg=(ImageView)findViewById(R.id.imgMan);
		tvTopStatus=(TextView)findViewById(R.id.tvTopStatus);
		
		init();
		
		// Fires the click handler attached to imgMan as if it had been tapped.
		ManImg.performClick();
	}
	
	private void init()
	{
		tabLays[0]=(LinearLayout)findViewById(R.id.tab1_lay);
		tabLays[1]=(LinearLayout)findViewById(R.id.tab2_lay);
		tabLays[2]=(LinearLayout)findViewById(R.id.tab3_lay);
		tabLays[3]=(LinearLayout)findViewById(R.id.tab4_lay);
		tabLays[4]=(LinearLayout)findViewById(R.id.tab5_lay);
		
		tabText[0]=(TextView)findViewById(R.id.tab1_tv);
		tabText[1]=(TextView)findViewById(R.id.tab2_tv);
		tabText[2]=(TextView)findViewById(R.id.tab3_tv);
		tabText[3]=(TextView)findViewById(R.id.tab4_tv);
		tabText[4]=(TextView)findViewById(R.id.tab5_tv);
		
		tabLays[0].setOnClickListener(this);
		tabLays[1].setOnClickListener(this);
		tabLays[2].setOnClickListener(this);
		tabLays[3].setOnClickListener(this);
		tabLays[4].setOnClickListener(this);
		
		TrustManager.get().initMainActivity(this);
		
		setSelect(0);
		dv=new DrawerView(this);
		// If the menu setup throws, the exception is dropped and side_drawer stays null.
		try{
		side_drawer=dv.initSlidingMenu();
		}catch(Exception e){
			
		}
	}

	public void  setTopStatusText(String text)
	{
		// The text is parsed as HTML, so markup such as <b> is rendered and a literal < or & must
		// be escaped.
		tvTopStatus.setText(Html.fromHtml(text));
	}
	
	public void  setImgMan(int i)
	{
		// Codes 0 to 3 pick an icon; any other value leaves the current image.
		switch(i)
		{
		case 0:
		ManImg.setImageResource(R.drawable.connect);
		break;
		case 1:
		ManImg.setImageResource(R.drawable.connecting);
		break;
		case 2:
		ManImg.setImageResource(R.drawable.connected);
		break;
		case 3:
		ManImg.setImageResource(R.drawable.connect_dis);
		break;
		}
	}
	
	private void setSelect(int i) 
	{    
	    FragmentManager fm = getSupportFragmentManager();    
	    FragmentTransaction transaction = fm.beginTransaction(); 
	   
	    // Every created fragment is hidden first, the selected one included. The chosen one is
	    // then shown or added in the same transaction, so exactly one is visible after commit.
	    hideFragment(transaction);
	   
	    switch (i) 
	    {        
	    case 0:            
	        // Creating each fragment only on first use keeps it and its view state across tab
	        // switches; later selections just show it again.
	        if (fragments[i] == null) 
	        {           
	        	fragments[i] = new Tab_msg(this,"消息",i);                    
	        	transaction.add(R.id.content_layout, fragments[i]);            
	        } 
	        else 
	        {                
	            transaction.show(fragments[i]);            
	        }            
	        break;        
	    case 1:            
	        if (fragments[i] == null) 
	        {                
	            fragments[i] = new Tab_role(this,"角色",i);                
	            transaction.add(R.id.content_layout, fragments[i]);            
	        } 
	        else 
	        {                
	            transaction.show(fragments[i]);            
	        }            
	        break;        
	    case 2:            
	        if (fragments[i] == null) 
	        {                
	            fragments[i] = new Tab_Item(this,"物品",i);                
	            transaction.add(R.id.content_layout, fragments[i]);            
	        }
	        else
	        {                
	            transaction.show(fragments[i]);            
	        }            
	        break;
	    case 3:
	    	 if (fragments[i] == null) 
		        {                
		            fragments[i] = new Tab_bank(this,"钱庄",i);                
		            transaction.add(R.id.content_layout, fragments[i]);            
		        }
		        else
		        {                
		            transaction.show(fragments[i]);            
		        }         
		        break;
	    case 4:
	    	 if (fragments[i] == null) 
		        {                
		            fragments[i] = new Tab_action(this,"功能",i);                
		            transaction.add(R.id.content_layout, fragments[i]);            
		        } 
		        else
		        {                
		            transaction.show(fragments[i]);            
		        }            
		        break;
	    default:            
	        break;        
	    } 
	    
	    // Only 0 to 4 are valid: any other index skips the switch and throws here before commit.
	    tabText[i].setBackgroundResource(R.drawable.tab_main_press);
	    tabText[i].setTextColor(getResources().getColor(R.color.tab_title_down));
	    transaction.commit();    
	}
	
	private void hideFragment(FragmentTransaction transaction) 
	{    
	    for (int i=0;i<=4;i++)
	    {        
	        if (fragments[i] != null) 
	        {            
	            transaction.hide(fragments[i]);        
	        }    
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		// A view with no matching ID still resets the old tab, but it selects nothing and keeps
		// curTab.
		this.resetTab(curTab);
		
		switch (v.getId()) 
		{
		    case R.id.tab1_lay:
		        setSelect(0);curTab=0;
		        break;
		    case R.id.tab2_lay:
		        setSelect(1);curTab=1;
		        break;
		    case R.id.tab3_lay:
		        setSelect(2);curTab=2;
		        break;
		    case R.id.tab4_lay:
		        setSelect(3);curTab=3;
		        break;
		    case R.id.tab5_lay:
		        setSelect(4);curTab=4;
		        break;
		    default:
		        break;
		}
	}
	
	//将指定标签恢复为未选中样式
	private void resetTab(int index)
	{
	    tabText[index].setBackgroundResource(R.drawable.tab_main_normal);
	    tabText[index].setTextColor(getResources().getColor(R.color.traffic_txt));
	}
	
	/**
	 * These are static, so they outlive this activity instance within the process. So does the
	 * one timer, so a recreated activity starts no further timer thread.
	 */
	private static Boolean isExit=false;    
    private static Boolean hasTask=false;    
    private static Timer tmExit=new Timer();    
    /**
     * A TimerTask can be scheduled only once, so each first Back press schedules a new one that
     * runs this task. hasTask is true while one is pending.
     */
    TimerTask task=new TimerTask()
    {        
        @Override            
           public void run() 
           {            
               isExit=false;            
               hasTask=false;        
           }    
  };
          
 	
 	@Override
 	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
 		// The first Back press sets isExit, shows a toast and schedules its reset after 2000 ms. A
 		// second press while isExit is still true finishes the activity and exits.
 		if(keyCode==KeyEvent.KEYCODE_BACK)
 		{        
            if(!isExit)
            {               
                isExit=true;                
                Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();                
                if(!hasTask)
                {                 
                    hasTask=true;
                    tmExit.schedule(new TimerTask() { public void run() { task.run(); } },2000);            
                }        
            }
            else
            {            
                finish();                
                // System.exit ends the process right after finish(), so static state here and in
                // other classes is not carried into a later launch.
                System.exit(0);        
            }    
        }
		
		// Returns false for every key, Back included, without calling super.onKeyDown.
		return false;
	}
 	
 	/**
 	 * Toggles the primary menu: an open menu returns to the content, otherwise the menu opens.
 	 */
 	public void OnShowMan(View v){
 		
 		if(side_drawer.isMenuShowing()) {
            side_drawer.showContent();
        } else {
        	side_drawer.showMenu();
        }
 	}

 	/**
 	 * Same toggle for the secondary menu.
 	 */
 	public void OnShowRight(View v){
 		
 		if(side_drawer.isSecondaryMenuShowing()) {
            side_drawer.showContent();
        } else {
        	side_drawer.showSecondaryMenu();
        }
 	}
 	
}
