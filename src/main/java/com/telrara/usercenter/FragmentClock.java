/*
 * Message-settings screen with a switch for the environment option and a switch plus a 24-hour
 * picker for a daily reminder. The environment switch writes its state both to the application
 * object and to the "environment" key in the private "telrara" preferences. Each picker change
 * saves hour, minute and the current day of month there, then schedules a repeating RTC_WAKEUP
 * broadcast to MeiRongReciver at that time every 24 hours. Turning the reminder off cancels that
 * broadcast and zeroes the three keys; onCreate uses a non-zero "day" to restore the saved time
 * into the picker. setAlarm and closeAlarm share the pendingIntent field and need alarmManager,
 * which intNotification fills at the start of onCreate.
 */
package com.telrara.usercenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.util.MeasureUtil;
import com.telrara.view.SlideSwitch;
import com.telrara.widget.SlideSwitched;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentClock extends Activity implements View.OnClickListener {
	private ImageView title_bar_back;
	private TextView tvtime;
	private TextView tvhuanjin;
	private TextView tvtixing;
	private TextView time1;
	private TextView ivclock;
	private ImageView ivtixing;
	private LinearLayout time;
	private LinearLayout cutline1;
	private LinearLayout cutline2;
	private RelativeLayout huanjin;
	private RelativeLayout meirong;
	private LinearLayout timepic;
	private View viewbar;
	private TimePicker timePick1;
	/**
	 * The broadcast last scheduled or cancelled by this instance; null until setAlarm or
	 * closeAlarm runs.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Stays null until intNotification runs, so setAlarm and closeAlarm must not be reached before
	 * onCreate gets that far.
	 */
	private AlarmManager alarmManager = null;
	private SlideSwitch sshuanjin;
	private SlideSwitched sstixing;
	private boolean AlarmFlag = true;// 用于判断闹钟是不是打开的状态
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colock);

		// The file and mode match those of every key read and written below, so the values survive
		// leaving this screen.
		sp = getSharedPreferences("telrara", MODE_PRIVATE);

		// 初始化Alarmanager :
		intNotification();

		// The title bar sits in a LinearLayout, hence the LinearLayout.LayoutParams cast; the cast
		// throws if that parent changes type.
		viewbar = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
		LinearLayout.LayoutParams viewbarPa = (LinearLayout.LayoutParams) viewbar.getLayoutParams();
		viewbarPa.height = (int) MeasureUtil.getHeightSize(68);
		viewbar.setLayoutParams(viewbarPa);

		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText("消息设定");
		MeasureUtil.setTextSize(titlebarText, 24);

		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_back.setPadding((int) MeasureUtil.getHeightSize(10), 0, 0, 0);
		title_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cutline1 = (LinearLayout) findViewById(R.id.cutline1);
		cutline2 = (LinearLayout) findViewById(R.id.cutline2);

		LinearLayout.LayoutParams cutline2Pa = (LinearLayout.LayoutParams) cutline2.getLayoutParams();
		cutline2Pa.topMargin = (int) MeasureUtil.getHeightSize(64);

		huanjin = (RelativeLayout) findViewById(R.id.huanjin);
		LinearLayout.LayoutParams huanjinPa = (LinearLayout.LayoutParams) huanjin.getLayoutParams();
		huanjinPa.height = (int) MeasureUtil.getHeightSize(64);
		huanjin.setLayoutParams(huanjinPa);
		huanjin.setPadding((int) MeasureUtil.getHeightSize(10), 0, (int) MeasureUtil.getHeightSize(10), 0);

		meirong = (RelativeLayout) findViewById(R.id.meirong);
		LinearLayout.LayoutParams meirongPa = (LinearLayout.LayoutParams) meirong.getLayoutParams();
		meirongPa.height = (int) MeasureUtil.getHeightSize(64);
		meirong.setLayoutParams(meirongPa);
		meirong.setPadding((int) MeasureUtil.getHeightSize(10), 0, (int) MeasureUtil.getHeightSize(10), 0);

		time = (LinearLayout) findViewById(R.id.time);
		LinearLayout.LayoutParams timePa = (LinearLayout.LayoutParams) time.getLayoutParams();
		timePa.height = (int) MeasureUtil.getHeightSize(64);
		time.setLayoutParams(timePa);
		time.setPadding((int) MeasureUtil.getHeightSize(10), 0, (int) MeasureUtil.getHeightSize(10), 0);

		Calendar calendar = Calendar.getInstance();
		timePick1 = (TimePicker) findViewById(R.id.timePic1);
		timePick1.setIs24HourView(true);
		// The picker starts at the current time. The listener is attached only afterwards, so this
		// setup saves no time and schedules nothing.
		timePick1.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePick1.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePick1.setPadding(0, (int) MeasureUtil.getHeightSize(10), 0, 0);

		TimeListener times = new TimeListener();
		timePick1.setOnTimeChangedListener(times);

		tvtime = (TextView) findViewById(R.id.tvtime);
		MeasureUtil.setTextSize(tvtime, 24);
		tvtime.setTextColor(getResources().getColor(R.color.timecolor));

		tvhuanjin = (TextView) findViewById(R.id.tvhuanjin);
		MeasureUtil.setTextSize(tvhuanjin, 22);
		tvhuanjin.setTextColor(getResources().getColor(R.color.tvmessage));
		tvhuanjin.setPadding((int) MeasureUtil.getHeightSize(10), 0, 0, 0);

		tvtixing = (TextView) findViewById(R.id.tvtixing);
		MeasureUtil.setTextSize(tvtixing, 24);
		tvtixing.setTextColor(getResources().getColor(R.color.tvmessage));
		tvtixing.setPadding(0, 0, (int) MeasureUtil.getHeightSize(10), 0);

		ivclock = (TextView) findViewById(R.id.ivclock);
		MeasureUtil.setTextSize(ivclock, 24);

		/** 开关类 */
		sshuanjin = (SlideSwitch) findViewById(R.id.slipBtn);
		sstixing = (SlideSwitched) findViewById(R.id.slipBtn1);
		// The environment switch shows the "environment" preference that the alarms read.
		sshuanjin.setChecked(sp.getBoolean("environment", true));
		// The reminder switch takes its state from the application object, not from the
		// preferences. Both switches get their initial state before their listeners are attached,
		// so restoring them writes nothing and cancels no alarm.
		sstixing.setChecked(TelraRaApplication.getInstance().getChecked_2());

		sshuanjin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Both the application object and the preferences are written, so the two
					// copies of the flag agree.
					TelraRaApplication.getInstance().setChecked(true);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("environment", true);
					ed.commit();

				} else {
					TelraRaApplication.getInstance().setChecked(false);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("environment", false);
					ed.commit();
				}

			}
		});

		sstixing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					TelraRaApplication.getInstance().setChecked_2(true);
					// Switching on only shows the picker; no alarm is set until the user moves it.
					time.setVisibility(View.VISIBLE);
					timePick1.setVisibility(View.VISIBLE);
					AlarmFlag = true;

				} else {
					TelraRaApplication.getInstance().setChecked_2(false);
					// INVISIBLE rather than GONE keeps the space the rows take, so the views below
					// them don't move up.
					time.setVisibility(View.INVISIBLE);
					timePick1.setVisibility(View.INVISIBLE);
					AlarmFlag = false;
					// Cancelling also zeroes the stored time, so the next onCreate won't restore
					// it.
					closeAlarm();
				}

			}
		});

		// "day" holds Date.getDate, 1 to 31, once a time is saved, and 0 after closeAlarm or
		// before any save, so non-zero means a reminder time is stored. The listener is attached
		// by now, so restoring a value that differs from the picker's current one may fire
		// onTimeChanged, which re-saves the time and reschedules.
		int day = sp.getInt("day", 0);
		if (day != 0) {
			int hour = sp.getInt("hour", 0);
			int minute = sp.getInt("minute", 0);
			timePick1.setCurrentHour(hour);
			timePick1.setCurrentMinute(minute);
		}

		// The picker's visibility follows the switch state set above, because the listener did not
		// run for that initial state.
		if (sstixing.isChecked()) {
			time.setVisibility(View.VISIBLE);
			timePick1.setVisibility(View.VISIBLE);
		} else {
			time.setVisibility(View.INVISIBLE);
			timePick1.setVisibility(View.INVISIBLE);
		}

	}

	class TimeListener implements TimePicker.OnTimeChangedListener {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// Minutes are shown as the raw number, so 9:05 appears as 9:5.
			tvtime.setText(hourOfDay + ":" + minute + "");

			SharedPreferences.Editor ed = sp.edit();
			// The time is saved before the alarm is scheduled, so the stored values and the alarm
			// match; "day" marks that a time is set (see onCreate).
			ed.putInt("hour", timePick1.getCurrentHour());
			ed.putInt("minute", timePick1.getCurrentMinute());
			ed.putInt("day", new Date().getDate());
			ed.commit();

			setAlarm(timePick1.getCurrentHour(), timePick1.getCurrentMinute());

		}
	}

	// 获取 AlarmManager
	private void intNotification() {
		// Must run before setAlarm or closeAlarm, which use alarmManager without a null check.
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	// 設定 Alarm 的時間
	private void setAlarm(int hour, int minute) {

		// pendingIntent is null until the first setAlarm or closeAlarm call in this Activity
		// instance, so there is nothing to cancel before then.
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}

		// The first trigger is today at the chosen hour and minute, with seconds cleared. If that
		// time has already passed, it is tomorrow.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		Intent intent = new Intent();
		intent.setClass(this, MeiRongReciver.class);
		// Request code 0 and the MeiRongReciver target are the same as in closeAlarm, so both
		// methods get a PendingIntent that matches the same system alarm.
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// The interval 1000 * 60 * 60 * 24 is 86,400,000 ms, one day. Picking 09:15 at 14:30 gives
		// a first trigger at 09:15:00 tomorrow and one each day after at that time; RTC_WAKEUP
		// wakes the device for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24,
				pendingIntent);
	}

	private void closeAlarm() {

		// pendingIntent is only set by setAlarm; if no time was picked in this instance, the same
		// broadcast is made here, so an alarm set earlier is cancelled too.
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MeiRongReciver.class),
					Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		alarmManager.cancel(pendingIntent);
		SharedPreferences.Editor ed = sp.edit();
		// Zeroing "day" is what stops onCreate from restoring the time; zero hour and minute alone
		// would read as midnight.
		ed.putInt("hour", 0);
		ed.putInt("minute", 0);
		ed.putInt("day", 0);
		ed.commit();
	}

	@Override
	public void onClick(View v) {

	}

	public boolean isServiceWorked() {
		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getRunningServices(30) returns at most 30 entries, so a service past that limit is not
		// found.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			// Returns on the first entry whose class name matches HuanJingService's full name;
			// false if none does.
			if (runningService.get(i).service.getClassName().toString().equals("com.telrara.usercenter.HuanJingService")) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
