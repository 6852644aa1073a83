/*
 * Screen that holds three AbsFragment pages and shows one at a time; the page is chosen by tab
 * title, and tabs, fragments and the three levels share index order. Creation reads the "time",
 * "click" and "ceBean" intent extras, registers with the application for read and disconnect
 * callbacks, and shows the requested page. About 100 ms later the handler hands every page the
 * earliest stored day, the intent date, its level and the current bean. The title bar opens a
 * popup listing the other two tabs, and a pick there switches the page through show. Readings
 * arriving in onRead recompute the three levels and push them with the bean to every page.
 */
package com.telrara.module.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.QueryFactory;
import com.telrara.util.BitmapUtil;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CePage extends FragmentActivity implements AdapterView.OnItemClickListener ,
											TelraRaApplication.OnNotificationListener{
	
	/**
	 * Static, so the last computed value is shared by every instance of this screen in the
	 * process; it stays 0 until onRead sets it.
	 */
	public static int level_T = 0;//温度阈值
	/**
	 * Like level_U, starts at 0 and is only changed in onRead.
	 */
	private int level_M = 0;//电磁辐射阈值
	private int level_U = 0;//紫外线阈值
	
	private View mTitleBar = null;
	
	//三个fragment对应的标签名
	private String[] tabs = null;
	private String currentTab = null;//currentTab 存储的是当前的对象所在的Tab（如温度环境）
	/**
	 * Index 0, 1 and 2 must be ThPage, UviPage and EmrPage, because onRead casts them in that
	 * order.
	 */
	private AbsFragment[] fragments = null;
	private SmartSltPopupWindow mPopup = null;
	private AbsFragment currentFragment = null;
	/**
	 * Date passed to every page by the handler, taken from the "time" extra or the creation time.
	 */
	private Date intentDate = null;
	private CeBean ceBean = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate, so the application stops calling onRead and
		// onDisconnect on a destroyed screen.
		TelraRaApplication.getInstance().removeListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_env_results);
		
		// A missing "time" extra falls back to the current moment.
		intentDate = new Date(getIntent().getLongExtra("time", new Date().getTime()));

		//初始化 fragment
		fragments = new AbsFragment[3];
		// The fragments come from the layout, so this lookup only works after setContentView.
		fragments[0] = (AbsFragment)getSupportFragmentManager().findFragmentById(R.id.page_env_results_th);
		fragments[1] = (AbsFragment)getSupportFragmentManager().findFragmentById(R.id.page_env_results_uvi);
		fragments[2] = (AbsFragment)getSupportFragmentManager().findFragmentById(R.id.page_env_results_emr);
		//-先隐藏所有fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.hide(fragments[0]);
		transaction.hide(fragments[1]);
		transaction.hide(fragments[2]);
		// All pages start hidden; show reveals the requested one below.
		transaction.commit();
		
		
		// The titles must be filled before getImageId and getPosition run further down, since both
		// index into this array.
		tabs = new String[3];
		tabs[0] = getString(R.string.ce_th_title);
		tabs[1] = getString(R.string.ce_uvi_title);
		tabs[2] = getString(R.string.ce_emr_title);
		// A missing "click" extra leaves this null; getPosition then gives 0 and getImageId gives
		// the default icon.
		currentTab = getIntent().getStringExtra("click");//当前page所在的tab（由intent传入）
		
		mTitleBar = findViewById(R.id.page_env_results_titlebar);
		MeasureUtil.loadWidthHeight(mTitleBar, 0, R.dimen.titlebar_height);
		BitmapUtil.loadBackground(mTitleBar, R.drawable.title_bar_bg);
		
		ImageView leftImage = (ImageView) findViewById(R.id.titlebar_btn_left);
		BitmapUtil.loadSrc(leftImage, R.drawable.back);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//向下展开图标
		mTitleBar.findViewById(R.id.titlebar_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(currentTab);
			}
		});
		MeasureUtil.loadWidthHeight(leftImage, R.dimen.titlebar_left_width, 
				R.dimen.titlebar_left_width);
		//初始化当前的图标
		ImageView intimateImage = (ImageView) findViewById(R.id.titlebar_img_intimate);
		BitmapUtil.loadSrc(intimateImage, getImageId(currentTab));
		//设置向下
		ImageView linearImage = (ImageView) findViewById(R.id.titlebar_img_spinner);
		BitmapUtil.loadSrc(linearImage, R.drawable.icon_ceinner_intame);
		//当前环境+向下箭头
		TextView titleText = (TextView) findViewById(R.id.titlebar_txt_title);
		titleText.setTextSize(0, MeasureUtil.getWidthSize(this, R.dimen.titlebar_center_size));
		MeasureUtil.loadWidthHeight(titleText, R.dimen.titlebar_spinner_text_width, 0);
		//初始化当前的tab
		titleText.setText(currentTab);
		
		Serializable serializable = getIntent().getSerializableExtra("ceBean");
		
		// Without a "ceBean" extra the field stays null, and null is what the handler passes to
		// the pages.
		if( null != serializable ){
			ceBean = (CeBean)serializable;
		}
		
		TelraRaApplication.getInstance().addListener(this);
		
		show(getPosition(currentTab), new Date());
		
		// The message's what value 0 is never examined; only the delay matters.
		handler.sendEmptyMessageDelayed(0, 100);
	}
	
	public CeBean getCeBean(){
		return ceBean;
	}
	
	/**
	 * Created during field setup on the UI thread, so handleMessage runs on the main looper.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Date min = TelraRaApplication.getCeBeanDao().queryMinDate(QueryFactory.createSqlMin(QueryFactory.CE));
			// The pagers count calendar days and weeks, so they start at that day's midnight.
			min = new Date(min.getYear(), min.getMonth(), min.getDate());
			
			// Each page gets {earliest day, intent date, its level, bean}, with the level as it
			// stands when the message runs, so 0 unless onRead already came in.
			fragments[0].refresh(new Object[]{min,intentDate,level_T,ceBean});
			
			fragments[1].refresh(new Object[]{min,intentDate,level_U,ceBean});
			
			fragments[2].refresh(new Object[]{min,intentDate,level_M,ceBean});
		};
	};
	
	//显示指定位置的fragment，隐藏其余
	private void show(int position , Date now){
		// One transaction shows the matching index and hides the rest; a position outside 0..2
		// hides all three and leaves currentFragment unchanged.
		int l = fragments.length;
		AbsFragment fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		for (int i = 0; i < l; i++) {
			if( position == i ){
				fragment = fragments[i];
				transaction = transaction.show(fragment);
			}else{
				transaction = transaction.hide(fragments[i]);
			}
		}
		
		// Unlike commit, this does not throw if called after the state was saved, which matters
		// because a popup click can arrive late.
		transaction.commitAllowingStateLoss();
		
		// Only when connected, this asks for a TYPE_CE_OTHER write, the same type onRead accepts.
		if(TelraRaApplication.getInstance().isConnect()){
			TelraRaApplication.writeCeFirst(TelraRaApplication.TYPE_CE_OTHER);
		}
		
		if(fragment != null){
			fragment.getDate();
			// getDate reads from this page the next time the tab changes.
			currentFragment = fragment;
		}
		
	}
	
	/**
	 * Linear search by equals; no match, including a null tab, gives 0. Example: the third title
	 * gives 2.
	 */
	private int getPosition(String tab){
		int l = tabs.length;
		int position = 0;
		for (int i = 0; i < l; i++) {
			if( tabs[i].equals(tab)){
				position = i;
				break;
			}
		}
		return position;
	}
	
	private void changedPosition(Map<String, String> item){
		ImageView intimateImage = (ImageView) findViewById(R.id.titlebar_img_intimate);
		// imageKey holds a drawable id stored as a decimal string by showPopup, so it is parsed
		// back to an int here.
		BitmapUtil.loadSrc(intimateImage, Integer.parseInt( item.get("imageKey") ));
		TextView titleText = (TextView) findViewById(R.id.titlebar_txt_title);
		currentTab = item.get("textKey");
		titleText.setText(currentTab);
		
		// The date is read from the page being left, before show replaces currentFragment.
		Date date = getDate();
		show(getPosition(item.get("textKey")), date);
	}
	
	private Date getDate() {
		// currentFragment is null until show has found a page.
		return currentFragment == null ? new Date() : currentFragment.getDate();
	}

	//点击标题栏向下展开的点击事件（展示其他环境，排除当前环境）。e.g.当前环境为emr,则显示th,uvi
	private void showPopup(String title){
		// A new popup is built on every click, and mPopup keeps the latest one so onItemClick can
		// dismiss it.
		mPopup = new SmartSltPopupWindow(this , mTitleBar);
		
		// Capacity 2 because the current tab is skipped; if title matches no tab, all three are
		// added.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>(2);
		
		for (int i = 0,len = tabs.length; i < len; i++) {
			if( tabs[i].equals(title) )
				continue;
			Map<String,String> map = new HashMap<String, String>(2);
			map.put("imageKey",  String.valueOf( getImageId(tabs[i]) ) );
			map.put("textKey", tabs[i]);
			items.add(map);
		}
		
		mPopup.setOnItemClickListener(CePage.this);
		mPopup.Refresh(items);
	}
	
	private int getImageId(String tab){
		// Any tab that matches none of the three titles, such as null, keeps this default icon.
		int imageId = R.drawable.icon_t_img;
		if( tabs[0].equals(tab) ){
			imageId = R.drawable.icon_ce_th;
		}else if( tabs[1].equals(tab) ){
			imageId = R.drawable.icon_ce_uvi;
		}else if( tabs[2].equals(tab) ){
			imageId = R.drawable.icon_ce_emr;
		}
		
		return imageId;
	}
	
	//给环境界面设置点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mPopup is set by showPopup, which always runs before an item can be clicked.
		mPopup.dismiss();
		Object adapter = parent.getItemAtPosition(position);
		// The item is one of the maps built in showPopup, so the unchecked cast holds.
		changedPosition( (Map<String, String>)adapter );
	}
	
	@Override
	public void onRead(int operate, Object object) {
		// Takes only TYPE_CE_OTHER reads with a non-null payload; other reads leave ceBean unchanged.
		if(operate == TelraRaApplication.TYPE_CE_OTHER && null != object){
			CeBean cb = (CeBean)object;
			ceBean = cb;
			// Each page shows the new reading and loads the tips for its level.
			level_T = PigUtil.getSSDLevel(PigUtil.getTemp(cb.getTemp()), PigUtil.getHum(cb.getHum()), (ThPage)fragments[0]);
			level_U = PigUtil.getUviLevel(cb.getUvi(), (UviPage)fragments[1]);
			level_M = PigUtil.getMagLevel(cb.getEmr(), (EmrPage)fragments[2]);
			// The level goes in as the type argument of refreshData, together with the raw bean.
			fragments[0].refreshData(level_T, cb);
			fragments[1].refreshData(level_U, cb);
			fragments[2].refreshData(level_M, cb);
		}
	}
	
	@Override
	public void onDisconnect() {
		// A lost connection closes this screen, and onDestroy then unregisters it.
		finish();
	}
}
