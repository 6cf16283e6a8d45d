/*
 * Shows the nickname editing layout and hands the User passed in the intent under
 * "extar_data_user" to its NickInputFragment through init. Without that extra the activity
 * finishes at once and the fragment is never initialised.
 */
package com.lanratix.shouxinparent.ui;

import android.os.Bundle;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.fragment.NickInputFragment;

public class ChangeNickNameActvity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        NickInputFragment fragement = (NickInputFragment) getSupportFragmentManager().findFragmentById(
                R.id.change_nickname_fragment);
        User user = (User) getIntent().getSerializableExtra("extar_data_user");
        if (user==null) {
            finish();
        }else {
            fragement.init(user);
        }
        

    }

}
