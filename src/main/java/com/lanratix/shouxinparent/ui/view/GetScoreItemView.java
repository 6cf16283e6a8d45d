/*
 * Score tile that shows a number, a description and an optional decorator image, with its text
 * views found after inflation. The setScoreText setters skip missing views. setCheckin,
 * setEnabled(boolean, boolean) and setDecoratorImage assume the views exist. Enabled and clickable
 * state move together: the int setter turns both on, and setCheckin turns both off.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

public class GetScoreItemView extends FrameLayout {
    private TextView mScoreDes;
    private TextView mScoreNumber;
    private ImageView mDecoratorView;

    public GetScoreItemView(Context context) {
        super(context);
    }

    public GetScoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetScoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScoreDes = (TextView) findViewById(R.id.scoreDescriptionTV);
        mScoreNumber = (TextView) findViewById(R.id.scoreNumberTV);
        mDecoratorView = (ImageView) findViewById(R.id.scoreDecorator);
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
     * Both arguments go to TextView.setText(int), so each must be a string resource ID, not a raw
     * score.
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

    /**
     * A null number leaves the current text unchanged.
     */
    public void setScoreNum(Integer number) {
        if (mScoreNumber != null && number != null) {
            mScoreNumber.setText(String.valueOf(number));
        }
    }

    public void setCheckin(int des) {
        mScoreDes.setText(des);
        setClickable(false);
        setEnabled(false);
    }

    /**
     * checked picks the number's color state list: score_number_color when true, score_des_color
     * when false.
     */
    public void setEnabled(boolean enabled, boolean checked) {
        setEnabled(enabled);
        setClickable(enabled);
        if (checked) {
            mScoreNumber.setTextColor(getResources().getColorStateList(R.color.score_number_color));
        } else {
            mScoreNumber.setTextColor(getResources().getColorStateList(R.color.score_des_color));
        }
    }

    /**
     * Makes the decorator visible, and nothing here hides it again.
     */
    public void setDecoratorImage(int id) {
        mDecoratorView.setVisibility(View.VISIBLE);
        mDecoratorView.setImageResource(id);
    }

}
