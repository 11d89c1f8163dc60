/*
 * Shows a three-wheel year, month and day picker that offers only dates on or after a start date
 * given as "yyyy/MM/dd", which defaults to today. onCreate loads the labels from string resources,
 * inflates the layout and builds a 100-year list from the start year. It then wires listeners so
 * that moving the year rebuilds the month wheel (updateYear), which in turn rebuilds the day wheel
 * (updateMonth). strNowMonth and strNowDay hold the lists currently on the month and day wheels,
 * and getDate reads them back. The shared scrolling flag holds off updates during a drag so each
 * update runs once when the drag finishes.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.draveria.R;

public class DatePicker extends RelativeLayout {
	private Context context;
	/**
	 * True while the year or month wheel is being dragged. The change listeners skip updates then,
	 * and the scroll-finished handlers run the update once with the final item.
	 */
	private boolean scrolling = false;
	/**
	 * Day N is at index N-1. updateMonth and getDate parse the first two characters of each day
	 * label as the day number.
	 */
	private int[] dayResIds = { R.string.day1, R.string.day2, R.string.day3,
			R.string.day4, R.string.day5, R.string.day6, R.string.day7,
			R.string.day8, R.string.day9, R.string.day10, R.string.day11,
			R.string.day12, R.string.day13, R.string.day14, R.string.day15,
			R.string.day16, R.string.day17, R.string.day18, R.string.day19,
			R.string.day20, R.string.day21, R.string.day22, R.string.day23,
			R.string.day24, R.string.day25, R.string.day26, R.string.day27,
			R.string.day28, R.string.day29, R.string.day30, R.string.day31 };
	/**
	 * Month N is at index N-1. getDate uses the first two characters of each month label as the
	 * month number.
	 */
	private int[] monthResIds = { R.string.month1, R.string.month2,
			R.string.month3, R.string.month4, R.string.month5,
			R.string.month6, R.string.month7, R.string.month8,
			R.string.month9, R.string.month10, R.string.month11,
			R.string.month12 };
	private String[] strMonth = new String[12];
	/**
	 * The four day arrays are prefixes of the same day labels, with lengths 31, 30, 29 and 28 for
	 * the month lengths.
	 */
	private String[] strDateTo31 = new String[31];
	private String[] strDateTo30 = new String[30];
	private String[] strDateTo29 = new String[29];
	private String[] strDateTo28 = new String[28];
	/**
	 * Holds 100 consecutive years starting at the start date's year.
	 */
	private String[] strYear = new String[100];
	/**
	 * These are the lists currently bound to the month and day wheels. strNowDay stays null until
	 * the first updateMonth, which treats null as having no earlier day to keep.
	 */
	private String[] strNowMonth, strNowDay;
	/**
	 * strStartDate is the earliest selectable date. strTargetDate is an optional initial
	 * selection; when it is null, the start date is selected.
	 */
	private String strStartDate, strTargetDate;

	public DatePicker(Context context) {
		super(context);
		this.context = context;
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		Calendar newCalendar = Calendar.getInstance();
		// The default start date is today, in the same "yyyy/MM/dd" form that onCreate and
		// updateMonth split on "/".
		strStartDate = formatter.format(newCalendar.getTime());
		onCreate();
	}

	public DatePicker(Context context, String strStartDate) {
		super(context);
		this.context = context;
		this.strStartDate = strStartDate;
		onCreate();
	}

	public DatePicker(Context context, String strStartDate, String strTargetDate) {
		super(context);
		this.context = context;
		this.strStartDate = strStartDate;
		this.strTargetDate = strTargetDate;
		onCreate();
	}

	private void onCreate() {
		for (int i = 0; i < 12; i++) {
			strMonth[i] = getResources().getString(monthResIds[i]);
		}

		for (int i = 0; i < 31; i++) {
			strDateTo31[i] = getResources().getString(dayResIds[i]);
		}
		for (int i = 0; i < 30; i++) {
			strDateTo30[i] = getResources().getString(dayResIds[i]);
		}
		for (int i = 0; i < 29; i++) {
			strDateTo29[i] = getResources().getString(dayResIds[i]);
		}
		for (int i = 0; i < 28; i++) {
			strDateTo28[i] = getResources().getString(dayResIds[i]);
		}

		// Starts as all twelve months so updateYear can look up the month wheel's current item
		// before any month adapter exists.
		strNowMonth = strMonth;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_datepicker, this, true);

		String[] strTemp = strStartDate.split("/");
		/* 設定100年份 */
		for (int i = 0; i < 100; ++i) {
			// For example, start year 2024 gives labels 2024 through 2123, each with a
			// one-character suffix. Later code reads back the first four characters, so years must
			// stay four digits.
			strYear[i] = String
					.valueOf(Integer.valueOf(strTemp[0]).intValue() + i)
					+ "年";
		}

		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_year.setVisibleItems(5); // Number of items
		// YearAdapter's constructor first sets an ArrayWheelAdapter on this wheel; this call then
		// replaces it with the YearAdapter itself.
		wv_year.setViewAdapter(new YearAdapter(context));

		final WheelView wv_month = (WheelView) findViewById(R.id.wv_month);
		wv_month.setVisibleItems(5); // Number of items

		final WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		wv_day.setVisibleItems(5); // Number of items

		wv_year.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The check skips updates during a drag, because onScrollingFinished performs
				// them.
				if (!scrolling) {
					updateYear(newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
			}
		});

		wv_month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateMonth(newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
			}
		});

		wv_year.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				int currentItem = wv_year.getCurrentItem();
				updateYear(currentItem);
			}

			@Override
			public void onScrollingStarted(WheelView3 wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView3 wheel) {
			}
		});

		// Unlike the year listener, this listener also reacts to WheelView3 scroll callbacks.
		wv_month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				int currentItem = wv_month.getCurrentItem();

				updateMonth(currentItem);
			}

			@Override
			public void onScrollingStarted(WheelView3 wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView3 wheel) {
				scrolling = false;
				int currentItem = wv_month.getCurrentItem();
				updateMonth(currentItem);
			}
		});

		// The order of steps matters here: each setCurrentItem is followed by the update that
		// rebuilds the next wheel's list, so later indices refer to the trimmed lists.
		if (strTargetDate == null) {
			wv_year.setCurrentItem(0);
			updateYear(0);
		} else {
			try {
				// 設定當前日期
				int iYearIdx = Integer.valueOf(strTargetDate.split("/")[0])
						- Integer.valueOf(strStartDate.split("/")[0]);
				if (iYearIdx >= 0) {
					// 設定年
					wv_year.setCurrentItem(iYearIdx);
					updateYear(iYearIdx);
					if (iYearIdx > 0) {
						// 不是同一年, 設定月
						wv_month.setCurrentItem(Integer.valueOf(strTargetDate
								.split("/")[1]) - 1);
						updateMonth(wv_month.getCurrentItem());
						// 設定日
						wv_day.setCurrentItem(Integer.valueOf(strTargetDate
								.split("/")[2]) - 1);
					} else {
						// 同一年, 設定月
						int iMonthIdx = Integer.valueOf(strTargetDate
								.split("/")[1])
								- Integer.valueOf(strStartDate.split("/")[1]);
						if (iMonthIdx >= 0) {
							wv_month.setCurrentItem(Integer
									.valueOf(strTargetDate.split("/")[1])
									- Integer.valueOf(strStartDate.split("/")[1]));
							updateMonth(wv_month.getCurrentItem());
							if (iMonthIdx > 0) {
								// 同一年不同一月, 設定日
								wv_day.setCurrentItem(Integer
										.valueOf(strTargetDate.split("/")[2]) - 1);
							} else {
								// 同一年同一月, 設定日
								int iDayIdx = Integer.valueOf(strTargetDate
										.split("/")[2])
										- Integer.valueOf(strStartDate
												.split("/")[2]);
								if (iDayIdx >= 0) {
									wv_day.setCurrentItem(iDayIdx);
								}
							}
						}
					}
				} else {
					// A target year before the start year falls back to the start date.
					wv_year.setCurrentItem(0);
					updateYear(0);
				}
			} catch (Exception e) {
				// A malformed target string, such as one with a missing part or non-numeric text,
				// also falls back to the start date.
				wv_year.setCurrentItem(0);
				updateYear(0);
			}
		}
	}

	/**
	 * Text adapter that lists strYear on the year wheel.
	 */
	private class YearAdapter extends AbstractWheelTextAdapter {

		protected YearAdapter(Context context) {
			super(context);
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
					context, strYear);
			final WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
			adapter.setTextSize(20);
			wv_year.setViewAdapter(adapter);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return strYear.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return strYear[index];
		}
	}

	/**
	 * Rebuilds the month wheel for year item index and keeps the previously selected month when it
	 * is still listed. For index 0 with start month 5, iTargetMonth is 4 and iMonthCnt is 8,
	 * giving May through December. A previous March (i=2) then maps to item 0, and August (i=7)
	 * maps to item 3. Other years list all 12 months, and iSelMonth equals i.
	 */
	private void updateYear(int index) {
		final WheelView wv_month = (WheelView) findViewById(R.id.wv_month);
		int iTargetMonth = 0, iSelMonth = 0, iMonthCnt = 0;
		if (index == 0) {
			int iMonth = Integer.valueOf(strStartDate.split("/")[1]);
			iTargetMonth = iMonth - 1;
			iMonthCnt = 12 - iMonth + 1;
		} else {
			iMonthCnt = 12;
		}
		// Reads the old selection before strNowMonth is replaced below.
		String strSelMonth = strNowMonth[wv_month.getCurrentItem()];
		strNowMonth = new String[iMonthCnt];
		for (int i = 0; i < 12; i++) {
			if (strSelMonth.equals(strMonth[i])) {
				if (iMonthCnt != 12) {
					if (i < iTargetMonth) {
						iSelMonth = 0;
					} else {
						iSelMonth = i - iTargetMonth;
					}
				} else {
					iSelMonth = i;
				}
			}
			// For years other than the first, iTargetMonth is 0, so all twelve months are copied.
			if (i >= iTargetMonth) {
				strNowMonth[i - iTargetMonth] = strMonth[i];
			}
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, strNowMonth);
		adapter.setTextSize(20);
		wv_month.setViewAdapter(adapter);
		wv_month.setCurrentItem(iSelMonth);
		// Rebuilds the day wheel so it matches the month just selected.
		updateMonth(wv_month.getCurrentItem());
	}

	/**
	 * index is a position in strNowMonth. The loop maps it back to a 0-based calendar month by
	 * matching labels.
	 */
	private void updateMonth(int index) {
		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		final WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		// The previous day position and list are captured before strNowDay is replaced, so the
		// same day label can be selected again below.
		int iNowDays = wv_day.getCurrentItem();
		String[] strPreDay = strNowDay;
		String[] strTempDate;
		int iSelYear = wv_year.getCurrentItem();
		// The year comes from the first four characters of its label.
		int iYear = Integer.valueOf(strYear[iSelYear]
				.substring(0, 4));
		int iSelMonth = 0, iMinDay = 0;
		String strTarget, strTempDay;
		for (int i = 0; i < 12; i++) {
			if (strMonth[i].equals(strNowMonth[index])) {
				iSelMonth = i;
			}
		}
		// First year and first listed month means the start month, so days before the start day
		// are dropped.
		if (iSelYear == 0 && index == 0) {
			// The 0-based months 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August,
			// October and December.
			if (iSelMonth == 0 || iSelMonth == 2 || iSelMonth == 4
					|| iSelMonth == 6 || iSelMonth == 7 || iSelMonth == 9
					|| iSelMonth == 11) {
				strTempDate = strDateTo31;
			} else if (iSelMonth == 3 || iSelMonth == 5 || iSelMonth == 8
					|| iSelMonth == 10) {
				strTempDate = strDateTo30;
			} else if (iSelMonth == 1 && (iYear - 2012) % 4 == 0) {
				strTempDate = strDateTo29;
			} else {
				strTempDate = strDateTo28;
			}
			iMinDay = Integer.valueOf(strStartDate.split("/")[2]);

			// For example, a 31-day month with start day 10 gives 22 entries, days 10 through 31.
			strNowDay = new String[strTempDate.length - iMinDay + 1];
			for (int i = 0, iIdx = 0; i < strTempDate.length; i++) {
				strTempDay = strTempDate[i];

				// This comparison needs each day label to begin with a two-digit number.
				if (Integer.valueOf(strTempDay.substring(0, 2)) >= iMinDay) {
					strNowDay[iIdx] = strTempDay;
					iIdx++;
				}
			}
		} else {
			if (iSelMonth == 0 || iSelMonth == 2 || iSelMonth == 4
					|| iSelMonth == 6 || iSelMonth == 7 || iSelMonth == 9
					|| iSelMonth == 11) {
				strNowDay = strDateTo31;
			} else if (iSelMonth == 3 || iSelMonth == 5 || iSelMonth == 8
					|| iSelMonth == 10) {
				strNowDay = strDateTo30;
			} else if (iSelMonth == 1 && (iYear - 2012) % 4 == 0) {
				strNowDay = strDateTo29;
			} else {
				strNowDay = strDateTo28;
			}
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, strNowDay);
		adapter.setTextSize(20);
		wv_day.setViewAdapter(adapter);
		int iIdx = 0;
		// On the first build there is no earlier list, so the first day is selected.
		if (strPreDay == null) {
			wv_day.setCurrentItem(0);
		} else {
			// Selects the same day label again. If that label is gone (for example day 31 in a
			// 30-day month), iIdx stays 0. If the old index lies outside the old list, the catch
			// also selects item 0.
			try {
				strTarget = strPreDay[iNowDays];
				for (int i = 0; i < strNowDay.length; i++) {
					if (strNowDay[i].equals(strTarget)) {
						iIdx = i;
					}
				}
				wv_day.setCurrentItem(iIdx);
			} catch (Exception e) {
				wv_day.setCurrentItem(0);
			}
		}
	}

	/**
	 * Builds "yyyy/MM/dd" from the leading digits of the selected year, month and day labels, read
	 * from the lists now on the wheels.
	 */
	public String getDate() {
		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		WheelView wv_month = (WheelView) findViewById(R.id.wv_month);
		WheelView wv_day = (WheelView) findViewById(R.id.wv_day);
		return strYear[wv_year.getCurrentItem()].substring(0, 4) + "/"
				+ strNowMonth[wv_month.getCurrentItem()].substring(0, 2) + "/"
				+ strNowDay[wv_day.getCurrentItem()].substring(0, 2);
	}
}
