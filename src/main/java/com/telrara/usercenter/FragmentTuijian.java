/*
 * Shows a list of recommended apps and opens an entry's URL with an ACTION_VIEW intent when it is
 * tapped. setInfo fills mlistInfo with ten placeholder entries. ListViewAdapter then inflates one
 * row view per entry in its constructor, so the rows are fixed when the adapter is created and
 * later changes to mlistInfo do not appear.
 */
package com.telrara.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.telrara.bean.tuijianinfo;
import com.telrara.util.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTuijian extends Activity implements OnClickListener {
	ListView listView;
	private View viewbar;
	private ImageView title_bar_back;
	private LayoutInflater lf;
	private List<tuijianinfo> mlistInfo = new ArrayList<tuijianinfo>();
	int []colors={R.color.white,R.color.tuijiancolor};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuijian);
		lf = LayoutInflater.from(this);
		viewbar=(RelativeLayout)findViewById(R.id.userinfo_title_bar);
		LayoutParams viewbarPa=(LayoutParams) viewbar.getLayoutParams();
		viewbarPa.height=(int)MeasureUtil.getHeightSize(68.0F);
		viewbar.setLayoutParams(viewbarPa);
		TextView titlebarText=(TextView)findViewById(R.id.title_bar_text);
		titlebarText.setText("推荐应用");
		// The scaled height is passed to setTextSize, which reads the number as scaled pixels.
		titlebarText.setTextSize(MeasureUtil.getHeightSize(20.0F));
		title_bar_back=(ImageView)findViewById(R.id.title_bar_back);
		title_bar_back.setPadding((int)MeasureUtil.getHeightSize(10.0F), 0, 0, 0);
		title_bar_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTuijian.this.finish(); 
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		// setInfo must run first, because the adapter copies mlistInfo's size and contents into
		// its views only once, at construction.
		setInfo();
		listView.setAdapter(new ListViewAdapter(mlistInfo));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes mlistInfo directly, which matches the rows because
				// the adapter built them in the same order.
				tuijianinfo getObject = mlistInfo.get(position);
				getObject.getId();
				getObject.getTitle();
				getObject.getDetails();
				String url=getObject.getUrl();
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			     startActivity(it);

			}
		});
	}

	/**
	 * Ids run from 1000 to 1009 and titles from 标题0 to 标题9; every entry uses the same face3
	 * avatar.
	 */
	public void setInfo() {
		mlistInfo.clear();

		for (int j = 0; j < 10; j++) {
			tuijianinfo information = new tuijianinfo();
			information.setId(1000 + j);
			information.setTitle("标题" + j);
			information.setDetails("详细信息" + j);
			information.setAvatar(R.drawable.face3);
			mlistInfo.add(information);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Keeps every prebuilt row in itemViews by position, so getCount and getItem answer from that
	 * array rather than from mlistInfo.
	 */
	public class ListViewAdapter extends BaseAdapter {
		View[] itemViews;

		public ListViewAdapter(List<tuijianinfo> mlistInfo) {
			itemViews = new View[mlistInfo.size()];
			for (int j = 0; j < mlistInfo.size(); j++) {
				tuijianinfo getInfo = mlistInfo.get(j);
				itemViews[j] = makeItemView(getInfo.getTitle(),
						getInfo.getDetails(), getInfo.getAvatar(),j);
			}
		}

		@Override
		public int getCount() {
			return itemViews.length;
		}

		@Override
		public View getItem(int position) {
			return itemViews[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates one row and sizes its image and paddings through MeasureUtil; text sizes are
		 * MeasureUtil heights given to setTextSize as scaled pixels.
		 */
		private View makeItemView(String strTitle, String strText, int resId,int i) {
			View itemView = lf.inflate(R.layout.activity_tuijian_item, null);
			TextView title = (TextView) itemView.findViewById(R.id.title);
			title.setText(strTitle);
			title.setTextColor(getResources().getColor(R.color.reporttitle));
			title.setTextSize(MeasureUtil.getHeightSize(15.0F));
			TextView text = (TextView) itemView.findViewById(R.id.info);
			text.setText(strText);
			text.setTextSize(MeasureUtil.getHeightSize(13.0F));
			ImageView image = (ImageView) itemView.findViewById(R.id.img);
			LayoutParams imagePa=(LayoutParams)image.getLayoutParams();
			imagePa.height=(int)MeasureUtil.getHeightSize(60.0F);
			imagePa.width=(int)MeasureUtil.getHeightSize(60.0F);
			image.setLayoutParams(imagePa);
			image.setImageResource(resId);
			LinearLayout llimg=(LinearLayout)itemView.findViewById(R.id.llimg);
			LinearLayout llmessage=(LinearLayout)itemView.findViewById(R.id.llmessage);
			LinearLayout layout=(LinearLayout)itemView.findViewById(R.id.llall);
			llimg.setPadding((int)MeasureUtil.getHeightSize(10.0F),0,0,0);
			llmessage.setPadding((int)MeasureUtil.getHeightSize(10.0F),0,(int)MeasureUtil.getHeightSize(10.0F),0);
			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position has its own view in itemViews, so a recycled convertView made for
			// another position is not used.
			if (convertView != itemViews[position]) {
				convertView = itemViews[position];
			}
			return convertView;
		}
	}

}
