/*
 * Builds a work panel that sends a work command packet to the server. Two spinners and five check
 * boxes hold the options, and an edit box holds a list of rubbish ids, one per line. When the view
 * is first built, the list is loaded from tclient/RubbishSrc.txt on external storage. Each DoWork
 * call with a non-empty list writes the current text back to that file, then packs the options and
 * ids into a byte array for cs.CMD_SendServerBuf. Start, stop and upload differ only in the
 * command and active flag they pass.
 */
package com.torvivo.trustclient.tab_action;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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

public class actWork extends baseFragment{
	private Spinner   	spWorkType;
	private Button		btn_work_start;
	private Button		btn_work_stop;
	private CheckBox	chkSaveTo;
	private Spinner   	spSaveMethod;
	private CheckBox	chk_rublist;
	private Button		btnRead;
	private Button		btn_upload;
	private EditText	edtRubish;
	private CheckBox	chkJiaofu;
	private CheckBox	chkAutoReset;
	private CheckBox	chkAutoDel;
	private CheckBox	chkAutoDonate;
	
	/**
	 * One-based: the first work spinner entry gives 1. It stays 0 until the spinner reports a
	 * selection.
	 */
	private  int  		nCurWorkType   = 0;
	private  int  		nCurSaveMethod = 0;

	private ArrayAdapter<?>  adpWorkType;
	private ArrayAdapter<?>  adpSaveMethod;
	
	private static  actWork   pActWork = null;
	
	public static actWork get( ) {
		return pActWork;
	}
	
	public actWork( MainActivity ctx, String Tag, int id ) {
		super(ctx, Tag, id );
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
		pActWork = this;
		if ( viewThis == null ) {
            viewThis = inflater.inflate(R.layout.action_work, container, false);
	        
            spWorkType     = (Spinner)viewThis.findViewById(R.id.spWorkType);
          	btn_work_start = (Button)viewThis.findViewById(R.id.btn_work_start);	
          	btn_work_stop  = (Button)viewThis.findViewById(R.id.btn_work_stop);	
          	chkSaveTo      = (CheckBox)viewThis.findViewById(R.id.chkSaveTo);	
          	spSaveMethod   = (Spinner)viewThis.findViewById(R.id.spSaveMethod);	
          	chk_rublist    = (CheckBox)viewThis.findViewById(R.id.chk_rublist);	
          	btnRead        = (Button)viewThis.findViewById(R.id.btnRead);	
          	btn_upload     = (Button)viewThis.findViewById(R.id.btn_upload);	
        	edtRubish      = (EditText)viewThis.findViewById(R.id.edtrubbish);
        	chkJiaofu      = (CheckBox)viewThis.findViewById(R.id.chkJiaofu);
        	chkAutoReset   = (CheckBox)viewThis.findViewById(R.id.chkAutoReset);
        	chkAutoDel     = (CheckBox)viewThis.findViewById(R.id.chkAutoDel);
        	chkAutoDonate  = (CheckBox)viewThis.findViewById(R.id.chkAutoDonate);

        	SetWorkTypeSpinInfo();
            SetSaveMethodSpinInfo();
            SetRubbishButton();
            SetWorkButton();
            init();
            // Simulates a click so that the saved list is loaded into edtRubish when the view is
            // first built.
            btnRead.performClick();
		}
	    return viewThis;
	}
	
	public void init() {
	}
	
