package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixrorex.common.Convert;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框，结果以“yyyy年MM月dd日 HH:mm”写入 TextView
 */
public class DateTimePickDialogUtil {
	private final Activity mActivity;
	private final String mInitDateTime;

	/**
	 * 选定后的回调
	 */
	public interface SettingListenter {
		void back();
	}

	/**
	 * @param initDateTime 初始时间“yyyy年MM月dd日 HH:mm”，为空时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		mActivity = activity;
		mInitDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate, final SettingListenter listenter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Convert.toDate2(mInitDateTime));

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(mActivity);
		final TimePicker timePicker = new TimePicker(mActivity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(mInitDateTime)
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						inputDate.setText(Convert.toDate3(c.getTimeInMillis()));
						if (listenter != null)
							listenter.back();
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}
}
