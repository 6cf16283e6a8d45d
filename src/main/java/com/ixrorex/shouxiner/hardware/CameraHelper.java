package com.ixrorex.shouxiner.hardware;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.List;

public class CameraHelper {
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * 打开后置摄像头，没有或打不开（被占用）时返回 null
     */
    public static Camera getCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 预览尺寸中宽高比与 w:h 最接近、高度最接近 h 的一个；sizes 为空时返回 null
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty())
            return null;
        double targetRatio = h > 0 ? (double) w / h : 0;
        int targetHeight = Math.min(w, h);
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double target = targetRatio >= 1 || targetRatio == 0 ? targetRatio : 1 / targetRatio;
            if (target > 0 && Math.abs(ratio - target) > ASPECT_TOLERANCE)
                continue;
            int diff = Math.abs(Math.min(size.width, size.height) - targetHeight);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(Math.min(size.width, size.height) - targetHeight);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        return optimalSize;
    }

    /**
     * 录像参数：有 480P 用 480P，否则用能用的最高质量
     */
    public static CamcorderProfile getBestCamcorderProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
