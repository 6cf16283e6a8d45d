package com.lanratix.shouxinparent.updateapk.network;

public interface DownloadCallback {
	/**
	 * 下载前的状态显示
	 */
	abstract void onDownloadPreare();

	/**
	 * 下载进度更新
	 * @param position [in]
	 * @return 无返回值
	 */
	abstract void onChangeProgress(int position);

	/**
	 * 下载完成后,对界面进行的处理
	 * @return 无返回值
	 */
	abstract void onCompleted(boolean success, String errorMsg);

	abstract boolean onCancel();
}
