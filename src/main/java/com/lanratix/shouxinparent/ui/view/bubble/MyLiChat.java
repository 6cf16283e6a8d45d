/*
 * Abstract bubble base that maps the send and receive states onto the inherited error and loading
 * indicators, then has the subclass draw the content into the inherited backGround container
 * through display. Sending shows only the loading indicator. Send failure shows only the error
 * indicator. Send success and receive success hide both. The receiving, receive-failure and
 * attachment states change nothing.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanratix.shouxinparent.ui.command.MediaControl;

/**
 * ClassName: MyLiChat <br/>
 * 
 * Description: LiChat气泡统一实现类，主要逻辑为气泡界面重载、以及刷新气泡.<br/>
 *
 */
public abstract class MyLiChat extends BaseChatBubble {

	public MyLiChat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected MediaControl.Playable getPlayable() {
		return null;
	}

	@Override
	protected void switchToAttachRecvOK() {
	}

	@Override
	protected void switchToAttachRecving() {

	}

	@Override
	protected void switchToAttachUndown() {

	}

	@Override
	protected void switchToRecvFail() {

	}

	@Override
	protected void switchToRecvOK() {
		error.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		setTextContent();
	}

	@Override
	protected void switchToRecving() {
	}

	@Override
	protected void switchToSendFail() {

		error.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		setTextContent();
	}

	@Override
	protected void switchToSendOK() {

		error.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		setTextContent();

	}

	@Override
	protected void switchToSending() {

		error.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		setTextContent();
	}

	private void setTextContent() {
		display(backGround);
	}

	/**
	 * Runs on each of the four state changes that redraw. An implementation therefore rebuilds its
	 * content from data every time, not just once.
	 */
	protected abstract void display(ViewGroup view);
}
