/*
 * Shows a drop-down list below the anchor view given to the constructor, each row an image and a
 * label taken from a map. On its first non-null call, Refresh creates the adapter and sets the
 * list as content. It then sizes the popup to fit every item and divider and shows it. The item
 * click listener is read from its field on each Refresh, so setOnItemClickListener has to come
 * first. A touch interceptor dismisses the popup on outside touches.
 */
package com.telrara.module.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.util.BitmapUtil;
import com.telrara.util.MeasureUtil;

import java.util.List;
import java.util.Map;

/**
 * @description: 下拉窗口
 */
public class SmartSltPopupWindow extends PopupWindow implements OnTouchListener{
	private ListView list = null;
	private SmartBaseAdapter smartAdapter = null;
	/**
	 * Anchor view; the popup opens below it on each Refresh.
	 */
	private View inver = null;
	private OnItemClickListener mSltListener = null;
	
	public SmartSltPopupWindow(Context context, View in) {
		super(context);
		list = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_list_ce, null);
		inver = in;
	}
	
	public void Refresh(List<Map<String,String>> data)  {
		if(data != null) {
			if(smartAdapter != null) {
				smartAdapter.refresh(data);
			} else {
				smartAdapter = new SmartBaseAdapter(data);
				this.list.setAdapter(smartAdapter);
				this.setContentView(list);
				list.setDivider(new BitmapDrawable(BitmapUtil.readLocalBitmap(list.getContext(), R.drawable.popup_item_diver)));
				list.setDividerHeight((int)MeasureUtil.getHeightSize(2));
			}
			// Height fits n items and n-1 dividers: 3 items of height 80 with a 2-pixel divider
			// give 2*(80+2)+80 = 244.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) ((data.size()-1) * (MeasureUtil.getHeightSize(
							list.getContext(), R.dimen.popup_item_height ) + MeasureUtil.getHeightSize(2)) + MeasureUtil.getHeightSize(
									list.getContext(), R.dimen.popup_item_height )));
			// Once shown, the list sits in the popup's frame and keeps the frame's params.
			if(list.getParent() == null)
				list.setLayoutParams(params);
			list.setBackgroundColor(0x4D000000);
			
			this.setWidth(params.width);
			this.setHeight(params.height);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
			this.showAsDropDown(inver);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.popwin_anim_style);
			// Installed on each call, so the popup passes its touch events to onTouch first.
			this.setTouchInterceptor(this);
			list.setOnItemClickListener(getOnItemClickListener());
			update();
		}
	}
	public OnItemClickListener getOnItemClickListener() {
		return mSltListener;
	}
	public void setOnItemClickListener(OnItemClickListener sltListener) {
		this.mSltListener = sltListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// Touches outside the popup arrive as ACTION_OUTSIDE and are consumed after dismissing.
		// Returning false for all others lets the popup handle them as usual.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			ret = true;
		}
		return ret;
	}
	private class SmartBaseAdapter extends BaseAdapter {
		private List<Map<String,String>> mData = null;
		private LayoutInflater inflater = null;
		/**
		 * Each map needs imageKey holding a drawable resource id as a decimal string, and textKey
		 * holding the label. A missing or non-numeric image value makes Integer.parseInt throw.
		 */
		private String imageKey = "imageKey";
		private String textKey = "textKey";
		public SmartBaseAdapter(List<Map<String,String>> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return (mData != null ? mData.size() : 0);
		}

		@Override
		public Map<String,String> getItem(int position) {
			return (mData != null ? mData.get(position) : null);
		}

		/**
		 * Copies the new items into the first list given, so the caller's original list is
		 * changed. That same list passed again already holds its items and is kept as it is.
		 */
		public void refresh(List<Map<String,String>> maps) {
			if(mData != null && mData != maps) {
				mData.clear();
				mData.addAll(maps);
			}
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// isRefresh stays false only for a recycled view whose tag is the very same map
			// object, since != compares references.
			boolean isRefresh = false;
			if (convertView == null) {
				isRefresh = true;
				// The inflater is taken from the parent's context on first need and reused after
				// that.
				if(null == inflater ) {
					inflater = LayoutInflater.from(parent.getContext());
				}
				convertView = inflater.inflate(R.layout.item_popup_slt, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int) (MeasureUtil.getHeightSize(
								parent.getContext(), R.dimen.popup_item_height )));
				convertView.setLayoutParams(params);
			} else {
				// The view tag holds the last bound item, so a view recycled for the same
				// item skips rebinding.
				if(convertView.getTag() != getItem(position)) {
					isRefresh = true;
				}
			}
			convertView.setId(position);
			Map<String,String> item = getItem(position);
			// The tag is updated even when binding is skipped, so it stays equal to the item now
			// shown.
			convertView.setTag(item);
			if (item != null && isRefresh) {
				BitmapUtil.loadSrc((ImageView) convertView.findViewById(R.id.popup_initame),Integer.parseInt(item.get(imageKey)));
				TextView text = (TextView) convertView.findViewById(R.id.popup_text);
				text.setText(item.get(textKey));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MeasureUtil.getWidthSize(parent.getContext(), R.dimen.page_env_asse_ce_size));
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MeasureUtil.getWidthSize(parent.getContext(), R.dimen.page_env_asse_ce_size));
				MeasureUtil.loadWidthHeight(text, R.dimen.titlebar_spinner_text_width, 0);
			}
			return convertView;
		}
	}
	
}
