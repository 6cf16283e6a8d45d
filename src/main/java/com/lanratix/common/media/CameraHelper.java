package com.lanratix.common.media;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.List;

public class CameraHelper {

	/**
	 * 打开后置摄像头，没有或打不开时返回 null
	 */
	public static Camera getCamera() {
		try {
			return Camera.open();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 录像参数：有 480P 用 480P，否则用最低质量
	 */
	public static CamcorderProfile getBestCamcorderProfile() {
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
			return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		}
		return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
	}

	/**
	 * 从支持的预览尺寸里挑宽高比最接近 w:h、高度最接近 h 的一个
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		double targetRatio = h == 0 ? 0 : (double) w / h;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}
}
