/*
 * Builds chart series for MPAndroidChart from stored readings of two kinds for the current user:
 * CE rows (temperature, humidity, UV index, EMR) and SKIN rows (forehead, nose, face, body). Each
 * single-period method splits a day, week, month or year into fixed time buckets. For each bucket
 * it builds one averaging SQL query through createSqlBetween, runs it through the application's
 * DAO, and turns the averages into Entry objects whose x value is the bucket number. The
 * multi-period methods call a single-period method five times, concatenate its four series, and
 * add a fifth list of DateEntry labels. Every query and insert reads the uuid from
 * TelraRaApplication.userInfo, so a user must be set before any call.
 */
package com.telrara.data.dao;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.telrara.TelraRaApplication;
import com.telrara.util.PigUtil;
import com.telrara.view.DateEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QueryFactory {
	//类型
	public final static int CE=1;
	public final static int REPORT=2;
	public final static int SKIN=3;
	/**
	 * Used for all four values when a bucket yields no row, so on the chart an empty bucket looks
	 * the same as a real reading of 0.
	 */
	public static final Float NO_DATA=0.0f;
	public final static int DAY=17;
	public final static int WEEK=18;
	public final static int MONTH=19;
	public final static int YEAR=20;
	
	//HISRORY
	public static final int TYPE_NORMAL=0;
	public static final int TYPE_HISTORY=1;
	/**
	 * 查询最近连续5天，多条
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryDays(int type,Date checkTime){
		// Truncates checkTime to local midnight by rebuilding it from year, month and day, which
		// the Date constructor reads in the default time zone.
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		int day=date.getDate();
		
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		List<Entry> temps=new ArrayList<Entry>();
		List<Entry> hums=new ArrayList<Entry>();
		List<Entry> uvis=new ArrayList<Entry>();
		List<Entry> emrs=new ArrayList<Entry>();
		
		int DAY_DATA=5;
		int days=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		long dayStart=date.getTime();
		final long time_per=24*60*60*1000;
		long tempVar=dayStart;
		List<Entry> dates=new ArrayList<Entry>(5);
		// Goes backwards in time: i = 0 is checkTime's own day and i = 4 is four days earlier.
		// Each day adds the 13 entries of queryByDay, so every series holds 5 × 13 = 65 entries,
		// and x restarts at 0 for each day.
		for(int i=0;i<DAY_DATA;i++){
			Date checkTime1=new Date(tempVar - i*time_per);
			// queryByDay must return four lists here. With a type other than CE or SKIN it returns
			// an empty list, and get(0) throws IndexOutOfBoundsException.
			List<List<Entry>> next = queryByDay(type, checkTime1);
			temps.addAll(next.get(0));
			hums.addAll(next.get(1));
			uvis.addAll(next.get(2));
			emrs.addAll(next.get(3));
			// One label per day, in the same order as the concatenated blocks, so block k of 13
			// entries belongs to dates.get(k).
			dates.add(new DateEntry(checkTime1));
		}
		list.add(temps);
		list.add(hums);
		list.add(uvis);
		list.add(emrs);
		// Index 4 carries the date labels; indices 0 to 3 keep the series order of queryByDay.
		list.add(dates);
		return list;
	}
	/**
	 * 查询某一天，多条，每2小时
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByDay(int type,Date checkTime){
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		final long time_per=2*60*60*1000;
		long tempVar=date.getTime();
		// Starts one bucket early, at 22:00 of the previous day, so 13 two-hour buckets reach the
		// end of checkTime's day. Bucket 0 is 22:00 to 00:00, bucket 1 is 00:00 to 02:00, and
		// bucket 12 is 22:00 to 24:00.
		tempVar-=time_per;
		// Result order is 0 temperature or forehead, 1 humidity or nose, 2 UV index or face, 3 EMR
		// or body. The SKIN branch reuses the CE variable names for its areas.
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<13;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				// A null bean is treated as a bucket with no data. Null fields inside a returned
				// bean are turned into 0 by getValue.
				CeBean bean=queryCeBean(sql);
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					// Humidity points are built as BarEntry, the point type MPAndroidChart bar
					// data sets take; every other series uses plain Entry.
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					// An EMR average of 0 or below is plotted as 0 directly instead of going
					// through PigUtil.getMag.
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		// Mirrors the CE branch, but with no BarEntry. All four areas go through the same
		// conversion.
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<13;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					// A value of 0 or less, including a null field, is plotted as 0 without
					// calling PigUtil.getFhp.
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		// Reached only for a type other than CE and SKIN, and returns the list still empty.
		return list;
	}
	/**
	 * 查询某一天,至今
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByTheDay(int type,Date checkTime){
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		final long time_per=2*60*60*1000;
		
		// Milliseconds elapsed since local midnight of checkTime.
		final long var=checkTime.getTime()-date.getTime();
		// Counts the previous-day bucket plus each whole two-hour period elapsed. A leftover of
		// more than 30 minutes adds one more bucket. Example at 09:45: 35,100,000 / 7,200,000 = 4,
		// with 6,300,000 ms left, which exceeds 1,800,000. So DAY_DATA = 6, and the last bucket,
		// 08:00 to 10:00, contains 09:45.
		int DAY_DATA=(int)(var/time_per)+1;
		if(var%time_per>30*60*1000)
			DAY_DATA++;
		long tempVar=date.getTime();
		// Same 22:00 starting point as queryByDay, so bucket indices match that method's x values.
		tempVar-=time_per;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				CeBean bean=queryCeBean(sql);
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 处理null
	 * @param longs
	 * @return
	 */
	private static long getValue(Long longs){
		// Turns a null average into 0. SQL avg returns null for a bucket with no matching rows.
		return longs==null?0:longs;
	}
	/**
	 * Integer twin of the Long overload. Java picks one by the getter's declared return type, and
	 * both map null to 0.
	 */
	static int getValue(Integer intVal){
		return intVal==null?0:intVal;
	}
	/**
	 * 查询周5条
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryWeeks(int type,Date checkTime){
		// Truncates to local midnight. The five weeks are counted back from this day, not from a
		// fixed weekday.
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		int DAY_DATA=5;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		List<Entry> temps=new ArrayList<Entry>();
		List<Entry> hums=new ArrayList<Entry>();
		List<Entry> uvis=new ArrayList<Entry>();
		List<Entry> emrs=new ArrayList<Entry>();
		
		long dayStart=date.getTime();
		final long time_per=7*24*60*60*1000;
		long tempVar=dayStart;
		List<Entry> dates=new ArrayList<Entry>(5);
		// i = 0 is the seven days starting at checkTime's day, and each later i starts 7 days
		// earlier. time_per is 604,800,000 ms, which fits in int arithmetic before it is widened.
		// Each week adds 7 entries, so every series holds 35, with x restarting at 0 per week.
		for(int i=0;i<DAY_DATA;i++){
			Date checkTime1=new Date(tempVar - i*time_per);
			List<List<Entry>> next = queryByWeek(type, checkTime1);
			temps.addAll(next.get(0));
			hums.addAll(next.get(1));
			uvis.addAll(next.get(2));
			emrs.addAll(next.get(3));
			dates.add(new DateEntry(checkTime1));
		}
		list.add(temps);
		list.add(hums);
		list.add(uvis);
		list.add(emrs);
		list.add(dates);
		return list;
	}
	/**
	 * 查询周至今
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByTheWeek(int type,Date checkTime){
		// Date.getDay() gives 0 for Sunday through 6 for Saturday. The count is therefore the days
		// from the latest Sunday up to checkTime's day inclusive; on a Wednesday (3) it is 4.
		final int DAY_DATA=checkTime.getDay()+1;
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		final long time_per=24*60*60*1000;
		long tempVar=date.getTime();
		// Moves the start back to that Sunday's midnight. On a Wednesday that is three days back,
		// giving buckets for Sunday, Monday, Tuesday and Wednesday.
		tempVar-=time_per*(DAY_DATA-1);
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 查询某一周，多条
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByWeek(int type,Date checkTime){
		Date date=new Date(checkTime.getYear(), checkTime.getMonth(),checkTime.getDate());
		
		// Seven daily buckets start at checkTime's own midnight and run forward, so a week here is
		// the given day and the six that follow.
		final int DAY_DATA=7;
		final long time_per=24*60*60*1000;
		long tempVar=date.getTime();
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", tempVar+(i+1)*time_per+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 从某月起连续查询5个月，多条，3天一条数据
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByMonths(int type,Date checkTime){
		
		// Zero-based month as Date.getMonth returns it, 0 for January to 11 for December.
		int month=checkTime.getMonth();
		int DAY_DATA=5;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		List<Entry> temps=new ArrayList<Entry>();
		List<Entry> hums=new ArrayList<Entry>();
		List<Entry> uvis=new ArrayList<Entry>();
		List<Entry> emrs=new ArrayList<Entry>();
		List<Entry> dates=new ArrayList<Entry>(5);
		
		// Walks forward five months from checkTime's month. When month + i reaches 12, the year is
		// bumped and the month wrapped: starting in November (10), i = 2 gives 12, which becomes
		// January (0) of the next year.
		for(int i=0;i<DAY_DATA;i++){
			List<List<Entry>> next;
			Date checkTime1;
			if(month+i>=12){
				checkTime1=new Date(checkTime.getYear()+1,(month+i)%12,1);
				next= queryByMonth(type, checkTime1);
			}else{
				// The 1st of the month is passed so queryByMonth starts from that month's first
				// day.
				checkTime1=new Date(checkTime.getYear(), checkTime.getMonth()+i,1);
				next= queryByMonth(type, checkTime1);
			}
			temps.addAll(next.get(0));
			hums.addAll(next.get(1));
			uvis.addAll(next.get(2));
			emrs.addAll(next.get(3));
			// Labels each block with the 1st of its month. Each month adds the 11 entries of
			// queryByMonth, so every series holds 55.
			dates.add(new DateEntry(checkTime1));
		}
		list.add(temps);
		list.add(hums);
		list.add(uvis);
		list.add(emrs);
		list.add(dates);
		return list;

	}
	/**
	 * 查询某一个月，多条，3天一条数据
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByMonth(int type,Date checkTime){
		Date date;
		// There is no month 12 to add to December, so its next-month boundary is built as January
		// 1st of the following year.
		if(checkTime.getMonth()==11){
			 date=new Date(checkTime.getYear()+1,0,1);
		}else{
			 date=new Date(checkTime.getYear(), checkTime.getMonth()+1, 1);
		}
		// The last bucket ends at the 1st of the next month.
		final long end=date.getTime();
		date=new Date(checkTime.getYear(), checkTime.getMonth(),1);
		
		
		
		// 259,200,000 ms. It is computed in int arithmetic and stays within int range.
		final long time_per=3*24*60*60*1000;
		
		
		long tempVar=date.getTime();
		// The first 3-day bucket starts 3 days before the 1st. The first 10 buckets then reach the
		// 28th, and the final bucket runs from the 28th to the end of the month.
		tempVar-=time_per;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			// x runs from 0 to 10. Only bucket 10 is cut at end, so its length depends on the
			// month: 28th to the next 1st is 1 day in a 28-day February and 4 days in a 31-day
			// month.
			for(int i=0;i<11;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", (i==10?end:tempVar+(i+1)*time_per)+"");
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<11;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", (i==10?end:tempVar+(i+1)*time_per)+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 查询至今
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByTheMonth(int type,Date checkTime){
		
		// Counts the three-day buckets needed to reach checkTime's day d. Bucket 0 is the three
		// days before the 1st, and bucket k ≥ 1 starts on day 3k − 2. So d needs d / 3 + 1 buckets
		// when 3 divides d, and d / 3 + 2 otherwise. The 10th gives 5 buckets, the last covering
		// the 10th to 13th; the 9th gives 4, the last covering the 7th to 10th.
		int DAY_DATA=11;
		int dayday=checkTime.getDate();
		
		int cha=dayday%3;
		int dayp=dayday/3;
		// From the 28th on, all 11 buckets are used, as in queryByMonth.
		if(dayday>27){
			DAY_DATA=11;
		}else{
			if(cha>0)
				DAY_DATA=dayp+2;
			else
				DAY_DATA=dayp+1;
		}
		Date date;
		if(checkTime.getMonth()==11){
			 date=new Date(checkTime.getYear()+1,0,1);
		}else{
			 date=new Date(checkTime.getYear(), checkTime.getMonth()+1, 1);
		}
		final long end=date.getTime();
		date=new Date(checkTime.getYear(), checkTime.getMonth(),1);
		final long time_per=3*24*60*60*1000;
		long tempVar=date.getTime();
		tempVar-=time_per;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				// The i == 10 check matters only when DAY_DATA is 11, that is from the 28th of the
				// month on.
				String sql=createSqlBetween(type, tempVar+i*time_per+"", (i==10?end:tempVar+(i+1)*time_per)+"");
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql=createSqlBetween(type, tempVar+i*time_per+"", (i==10?end:tempVar+(i+1)*time_per)+"");
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 查询最近5年，多条
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByYears(int type, Date checkTime){
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		final int DAY_DATA=5;
		
		List<Entry> temps=new ArrayList<Entry>();
		List<Entry> hums=new ArrayList<Entry>();
		List<Entry> uvis=new ArrayList<Entry>();
		List<Entry> emrs=new ArrayList<Entry>();
		List<Entry> dates=new ArrayList<Entry>(5);
		
		// Walks back five calendar years from checkTime's year. Each year adds 12 monthly entries,
		// so every series holds 60, with x restarting at 0 per year.
		for(int i=0;i<DAY_DATA;i++){
			List<List<Entry>> next;
			Date checkTime1;
			
				// getYear() counts years since 1900, and the constructor takes the same offset, so
				// subtracting i steps back whole years to January 1st.
				checkTime1=new Date(checkTime.getYear()-i,0,1);
				next= queryByYear(type, checkTime1);
			temps.addAll(next.get(0));
			hums.addAll(next.get(1));
			uvis.addAll(next.get(2));
			emrs.addAll(next.get(3));
			dates.add(new DateEntry(checkTime1));
		}
		list.add(temps);
		list.add(hums);
		list.add(uvis);
		list.add(emrs);
		list.add(dates);
		return list;
	}
	/**
	 * 查询某一年
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByYear(int type,Date checkTime){
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			// One bucket per month, from the 1st of month i to the 1st of month i + 1. December's
			// end is written as January 1st of the next year.
			for(int i=0;i<12;i++){
				String sql;
				if(i==11){
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear()+1, 0, 1).getTime()+"");
				}else{
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear(), i+1, 1).getTime()+"");
				}
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<12;i++){
				String sql;
				if(i==11){
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear()+1, 0, 1).getTime()+"");
				}else{
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear(), i+1, 1).getTime()+"");
				}
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	/**
	 * 查询至今
	 * @param type
	 * @param checkTime
	 * @return
	 */
	public static List<List<Entry>> queryByTheYear(int type,Date checkTime){
		// One bucket per month, from January up to checkTime's month. In April (3) that makes 4
		// buckets, with x from 0 to 3.
		int DAY_DATA=checkTime.getMonth()+1;
		List<List<Entry>> list=new ArrayList<List<Entry>>(4);
		if(type==CE){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql;
				if(i==DAY_DATA-1){
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear()+1, 0, 1).getTime()+"");
				}else{
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear(), i+1, 1).getTime()+"");
				}
				Log.e("SQL",sql+"");
				CeBean bean=queryCeBean(sql);
				Log.e("RESULT",bean+"");
				if(bean!=null){
					temps.add(new Entry(PigUtil.getTemp(getValue(bean.getTemp())), i));
					hums.add(new BarEntry(PigUtil.getHum(getValue(bean.getHum())), i));
					uvis.add(new Entry(PigUtil.getUvi(getValue(bean.getUvi())), i));
					int mag=getValue(bean.getEmr());
					emrs.add(new Entry(mag>0?PigUtil.getMag(mag):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new BarEntry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		if(type==SKIN){
			List<Entry> temps=new ArrayList<Entry>();
			List<Entry> hums=new ArrayList<Entry>();
			List<Entry> uvis=new ArrayList<Entry>();
			List<Entry> emrs=new ArrayList<Entry>();
			for(int i=0;i<DAY_DATA;i++){
				String sql;
				if(i==DAY_DATA-1){
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear()+1, 0, 1).getTime()+"");
				}else{
					sql=createSqlBetween(type, new Date(checkTime.getYear(), i, 1).getTime()+"", new Date(checkTime.getYear(), i+1, 1).getTime()+"");
				}
				SkinBean bean=querySkinBean(sql);
				if(bean!=null){
					int value=getValue(bean.getForehead());
					temps.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getNose());
					hums.add(new Entry(value>0?PigUtil.getFhp(value):0,i));
					value=getValue(bean.getFace());
					uvis.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
					value=getValue(bean.getBody());
					emrs.add(new Entry(value>0?PigUtil.getFhp(value):0, i));
				}else{
					temps.add(new Entry(NO_DATA, i));
					hums.add(new Entry(NO_DATA, i));
					uvis.add(new Entry(NO_DATA, i));
					emrs.add(new Entry(NO_DATA, i));
				}
			}
			list.add(temps);
			list.add(hums);
			list.add(uvis);
			list.add(emrs);
			return list;
		}
		return list;
	}
	
	/**
	 * Runs the query through the application's CE DAO. Callers read a null return as a bucket with
	 * no data.
	 */
	private static CeBean queryCeBean(String sql){
		return TelraRaApplication.getCeBeanDao().querySingle(sql);
	}
	/**
	 * Runs the query through the application's SKIN DAO. A null return is read the same way as in
	 * queryCeBean.
	 */
	private static SkinBean querySkinBean(String sql){
		return TelraRaApplication.getSkinBeanDao().querySingle(sql);
	}
	@SuppressWarnings("static-access")
	private static String createSqlBetween(int type,String start,String end){
		StringBuffer sb=new StringBuffer();
		String sql = null;
		//@、&、* 为占位符，分别替换为起始时间、结束时间和用户uuid
		if(type==CE){
			sb.append("select ").append("avg(").append(CeBeanDao.Properties.Emr.columnName).append(") as ").append(CeBeanDao.Properties.Emr.columnName);
			sb.append(",avg(").append(CeBeanDao.Properties.Hum.columnName).append(") as ").append(CeBeanDao.Properties.Hum.columnName);
			sb.append(",avg(").append(CeBeanDao.Properties.Temp.columnName).append(") as ").append(CeBeanDao.Properties.Temp.columnName);
			sb.append(",avg(").append(CeBeanDao.Properties.Uvi.columnName).append(") as ").append(CeBeanDao.Properties.Uvi.columnName);
			sb.append(",avg(").append(CeBeanDao.Properties.Type.columnName).append(") as ").append(CeBeanDao.Properties.Type.columnName);
			sb.append(" from (select ");
				sb.append(CeBeanDao.Properties.Emr.columnName).append(",");
				sb.append(CeBeanDao.Properties.Hum.columnName).append(",");
				sb.append(CeBeanDao.Properties.Temp.columnName).append(",");
				sb.append(CeBeanDao.Properties.Uvi.columnName).append(",");
				sb.append(CeBeanDao.Properties.Type.columnName);
				sb.append(" from ").append("CE_BEAN");
				sb.append(" where (").append(CeBeanDao.Properties.Time.columnName).append(" >= @").append(" AND ");
				sb.append(CeBeanDao.Properties.Time.columnName).append(" <= &").append(") AND (");
				sb.append(CeBeanDao.Properties.Uuid.columnName).append(" == *))"+ " as " +"CE1"+" ");
		}else if(type==SKIN){
			sb.append("select ").append("avg(").append(SkinBeanDao.Properties.Nose.columnName).append(") as ").append(SkinBeanDao.Properties.Nose.columnName);
			sb.append(",avg(").append(SkinBeanDao.Properties.Forehead.columnName).append(") as ").append(SkinBeanDao.Properties.Forehead.columnName);
			sb.append(",avg(").append(SkinBeanDao.Properties.Face.columnName).append(") as ").append(SkinBeanDao.Properties.Face.columnName);
			sb.append(",avg(").append(SkinBeanDao.Properties.Body.columnName).append(") as ").append(SkinBeanDao.Properties.Body.columnName);
			sb.append(" from (select ");
				sb.append(SkinBeanDao.Properties.Nose.columnName).append(",");
				sb.append(SkinBeanDao.Properties.Forehead.columnName).append(",");
				sb.append(SkinBeanDao.Properties.Face.columnName).append(",");
				sb.append(SkinBeanDao.Properties.Body.columnName);
				sb.append(" from ").append("SKIN_BEAN");
				sb.append(" where (").append(SkinBeanDao.Properties.Time.columnName).append(" >= @").append(" AND ");
				sb.append(SkinBeanDao.Properties.Time.columnName).append(" <= &").append(") AND (");
				sb.append(SkinBeanDao.Properties.Uuid.columnName).append(" == *))"+ " as " +"CE1"+" ");
		}
		// String.replace swaps every occurrence of a marker. The start is filled in first, then
		// the end, then the uuid; timestamp digits contain none of the later markers, so the order
		// holds.
		sql=sb.toString().replace("@", start);
		sql=sql.replace("&", end);
		sql=sql.replace("*",TelraRaApplication.userInfo.getUuid()+"");
		Log.e("SQL_L",sql+"");
		return sql;
	}
	@SuppressWarnings("static-access")
	public static String createSqlAt(long time,int reportType){
		StringBuffer sb=new StringBuffer();
		String sql;
		sb.append("select ").append("avg(").append(CeBeanDao.Properties.Emr.columnName).append(") as ").append(CeBeanDao.Properties.Emr.columnName);
		sb.append(",avg(").append(CeBeanDao.Properties.Hum.columnName).append(") as ").append(CeBeanDao.Properties.Hum.columnName);
		sb.append(",avg(").append(CeBeanDao.Properties.Temp.columnName).append(") as ").append(CeBeanDao.Properties.Temp.columnName);
		sb.append(",avg(").append(CeBeanDao.Properties.Uvi.columnName).append(") as ").append(CeBeanDao.Properties.Uvi.columnName);
		sb.append(",avg(").append(CeBeanDao.Properties.Type.columnName).append(") as ").append(CeBeanDao.Properties.Type.columnName);
		sb.append(" from (select ");
			sb.append(CeBeanDao.Properties.Emr.columnName).append(",");
			sb.append(CeBeanDao.Properties.Hum.columnName).append(",");
			sb.append(CeBeanDao.Properties.Temp.columnName).append(",");
			sb.append(CeBeanDao.Properties.Uvi.columnName).append(",");
			sb.append(CeBeanDao.Properties.Type.columnName);
			sb.append(" from ").append("CE_BEAN");
			// Uses == rather than a range, so only rows stamped with exactly that millisecond
			// value are averaged.
			sb.append(" where (").append(CeBeanDao.Properties.Time.columnName).append(" == @").append(" ) AND (");
			sb.append(CeBeanDao.Properties.Type.columnName).append(" == &").append(") AND (");
			sb.append(CeBeanDao.Properties.Uuid.columnName).append(" == *))"+ " as " +"CE1"+" ");
			
		sql=sb.toString();
		sql=sql.replace("@", time+"");
		sql=sql.replace("&", reportType+"");
		sql=sql.replace("*",TelraRaApplication.userInfo.getUuid()+"");
		return sql;
	}
	@SuppressWarnings("static-access")
	public static String createSqlMin(int type){
		StringBuffer sb=new StringBuffer();
		String sql;
		if(type==CE){
			sb.append("select ").append("min(").append(CeBeanDao.Properties.Time.columnName).append(") as ").append(CeBeanDao.Properties.Time.columnName);
			sb.append(" from ").append("CE_BEAN");
			sb.append(" where ");
			sb.append(CeBeanDao.Properties.Uuid.columnName).append(" == *");
		}else if(type==SKIN){
			sb.append("select ").append("min(").append(SkinBeanDao.Properties.Time.columnName).append(") as ").append(SkinBeanDao.Properties.Time.columnName);
			sb.append(" from ").append("SKIN_BEAN");
			sb.append(" where ");
			sb.append(SkinBeanDao.Properties.Uuid.columnName).append(" == *");
		}
		sql=sb.toString();
		// This uses the same substitution as createSqlBetween, but with only the uuid placeholder
		// present.
		sql=sql.replace("*",TelraRaApplication.userInfo.getUuid()+"");
		Log.e("SQL_L",sql+"");
		return sql;
	}
	/**
	 * Stores one reading for the current user, stamped with the current time and passed an id of
	 * 0l. Returns true only when the DAO's insert returns a positive value. The mold argument goes
	 * only into CeBean, and a type other than CE or SKIN returns false without touching the
	 * database.
	 */
	public static boolean insert(int type,int hum,int temp,int emr,int uvi,int mold){
		boolean insertTure;
		long var;
		if(type==CE){
			var=TelraRaApplication.getCeBeanDao().insert(
					new CeBean(0l,TelraRaApplication.userInfo.getUuid(),
							hum,temp,emr,uvi,mold, new Date()));
			insertTure=var>0?true:false;
		}else if(type==SKIN){
			var=TelraRaApplication.getSkinBeanDao().insert(
					new SkinBean(0l,TelraRaApplication.userInfo.getUuid(),
							hum,temp,emr,uvi, new Date()));
			insertTure=var>0?true:false;
		}else{
			insertTure=false;
		}
		return insertTure;
	}
}
