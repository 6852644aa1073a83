/*
 * Feeds a ListView with feedback chat rows from a FeedbackBean list it shares with its caller, so
 * items the caller adds show up after notifyDataSetChanged. A row whose uuid is "-1" is the reply
 * bubble: left-side layout, black text and no send time. Every other row is the user's message:
 * right-side layout, white text and a visible send-time line. getItemViewType and getViewTypeCount
 * give the two layouts separate recycling pools, and getView relies on that when it reuses a
 * convertView.
 */
package com.telrara.usercenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.data.dao.FeedbackBean;
import com.telrara.util.MeasureUtil;

import java.util.Date;
import java.util.List;

/**
 * 消息的ListViewAdpater
 */
public class FanKuiViewAdpater extends BaseAdapter {

	private static final String TAG = FanKuiViewAdpater.class.getSimpleName();
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it live, so it must be
	 * non-null.
	 */
	private List<FeedbackBean> data;

	public FanKuiViewAdpater(LayoutInflater lf, List<FeedbackBean> data) {
		this.data = data;
		mInflater = lf;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when rows are inserted before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The reply bubble (uuid "-1") and the user's rows have their own layouts, so each gets its
		// own type and the list recycles a view only for a row of the same layout.
		FeedbackBean bean = data.get(position);

		// Every item needs a non-null uuid, or equals throws here and in getView.
		return bean.getUuid().equals("-1") ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values in IMsgViewType; the framework needs every type
		// to lie in 0 up to this count minus one.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FeedbackBean entity = data.get(position);

		boolean isComMsg = false;
		ViewHolder viewHolder;
		if (convertView == null) {

			// The layout is chosen only here, on first inflation. Text sizes and the time colour
			// are also set once per view and kept through recycling.
			if (entity.getUuid().equals("-1")) {
				convertView = mInflater.inflate(R.layout.activity_fankui_leftmessage, null);
			} else {
				convertView = mInflater.inflate(R.layout.activity_fankui_rightmessage, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			MeasureUtil.setTextSize(viewHolder.tvSendTime, 16);
			viewHolder.tvSendTime.setTextColor(convertView.getResources().getColor(R.color.fankuitime));
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			MeasureUtil.setTextSize(viewHolder.tvContent, 24);

			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);

		} else {
			// A recycled view comes from a row of the same type, so it already has this row's
			// layout; the branch below resets text, colours, margins and padding.
			viewHolder = (ViewHolder) convertView.getTag();


		}

		if (entity.getUuid().equals("-1")) {
			viewHolder.tvSendTime.setVisibility(View.GONE);
			viewHolder.tvContent.setText(entity.getContent());
			viewHolder.tvContent.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams tvContentPa = (RelativeLayout.LayoutParams) viewHolder.tvContent
					.getLayoutParams();
			// The reply bubble keeps a gap on its right and the user's bubble (below) on its left.
			// Recycling stays within one type, so neither margin carries over to the other layout.
			tvContentPa.rightMargin = (int) MeasureUtil.getWidthSize(50);
			viewHolder.tvContent.setLayoutParams(tvContentPa);
			viewHolder.tvContent.setPadding((int) MeasureUtil.getWidthSize(30), (int) MeasureUtil.getHeightSize(10),
					(int) MeasureUtil.getHeightSize(10), (int) MeasureUtil.getWidthSize(10));

		} else {

			viewHolder.tvContent.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams tvContentPa = (RelativeLayout.LayoutParams) viewHolder.tvContent
					.getLayoutParams();
			tvContentPa.leftMargin = (int) MeasureUtil.getWidthSize(50);
			viewHolder.tvContent.setLayoutParams(tvContentPa);

			Date date = entity.getTime();
			// Date.getMonth counts from zero, hence the +1. Minutes under 10 get a leading zero
			// and hours do not, so month index 2, day 3 at 9:05 reads "3月3日    9:05".
			int month = date.getMonth() + 1;
			int day = date.getDate();

			String min = date.getMinutes() < 10 ? "0" + date.getMinutes() : date.getMinutes() + "";
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(month + "月" + day + "日    " + date.getHours() + ":" + min);

			viewHolder.tvContent.setText(entity.getContent());

			viewHolder.tvContent.setPadding((int) MeasureUtil.getWidthSize(30), (int) MeasureUtil.getHeightSize(10),
					(int) MeasureUtil.getHeightSize(10), (int) MeasureUtil.getWidthSize(10));
		}
		return convertView;
	}

	/**
	 * Stored in the row's tag at inflation, so later bindings skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;
	}

	/**
	 * Values returned by getItemViewType: 0 for the reply bubble, 1 for the user's messages.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
}
