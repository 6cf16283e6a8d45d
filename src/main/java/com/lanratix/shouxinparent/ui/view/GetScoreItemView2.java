/*
 * Row-style variant of the score tile with a description and a number but no decorator. It binds
 * its text views after inflation and uses the same enable and clickable rules for its setters.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

public class GetScoreItemView2 extends LinearLayout {
    private TextView mScoreDes;
    private TextView mScoreNumber;

    public GetScoreItemView2(Context context) {
        super(context);
    }

    public GetScoreItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetScoreItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScoreDes = (TextView) findViewById(R.id.scoreDescriptionTV);
        mScoreNumber = (TextView) findViewById(R.id.scoreNumberTV);
    }

    /**
     * Places the drawable at the left of the description at its intrinsic size. Passing 0 removes
     * it.
     */
    public void setLeftDrawable(int id) {
        mScoreDes.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setScoreText(String number, String des) {
        if (mScoreDes != null) {
            mScoreDes.setText(des);
        }
        if (mScoreNumber != null) {
            mScoreNumber.setText(number);
        }
    }

    /**
     * Both arguments are string resource IDs passed to setText(int), and the call also makes the
     * row clickable and enabled.
     */
    public void setScoreText(int number, int des) {
        setClickable(true);
        setEnabled(true);
        if (mScoreDes != null) {
            mScoreDes.setText(des);
        }
        if (mScoreNumber != null) {
            mScoreNumber.setText(number);
        }
    }

    public void setScoreNum(Integer number) {
        if (mScoreNumber != null && number != null) {
            String value = String.valueOf(number);
            // Pads single-character values to two characters: 7 becomes "07", while 12 and -3 stay
            // unchanged.
            if (value.length() == 1) {
                value = "0" + value;
            }
            mScoreNumber.setText(value);
        }
    }

    /**
     * Shows the given description resource and turns off clicking and the enabled state.
     */
    public void setCheckin(int des) {
        mScoreDes.setText(des);
        setClickable(false);
        setEnabled(false);
    }

}
