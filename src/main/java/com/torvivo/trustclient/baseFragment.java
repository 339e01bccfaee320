/*
 * Base fragment that holds the MainActivity, the shared ClientSocket and TUser instances, and the
 * private "tclient" preferences file. Its typed get and put helpers return empty, zero or false
 * when no preferences are available, so callers never see null from them.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public class baseFragment extends Fragment {
	 public final MainActivity Main;
	 public final boolean DEBUG = false;
	 public int ID = 0;
	 public String TAG = "baseFragment";
	 public ClientSocket cs = null;
	 public TUser        usr = null;
	 public View viewThis = null;
     public SharedPreferences SP = null;
   	public baseFragment(MainActivity pMain,String ChildName,int ChildID)
   	{
   		Main         = pMain;
   		// Runs in the constructor, so pMain must be non-null and able to open preferences.
   		SP = Main.getSharedPreferences("tclient",Context.MODE_PRIVATE);
   		TAG = ChildName;
   		ID  = ChildID;
        cs  = ClientSocket.get();
        usr = TUser.get();
   	}
   	@Override 
   	public void onDestroyView()
   	{
		super.onDestroyView();
		// Android will not add a view that still has a parent, so removing viewThis lets the same
		// view be attached again when the fragment recreates its view.
		if(viewThis != null)
		    ((ViewGroup) viewThis.getParent()).removeView(viewThis);
   	}
   	public SharedPreferences getSP()
   	{
   		return SP;
   	}
   	public String getString(String key)
   	{
   		String result = "";
   		if(SP != null)
   			result = SP.getString(key,"");
   		return result;
   	}
   	public int getInt(String key)
   	{
   		int result = 0;
   		if(SP != null)
   			result = SP.getInt(key,0);
   		return result;
   	}
   	public boolean getBoolean(String key)
   	{
   		boolean result = false;
   		if(SP != null)
   			result = SP.getBoolean(key, false);
   		return result;
   	}
   	public boolean putString(String key,String value)
   	{
   		boolean result = false;
   		if(SP != null)
   		{
   			SharedPreferences.Editor editor = SP.edit();
            editor.putString(key, value);
            // commit writes before it returns and reports whether the write succeeded; a null SP
            // also gives false.
            result = editor.commit();
   		}
   		return result;
   	}
   	public boolean putInt(String key,int value)
   	{
   		boolean result = false;
   		if(SP != null)
   		{
   			SharedPreferences.Editor editor = SP.edit();
            editor.putInt(key, value);
            result = editor.commit();
   		}
   		return result;
   	}
   	public boolean putBoolean(String key,Boolean value)
   	{
   		boolean result = false;
   		if(SP != null)
   		{
   			SharedPreferences.Editor editor = SP.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
   		}
   		return result;
   	}
    
}
