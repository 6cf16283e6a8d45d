/*
 * Shows a full-screen dialog that steps through the guide images the user has not yet seen, one
 * per tap. A per-image flag in AppConfig filters out seen images. Each image is flagged as it is
 * displayed, and AppConfig is saved only when the final tap dismisses the dialog.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A lazily created shared instance; clickPosition lives on it, so it is reset at each show.
 */
public class GuideHelper {
    private static GuideHelper mGuideHelper;
    int clickPosition = 0;
    public static GuideHelper getInstance(){
        if(mGuideHelper==null){
            mGuideHelper = new GuideHelper();
        }
        return mGuideHelper;
    }

    public void showGudiePage(Activity context,List<Integer> showImages){
        if(showImages!=null&&showImages.size()>0){
            List<Integer> datas = new ArrayList<>();
            for(Integer image:showImages){
                if(!AppConfig.getInstance().isNewGuideFlag(image)){
                    datas.add(image);
                }
            }
            if(datas.size()>0){
                final Dialog dialog = new Dialog(context,R.style.Dialog_Fullscreen);
                dialog.setContentView(R.layout.view_first_guide);
                final ImageView firstGuide = (ImageView)dialog.findViewById(R.id.firstGuide);
                clickPosition=0;
                ImageManager.displayImage("drawable://" + datas.get(clickPosition), firstGuide,0, 0,true);
                AppConfig.getInstance().setNewGuideFlag(datas.get(clickPosition));
                firstGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example with three unseen images: the first shows on open, taps 1 and 2
                        // show the next two, and tap 3 reaches 3 == size, saves the flags and
                        // dismisses.
                        clickPosition++;
                        if(clickPosition<datas.size()){
                            AppConfig.getInstance().setNewGuideFlag(datas.get(clickPosition));
                            ImageManager.displayImage("drawable://" + datas.get(clickPosition), firstGuide, 0, 0);
                        }else{
                            AppConfig.getInstance().save();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }
    }
}
