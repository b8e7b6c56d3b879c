/*
 * Lets the user pick a date and hour on four wheels, starting from the day after a given instant,
 * and reports the choice as epoch milliseconds. showWheelViewDialog fills the wheels, wires change
 * listeners and shows the dialog. The listeners keep the tmp fields in step with the wheels and
 * rebuild month and day ranges so that earlier dates cannot be picked. The left button turns those
 * fields into a time for the callback set by setOnWheelViewDialgCallBack; the right button only
 * closes.
 */
package com.galvolia.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galvolia.R;
import com.galvolia.utils.Common;
import com.galvolia.views.wheelview.NumericWheelAdapter;
import com.galvolia.views.wheelview.OnWheelChangedListener;
import com.galvolia.views.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @Description 轮子dialog
 *
 */
public class WheelViewDialog  extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private WheelView wv_year,wv_month,wv_day,wv_hour;
	private View view;
	private OnWheelViewDialgCallBack onWheelViewDialgCallBack;
	private Button dialogLeftBtn, dialogRightBtn;
	/**
	 * Calendar numbers (month 1 to 12), not wheel offsets; the listeners convert offsets into
	 * these.
	 */
	private int tmpYear, tmpMonth, tmpDay,tmpHour;
	
	public WheelViewDialog(Context context) {
		super(context, R.style.NewDialog);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.wheelview_dialog,
				null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Needs an Activity context to read the screen width; the dialog is four fifths as wide.
		lp.width = (Common.doGetDisplayMetrics(((Activity) context)
				.getWindowManager()).widthPixels) * 4 / 5;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		init();
	}
	
	private void init() {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hour = (WheelView) view.findViewById(R.id.hour);
		dialogLeftBtn = (Button) view.findViewById(R.id.dialogLeftBtn);
		dialogRightBtn = (Button) view.findViewById(R.id.dialogRightBtn);
		dialogRightBtn.setOnClickListener(this);
		dialogLeftBtn.setOnClickListener(this);
	}
	
	public void showWheelViewDialog(long milliseconds) {
		Calendar canlender = Calendar.getInstance();
		canlender.setTimeInMillis(milliseconds);
		// Adding a day makes tomorrow the first choice and rolls over month and year ends: an
		// instant on the last day of December opens on the next year, month 1, day 1.
		canlender.add(Calendar.DATE, 1);
		final int thisYear = canlender.get(Calendar.YEAR);
		final int thisMonth = canlender.get(Calendar.MONTH) + 1;
		final int thisDay = canlender.get(Calendar.DATE);
		tmpYear = thisYear;
		tmpMonth = thisMonth;
		tmpHour = 0;
		tmpDay = thisDay;
		// Wheels report offsets from their first entry, so listeners add these lower bounds back.
		// The year wheel offers only this year and the next.
		wv_year.setAdapter(new NumericWheelAdapter(thisYear, thisYear + 1));
		wv_year.setCyclic(false);
		wv_year.setCurrentItem(0);

		wv_month.setAdapter(new NumericWheelAdapter(thisMonth, 12));
		wv_month.setCyclic(false);
		wv_month.setCurrentItem(0);

		wv_day.setAdapter(new NumericWheelAdapter(thisDay,
				maxDays(thisYear, thisMonth)));
		wv_day.setCyclic(false);
		wv_day.setCurrentItem(0);
		
		wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hour.setCyclic(false);
		wv_hour.setCurrentItem(0);
		wv_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int maxDay;
				// Leaving the start year opens every month from 1 and every day of January.
				// Returning restores the start month and day as lower bounds.
				tmpYear = thisYear + newValue;
				if (tmpYear != thisYear) {// 年与 当前年不等
					wv_month.setAdapter(new NumericWheelAdapter(1, 12));
					wv_month.setCurrentItem(0, true);
					maxDay = maxDays(tmpYear, 1);
					tmpMonth = 1;
					tmpDay = 1;
					wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
				} else {
					wv_month.setAdapter(new NumericWheelAdapter(thisMonth, 12));
					wv_month.setCurrentItem(0, true);
					maxDay = maxDays(tmpYear, thisMonth);
					tmpMonth = thisMonth;
					tmpDay = thisDay;
					wv_day.setAdapter(new NumericWheelAdapter(thisDay, maxDay));
				}
				wv_day.setCurrentItem(0, true);
				if (tmpDay > maxDay) {
					wv_day.setCurrentItem(maxDay - 1, true);
				}
			}
		});

		wv_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int maxDay;
				// In the start year the month wheel begins at thisMonth, so offset 2 from July
				// means September. maxDays gives 30, the day wheel becomes 1 to 30, and tmpDay
				// resets to 1.
				if (tmpYear == thisYear) {
					tmpMonth = thisMonth + newValue;
					maxDay = maxDays(tmpYear, tmpMonth);
					if (tmpMonth == thisMonth) {
						tmpDay = thisDay;
						wv_day.setAdapter(new NumericWheelAdapter(thisDay,
								maxDay));
					} else {
						tmpDay = 1;
						wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
					}
					wv_day.setCurrentItem(0, true);
				} else {
					// In other years offset n is month n + 1. The day wheel is rebuilt without
					// resetting tmpDay, so the check below moves it to the last day when tmpDay
					// exceeds the new month's length.
					tmpMonth = newValue + 1;
					maxDay = maxDays(tmpYear, tmpMonth);
					wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
				}
				if (tmpDay > maxDay) {
					wv_day.setCurrentItem(maxDay - 1, true);
				}
			}
		});

		wv_day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the start month of the start year begins at thisDay; every other day wheel
				// begins at 1.
				if (tmpYear == thisYear && tmpMonth == thisMonth) {
					tmpDay = thisDay + newValue;
				} else {
					tmpDay = newValue + 1;
				}
			}
		});
		
		wv_hour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tmpHour = 0+newValue;
			}
		});

		// Text size steps with screen width: 25 below 640 px, 30 up to 799 px, 40 wider. It is set
		// before show().
		int wheelTextSize = 0;
		int screenWidth = Common.doGetDisplayMetrics(
				((Activity) context).getWindowManager()).widthPixels;
		if (screenWidth < 480) {
			wheelTextSize = 25;
		} else if (screenWidth >= 480 && screenWidth < 540) {
			wheelTextSize = 25;
		} else if (screenWidth >= 540 && screenWidth < 640) {
			wheelTextSize = 25;
		} else if (screenWidth >= 640 && screenWidth < 800) {
			wheelTextSize = 30;
		} else {
			wheelTextSize = 40;
		}
		wv_year.TEXT_SIZE = wheelTextSize;
		wv_month.TEXT_SIZE = wheelTextSize;
		wv_day.TEXT_SIZE = wheelTextSize;
		wv_hour.TEXT_SIZE = wheelTextSize;
		show();
	}
	
	@SuppressLint("SimpleDateFormat")
	public int maxDays(int year, int month) {
		// Parses to the first of the month and asks the calendar for that month's length, so a
		// leap-year February gives 29. A parse failure is printed and yields 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		int max = 0;
		try {
			Date d = sdf.parse(year + "/" + month);
			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			max = cal.getActualMaximum(Calendar.DATE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return max;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime(String sFormat) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(sFormat);
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialogLeftBtn:
				// Month is reduced by one for Calendar's zero-based months. Minutes and seconds
				// are zeroed so the result lands on the chosen hour.
				Calendar canlender = Calendar.getInstance();
				canlender.set(Calendar.YEAR, (tmpYear));
				canlender.set(Calendar.MONTH, (tmpMonth - 1));
				canlender.set(Calendar.DATE, (tmpDay));
				canlender.set(Calendar.HOUR_OF_DAY, tmpHour);
				canlender.set(Calendar.MINUTE, 0);
				canlender.set(Calendar.SECOND, 0);
				// The callback is used without a null check and must be registered before
				// confirming.
				onWheelViewDialgCallBack.onSelectWheelViewValue(canlender.getTime().getTime());
				this.dismiss();
				break;
			case R.id.dialogRightBtn:
				this.dismiss();
				break;
			default:
				break;
		}
	}
	
	//返回日期回调
	public interface OnWheelViewDialgCallBack {
		public void onSelectWheelViewValue(long millis);
		
	}
	
	public void setOnWheelViewDialgCallBack(OnWheelViewDialgCallBack onWheelViewDialgCallBack) {
		this.onWheelViewDialgCallBack = onWheelViewDialgCallBack;
	}
}
