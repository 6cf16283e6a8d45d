/*
 * Builds a full-screen popup menu from one of two layouts, chosen by a table name, and wires four
 * tagged image buttons and a close button to itself. Any click other than close goes to the
 * listener set through setOnItemClickListener. Every click then dismisses the menu. Callers
 * construct it, optionally set the listener, then call showAtLocation.
 */
package com.lanratix.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanratix.common.R;

public class CenterAddPopupWindow implements View.OnClickListener{
	
	Context context;
	View.OnClickListener mItemClickListenner;
	
	PopupWindow popupWindow;
	
	ImageView closeBtn;
	ImageView noticeBtn, photoBtn, talkBtn, hworkBtn;
	
	View rootView;
	
	/**
	 * Only the exact string "parent" selects the parent layout; any other value uses the default
	 * one, and a null tableName throws NullPointerException from equals.
	 */
	public CenterAddPopupWindow(Context context, String tableName){
		this.context = context;
		if(tableName.equals("parent")){
			rootView = LayoutInflater.from(this.context).inflate(R.layout.view_hkcomm_tab_centerbtn_popmenu_parent, null);
		}else{
			rootView = LayoutInflater.from(this.context).inflate(R.layout.view_hkcomm_tab_centerbtn_popmenu, null);
		}
		// Each item button gets a string tag so the item listener can tell them apart through
		// getTag(); the close button has no tag and is recognised by identity in onClick.
		hworkBtn = (ImageView)rootView.findViewById(R.id.imgbtn_hwork);
		hworkBtn.setTag("hwork");
		hworkBtn.setOnClickListener(this);
		noticeBtn = (ImageView)rootView.findViewById(R.id.imgbtn_notice);
		noticeBtn.setTag("notice");
		noticeBtn.setOnClickListener(this);		
		photoBtn = (ImageView)rootView.findViewById(R.id.imgbtn_photo);
		photoBtn.setTag("photo");
		photoBtn.setOnClickListener(this);
		talkBtn = (ImageView)rootView.findViewById(R.id.imgbtn_talk);
		talkBtn.setTag("talk");
		talkBtn.setOnClickListener(this);
		closeBtn = (ImageView)rootView.findViewById(R.id.imgbtn_close);
		closeBtn.setOnClickListener(this);
		
		 popupWindow = new PopupWindow(rootView,
				 LayoutParams.MATCH_PARENT,
				 LayoutParams.MATCH_PARENT);
		 popupWindow.setAnimationStyle(R.style.main_pop_menu_animstyle);
		 // On older platform versions a PopupWindow without a background drawable does not dismiss
		 // on outside touches or the back key, so one is set along with focus.
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 popupWindow.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		if(v == closeBtn){
			// the close button only dismisses the menu
		}else{
			if(mItemClickListenner != null){
				mItemClickListenner.onClick(v);
			}
		}
		this.dismiss();
	}
	
	public void setOnItemClickListener(View.OnClickListener l){
		mItemClickListenner = l;
	}
	
	/**
	 * Anchored to the top of parent's window at offset 0,0; because the window is MATCH_PARENT in
	 * both directions it covers the whole window.
	 */
	public void showAtLocation(View parent) {
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}

}
