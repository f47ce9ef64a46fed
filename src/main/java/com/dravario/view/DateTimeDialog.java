/*
 * Wraps a DateTimePicker in an AlertDialog and keeps a Calendar, seeded from the given millisecond
 * time, in step with the picker's year, month and day. The positive button reports that Calendar's
 * milliseconds to the callback set with setCallback, and type 1 adds a negative button that
 * reports 0 instead.
 */
package com.dravario.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends AlertDialog {

	private Calendar calendar = Calendar.getInstance();
	private DateTimePicker dateView;
	private OnTimeSetListener callback;

	public DateTimeDialog(Context context, long date, int type) {
		super(context);
		calendar.setTime(new Date(date));
		dateView = new DateTimePicker(context, calendar);
		setView(dateView);
		dateView.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(DateTimePicker view, int year,
					int month, int day) {
				calendar.set(Calendar.YEAR, year);
				// The picker reports months 1 to 12 while Calendar.MONTH counts from 0, e.g. 3
				// becomes 2.
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		});
		setButton(BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onTimeSet(calendar.getTimeInMillis());
				}
			}
		});
		if (type == 1) {
			setButton(BUTTON_NEGATIVE, "至今",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.onTimeSet(0);
						}
					});
		}
		calendar.setTimeInMillis(date);
	}

	public void setCallback(OnTimeSetListener callback) {
		this.callback = callback;
	}

	public static interface OnTimeSetListener {
		void onTimeSet(long date);
	}
}
