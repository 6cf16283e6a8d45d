/*
 * Builds the lesson's title bar with a back icon, a title and a share icon. initModule copies the
 * title and share settings from the metadata into fields and refreshes the view. Tapping the back
 * icon finishes the host activity, and tapping the share icon opens a share dialog built from the
 * stored settings. Both click actions need the activity, which only the two-argument initModule
 * supplies. The bar does not subscribe to EventBus, so destroyModule has nothing to release.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.ShareDialog;

public class TitleBarView extends LinearLayout implements Module,View.OnClickListener{
    public ModuleCore mModuleCore = null;
    private TextView mTitleView;
    private IcomoonTextView mBackIcon;//返回图标的字体图标
    private IcomoonTextView mShareIcon;//分享图标的字体图标
    private ActivityBase mActivity = null;
    private Context mContext;
    private String mUUID;//分享的信息ID
    private String mTitle;//标题栏的标题
    private boolean mShare_enable;//是否显示分享图标
    private String mShare_title;//分享标题
    private String mShare_content;//分享内容
    private String mShare_image;//分享图片地址
    private String mShare_url;//分享的阅读地址
    private int mShare_ciclr_type;
    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    private void initView(){
        // Inflated without a parent, so the root's layout_ attributes are dropped and addView
        // gives it default LinearLayout parameters.
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_titlebarview, null);
        bindViews(v);
        addView(v);
    }

    private void bindViews(View v) {
        mTitleView = (TextView) v.findViewById(R.id.titleview_center_text);
        mBackIcon = (IcomoonTextView) v.findViewById(R.id.titleview_left_text);
        mShareIcon = (IcomoonTextView) v.findViewById(R.id.titleview_right_text);
        mBackIcon.setOnClickListener(this);
        mShareIcon.setOnClickListener(this);
    }

    private void updateView() {
        mTitleView.setText(mTitle);//设置标题
        if(mShare_enable){
            mShareIcon.setVisibility(View.VISIBLE);//是否显示分享图标
        }else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when sharing is off.
            mShareIcon.setVisibility(View.INVISIBLE);//是否显示分享图标
        }
    }

    @Override
    public void initModule(ActivityBase activity, Metadata params) {
        mActivity = activity;
        initModule(params);
    }

    @Override
    public void initModule(Metadata param) {
        mModuleCore = new ModuleCore(262144L, param.message_filter);
        // Share fields are stored exactly as given; updateView reads only the title and the share
        // flag.
        mUUID = param.uuid;
        mTitle = param.title;
        mShare_enable = param.share_enable;
        mShare_title = param.share_title;
        mShare_content = param.share_content;
        mShare_image = param.share_image;
        mShare_url = param.share_url;
        mShare_ciclr_type = param.share_circle_type;
        updateView();
    }

    @Override
    public void destroyModule() {
    }
    /**
     * 本模块的高度
     *
     * @return 50dp对应的像素值
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px( 50);
    }

    @Override
    public void onClick(View v) {
        // When mActivity is null, i.e. only initModule(Metadata) ran, both clicks do nothing.
        switch (v.getId()){
            case R.id.titleview_left_text://标题栏返回
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
            case R.id.titleview_right_text://标题栏分享
                if (mActivity != null) {
                    // The message is marked isShareCircle and carries the stored uuid, url, title,
                    // image, summary and circle type. If initModule never ran, these are still
                    // null and the type is 0.
                    ServiceChatMessage.Message message = new ServiceChatMessage.Message();
                    message.mid = mUUID;
                    message.url = mShare_url;//分享到朋友圈的信息 要进入的详情页面的地址，即阅读地址
                    message.title = mShare_title;//除了分享内容 还要告诉分享到朋友圈的信息 的标题
                    message.image = mShare_image;//除了分享内容 还要告诉分享到朋友圈的信息 的图标
                    message.summary = mShare_content;//除了分享内容 还要告诉分享到朋友圈的信息 的简介
                    message.type = mShare_ciclr_type;//分享到朋友圈的信息 的类型
                    message.isShareCircle = true;
                    ShareDialog shareDialog = new ShareDialog(mActivity, message);
                    shareDialog.show();
                }
                break;
        }
    }
}
