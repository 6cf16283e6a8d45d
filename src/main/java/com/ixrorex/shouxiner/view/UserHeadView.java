/*
 * Shows a user's avatar and name, plus a signature line for question-and-answer users, with taps
 * leading to that user through UserIconClickListenter. The four views are fields that the
 * ViewBinder fills from their ids. setUser is the only way data gets in: it resets the views for a
 * null user, loads the avatar, sets the name and decides whether the signature is shown.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.UserIconClickListenter;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.module.ask.model.AskUser;

/**
 * 展示头像，用户名，用户描述
 */
public class UserHeadView extends ViewBase {
    @BindView(R.id.user_head_icon)
    RoundImageView mUserHeadIcon;
    @BindView(R.id.user_head_name)
    TextView mUserHeadName;
    @BindView(R.id.user_head_sign)
    TextView mUserHeadSign;
    @BindView(R.id.user_head_follow)
    IcomoonTextView mUserHeadFollow;

    public UserHeadView(@NonNull Context context) {
        super(context);
    }

    public UserHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        // This layout must contain all four ids that the binder requires.
        return R.layout.view_user_head_icon;
    }

    public void setUser(UserBase user) {
        if (user == null) {
            // A null user gets the default avatar and the anonymous name, has the signature hidden
            // and has the avatar and name listeners removed, so tapping them does nothing.
            mUserHeadIcon.setImageResource(R.drawable.default_avatar);
            mUserHeadName.setText(getResources().getString(R.string.username_anonymous));
            mUserHeadSign.setVisibility(GONE);
            mUserHeadIcon.setOnClickListener(null);
            mUserHeadName.setOnClickListener(null);
            return;
        }
        if(user.icon != null && ! user.icon.isEmpty())
        {
            String logo4 = user.icon;
            // Only values that start with http and end in '..' or './' are rewritten through
            // AttachHelper; any other non-empty value is loaded as it is.
            if(logo4.startsWith("http"))
            {
                if(logo4.endsWith("..") || logo4.endsWith("./"))
                    logo4 = AttachHelper.getLogo3Url(user.icon);
            }
            ImageManager.displayImage(logo4, mUserHeadIcon, R.drawable.default_avatar, R.drawable.default_avatar);
        }
        else
        {
            mUserHeadIcon.setImageResource(R.drawable.default_avatar);
        }
        // One listener instance, built from the uid, is shared by the avatar, the name and, for an
        // AskUser, the signature.
        UserIconClickListenter clickListenter = new UserIconClickListenter(mContext, user.uid);
        if (user.userName != null) {
            mUserHeadName.setText(user.userName);
        } else {
            mUserHeadName.setText(getResources().getString(R.string.username_anonymous));
        }
        // The name colour is set only for an AskUser: orange for experts and the normal name
        // colour otherwise; other users keep whatever colour the name view already had.
        if (user instanceof AskUser) {//问答用户
            mUserHeadSign.setVisibility(VISIBLE);
            mUserHeadSign.setText(((AskUser) user).sign);
            mUserHeadSign.setOnClickListener(clickListenter);
            if(((AskUser) user).isExpert()){
                mUserHeadName.setTextColor(getContext().getResources().getColor(R.color.orange));
            }else{
                mUserHeadName.setTextColor(getContext().getResources().getColor(R.color.srs_name_text));
            }
        } else {
            mUserHeadSign.setVisibility(GONE);
        }
        mUserHeadIcon.setOnClickListener(clickListenter);
        mUserHeadName.setOnClickListener(clickListenter);
    }

    public void follow() {
        mUserHeadFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
