/*
 * Shows a swipeable notification list built by setInfo from two sources: the application's
 * reInfoList entries first, then one generated entry per cached report bean. SlideAdapter binds
 * each entry to a SlideView row whose hidden holder deletes it. A row's id tells the sources
 * apart. Ids under 100000 are recorded as comma-separated ids in the "telrara" preferences. Other
 * rows map to report index position minus reInfoList.size() and are changed through the report
 * DAO.
 */
package com.telrara.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bean.ReportInfo;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.ReportBean;
import com.telrara.module.home.CePage;
import com.telrara.module.home.HomePage;
import com.telrara.util.MeasureUtil;
import com.telrara.view.SlideView;
import com.telrara.view.SlideView.OnSlideListener;
import com.telrara.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentReport extends Activity implements OnClickListener,
		OnItemClickListener {
	ListView listView;
	private View viewbar;
	private ImageView title_bar_back;
	private SharedPreferences sp;
	private SwipeListView mListView;
	private SlideView mLastSlideViewWithStatusOn;
	private LayoutInflater lf;
	/**
	 * Rows in display order, reInfoList entries then report entries; list positions from the click
	 * and delete handlers index straight into it.
	 */
	private List<ReportInfo> mlistInfo = new ArrayList<ReportInfo>();
	int[] colors = { Color.WHITE, Color.DKGRAY };
	private int[] face = { R.drawable.face1, R.drawable.face2, R.drawable.face3 };
	/**
	 * Read from HomePage.lastRead once, when the class is initialized, and passed to CePage on
	 * every report click; later reassignments of HomePage.lastRead are not seen here.
	 */
	private static CeBean ceBean1 = (CeBean) HomePage.lastRead;
	private CeBean ceBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		sp = getSharedPreferences("telrara", Activity.MODE_PRIVATE);
		lf = LayoutInflater.from(this);
		mListView = (SwipeListView) findViewById(R.id.list);
		mListView.setPadding(
				(int) MeasureUtil.getHeightSize(10.0F), 0,
				(int) MeasureUtil.getHeightSize(10.0F), 0);
		viewbar = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
		LayoutParams viewbarPa = (LayoutParams) viewbar.getLayoutParams();
		viewbarPa.height = (int) MeasureUtil
				.getHeightSize(68.0F);
		viewbar.setLayoutParams(viewbarPa);
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText("消息通知");
		MeasureUtil
				.setTextSize(titlebarText, 24);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_back.setPadding(
				(int) MeasureUtil.getHeightSize(10.0F), 0, 0,
				0);
		title_bar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentReport.this.finish();
			}
		});
		// setInfo fills mlistInfo before the adapter is created, because SlideAdapter reads the
		// list directly and only learns of changes through notifyDataSetChanged.
		setInfo();
		mListView.setAdapter(new SlideAdapter());
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Rebuilds mlistInfo from scratch, so repeated calls do not duplicate rows. Report rows get id
	 * 100000 + i: with three reports their ids are 100000, 100001 and 100002, the threshold the
	 * click and delete handlers test.
	 */
	public void setInfo() {
		mlistInfo.clear();
		mlistInfo.addAll(TelraRaApplication.getInstance().reInfoList);
		// 加入report表中的信息
		List<ReportBean> reportList = TelraRaApplication.getInstance()
				.getReportList();
		if (reportList != null) {
			for (int i = 0; i < reportList.size(); i++) {
				ReportBean repot = reportList.get(i);
				ReportInfo information = new ReportInfo();
				information.setId(100000 + i);
				information.setTitle("当日环境综合报告");
				information.setReadFlag(repot.getFlag());
				// The record value picks the message texts and also indexes face below; a value
				// other than 0, 1 or 2 leaves the texts unset and makes face[...] throw
				// ArrayIndexOutOfBoundsException.
				switch (repot.getRecord()) {
				case 0:
					information.setDetails("主人~主人！今天环境综合值是优哟！");
					information.setRecommendTitle("要不要研究下怎样继续优下去呢！");

					break;
				case 1:
					information.setDetails("哎呀呀~今天环境综合值是良哟！");
					information.setRecommendTitle("要不要研究下有什么办法改善呢！");

					break;
				case 2:
					information.setDetails("完蛋啦！今天环境综合值竟然是差呢！！");
					information.setRecommendTitle("快点看看  我们怎么去改善比较好呢！");
					break;

				}
				information.setAvatar(face[repot.getRecord()]);
				// Date.getMonth is zero-based, hence the + 1: getMonth 0 and getDate 5 give 1月5日.
				information.setDate((repot.getTime().getMonth() + 1) + "月"
						+ repot.getTime().getDate() + "日");
				mlistInfo.add(information);
			}

		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Binds mlistInfo to SlideView rows and, as each row's slide listener, tracks the currently
	 * expanded row.
	 */
	private class SlideAdapter extends BaseAdapter implements OnSlideListener {
		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = lf;
		}

		@Override
		public int getCount() {
			return mlistInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the ViewHolder kept as the tag, so layout inflation and sizing
		 * happen once per created row. Shrinking on every bind keeps a recycled row from showing a
		 * delete holder left open by another entry.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int location = position;
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.activity_report_item,
						null);

				slideView = new SlideView(FragmentReport.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			ReportInfo item = mlistInfo.get(position);
			item.setSlideView(slideView);
			item.getSlideView().shrink();
			holder.icon.setImageResource(item.getAvatar());
			holder.title.setText(item.getTitle());
			holder.msg.setText(item.getDetails() + "\n" + item.getRecommendTitle());
			holder.time.setText(item.getDate());
			// A read flag of 0 shows the unread badge; INVISIBLE rather than GONE keeps the row
			// layout identical either way.
			if (item.getReadFlag() == 0) {
				holder.tvmessage.setVisibility(View.VISIBLE);
			} else {
				holder.tvmessage.setVisibility(View.INVISIBLE);
			}
			holder.deleteHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.v("alex.lin***onclick**", "" + v);
					// A reInfoList entry has its id appended to "deletereport" (for example "7,"
					// then "7,9,") and is removed at the same position, since reInfoList fills the
					// front of mlistInfo. Otherwise the report index is location -
					// reInfoList.size(): with 3 reInfoList entries, row 5 deletes report 2 from
					// the DAO and the cached list.
					if (mlistInfo.get(location).getId() < 100000) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("deletereport", sp.getString(
								"deletereport", "")
								+ mlistInfo.get(location).getId() + ",");
						editor.commit();
						TelraRaApplication.getInstance().reInfoList
								.remove(location);
					} else {
						// 若超出范围。抛出异常
						TelraRaApplication
								.getDaoSession()
								.getReportBeanDao()
								.delete(TelraRaApplication.getInstance()
										.getReportList()
										.get(location
												- TelraRaApplication
														.getInstance().reInfoList
														.size()));
						TelraRaApplication.getInstance().getReportList()
								.remove(location
										- TelraRaApplication.getInstance().reInfoList
												.size());

					}
					// Trimming mlistInfo alongside the source list keeps later positions aligned,
					// and notifyDataSetChanged rebinds the visible rows.
					mlistInfo.remove(location);
					notifyDataSetChanged();

				}
			});
			return slideView;
		}

		/**
		 * Keeps at most one row open: a slide on another row collapses the last expanded one, and
		 * status 2 records the sliding view as the new open row.
		 */
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2: 滑动展开状态
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}

	}

	/**
	 * Looks up the item views once per row and scales sizes, paddings and text sizes from fixed
	 * design values through MeasureUtil.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public ViewGroup deleteHolder;
		public TextView tvmessage;
		public LinearLayout llimg;
		public LinearLayout llall;
		public LinearLayout llmessage;

		ViewHolder(View view) {
			Resources res = view.getResources();
			icon = (ImageView) view.findViewById(R.id.img);
			LayoutParams iconPa = (LayoutParams) icon.getLayoutParams();
			iconPa.height = (int) MeasureUtil
					.getHeightSize(44.0F);
			iconPa.width = (int) MeasureUtil
					.getHeightSize(44.0F);
			icon.setLayoutParams(iconPa);
			title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(res.getColor(R.color.reporttitle));
			MeasureUtil.setTextSize(title, 22);
			msg = (TextView) view.findViewById(R.id.info);
			MeasureUtil.setTextSize(msg, 20);
			time = (TextView) view.findViewById(R.id.date);
			MeasureUtil.setTextSize(time, 20);
			time.setTextColor(res.getColor(R.color.reporttime));
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			llimg = (LinearLayout) view.findViewById(R.id.llimg);
			llimg.setPadding(
					(int) MeasureUtil.getWidthSize(10.0F), 0,
					0, 0);
			llmessage = (LinearLayout) view.findViewById(R.id.llmessage);
			llmessage.setPadding(
					(int) MeasureUtil.getWidthSize(10.0F), 0,
					(int) MeasureUtil.getWidthSize(10.0F), 0);
			tvmessage = (TextView) view.findViewById(R.id.tvmessage);
			LayoutParams tvmessagePa = (LayoutParams) tvmessage
					.getLayoutParams();
			tvmessagePa.topMargin = (int) MeasureUtil
					.getHeightSize(5.0F);
			tvmessagePa.width = (int) MeasureUtil
					.getHeightSize(44.0F);
			tvmessage.setLayoutParams(tvmessagePa);
			MeasureUtil.setTextSize(tvmessage, 15);
			tvmessage.setTextColor(res.getColor(R.color.red));
			llall = (LinearLayout) view.findViewById(R.id.llall);
			LayoutParams llallPa = (LayoutParams) llall.getLayoutParams();
			llallPa.height = (int) MeasureUtil
					.getHeightSize(80.0F);
			llall.setLayoutParams(llallPa);
		}
	}

	/**
	 * Hides the badge at once through the row's holder, then records the read state by source. A
	 * reInfoList entry gets flag 1 and its id appended to "readreport". A report entry is marked
	 * in mlistInfo and in the cached bean, saved through the DAO when its report index fits the
	 * cached list, and then CePage opens with the report time in milliseconds, the title string
	 * and ceBean1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((ViewHolder) view.getTag()).tvmessage.setVisibility(View.INVISIBLE);

		if (mlistInfo.get(position).getId() < 100000) {
			TelraRaApplication.getInstance().reInfoList.get(position)
					.setReadFlag(1);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(
					"readreport",
					sp.getString("readreport", "") + mlistInfo.get(position).getId()
							+ ",");
			editor.commit();
		} else {
			// 点击消息后标记为已读
			if (TelraRaApplication.getInstance().getReportList() != null
					&& TelraRaApplication.getInstance().getReportList().size() > position
							- TelraRaApplication.getInstance().reInfoList
									.size()) {
				// The flag is set on the row's copy and on the cached report, then persisted through
				// the DAO, so the unread badge stays hidden after a refresh or a reload.
				mlistInfo.get(position).setReadFlag(1);
				TelraRaApplication
						.getInstance()
						.getReportList()
						.get(position
								- TelraRaApplication.getInstance().reInfoList
										.size()).setFlag(1);

				// 调用更新数据库方法，更新已读、未读
				TelraRaApplication
						.getDaoSession()
						.getReportBeanDao()
						.update(TelraRaApplication.getInstance()
								.getReportList()
								.get(position
										- TelraRaApplication.getInstance().reInfoList
												.size()));

			}
			Intent i = new Intent();
			i.setClass(this, CePage.class);
			i.putExtra(
					"time",
					TelraRaApplication
							.getInstance()
							.getReportList()
							.get(position
									- TelraRaApplication.getInstance().reInfoList
											.size()).getTime().getTime());
			i.putExtra("click", getString(R.string.ce_th_title));
			i.putExtra("ceBean", ceBean1);
			startActivity(i);
		}
	}

}
