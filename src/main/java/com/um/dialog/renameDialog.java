/*
 * Lets the user rename one media file. setFilePath splits the path and shows the base name, a text
 * watcher strips characters not allowed in file names as they are typed, and submit rebuilds the
 * full path, checks it, then hands it to the activity's renameFile. The context must be a
 * MainUIActivity, and setFilePath must run before submit, because the click handler reads the
 * fields it sets.
 */
package com.um.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.um.mplayer.R;
import com.um.player.phone.update.FeedBackTask;
import com.um.player.phone.videos.MainUIActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class renameDialog extends Dialog
							implements FeedBackTask.IFeedbackListener {
	private Context context;
	MainUIActivity mainuiactivity;
	/**
	 * Original full path, the directory with a trailing slash (or empty), and the extension with
	 * its dot (or empty); setFilePath sets all three together.
	 */
	String strFilePath;
	String strExt;
	String strDir;
	EditText edittext;
	
	int nscreenw;
	int nscreenh;
	Toast toast = null;
	
	public renameDialog(Context context) {
		super(context);
		this.context = context;
		// The cast throws ClassCastException unless the dialog is created from a MainUIActivity,
		// whose renameFile is called on submit.
		this.mainuiactivity = (MainUIActivity)context;
		initView();
	}

	public renameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.mainuiactivity = (MainUIActivity)context;
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.layout_renamepopwindow);
		edittext = (EditText) findViewById(R.id.input_rename);
		View view = findViewById(R.id.submit_rename);
		view.setOnClickListener(onClickListener);
		view = findViewById(R.id.cancel_rename);
		view.setOnClickListener(onClickListener);
		
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
         	    // Works on the whole text, not just the changed range. setText re-enters this
         	    // callback, but the second pass finds nothing to strip, so it stops. Typing "a/b"
         	    // leaves "ab", and the cursor is moved to position 2 because setText resets the
         	    // selection.
         	    String editable =edittext.getText().toString();      
         	     String str = editable.replaceAll("[/\\\\:*?<>|\"\n\t]", "");      
         	    if( !editable.equals(str) ){        
         	     Toast.makeText(context.getApplicationContext(), "文件名不能输入以下字符：\n\t/\\:*?<>|\"", 3).show();        
         	    edittext.setText(str);  
         	    //设置新的光标所在位置     
         	    edittext.setSelection(str.length()); 
         	     
         	    }  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Uses the same character class as the watcher, then trims, so " a:b " becomes "ab".
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {     
        // 清除掉所有特殊字符  
        String regEx="[/\\\\:*?<>|\"\n\t]";  
        Pattern p = Pattern.compile(regEx);     
        Matcher m = p.matcher(str);
        String temp = m.replaceAll("").trim();
        return temp;   
    }

	public void setFilePath(String strFile){
		strFilePath = strFile;
		strExt = new String();
		strDir = MainUIActivity.getFileDir(strFile);
		// The slash is added only for a non-empty directory, so the rebuilt path is then just name
		// plus extension.
		if(strDir.length()>0)
			strDir += "/";
		String strFileName = MainUIActivity.getFileName(strFile);
		// The last dot splits off the extension, so "clip.part1.mp4" gives base "clip.part1" and
		// ext ".mp4". With no dot the ext stays empty, and ".nomedia" gives an empty base.
		int npos = strFileName.lastIndexOf(".");
		if(-1!=npos){
			strExt = strFileName.substring(npos);
			strFileName = strFileName.substring(0, npos);
		}
		
		edittext.setText(strFileName);
	}
	
	 private View.OnClickListener onClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.submit_rename:
	            	boolean bHaveTip = false;
	            	String strErrTip = new String();
	            	String strNewFilePath = new String();
	            	if(null!=edittext){
	            		String content = edittext.getText().toString();
	            		if(null!=content){
	            			// Input is trimmed before the checks, so all-space input counts as
	            			// empty.
	            			content = content.trim();
	            			if(content.length()>0){
	            				strNewFilePath = strDir + content + strExt;
	            				// An unchanged name is rejected before the disk check; otherwise
	            				// the file itself would be reported as already existing.
	            				if(strNewFilePath.compareTo(strFilePath)==0){
	            					bHaveTip = true;
	        		            	strErrTip = context.getString(R.string.inputnewfilename_string);
	            				}else
	            				if(new File(strNewFilePath).exists()){
	            					bHaveTip = true;
	        		            	strErrTip = context.getString(R.string.fileexistinputonemore_string);
	            				}
	            			}else{
	            				bHaveTip = true;
	            				strErrTip = context.getString(R.string.filenameisnotnull_string);
	            			}
	            		}else{
	            			bHaveTip = true;
		            		strErrTip = context.getString(R.string.filenameisnotnull_string);
	            		}
	            	}
	            	if(bHaveTip){
	            		// One toast is reused and its text replaced, so repeated taps update one
	            		// message instead of queuing several.
	            		if(null==toast){
	            			toast = Toast.makeText(context, strErrTip, Toast.LENGTH_SHORT);
	            		}
	            		toast.setText(strErrTip);
	            		toast.show();
	            	}else{
	            		// The dialog closes before the rename runs. A failed rename is only
	            		// logged, with no message to the user.
	            		finish();
	            		boolean bsucceed = mainuiactivity.renameFile(strFilePath, strNewFilePath);
	            		if(bsucceed==false){
	            			Log.d("t", "重命名失败");
	            		}
	            	}
	                break;
	            case R.id.cancel_rename:
	                finish();
	                break;
	            default:
	                break;
	            }
	            
	        }
	    };

	public void finish() {
		this.dismiss();
	}

	@Override
	public void onCompleted(boolean isSucceed) {
		
	}
	
}
