/*
 * Shows a read-only profile of the User passed in the launching Intent and offers a button that
 * opens a one-to-one chat with that user. onCreate reads the extra, binds the views, and fills in
 * the avatar, name, city, signature and a gender label. It then hides the chat button when the
 * shown user is the logged-in user. onClick builds the chat Intent from the same User object and
 * closes this screen.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

public class DetalInformationActivity  extends ActivityBase implements View.OnClickListener {

    /**
     * Intent extra key under which callers put a Serializable or Parcelable User; onCreate reads
     * and casts it with no fallback value.
     */
    public static final String EXTRA_DATA = "InformationData";
    private TitleView mMTitleBar;
    private RoundImageView mInformation_detail_image;
    private TextView mInformation_detail_name;
    private TextView mNformation_sex;
    private TextView mInformation_signature;
    private TextView mNformation_area;
    private TextView mService_detail_btn;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detal_information);
        // The same object is reused later by onClick to fill every chat extra, so the profile
        // shown and the chat opened always refer to one user.
        mUser = (User)getIntent().getExtras().get(EXTRA_DATA);
        bindViews();

        ImageManager.displayImage(mUser.icon, mInformation_detail_image, R.drawable.default_avatar, R.drawable.default_avatar);
        // A null or empty field is shown as an empty string; the same rule applies to city and
        // signature below.
        String displayName = TextUtils.isEmpty(mUser.userName) ? "":(mUser.userName);
        mInformation_detail_name.setText(displayName);
        mNformation_area.setText(TextUtils.isEmpty(mUser.cityName) ? "" : (mUser.cityName));
        mInformation_signature.setText(TextUtils.isEmpty(mUser.signature) ? "" : (mUser.signature));

        // Gender codes map as 0 to the woman label and 1 to the man label; any other value, for
        // example -1 or 2, gets the unknown label.
        if(mUser.gender == 0) {
            mNformation_sex.setText(getResourceString(R.string.personal_sex_woman));
        } else if(mUser.gender == 1) {
            mNformation_sex.setText(getResourceString(R.string.personal_sex_man));
        } else {
            mNformation_sex.setText(getResourceString(R.string.personal_sex_unknown));
        }

        LoginUser loginUser = AppService.getInstance().getCurrentUser();
        // The users are compared by uid, not by object identity. When the profile is the logged-in
        // user's own, the chat button is set to GONE, so its layout space collapses as well.
        if(loginUser.uid == (mUser).uid){
            mService_detail_btn.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        mMTitleBar = (TitleView) this.findViewById(R.id.mTitleBar);
        mInformation_detail_image = (RoundImageView) this.findViewById(R.id.information_detail_image);
        mInformation_detail_name = (TextView) this.findViewById(R.id.information_detail_name);
        mNformation_sex = (TextView) this.findViewById(R.id.nformation_sex);
        mNformation_area = (TextView) this.findViewById(R.id.nformation_area);
        mInformation_signature = (TextView) this.findViewById(R.id.information_signature);
        mService_detail_btn = (TextView) this.findViewById(R.id.service_detail_btn);

        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setTitle(R.string.service_information_title);
        mService_detail_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ChatActivity receives chat_type "0", the whole User, the uid as a decimal string such as
        // "42", and the name as title. finish() then removes this profile from the back stack, so
        // Back from the chat skips it.
        Intent intent = new Intent(DetalInformationActivity.this, ChatActivity.class);
        intent.putExtra("chat_type", "0");
        intent.putExtra("chat_user",mUser);
        intent.putExtra("chatid", ""+(mUser).uid);
        intent.putExtra("chat_title", mUser.userName);
        startActivity(intent);
        finish();
    }
}
