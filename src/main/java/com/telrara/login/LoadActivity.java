/*
 * Landing screen shown before sign-in. It cycles four full-screen background images in an endless
 * pager and offers buttons for account login, registration and a shop page, plus a QQ sign-in
 * flow. On creation it resolves the bound device address, from the "telrara" preferences or, when
 * that is empty, from a background POST that sends the phone's device ID and stores the returned
 * "DeviceID" through the application object. A completed QQ login reaches the Handler, which posts
 * the openid to a registration endpoint on a worker thread. It then routes to the home page or the
 * scanning screen, depending on whether the bound device is GATT-connected. A broadcast receiver
 * lets other screens close this one or clear the smart-device flag before the login screen opens.
 */
package com.telrara.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.module.home.HomePage;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

	public static final String REDIRECT_URL = "http://open.weibo.com/apps/YOUR_WEIBO_APP_ID/privilege/oauth";
	public static final String SCOPE = "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";
	/**
	 * Broadcast action that makes BackReceiver finish this activity; the receiver is registered in
	 * onCreate.
	 */
	public static final String FINISH_ACTIVITY = "com.telrara.finishLoadActivity";
	/**
	 * Broadcast action that sets isSmart to false, so later login intents carry issmart=false.
	 */
	public static final String LOGIN_WITHOUT_TIP = "com.telrara.loginwithouttip";
	private String Pid="YOUR_QQ_APP_ID";
	private AuthListener mLoginListener = new AuthListener();
	private SharedPreferences sp;
	private BackReceiver mReceiver;
	/**
	 * Taken from the "openid" field of a QQ login response and read by the worker thread that
	 * posts to the registration endpoint; if parsing fails it keeps its previous value, empty at
	 * first.
	 */
	private String openId="";
	private final int QQ_LOGIN_SUCESS = 0;
	/**
	 * Message code for advancing the background pager. It is also sent as the literal 1 in several
	 * places, so the two must stay equal.
	 */
	private final int CHANGE_BG = 1;
    private Tencent mTencent;
    private String deviceId="";
    private ViewPager mViewPager;
    private ArrayList<View> mListViews = new ArrayList<View>();
    private LinearLayout pointLinear;
    /**
     * Raw pager position of the highlighted dot; it is reduced modulo the number of pages before
     * it is used as a child index.
     */
    private int previousPoint = 0;
    private ImageView loadImage;
    
    private QQAuth  mQQAuth;
    //用户是否通过智能设备登录
    private boolean isSmart = true;
   
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity (the
     * main thread), and the UI and startActivity calls below run there.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==QQ_LOGIN_SUCESS){
				try {
					// msg.obj is the raw QQ login response passed on by the listener set up in
					// onCreate.
					JSONObject json= new JSONObject(msg.obj.toString());
					openId = json.getString("openid");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The registration POST runs off the main thread, and its reply is only logged.
				// Navigation below neither waits for it nor depends on its outcome, and any
				// exception inside is caught and ignored.
				new Thread(new Runnable(){
					@Override
					public void run() {            
			              try {            
			                  HttpPost httpPost = new HttpPost("https://api.telrara.example/MUP008/User/ThirdPartRegister/");            
			                  List<NameValuePair> params = new ArrayList<NameValuePair>();                                   
			                  params.add(new BasicNameValuePair("OpenID", openId));                   
			                  params.add(new BasicNameValuePair("Platform", "qq")); 
			                  httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));            
			                  BasicHttpParams pa = new BasicHttpParams() ;
			                  // Connect and read timeouts of 10 seconds each.
			                  HttpConnectionParams.setConnectionTimeout(pa, 10000);  
			                  HttpConnectionParams.setSoTimeout(pa,10000);
			                  httpPost.setParams(pa);
			                  HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);      
			                  String reString = EntityUtils.toString(httpResponse.getEntity());
			                  Log.v("dev###reString",reString+"|"+openId);
			              } catch (Exception e) {   
			            	  
			              }
					}
				}).start();
				//QQ登录成功
				BluetoothManager mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter adapter = mBluetoothManager.getAdapter();
				String address = TelraRaApplication.getInstance().getBindAddress();
				// An empty bind address means no device is bound yet, so the user is sent to
				// scanning.
				if(address.equals("")){
					//如果没有绑定设备则跳入扫描界面
					Intent intent = new Intent(LoadActivity.this,ScanningActivity.class);
				    startActivity(intent);
				}else{
					BluetoothDevice device = adapter.getRemoteDevice(address);
					// Only a live GATT connection to the bound device goes straight to HomePage;
					// every other state goes to the scanning screen.
					if(mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT)==BluetoothProfile.STATE_CONNECTED){
						//如果设备已经处于连接状态，则直接跳入主界面
						Intent intent = new Intent(LoadActivity.this,HomePage.class);
					    startActivity(intent);
					}else{
						//如果设备处于非连接状态则跳入扫描界面
						Intent intent = new Intent(LoadActivity.this,ScanningActivity.class);
					    startActivity(intent);
					}
				}
				// Finishing after either startActivity takes the landing screen off the back
				// stack.
				LoadActivity.this.finish();
			} else if(msg.what==CHANGE_BG){
				// Each tick moves one page forward. The adapter reports Integer.MAX_VALUE pages,
				// so the position keeps growing, and the modulo in the adapter maps it back onto
				// the four views.
				int currentPos = mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(currentPos+1);
				// Reschedules itself every 4000 ms, so the loop runs until onDestroy removes
				// pending CHANGE_BG messages.
				mHandler.sendEmptyMessageDelayed(1, 4000);
			}
			super.handleMessage(msg);
		}		
	};
	

    /**
     * All three Weibo callbacks are empty, so an authorization result passed to this listener has
     * no effect.
     */
    private class AuthListener implements WeiboAuthListener{                
		@Override
		public void onComplete(Bundle values) {
		}
	
		@Override
		public void onWeiboException(WeiboException e) {
		}
	
		@Override
		public void onCancel() {
		}
	}
    
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to the dying instance, so a
	 * newer instance is not unset when an older one is destroyed.
	 */
	public static LoadActivity mInstace = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("telrara",0);
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        setContentView(R.layout.activity_load);
        // A saved "address" wins; the server is asked only when it is empty.
        String address = sp.getString("address", "");
        mInstace = this;
        if(address.equals("")){
        	// Lookup with 6-second timeouts on a worker thread; the application's bind address is
        	// set only when a response with a "DeviceID" arrives.
        	new Thread(new Runnable(){
  			 @Override
  			 public void run() {            
  		        try {            
  		          HttpPost httpPost = new HttpPost("https://api.telrara.example/MUP008/Device/GetDeviceID");   
  	              List<NameValuePair> params = new ArrayList<NameValuePair>();                                   
  	              params.add(new BasicNameValuePair("MobileDeviceID",deviceId));   	              
  		          httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));            
  		          BasicHttpParams pa = new BasicHttpParams() ;
  		          HttpConnectionParams.setConnectionTimeout(pa, 6000);  
  		          HttpConnectionParams.setSoTimeout(pa,6000);
  		          httpPost.setParams(pa);
  		          HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);           
  		          String str = EntityUtils.toString(httpResponse.getEntity());
  	              JSONObject json = new JSONObject(str);
	              // getJSONObject and getString throw when the key is missing, which lands in the
	              // catch, and then no address is stored.
	              JSONObject dataObject = json.getJSONObject("Data");
	              Log.v("dev###DeviceID", str);
	              if(dataObject!=null){
	            	  String address = dataObject.getString("DeviceID");
	            	  if(address!=null){
	            		  TelraRaApplication.getInstance().setBindAddress(address);
	            	  }
	              }
              } catch (Exception e) {            	              	
              }
  			}
        }).start();
        }else{
        	TelraRaApplication.getInstance().setBindAddress(address);
        }
        
        TextView loginText = (TextView) findViewById(R.id.load_button_text);
        RelativeLayout.LayoutParams loginTextPa = (RelativeLayout.LayoutParams) loginText.getLayoutParams();
        loginTextPa.width =(int) MeasureUtil.getWidthSize(440);
        loginTextPa.height = (int) MeasureUtil.getHeightSize(68);
        loginTextPa.bottomMargin = (int) MeasureUtil.getHeightSize(30);
        loginTextPa.topMargin = (int) MeasureUtil.getHeightSize(10);
        loginText.setLayoutParams(loginTextPa);
        MeasureUtil.setTextSize(loginText, 24);
        
        LinearLayout loginLinear = (LinearLayout) findViewById(R.id.load_but_linear);
        RelativeLayout.LayoutParams loginLinearPa = (RelativeLayout.LayoutParams) loginLinear.getLayoutParams();
        loginLinearPa.width = (int) MeasureUtil.getWidthSize(440);
        loginLinearPa.height = (int) MeasureUtil.getHeightSize(56);
        loginLinearPa.bottomMargin = (int) MeasureUtil.getHeightSize(5);
        loginLinearPa.topMargin = (int) MeasureUtil.getHeightSize(15);
        loginLinear.setLayoutParams(loginLinearPa);
        
        TextView registerText = (TextView) findViewById(R.id.load_register);
        LinearLayout.LayoutParams registerTextPa = (LinearLayout.LayoutParams) registerText.getLayoutParams();
        registerTextPa.leftMargin = (int) MeasureUtil.getWidthSize(12);
        registerText.setLayoutParams(registerTextPa);
        TextView buyText = (TextView) findViewById(R.id.load_but_pig);
        // Opens the shop page in whichever app handles ACTION_VIEW for that URL.
        buyText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = "http://www.shop.example";
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
        });
        mViewPager = (ViewPager) findViewById(R.id.load_bg_viewpager);
        View v1 = new View(this);
        // Each background is decoded by Utils.readBitMap and wrapped in a drawable. These four
        // views are the only pages and are reused for every pager position.
        v1.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.load_1)));
        View v2 = new View(this);
        v2.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.load_2)));
        View v3 = new View(this);
        v3.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.load_3)));
        View v4 = new View(this);
        v4.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.load_4)));
        
        mListViews.add(v1);
        mListViews.add(v2);
        mListViews.add(v3);
        mListViews.add(v4);
        
        mViewPager.setAdapter(new MyPageAdapter());
        
        loadImage = (ImageView) findViewById(R.id.load_bg);
		Intent intent = getIntent();
		// With the "loadbg" extra set to true, a cover image fades from opaque to transparent over
		// 3000 ms, and the slideshow starts 2000 ms after the fade ends. Otherwise it starts 2000
		// ms after creation.
		if(intent!=null&&intent.getBooleanExtra("loadbg", false)){
			loadImage.setVisibility(View.VISIBLE);
			AlphaAnimation ani = new AlphaAnimation(1,0);
			ani.setDuration(3000);
			ani.setFillAfter(true);
			ani.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// clearAnimation drops the fill-after state, then GONE keeps the cover hidden.
					loadImage.clearAnimation();
					loadImage.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(1, 2000);
				}
			});
			loadImage.startAnimation(ani);
		}else{
			mHandler.sendEmptyMessageDelayed(1, 2000);
		}
        
       
        
        pointLinear = (LinearLayout) findViewById(R.id.load_point_linear);
        // One dot per background view. The count is a literal and must match the size of
        // mListViews, because onPageSelected indexes the dots by position modulo that size.
        for(int i=0;i<4;i++){
        	View view = new View(this);
        	view.setBackgroundResource(R.drawable.point_normal);
        	LinearLayout.LayoutParams viewPa = new LinearLayout.LayoutParams((int)MeasureUtil.getWidthSize(12),(int)MeasureUtil.getHeightSize(12));
        	viewPa.leftMargin = (int) MeasureUtil.getWidthSize(15);
        	pointLinear.addView(view,viewPa);
        }
        // previousPoint starts at 0, matching the pager's initial position, so the first dot is
        // highlighted.
        pointLinear.getChildAt(previousPoint).setBackgroundResource(R.drawable.point_hover);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				// The old dot is reset and the new one highlighted; for example, position 5 gives
				// 5 % 4 = 1, the second dot.
				pointLinear.getChildAt(previousPoint%mListViews.size()).setBackgroundResource(R.drawable.point_normal);
				previousPoint = arg0;
				pointLinear.getChildAt(previousPoint%mListViews.size()).setBackgroundResource(R.drawable.point_hover);
			}
        }); 
        //登录
        loginText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadActivity.this,LoginActivity.class);
				Log.v("dev######loginText", isSmart+"|");
				// True unless a LOGIN_WITHOUT_TIP broadcast arrived earlier.
				intent.putExtra("issmart", isSmart);
				startActivity(intent);			
			}
        });
        //注册
        registerText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
        });
        // Both QQ objects use the same app id; mTencent drives the login and supplies the token
        // below.
        mQQAuth=QQAuth.createInstance(Pid, getApplicationContext()); 
        mTencent = Tencent.createInstance(Pid, this);  
        
	    // Parses the openid and requests the QQ profile, which is only logged. It then hands the
	    // raw response to the Handler, which does registration and navigation on the main thread.
	    listener = new BaseUiListener(){
	        @Override
	        public void onComplete(Object response) {
	            try {
	            	JSONObject json= new JSONObject(response.toString());
					openId = json.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	           QQToken qqToken = mTencent.getQQToken();  
	           UserInfo tt = new UserInfo(LoadActivity.this.getApplicationContext(), qqToken);
	           tt.getUserInfo(new IUiListener(){
	        	   @Override
	        	   public void onComplete(Object response) {
	        		   Log.v("dev####qqifod", response.toString());
	        	   }
	        	   @Override
		           public void onError(UiError uiError) { }    
		       	   @Override    
		           public void onCancel() { }    	        	   
	           });
	           // The Handler parses the openid again from this same response object.
	           Message msg = mHandler.obtainMessage(QQ_LOGIN_SUCESS, response);
	           mHandler.sendMessage(msg);            
	        }
	    };
	    
	    mReceiver = new BackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ACTIVITY);
		filter.addAction(LOGIN_WITHOUT_TIP);
		registerReceiver(mReceiver, filter);
    }
    
    //QQ登录监听
    private class BaseUiListener implements IUiListener {
    	@Override
		public void onCancel() {
    		Log.v("dev####onCancel", "|");
		}
		@Override
		public void onComplete(Object response) {
			Log.v("dev####onComplete", response+"|");
		}
		@Override
		public void onError(UiError error) {
			Log.v("dev####onError", error+"|");
		}
    }   
    IUiListener listener;
    /**
     * Starts QQ login with scope "all", with results going to listener. It must run after
     * onCreate, since mTencent and listener are set there.
     */
    public void onClickLogin() {
        mTencent.login(this, "all", listener);
    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}    
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		// Stops the slideshow loop; without this the handler would keep rescheduling itself after
		// the activity is gone.
		mHandler.removeMessages(CHANGE_BG);
		if(mInstace==this){
			mInstace = null;
		}
		super.onDestroy();
	}
	
	
	private class BackReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("dev######onReceive", intent.getAction());
			if(intent.getAction().equals(FINISH_ACTIVITY)){
				LoadActivity.this.finish();
			} else if(intent.getAction().equals(LOGIN_WITHOUT_TIP)){
				Log.v("dev######onReceive", "LOGIN_WITHOUT_TIP");
				// Only affects login intents built after this point.
				isSmart = false;
			} 
		}
	}
	
	private class MyPageAdapter extends PagerAdapter {      
        @Override      
        public int getCount() {      
        	// A huge count makes the pager effectively endless, and every position wraps onto the
        	// four views by modulo.
        	return Integer.MAX_VALUE;
        }      

        @Override      
        public boolean isViewFromObject(View arg0, Object arg1) {      
            return arg0==arg1;      
        }      

        @Override      
        public void destroyItem(ViewGroup container, int position,         
                Object object) {      
            // Removes whichever of the four views this position maps to.
            container.removeView(mListViews.get(position % mListViews.size()));       
        }      

        @Override    
        public Object instantiateItem(ViewGroup container, int position)      
        {    
            // With only four shared views, a view can still be attached for another position;
            // addView then throws because the child already has a parent. The exception is ignored
            // and the same view is returned.
            try{    
                container.addView(mListViews.get(position % mListViews.size()), 0);    
                
            }catch(Exception e){    
            }     
            // The view itself is the page key, which matches the identity check in
            // isViewFromObject.
            return mListViews.get(position % mListViews.size());    
        }      
    }   
}
