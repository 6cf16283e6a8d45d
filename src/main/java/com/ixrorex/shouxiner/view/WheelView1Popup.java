/*
 * Shows a bottom-anchored popup with an optional title, a WheelViewV2 of strings and an OK button,
 * and dims the host activity while it is open. The wheel listener keeps the latest index and text,
 * and OK passes them to the SelectInterface callback before dismissing. The starting index
 * preselects the wheel and is what OK returns if the wheel never reports a selection.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

import java.util.List;

public class WheelView1Popup extends PopupWindow {
  private Activity mActivity;
  private TextView pwheeltext, pwheel_ok;

  private WheelViewV2 pwheelview;
  private List<String> list;
  private SelectInterface selectInterface;
  private String backContent, titleString;
  /**
   * index stays 0 for the constructor that takes none.
   */
  private int backSelect, index = 0;
  private View body;

  public WheelView1Popup(Activity context, List<String> list, int index,
      SelectInterface selectInterface) {
    mActivity = context;
    this.list = list;
    this.index = index;
    this.selectInterface = selectInterface;
    initView();
  }

  public WheelView1Popup(Activity context, List<String> list, SelectInterface selectInterface) {
    mActivity = context;
    this.list = list;
    this.selectInterface = selectInterface;
    initView();
  }

  public WheelView1Popup(Activity context, List<String> list, String titleString, int index,
      SelectInterface selectInterface) {
    mActivity = context;
    this.titleString = titleString;
    this.list = list;
    this.index = index;
    this.selectInterface = selectInterface;
    initView();
  }

  private void initView() {
    body = mActivity.getLayoutInflater().inflate(R.layout.wheelview1_popup_layout, null);
    pwheeltext = (TextView) body.findViewById(R.id.pwheeltext);
    pwheelview = (WheelViewV2) body.findViewById(R.id.pwheelview);
    pwheel_ok = (TextView) body.findViewById(R.id.pwheel_ok);
    // A null title hides the title view.
    if (titleString == null) {
      pwheeltext.setVisibility(View.GONE);
    }
    pwheeltext.setText(titleString);
    pwheelview.setItems(list);
    pwheelview.setSeletion(index);
    pwheelview.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
      @Override // wheel positions are one ahead of list indices
      public void onSelected(int selectedIndex, String item) {
        backSelect = selectedIndex - 1;
        backContent = item;
      }
    });
    // Seeds the result with the starting item; the list must contain index, or list.get throws.
    backSelect = index;
    backContent = list.get(index);
    pwheel_ok.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectInterface.selected(backSelect, backContent);
        dismiss();
      }
    });
    initPop(body, mActivity);
  }

  private void initPop(View contentView, final Activity context) {
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
    // Semi-transparent black window background.
    ColorDrawable dw = new ColorDrawable(0x80000000);
    setBackgroundDrawable(dw);
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Dims the whole activity window to half opacity until dismiss restores it.
    setBackgroundAlpha(0.5f, context);
    // Consumes every touch on the body; a down whose y, in the body's own coordinates, lies above
    // the body's top dismisses the popup.
    body.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        int height = body.getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (y < height) {
            dismiss();
          }
        }
        return true;
      }
    });
  }

  /**
   * Every dismissal, including the one from OK, restores full window opacity before closing.
   */
  @Override public void dismiss() {
    setBackgroundAlpha(1f, mActivity);
    super.dismiss();
  }

  private void setBackgroundAlpha(float bgAlpha, Activity context) {
    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
    lp.alpha = bgAlpha;
    context.getWindow().setAttributes(lp);
  }

  /**
   * The anchor view only supplies the window to attach to; the popup sits at the bottom,
   * horizontally centred.
   */
  public void show(View view) {
    showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  public interface SelectInterface {
    void selected(int position, String contents);
  }
}
