/*
 * Shows a top-anchored popup that lists LocationBean names, with a checkmark on the selected row
 * and an edit mode for adding and deleting locations. On its first call with a non-null list,
 * Refresh builds the adapter and wires the add-row widgets. On every call it sizes the list to at
 * most seven rows and shows the popup. Subclasses receive typed names through enterClick and row
 * positions through deletClick, and each row takes whichever listener setClickListener stored when
 * the row was bound. The edit label toggles between edit and complete: while editing, the add row
 * is shown and outside dismissal is blocked.
 */
package com.telrara.module.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.data.dao.LocationBean;
import com.telrara.util.BitmapUtil;
import com.telrara.util.MeasureUtil;

import java.util.ArrayList;

public abstract class SmartPopupWindow extends PopupWindow {
	private ListView list = null;
	private SmartBaseAdapter smartAdapter = null;
	private View inver = null;
	private LayoutInflater inflater = null;
	/**
	 * Root layout inflated in the constructor. It becomes the content view on the first Refresh,
	 * and every child widget is looked up in it.
	 */
	private RelativeLayout re;
	/**
	 * Row position that gets the checkmark. Each Refresh sets it, and getView and defineClick
	 * compare against it.
	 */
	private int select;
	private Context mContext;
	private RelativeLayout defineRe;
	private RelativeLayout compeleteRe;
	private OnClickListener mClickListener;
	private TextView defineText;
	private EditText editText;
	private ImageView cancelImage;
	private ImageView enterImage;
	private TextView compeleteText;
	private String address;

