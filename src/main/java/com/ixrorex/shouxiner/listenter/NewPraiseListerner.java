/*
 * Toggles the current user's praise on a TopicV2 when the heart view is clicked. Each click first
 * sends the opposite of isIPraised to praiseTopicAsync. It then starts an animation whose start
 * callback flips the heart text and color, changes praiseCount, flips isIPraised and notifies the
 * optional PraiseBacker. The request is sent before the flag flips, so the value sent is the state
 * being switched to. A non-zero result code shows its message in a toast. setPraiseHeartColor
 * draws the same two heart states for a view without toggling anything.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.TopicV2;

public class NewPraiseListerner implements View.OnClickListener {
	private TextView animView;// 动画用的view比如heart_e,heart_f等
	private TextView praiseCountTextView;// 显示赞的个数textview
	private TopicV2 topicV2;// 一个topicv2 的数据
	/**
	 * Copied from topicV2.id at construction and used as the id for each request.
	 */
	private long topicId;// 作为传递参数用
	private Animation animation;// 动画
	private Context mContext;// 上下文
	private PraiseBacker praiseBacker;// 执行完监听器后，执行
	private boolean logEvent;

	/**
	 * Receives the topic after each local toggle so a caller can refresh from it; it may be null.
	 */
	public interface PraiseBacker {
		void flush(TopicV2 topicV2);
	}

	public NewPraiseListerner(Context context, TextView animTextView,
			TextView praiseCountTextView, TopicV2 topicV2) {
		this.praiseCountTextView = praiseCountTextView;
		this.topicId = topicV2.id;
		this.mContext = context;
		this.animView = animTextView;
		this.topicV2 = topicV2;
		this.animation = AnimationUtils.loadAnimation(context,
				R.anim.praise_anim);

	}

	public NewPraiseListerner(Context context, TextView animTextView,
			TextView praiseCountTextView, TopicV2 topicV2,
			PraiseBacker praiseBacker, boolean logEvent) {

		this.praiseCountTextView = praiseCountTextView;
		this.topicId = topicV2.id;
		this.mContext = context;
		this.animView = animTextView;
		this.topicV2 = topicV2;
		this.praiseBacker = praiseBacker;
		this.animation = AnimationUtils.loadAnimation(context,
				R.anim.praise_anim);
		this.logEvent = logEvent;

	}

	/**
	 * 构造list里的点赞监听器
	 * 
	 * @param context
	 * @param animTextView
	 * @param praiseCountTextView
	 * @param topicV2
	 * @param praiseBacker
	 */
	public NewPraiseListerner(Context context, TextView animTextView,
			TextView praiseCountTextView, TopicV2 topicV2,
			PraiseBacker praiseBacker) {

		this.praiseCountTextView = praiseCountTextView;
		this.topicId = topicV2.id;
		this.mContext = context;
		this.animView = animTextView;
		this.topicV2 = topicV2;
		this.praiseBacker = praiseBacker;
		this.animation = AnimationUtils.loadAnimation(context,
				R.anim.praise_anim);
		this.logEvent = false;
	}

	@Override
	public void onClick(View v) {

		// 注册web请求
		this.sendPrasie2Web(!this.topicV2.isIPraised);

		// 注册动画事件
		this.animation.setAnimationListener(

		new Animation.AnimationListener() {

			// Topic state changes when the animation starts, not when the server replies.
			@Override
			public void onAnimationStart(Animation animation) {

				// 改变文字颜色

				if (topicV2.isIPraised) {// 如果已经赞了
					// e.g. praised with count 5 becomes 4 with the grey empty heart; not praised
					// with 5 becomes 6 with the orange filled heart.
					topicV2.praiseCount--;
					animView.setTextColor(mContext.getResources().getColor(
							R.color.gray3));
					animView.setText(mContext.getString(R.string.heart_e));

				} else {// 没赞
					topicV2.praiseCount++;
					animView.setTextColor(mContext.getResources().getColor(
							R.color.orange));

					animView.setText(mContext.getString(R.string.heart_f));

				}

				// A count of zero shows an empty string rather than "0".
				if (topicV2.praiseCount == 0) {
					praiseCountTextView.setText(new String());
				} else {
					praiseCountTextView.setText(String
							.valueOf(topicV2.praiseCount));
				}

				// 改变赞的标志
				topicV2.isIPraised = !topicV2.isIPraised;
				// The first constructor leaves praiseBacker null, so no callback is made for it.
				if (praiseBacker != null) {
					praiseBacker.flush(topicV2);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		this.animView.clearAnimation();// 防止动画冲突
		this.animView.startAnimation(animation);

	}

	/**
	 * praise true asks the server to add the praise, false to remove it.
	 */
	private void sendPrasie2Web(final boolean praise) {

		AppService.getInstance().praiseTopicAsync(this.topicId, praise,
				new IAsyncCallback<ApiResult>() {

					@Override
					public void onError(IAsyncCallback.ErrorInfo e) {

						errorDo();
					}

					@Override
					public void onComplete(ApiResult r) {
						if (r.resultCode != 0) {
							Toast.makeText(mContext, r.resultMsg, 0).show();

						}
						if (r.resultCode == 0) {
							scuessDo();
						}
					}
				});

	}

	/**
	 * 设置赞的爱心颜色
	 * 
	 * @param isIPraised
	 * @param context
	 * @param heartView
	 */
	public static void setPraiseHeartColor(boolean isIPraised, Context context,
			TextView heartView) {
		// Uses the same colors and heart strings as the toggle in onClick, so a bound view matches
		// what a click would show.
		if (isIPraised) {// 如果已经赞了

			heartView.setTextColor(context.getResources().getColor(
					R.color.orange));
			heartView.setText(context.getString(R.string.heart_f));

		} else {// 没赞
			heartView.setTextColor(context.getResources().getColor(
					R.color.gray3));
			heartView.setText(context.getString(R.string.heart_e));

		}

	}

	/**
	 * 错误后需要执行的代码
	 */
	private void errorDo() {

	}

	/**
	 * 点赞成功后需要执行的代码
	 */
	private void scuessDo() {

	}

}
