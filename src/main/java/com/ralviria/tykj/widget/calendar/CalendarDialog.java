/*
 * A month-view date picker built around one shared Calendar, month, which is always on day 1. It
 * drives the title text, the adapter's blank offset and cell count, and the date built when a cell
 * is tapped. The inner adapter reads month directly, so after the previous and next labels shift
 * it, redrawing is just a title update plus notifyDataSetChanged.
 */
package com.ralviria.tykj.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralviria.tykj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日历对话框：按月显示日期，点上月/下月翻页，点某天回调该日期（yyyy-MM-dd）
 */
public class CalendarDialog extends Dialog {

	private Context context;
	private TextView tvMonth, tvLastMonth, tvNextMonth;
	private GridView gridDays;
	private DayAdapter dayAdapter;
	/** 当前显示的月份（1号） */
	private Calendar month = Calendar.getInstance();
	private OnDateClickListener onDateClickListener;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");

	public CalendarDialog(Context context) {
		super(context, R.style.dialog_action);
		this.context = context;
		// Day 1 must hold for every month shown. blanks() reads this date's weekday as the month's
		// first weekday, and add(MONTH, ±1) keeps day 1 so the day never clamps.
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_calendar);
		tvMonth = (TextView) findViewById(R.id.tv_month);
		tvLastMonth = (TextView) findViewById(R.id.tv_last_month);
		tvNextMonth = (TextView) findViewById(R.id.tv_next_month);
		gridDays = (GridView) findViewById(R.id.grid_days);
		dayAdapter = new DayAdapter();
		gridDays.setAdapter(dayAdapter);
		// This must run after the views are found and the adapter is set, because it uses both
		// tvMonth and dayAdapter.
		showMonth();
		tvLastMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		tvNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		gridDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a grid position back to a day. With 3 blanks, position 3 is day 1, and
				// position 0 gives -2, which is ignored.
				int day = position - dayAdapter.blanks() + 1;
				if (day >= 1 && onDateClickListener != null) {
					// A clone is used so that setting the tapped day never moves month off day 1.
					Calendar c = (Calendar) month.clone();
					c.set(Calendar.DAY_OF_MONTH, day);
					onDateClickListener.onClick(dateFormat.format(c.getTime()));
				}
			}
		});
	}

	/**
	 * Because the adapter reads month on every call, notifying it is enough to lay out the new
	 * month.
	 */
	private void showMonth() {
		tvMonth.setText(monthFormat.format(month.getTime()));
		dayAdapter.notifyDataSetChanged();
	}

	public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
		this.onDateClickListener = onDateClickListener;
	}

	public interface OnDateClickListener {
		void onClick(String date);
	}

	/** 月初前的空格，再是 1..月末 */
	private class DayAdapter extends BaseAdapter {

		int blanks() {
			// DAY_OF_WEEK counts Sunday as 1, so a month starting on Wednesday (4) gets 3 blank
			// cells before day 1.
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			// A month with 3 blanks and 30 days gives 33 cells.
			return blanks() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Marks the leading blank cells as disabled.
			return position >= blanks();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused; the root of the item layout must be a TextView.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) View.inflate(context, R.layout.item_calendar_day, null);
			}
			int day = position - blanks() + 1;
			// Blank cells get empty text so a recycled cell never keeps an old day number.
			tv.setText(day >= 1 ? String.valueOf(day) : "");
			return tv;
		}
	}
}
