/*
 * Shows a custom dialog that asks the user to turn on location. onCreate inflates the layout,
 * bindView looks up the four text views, and setListener wires up the two buttons. Cancel records
 * the current time as the location prompt date in AppConfig and closes the dialog. OK opens the
 * system location settings as a result request from the hosting activity, shows a toast if no
 * settings screen exists, and closes the dialog in either case. The setters write straight into
 * the bound views, so they must be called after onCreate has run, for example after show(); until
 * then the views are null.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.shouxiner.AppConfig;

import java.util.Date;

public class SetLocationDialog extends AlertDialog {

    TextView        mTv_Title, mTv_Prompt, mTv_Cancel, mTv_Ok;
    
    /**
     * Hosting activity, used to launch the settings screen for a result and as the toast's
     * context.
     */
    public Activity mActivity;
    
	public SetLocationDialog(Activity activity) {
		super(activity);
		
		mActivity = activity;
	}
	
	public SetLocationDialog(Activity activity, int theme) {
		super(activity, theme);
		
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.view_set_location_dialog);
		
		bindView();
		setListener();
	}
	
    /**
     * 查找绑定xml内控件
     */
    private void bindView() {
        mTv_Title = (TextView) findViewById(R.id.title);
        mTv_Prompt = (TextView) findViewById(R.id.prompt);
        mTv_Cancel = (TextView) findViewById(R.id.cancel);
        mTv_Ok = (TextView) findViewById(R.id.ok);
        
        mTv_Title.getPaint().setFakeBoldText(true);
    }
    
    /**
     * 设置监听器
     */
    private void setListener() {
        mTv_Cancel.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	long now = new Date().getTime();
            	AppConfig.getInstance().setLocationPromptDate(now);

            	dismiss();
            }
        });
        
        mTv_Ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 1234 is delivered to the activity's onActivityResult, not to
					// this dialog.
					mActivity.startActivityForResult(intent, 1234);
					
				} 
				catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.set_location_cant_found), Toast.LENGTH_SHORT).show();
				}
				finally {
				
				    dismiss();
				}
				
			}
		});
    }

    public void setTitle(String title) {
        
        mTv_Title.setText(title);
    }
    
    public void setPrompt(String prompt) {
        
        mTv_Prompt.setText(prompt);
    }
    
    public void setCancelButtonText(String cancel) {
        
        mTv_Cancel.setText(cancel);
    }
    
    public void setOkButtonText(String ok) {
        
        mTv_Ok.setText(ok);
    }
}
