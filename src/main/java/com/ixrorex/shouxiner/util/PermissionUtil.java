package com.ixrorex.shouxiner.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 按请求码申请运行时权限：3 录音，998 选图片（存储），999 拍视频（相机、录音、存储）。
 * 全部已授权时回调 onPermissionGranted。
 */
public class PermissionUtil {
	public static final int CODE_RECORD_AUDIO = 3;
	public static final int CODE_SELECT_IMAGE = 998;
	public static final int CODE_RECORD_VIDEO = 999;

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	private static String[] getPermissions(int requestCode) {
		switch (requestCode) {
			case CODE_RECORD_AUDIO:
				return new String[]{Manifest.permission.RECORD_AUDIO};
			case CODE_SELECT_IMAGE:
				return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case CODE_RECORD_VIDEO:
				return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
			default:
				return new String[0];
		}
	}

	public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
		List<String> denied = new ArrayList<String>();
		for (String permission : getPermissions(requestCode)) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		}
		if (denied.isEmpty()) {
			grant.onPermissionGranted(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
		}
	}

	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
												int[] grantResults, PermissionGrant grant) {
		if (grantResults == null || grantResults.length == 0)
			return;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(activity, "没有获得所需的权限，请在设置中打开", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		grant.onPermissionGranted(requestCode);
	}
}
