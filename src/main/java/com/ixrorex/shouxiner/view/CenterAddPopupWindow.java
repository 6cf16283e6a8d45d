/*
 * Builds a full-screen, focusable popup menu with six tagged text items and a close image. A click
 * on any of them dismisses the popup, and a click on an item is first passed to the caller's item
 * listener, which can tell the items apart by their string tags. Every dismissal, whether from a
 * click or from the window itself, goes through the PopupWindow's dismiss listener, which forwards
 * to an optional OnPopupWindowDismissListener. Callers set the listeners, then call showAtLocation
 * with a view from the target window.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

@SuppressLint("NewApi")
public class CenterAddPopupWindow implements View.OnClickListener
{

    private Context context;

    private PopupWindow popupWindow;

    private ImageView closeBtn;
    
    private TextView hworkBtn, noticeBtn, photoBtn, talkBtn,VoteBtn,classBtn;

    private View.OnClickListener mItemClickListenner;

    private OnPopupWindowDismissListener mOnPopupWindowDismissListener;

    public static final String VERSION_TEACHER = "teacher";
    
    public static final String VERSION_PARENT = "parent";

    public static final String HWORK = "hwork";

    public static final String NOTICE = "notice";

    public static final String PHOTO = "photo";

    public static final String TALK = "talk";
    
    public static final String VOTE="vote";
    
    public static final String CLASS="class";
    
    public static final String DISMISS= "dismiss";

    private View rootView;

    public CenterAddPopupWindow(Context context)
    {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_centerbtn_popmenu_new,
                null);
        
        // Makes the inflated root's background slightly translucent, 245 of 255 alpha; this
        // assumes the layout root declares a background.
        rootView.getBackground().setAlpha(245);

        hworkBtn = (TextView) rootView.findViewById(R.id.imgbtn_hwork);
        // Each item carries one of the string constants as its tag so a single shared item
        // listener can tell which entry was chosen.
        hworkBtn.setTag(HWORK);
        hworkBtn.setOnClickListener(this);
        
        noticeBtn = (TextView) rootView.findViewById(R.id.imgbtn_notice);
        noticeBtn.setTag(NOTICE);
        noticeBtn.setOnClickListener(this);
        
        photoBtn = (TextView) rootView.findViewById(R.id.imgbtn_photo);
        photoBtn.setTag(PHOTO);
        photoBtn.setOnClickListener(this);
        
        talkBtn = (TextView) rootView.findViewById(R.id.imgbtn_talk);
        talkBtn.setTag(TALK);
        talkBtn.setOnClickListener(this);
        
        VoteBtn=(TextView) rootView.findViewById(R.id.imgbtn_vote);
        VoteBtn.setTag(VOTE);
        VoteBtn.setOnClickListener(this);
        
        classBtn=(TextView) rootView.findViewById(R.id.imgbtn_class);
        classBtn.setTag(CLASS);
        classBtn.setOnClickListener(this);
        
        // The close image gets no tag; it only dismisses the popup.
        closeBtn = (ImageView) rootView.findViewById(R.id.imgbtn_close);
        closeBtn.setOnClickListener(this);
        
        // FILL_PARENT in both dimensions makes the menu cover the whole window it is shown in.
        popupWindow = new PopupWindow(rootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popupWindow.setAnimationStyle(R.style.main_pop_menu_animstyle);
        // A non-null background drawable lets PopupWindow handle the back key and outside touches
        // itself and dismiss on them.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // This listener runs on every dismissal path, so the external dismiss callback fires once
        // per close whatever caused it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if (mOnPopupWindowDismissListener != null)
                    mOnPopupWindowDismissListener.onPopupWindowDismiss();
            }
        });
    }

    /**
     * listener when click the button in the popupwindow
     */
    @Override
    public void onClick(View v)
    {
    	int id = v.getId();
       	// Both branches behave the same: the close button is excluded by identity from forwarding,
       	// any other view goes to the item listener, and the popup is then dismissed.
       	if(id == R.id.imgbtn_close)
    	{
    		if (v != closeBtn && mItemClickListenner != null)
                mItemClickListenner.onClick(v);
            dismiss();
    	}
        else
        {
        	if (v != closeBtn && mItemClickListenner != null)
        		mItemClickListenner.onClick(v);
        	dismiss();
        }
    	
    }

    /**
     * The listener is read when a click happens, so it may be set before or after the popup is
     * shown; with none set, item clicks only dismiss.
     */
    public void setOnItemClickListener(View.OnClickListener listener)
    {
        mItemClickListenner = listener;
    }

    public void showAtLocation(View parent)
    {
        // Gravity.TOP with zero offsets pins the popup to the top of the parent's window.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
        popupWindow.setFocusable(true);
        // update() applies the focus flag to the already-showing window.
        popupWindow.update();
    }

    public void dismiss()
    {
        popupWindow.dismiss();
    }

    public static interface OnPopupWindowDismissListener
    {
        public void onPopupWindowDismiss();
    }

    /**
     * Optional; when null, dismissals are not reported.
     */
    public void setOnPopupWindowDismissListener(OnPopupWindowDismissListener listener)
    {
        mOnPopupWindowDismissListener = listener;
    }

}
