/*
 * A three-wheel year, month and day selector built from the datedialog layout. The constructor
 * copies the starting fields from the given Calendar, which it never writes to, and sets each
 * wheel's range; each wheel's change listener stores its new value and calls notifyChanged, which
 * passes all three current fields to the one registered OnDateTimeChangedListener.
 */
package com.dravario.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.dravario.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateTimePicker extends FrameLayout {

	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;

	private OnDateTimeChangedListener listener;
	private OnValueChangeListener yearListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			DateTimePicker.this.year = yearPicker.getValue();
			notifyChanged();
		}
	};
	private OnValueChangeListener monthListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			DateTimePicker.this.month = monthPicker.getValue();
			notifyChanged();
		}
	};

	private OnValueChangeListener dayListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			DateTimePicker.this.day = dayPicker.getValue();
			notifyChanged();
		}
	};

	public DateTimePicker(Context context, Calendar calendar) {
		super(context);
		this.calendar = calendar;
		this.year = this.calendar.get(Calendar.YEAR);
		// Stored 1-based to match the month wheel, e.g. Calendar.MONTH 0 is held as 1.
		this.month = this.calendar.get(Calendar.MONTH) + 1;
		this.day = this.calendar.get(Calendar.DATE);

		inflate(context, R.layout.datedialog, this);
		this.yearPicker = (NumberPicker) this.findViewById(R.id.np_date);
		Calendar c = Calendar.getInstance();
		// For a current year N the wheel spans N − 20 to N + 5, counted from today rather than
		// from the given Calendar.
		this.yearPicker.setMinValue(c.get(Calendar.YEAR) - 20);
		this.yearPicker.setMaxValue(c.get(Calendar.YEAR) + 5);
		this.yearPicker.setValue(this.year);
		this.yearPicker.setOnValueChangedListener(this.yearListener);
		// The wheel looked up as np_hour holds the month, and np_minute below holds the day.
		this.monthPicker = (NumberPicker) this.findViewById(R.id.np_hour);
		this.monthPicker.setMaxValue(12);
		this.monthPicker.setMinValue(1);
		this.monthPicker.setValue(this.month);
		this.monthPicker.setOnValueChangedListener(this.monthListener);
		this.dayPicker = (NumberPicker) this.findViewById(R.id.np_minute);
		// The day range is 1 to 31 whatever month is selected.
		this.dayPicker.setMaxValue(31);
		this.dayPicker.setMinValue(1);
		this.dayPicker.setValue(this.day);
		this.dayPicker.setOnValueChangedListener(this.dayListener);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the cached fields, not the Calendar, and does nothing until a listener is set.
	 */
	private void notifyChanged() {
		if (this.listener != null) {
			this.listener.onDateTimeChanged(this, this.year, this.month,
					this.day);
		}
	}

	public static interface OnDateTimeChangedListener {
		public abstract void onDateTimeChanged(DateTimePicker picker, int year,
				int month, int day);
	}
}
