/*
 * Renders a vote as a vertical list of rows built from an Attach.VoteInfo, in one of two layouts.
 * Once any option is flagged isDeliver, every option shows its share of participants as a
 * percentage and a progress bar; otherwise every option is a clickable button that reports its
 * index to a registered listener. initView rebuilds all rows from scratch on each call, and
 * refreshView does the same but animates the bars from zero on a worker thread that posts each
 * step to a Handler. The display style must be set before rows are built, because it only colours
 * rows as they are inflated.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.List;

public class VoteView extends LinearLayout {

  private Context mContext;
  /**
   * Letter labels for the first four options; later options get no letter, and getAlreadyOption
   * never reports them.
   */
  private String[] voteJb = new String[]{"A", "B", "C", "D"};
  /**
   * Left padding in dp for each result row, converted to pixels when rows are built; a change only
   * shows after the next rebuild.
   */
  private int leftAlreadyPadding = 0;
  private VoteItemOnClickListenter voteItemOnClickListenter;
  /**
   * Kept so that click handlers can re-check the current vote state at click time.
   */
  private Attach.VoteInfo mVotes;

  public int getLeftAlreadyPadding() {
    return leftAlreadyPadding;
  }

  public void setLeftAlreadyPadding(int leftAlreadyPadding) {
    this.leftAlreadyPadding = leftAlreadyPadding;
  }

  public VoteView(Context context) {
    super(context, null);
    mContext = context;
  }

  public VoteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public VoteItemOnClickListenter getVoteItemOnClickListenter() {
    return voteItemOnClickListenter;
  }

  public void setVoteItemOnClickListenter(VoteItemOnClickListenter voteItemOnClickListenter) {
    this.voteItemOnClickListenter = voteItemOnClickListenter;
  }

  /**
   * Stores the style first so the rebuild below colours its rows with it.
   */
  public void initView(Attach.VoteInfo votes, int style) {
    mShowStyle = style;
    initView(votes);
  }

  public void initView(Attach.VoteInfo votes) {
    initView(votes, false);
  }

  public void refreshView(Attach.VoteInfo votes) {
    initView(votes, true);
  }

  /**
   * Clears and rebuilds every row; a null VoteInfo leaves the view empty. isRefresh only decides
   * whether result bars animate or jump straight to their value.
   */
  public void initView(Attach.VoteInfo votes, boolean isRefresh) {
    removeAllViews();
    mVotes = votes;
    setOrientation(LinearLayout.VERTICAL);
    final List<Vote.Option> options;
    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
    if (mVotes == null) return;
    options = mVotes.options;
    // Results mode: the delivered option shows its select marker and a green bar, and all other
    // options get a yellow bar.
    if (isAlreadyVote(mVotes)) {
      for (Vote.Option option : options) {
        RelativeLayout view =
            (RelativeLayout) layoutInflater.inflate(R.layout.view_vote_item_already, null);
        TextView tvVoteSelect = (TextView) view.findViewById(R.id.vote_select);
        TextView tvVoteContent = (TextView) view.findViewById(R.id.vote_content);
        TextView tvVoteProgressText = (TextView) view.findViewById(R.id.vote_progress_text);
        ProgressBar proVoteProgress = (ProgressBar) view.findViewById(R.id.vote_progress);

        if (mShowStyle == STYLE_FRIEND_CIRCLE) {
          view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        } else {
          view.setBackgroundColor(getResources().getColor(R.color.white1));
        }

        if (option.isDeliver) {
          tvVoteSelect.setVisibility(View.VISIBLE);
          proVoteProgress.setProgressDrawable(
              getResources().getDrawable(R.drawable.vote_progress_bg_green));
        } else {
          tvVoteSelect.setVisibility(View.GONE);
          proVoteProgress.setProgressDrawable(
              getResources().getDrawable(R.drawable.vote_progress_bg_yellow));
        }
        tvVoteContent.setText(option.name);

        // Percentage of this option against the vote's total participants, e.g. 1 of 3 gives 33.
        int votePercent = getVotePercent(mVotes.geParticipateCount(), option.participateCount);
        tvVoteProgressText.setText(votePercent + "%");

        if (isRefresh) {
          setProgressAnimation(proVoteProgress, votePercent);
        } else {
          proVoteProgress.setProgress(votePercent);
        }

        view.setPadding(UnitUtil.dip2px(leftAlreadyPadding), 0, 0, 0);
        addView(view);
      }
    } else {
      if (options == null) {
        return;
      }
      // Each button carries its row index as a tag, which the click handler passes to the
      // listener.
      for (int i = 0; i < options.size(); i++) {
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.view_vote_item, null);
        TextView tvSelectBtn = (TextView) view.findViewById(R.id.vote_select_btn);
        TextView tvSelectJb = (TextView) view.findViewById(R.id.vote_select_jb);
        if (i < voteJb.length) {
          tvSelectJb.setText(voteJb[i]);
        }
        tvSelectBtn.setText(options.get(i).name);
        tvSelectBtn.setTag(i);
        tvSelectBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clicks do nothing without a listener; if mVotes has become voted in the meantime, a
            // toast is shown instead of reporting the click.
            if (voteItemOnClickListenter != null) {
              if (isAlreadyVote(mVotes)){
                Toast.makeText(mContext, Resource.getResourceString(R.string.vote_toast), Toast.LENGTH_SHORT).show();
              }else {
                voteItemOnClickListenter.onItemClick(v, (int) v.getTag());
              }
            }
          }
        });
        if (mShowStyle == STYLE_FRIEND_CIRCLE) {
          tvSelectBtn.setBackgroundResource(R.drawable.vote_select_bg);
        } else {
          tvSelectBtn.setBackgroundResource(R.drawable.vote_select_bg_orange);
        }
        addView(view);
      }
    }
  }

  /**
   * True when any option is flagged isDeliver; false for null votes or null options.
   */
  public boolean isAlreadyVote(Attach.VoteInfo votes) {
    if (votes == null || votes.options == null) return false;
    boolean isVote = false;
    for (int i = 0; i < votes.options.size(); i++) {
      if (votes.options.get(i).isDeliver) {
        isVote = true;
      }
    }
    return isVote;
  }

  /**
   * Returns the letter of the first delivered option among the first four, or an empty string when
   * there is none.
   */
  public String getAlreadyOption(Attach.VoteInfo votes) {
    if (votes == null || votes.options == null) return "";
    for (int i = 0; i < votes.options.size(); i++) {
      if (votes.options.get(i).isDeliver && i < voteJb.length) {
        return voteJb[i];
      }
    }
    return "";
  }

  /**
   * Integer percentage truncated toward zero: 0 when total is 0, 100 when voteCount reaches or
   * exceeds total, and otherwise e.g. 2 of 3 gives 66.
   */
  public int getVotePercent(int total, int voteCount) {
    int i = 0;
    if (total == 0) {
      i = 0;
    } else if (voteCount >= total) {
      i = 100;
    } else {
      i = (int) ((double) voteCount / (double) total * 100);
    }

    return i;
  }

  public interface VoteItemOnClickListenter {
    public void onItemClick(View v, int position);
  }

  /**
   * Steps the bar from 0 to percent about every 10 ms, so 50% takes roughly half a second. Each
   * step goes through the handler, so setProgress runs on the handler's looper thread and not on
   * the worker.
   */
  private void setProgressAnimation(final ProgressBar pro, final int percent) {
    // The no-argument Handler binds to the looper of the thread that calls refreshView.
    final ProgressHandler handler = new ProgressHandler(pro);
    new Thread() {
      @Override public void run() {
        for (int i = 0; i <= percent; i++) {
          try {
            sleep(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          Message message = Message.obtain();
          message.arg1 = i;
          handler.sendMessage(message);
        }
      }
    }.start();
  }

  /**
   * Static, holding only the bar, and applies each message's arg1 as the bar's progress.
   */
  static class ProgressHandler extends Handler {
    private ProgressBar mPar;

    public ProgressHandler(ProgressBar pro) {
      mPar = pro;
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      mPar.setProgress(msg.arg1);
    }
  }

  /**
   * Any style value other than STYLE_FRIEND_CIRCLE takes the alternative colours.
   */
  public static final int STYLE_FRIEND_CIRCLE = 1;
  public static final int STYLE_ASK_CENTER = 2;

  private int mShowStyle = STYLE_FRIEND_CIRCLE;
}