	/**
	 * Only the list, the add row container, the edit row container and its label are found here.
	 * The add row's images, edit text and label stay null until the first Refresh with a non-null
	 * list.
	 */
	public SmartPopupWindow(Context context, View in) {
		super(context);
		re = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_list, null);
		list = (ListView) re.findViewById(R.id.smartpopupwindow_listview);
		inver = in;
		mContext = context;
		inflater = LayoutInflater.from(context);
		defineRe = (RelativeLayout) re.findViewById(R.id.smart_add_location_linear);
		compeleteRe = (RelativeLayout) re.findViewById(R.id.smart_popup_window_edit_re);
		RelativeLayout.LayoutParams compeleteRePa = (LayoutParams) compeleteRe.getLayoutParams();
		compeleteRePa.height = (int)MeasureUtil.getHeightSize(68);
		compeleteRe.setLayoutParams(compeleteRePa);
		compeleteText = (TextView) re.findViewById(R.id.smart_popup_window_text);
		MeasureUtil.setTextSize(compeleteText, 22);
		MeasureUtil.loadWidthHeight(compeleteText, R.dimen.titlebar_left_width, R.dimen.titlebar_left_width);
	}
	/**
	 * Stored and attached to each row as getView binds it, so rows bound before a change keep the
	 * previous listener until they are rebound.
	 */
	public void setClickListener(OnClickListener mClickListener){
		this.mClickListener = mClickListener;
	}
	
	@SuppressWarnings("deprecation")
	public void Refresh(ArrayList<LocationBean> locationList ,int selected) {
		// A null list leaves the popup untouched: nothing is shown and select keeps its old value.
		if (locationList != null) {
			this.select = selected;
			// Later calls only swap the adapter's data. The widget setup and setContentView(re)
			// below run just once.
			if (smartAdapter != null) {
				smartAdapter.refresh(locationList); 
			} else {
				smartAdapter = new SmartBaseAdapter(locationList);
				this.list.setAdapter(smartAdapter);
				ImageView addImage = (ImageView) re.findViewById(R.id.add_location_image);
				RelativeLayout.LayoutParams addImagePa = (LayoutParams) addImage.getLayoutParams();
				addImagePa.width = (int) MeasureUtil.getWidthSize(60);
				addImagePa.height = (int)MeasureUtil.getHeightSize(60);
				addImagePa.leftMargin = (int) MeasureUtil.getWidthSize(15);
				addImage.setLayoutParams(addImagePa);
				cancelImage = (ImageView) re.findViewById(R.id.add_location_cancel);
				RelativeLayout.LayoutParams cancelImagePa = (LayoutParams) cancelImage.getLayoutParams();
				cancelImagePa.width = (int) MeasureUtil.getWidthSize(60);
				cancelImagePa.height = (int)MeasureUtil.getHeightSize(60);;
				cancelImage.setLayoutParams(cancelImagePa);
				enterImage = (ImageView) re.findViewById(R.id.add_location_enter);
				RelativeLayout.LayoutParams enterImagePa = (LayoutParams) enterImage.getLayoutParams();
				enterImagePa.width = (int) MeasureUtil.getWidthSize(100);
				enterImagePa.height = (int)MeasureUtil.getHeightSize(60);;
				enterImage.setLayoutParams(enterImagePa);
				editText = (EditText) re.findViewById(R.id.add_location_edit);
				RelativeLayout.LayoutParams editTextPa = (LayoutParams) editText.getLayoutParams();
				editTextPa.width = (int) MeasureUtil.getWidthSize(230);
				editTextPa.height = (int) MeasureUtil.getHeightSize(60);
				editTextPa.leftMargin = (int) MeasureUtil.getWidthSize(15);
				editText.setLayoutParams(editTextPa);
				defineText = (TextView) re.findViewById(R.id.add_location_text);
				// defineText gets the very same LayoutParams instance as editText, so both sit in
				// one slot and alternate by visibility; changing that object moves both.
				defineText.setLayoutParams(editTextPa);
				// Tapping the label swaps it for an emptied edit field with its enter and cancel
				// buttons.
				defineText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defineText.setVisibility(View.GONE);
						editText.setText("");
						editText.setVisibility(View.VISIBLE);
						enterImage.setVisibility(View.VISIBLE);
						cancelImage.setVisibility(View.VISIBLE);
					}
				});
				// Cancel hides the field without calling enterClick. The typed text is cleared
				// only the next time the label is tapped.
				cancelImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defineText.setVisibility(View.VISIBLE);
						editText.setVisibility(View.GONE);
						enterImage.setVisibility(View.GONE);
						cancelImage.setVisibility(View.GONE);
					}
				});
				enterImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text shows a toast and leaves the field open. Otherwise the row
						// collapses back to the label before enterClick receives the text.
						if(editText.getText().toString().equals("")) {
			    			Toast.makeText(mContext, "输入不能为空", Toast.LENGTH_SHORT).show();
			    		} else {
			    			editText.setVisibility(View.GONE);
			    			enterImage.setVisibility(View.GONE);
			    			cancelImage.setVisibility(View.GONE);
			    			defineText.setVisibility(View.VISIBLE);
			    			enterClick(editText.getText().toString());
			    		}
					}
				});
				compeleteText.setOnClickListener(new OnClickListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						 // The label's current text is the mode flag: showing the edit string
						 // means editing has not started. Entering edit mode shows the add row and
						 // turns off outside touches so an outside tap does not dismiss mid-edit,
						 // and update applies this to the shown popup.
						 if(compeleteText.getText().toString().equals(mContext.getString(R.string.edit))) {
							 compeleteText.setText(mContext.getString(R.string.compelete));
							 defineRe.setVisibility(View.VISIBLE);
							 Log.v("devuser######compeleteText", "compeleteText");
							 setOutsideTouchable(false);
							 update();
						 } else {
							 // Leaving edit mode restores outside touch and focus, dismisses, and
							 // resets the label so the next show starts out of edit mode.
							 setOutsideTouchable(true);
							 setFocusable(true);
							 dismiss();
							 compeleteText.setText(mContext.getString(R.string.edit));
						 }
					}
				});
				MeasureUtil.setTextSize(defineText, 23);
				MeasureUtil.setTextSize(editText, 23);
				setContentView(re);
				
			}
		
			// List height is one item height times the row count, capped at seven rows. So 3
			// locations give 3 rows, 10 give 7 with the rest scrolling, and an empty list gives
			// height 0.
			RelativeLayout.LayoutParams params = (LayoutParams) list
					.getLayoutParams();
			if (locationList.size() > 7) {
				params.height = (int) MeasureUtil.getHeightSize(list
						.getContext(), R.dimen.popup_item_height ) * 7;
				params.width = LayoutParams.MATCH_PARENT;
			}else {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = (int) MeasureUtil.getHeightSize(list
						.getContext(), R.dimen.popup_item_height ) * locationList.size();
			}
			list.setLayoutParams(params);
			list.setBackgroundColor(0x4D000000);
			setWidth(params.width);
			// The popup is 128 scaled units taller than the list, which leaves room for the rest
			// of re's content.
			setHeight(params.height + (int)MeasureUtil.getHeightSize(128));
			// This runs after the adapter's refresh, which makes the add row visible, so every
			// Refresh ends with the add row hidden until edit mode is entered.
			defineRe.setVisibility(View.INVISIBLE);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			setBackgroundDrawable(dw);
			// The popup is shown before the outside-touch, animation and focus settings below, and
			// the closing update applies them to the popup already on screen.
			showAtLocation(re, Gravity.TOP, 0, 0);
			setOutsideTouchable(true);
			setAnimationStyle(R.style.popwin_anim_style);
			setFocusable(true);
			update();
		}
		
	}
	/**
	 * Receives the non-empty text typed into the add field, after the field has closed.
	 */
	public abstract void enterClick(String address);

	/**
	 * Holds the caller's list by reference, so changes made to that list appear on the next
	 * notifyDataSetChanged.
	 */
	private class SmartBaseAdapter extends BaseAdapter {
		ArrayList<LocationBean> locationList = null;
		public SmartBaseAdapter(ArrayList<LocationBean> list) {
			locationList = list;
		}

		@Override
		public int getCount() {
			return (locationList != null ? locationList.size() : 0);
		}

		@Override
		public LocationBean getItem(int position) {
			return (locationList != null ? locationList.get(position) : null);
		}

		@SuppressWarnings("deprecation")
		public void refresh(ArrayList<LocationBean> locList) {
			locationList = locList;
			Log.v("devuser####locList",locList.size()+"|");
			RelativeLayout.LayoutParams params = (LayoutParams) list
					.getLayoutParams();
			if (locationList.size() > 7) {
				params.height = (int) MeasureUtil.getHeightSize(list
						.getContext(), R.dimen.popup_item_height ) * 7;
				params.width = LayoutParams.MATCH_PARENT;
			}else {
				params.width = LayoutParams.MATCH_PARENT;
				params.height = (int) MeasureUtil.getHeightSize(list
						.getContext(), R.dimen.popup_item_height ) * locationList.size();
			}
			list.setLayoutParams(params);
			defineRe.setVisibility(View.VISIBLE);
			setWidth(params.width);
			setHeight(params.height + (int)MeasureUtil.getHeightSize(128));
			update();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows get a fixed popup_item_height, so row count times that height matches
			// the list height set in Refresh.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_popup, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int) (MeasureUtil.getHeightSize(
								parent.getContext(), R.dimen.popup_item_height )));
				convertView.setLayoutParams(params);
			}
			
			ImageView image = (ImageView) convertView.findViewById(R.id.popup_location);
			BitmapUtil.loadSrc(image, R.drawable.titlebar_center_location);
			ImageView checkImage = (ImageView) convertView.findViewById(R.id.popup_check);
			// Every bind resets the icon to the checkmark, so a recycled row drops any delete
			// state set by defineClick.
			checkImage.setImageResource(R.drawable.icon_checkmark);
			// A check image tag of 0 under the popup_check key means it shows the checkmark;
			// defineClick flips it to 1 for the delete icon.
			checkImage.setTag(R.id.popup_check, 0);
			TextView text = (TextView) convertView.findViewById(R.id.popup_text);
			// Only the selected row shows its check image. Other rows stay hidden until
			// defineClick switches them to the delete icon.
			if(position == select) {
				checkImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams imagepa = (LayoutParams) image.getLayoutParams();
			imagepa.width = (int) MeasureUtil.getWidthSize(60);
			imagepa.height = (int)MeasureUtil.getHeightSize(60);;
			imagepa.leftMargin = (int) MeasureUtil.getWidthSize(15);
			image.setLayoutParams(imagepa);
			RelativeLayout.LayoutParams textpa = (LayoutParams) text.getLayoutParams();
			textpa.width = (int) MeasureUtil.getWidthSize(330);
			textpa.height = (int) MeasureUtil.getHeightSize(60);
			textpa.leftMargin = (int) MeasureUtil.getWidthSize(15);
			text.setLayoutParams(textpa);
			RelativeLayout.LayoutParams checkImagepa = (LayoutParams) checkImage.getLayoutParams();
			checkImagepa.width = (int) MeasureUtil.getWidthSize(60);
			checkImagepa.height = (int)MeasureUtil.getHeightSize(60);
			checkImage.setLayoutParams(checkImagepa);
			// A new listener is attached on every bind. It unboxes the tag only when clicked, by
			// which time setTag(position) below has run.
			checkImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletClick((int) v.getTag());
				}
			});
			
			
			LocationBean item = getItem(position);
			if (item != null) {
				text.setText(item.getName());
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						MeasureUtil.getWidthSize(parent.getContext(), R.dimen.page_env_asse_ce_size));
			}
			// Applied after the dimension-based size, so whatever size MeasureUtil sets here is
			// the one that remains.
			MeasureUtil.setTextSize(text, 23);
			// defineClick reads this position back from the row to decide whether the restored
			// checkmark should be visible.
			convertView.setTag(position);
			// The plain tag holds the row position, so deletClick receives the position; the
			// 0/1 state sits under its own key.
			checkImage.setTag(position);
			convertView.setOnClickListener(mClickListener);
			return convertView;
		}
	}
	/**
	 * Receives the position of the row whose check image was tapped, whichever icon it was
	 * showing.
	 */
	public abstract void deletClick(int tag);
	/**
	 * Toggles a row's check image between checkmark (tag 0) and delete icon (tag 1), kept under
	 * the popup_check key apart from the row position.
	 */
	public void defineClick(View tag) {
		// The row must be one bound by getView, because both tags are unboxed to int and a missing
		// tag would throw.
		ImageView checkImage = (ImageView) tag.findViewById(R.id.popup_check);
		int state = (int) checkImage.getTag(R.id.popup_check);
		if(state == 1) {
			checkImage.setImageResource(R.drawable.icon_checkmark);
			checkImage.setTag(R.id.popup_check, 0);
			RelativeLayout.LayoutParams checkImagepa = (LayoutParams) checkImage.getLayoutParams();
			checkImagepa.width = (int) MeasureUtil.getWidthSize(60);
			checkImagepa.height = (int)MeasureUtil.getHeightSize(60);
			checkImage.setLayoutParams(checkImagepa);
			// Leaving delete state restores the checkmark but shows it only on the selected row,
			// matching getView.
			if((int)tag.getTag() == select) {
				checkImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.GONE);
			}
		} else {
			checkImage.setImageResource(R.drawable.delete_location);
			checkImage.setTag(R.id.popup_check, 1);
			RelativeLayout.LayoutParams checkImagepa = (LayoutParams) checkImage.getLayoutParams();
			checkImagepa.width = (int) MeasureUtil.getWidthSize(100);
			checkImagepa.height = (int)MeasureUtil.getHeightSize(60);
			checkImage.setLayoutParams(checkImagepa);
			// In delete state every row shows the icon, selected or not.
			checkImage.setVisibility(View.VISIBLE);
		}
	}
}
