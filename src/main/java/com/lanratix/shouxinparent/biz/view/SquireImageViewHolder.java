package com.lanratix.shouxinparent.biz.view;

import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 发帖页九宫格里的一格：图片、删除按钮，最后一格可以是“添加”按钮
 */
public class SquireImageViewHolder {
	public ImageView picture;
	public ImageButton mButton;
	public boolean addButton;
}