	 public void SetWorkTypeSpinInfo() {
			adpWorkType = ArrayAdapter.createFromResource(Main, 
							R.array.item_works, R.drawable.spinner_item);
			adpWorkType.setDropDownViewResource(R.drawable.spinner_drop_style);
			spWorkType.setAdapter(adpWorkType);
			spWorkType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
					a.setVisibility(View.VISIBLE);
					nCurWorkType = position + 1;
				}
				public void onNothingSelected(AdapterView<?> arg0) {
					arg0.setVisibility(View.VISIBLE);
				}
			});
	}
	 
	public void SetSaveMethodSpinInfo() {
		adpSaveMethod = ArrayAdapter.createFromResource(Main, 
						R.array.item_works_save, R.drawable.spinner_item);
		adpSaveMethod.setDropDownViewResource(R.drawable.spinner_drop_style);
		spSaveMethod.setAdapter(adpSaveMethod);
		spSaveMethod.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
				a.setVisibility(View.VISIBLE);
				nCurSaveMethod = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void SetRubbishButton() {
		btnRead.setOnClickListener( new Button.OnClickListener() { 
			public void onClick(View v) {
					// This is the same path that DoWork writes to, so the list typed in one
					// session is reloaded in the next.
					File  retfile  = new File( sdcard,  "tclient/RubbishSrc.txt");
	
					boolean bExists = retfile.exists( );
	
					try {
						// A missing file leaves the edit box as it is. Read and decode errors are
						// only printed.
						if ( bExists ) {
	
					        InputStreamReader is = new InputStreamReader(new FileInputStream(retfile.getPath()), "GBK");
					        BufferedReader bRreader = new BufferedReader(is);
					        String line = "";
					        while((line =bRreader.readLine()) != null){
					                // readLine strips line ends, so one is added back. Lines are
					                // appended to whatever is already in the box, so a second
					                // click adds the file contents again.
					                line = line + "\n";  
					                edtRubish.append(line);
					        }                    
					        bRreader.close();
						}
					} catch (Exception e) {
					       System.out.println("get Reader error:" + e.getMessage());
					}
			}
		}
		);
		
		btn_upload.setOnClickListener( new Button.OnClickListener() { 
			public void onClick(View v) {
				// This sends CMD_SETWORKINFO with the inactive flag. Like the start and stop buttons,
				// it sends nothing while the list is empty.
				DoWork( Cover.CMD_SETWORKINFO, 0, false );
			}
		}
		);
	}
	
	/**
	 * Assigned when the fragment is constructed. Both the read button and DoWork build their file
	 * paths from it.
	 */
	public File  sdcard   = Environment.getExternalStorageDirectory();
	

	/**
	 * Overwrites the named file with message encoded as GBK, the same charset btnRead decodes
	 * with. Failures are only logged.
	 */
	public void writeFileSdcard(String fileName, String message){
	        try {
	                FileOutputStream fout = new FileOutputStream(fileName);
	                byte[] bytes = message.getBytes("GBK");
	                fout.write(bytes);
	                fout.close();
	       }
	        catch (Exception e) {
	                e.printStackTrace();
	        }
	}   
	
	// Packet: cmd, work type, active flag, five option bytes, save method, id count, then one u16 per rubbish id
	public void DoWork( int cmd, int ntype, boolean bActive ) {
		byte[]       bytes      = null;
	    int    nCount   = 0;
	    // An empty edit box sends nothing and leaves the saved file untouched.
	    if ( edtRubish.getText().length() > 0 ) {
	    	
	    	String rubFile = edtRubish.getText().toString();
	    	
	    	// Saved before any line is parsed, so text that later fails to parse is still written
	    	// to the file.
	    	writeFileSdcard( sdcard+"/tclient/RubbishSrc.txt", rubFile );
	    	
			// split drops trailing empty strings. So "00012\n00034\n" gives two ids, but a blank
			// line between ids stays in and then fails to parse, so nothing is sent.
			String[] strRubs     =  rubFile.split( "\n" );
	    	// Two bytes per id. For example, three lines give nCount 6.
	    	nCount = strRubs.length * 2;
			
			// The 13-byte header is three shorts (6 bytes) plus seven single bytes: five options,
			// the save method and the id count. Three ids therefore make a 19-byte packet.
			bytes = new byte[ 13 + nCount ];	
			
			// ByteBuffer writes shorts big-endian by default, and each short passes through
			// Cover.toShortLH first. The order of the put calls below is the packet layout.
			ByteBuffer  buf = ByteBuffer.wrap( bytes );
			buf.putShort( Cover.toShortLH( (short)cmd ));
			buf.putShort( Cover.toShortLH( (short)nCurWorkType ));
			// The active flag takes a full short, not a single byte.
			buf.putShort( Cover.toShortLH( (short) ( bActive ? 1 : 0 )));
		    buf.put( (byte)  ( chkJiaofu.isChecked()    ? 1 : 0 ));
		    buf.put( (byte)  ( chkAutoReset.isChecked() ? 1 : 0 ));
		    buf.put( (byte)  ( chkAutoDonate.isChecked()? 1 : 0 ));
		    buf.put( (byte)  ( chkAutoDel.isChecked()   ? 1 : 0 ));
		    buf.put( (byte)  ( chkSaveTo.isChecked()    ? 1 : 0 ));
		    buf.put( (byte) nCurSaveMethod );
		    // The line count is cast to one byte, which keeps its low 8 bits. For example, 300
		    // lines store 44.
		    buf.put( (byte) strRubs.length );

			for ( int i = 0; i < strRubs.length ; i ++ ) {
				// Each line must be at least five characters long and start with five characters
				// that parse as an integer. Otherwise nothing is sent and the message tab shows
				// the failure.
				try {
				// Only the first five characters are read, so "00034 bottle" gives id 34. The cast
				// to short keeps the low 16 bits, so "40000" becomes -25536.
				String startStr = strRubs[i].substring(0, 5);
				short  nRubishID   = (short)Integer.parseInt(startStr);
				
				buf.putShort( Cover.toShortLH( nRubishID ));
				} catch (Exception e) {
					Tab_msg.get().AddChatText("上传失败");
					// Returning here drops the whole packet, so ids parsed before the failing line
					// are not sent either.
					return;
				}
			}
			
			// The length passed equals the size of the array allocated above.
			cs.CMD_SendServerBuf( bytes, ( 13 + nCount ) );
	    }
	}

	public void SetWorkButton() {
		btn_work_start.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {		
				// Start and stop send the same command and differ only in the active flag.
				DoWork( Cover.CMD_DOWORK, nCurWorkType, true );
			}
		  }
		);
		
		btn_work_stop.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {		
				DoWork( Cover.CMD_DOWORK, nCurWorkType, false );
			}
		  }
		);		
		
	}
	
}
