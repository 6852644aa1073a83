/*
 * Scans for Bluetooth LE devices whose name contains "piggy", lists them in a dialog, connects to
 * the one the user picks through the application object, and then asks a web service to bind that
 * device to this phone. Scan callbacks and HTTP worker threads hand their results to the UI
 * through runOnUiThread or through mHandler, which switches on the message codes declared below.
 * deviceList and addressList are kept in parallel, so index i in both lists is the same device,
 * and select is an index into both. A successful bind saves the chosen address and number in the
 * "telrara" preferences and in the application, then opens PairingActivity. While scanning, three
 * ring images pulse in a staggered wave driven by delayed handler messages.
 */
package com.telrara.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.login.LoadActivity;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ScanningActivity extends Activity implements View.OnClickListener {
	/**
	 * Delay used by addScanningTimeout before its runnable stops scanning and sends 0x444 to end
	 * the wave.
	 */
	private static final long SCANNING_TIMEOUT = 5 * 1000; /* 5 seconds */
	/**
	 * Request code for the enable-Bluetooth intent; onActivityResult matches on it to catch a
	 * refusal.
	 */
	private static final int ENABLE_BT_REQUEST_ID = 1;
	/**
	 * Handler message codes, 0x445 to 0x451. Each must stay distinct from the others and from
	 * 0x222, 0x333 and 0x444, which drive the wave animation.
	 */
	private static final int BINDERROR = 0x445;
	private static final int BINDSUCCESS = 0x446;
	private static final int UNBIND = 0x447;
	private static final int SENDERROR = 0x448;
	private static final int SENDERROR1 = 0x450;
	private static final int SENDSUCCESS= 0x449;
	private static final int SENDERROR3 = 0x451;
	/**
	 * MAC of the device chosen with the connect button. It is set before connection(address) is
	 * called, then used by the bind request and saved on BINDSUCCESS.
	 */
	private String address;
	/**
	 * Number looked up for the chosen device. It is taken from addressList, so it is null if the
	 * lookup has not answered yet.
	 */
	private String address5;
	private String deviceName;
	/**
	 * Phone identifier read from TelephonyManager in onCreate and sent as MobileDeviceID in the
	 * bind and unbind requests.
	 */
	private String deviceId;
	SharedPreferences sp;
	BluetoothGatt b;
	private ImageView circleImage1;
	private ImageView circleImage2;
	private ImageView circleImage3;
	private ImageView unBundImage;
	private TextView unBundTitle;
	/**
	 * 600 ms gap between ring starts: ring 2 starts at 600 ms and ring 3 at 1200 ms, inside each
	 * ring's 1800 ms cycle.
	 */
	private static final int ANIMATIONEACHOFFSET = 100 * 6;
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	ProgressDialog pd;
	private BleWrapper mBleWrapper = null;
	/**
	 * Devices in the order they were found. addressList holds the looked-up number at the same
	 * index, or null until it arrives.
	 */
	private ArrayList<BluetoothDevice> deviceList;
	private DeviceAdapter mDeviceAdapter;
	private ListView bluetoothListView;
	private Dialog mDeviceDialog;
	/**
	 * Index of the highlighted row in deviceList and addressList; -1 means nothing is chosen, and
	 * the connect button then refuses to connect.
	 */
	private int select = -1;
	private ImageView loadImage;
	private ArrayList<String> addressList;
	/**
	 * Registered with the application in onCreate and removed in onDestroy.
	 */
	private TelraRaApplication.OnBluetoothWriteReadListener mBluetoothlistner;
    /**
     * Static handle to the live activity; onDestroy clears it only if it still points at this
     * instance.
     */
    public static ScanningActivity mInstace = null;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and worker threads can safely post results here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0x222 / 0x333 start the second and third wave rings, 0x444 stops the waves
			if (msg.what == 0x222) {
				circleImage2.startAnimation(aniSet2);
			} else if (msg.what == 0x333) {
				circleImage3.startAnimation(aniSet3);
			} else if (msg.what == 0x444) {
				cancalWaveAnimation();
			} else if (msg.what == BINDERROR) {
				// Bind failed: close the progress dialog, resume scanning and the wave, and show
				// the reason text carried in msg.obj.
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				mBleWrapper.startScanning();
				showWaveAnimation();
				invalidateOptionsMenu();
				Toast.makeText(ScanningActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
			} else if (msg.what == BINDSUCCESS) {
			    // Bind succeeded: persist both values so onCreate can restore them into the
			    // application on the next launch.
			    SharedPreferences.Editor editor = sp.edit();
			    editor.putString("address", address);
			    editor.putString("address5", address5);
            	editor.commit();
			    TelraRaApplication.getInstance().setBindAddress(address);
			    TelraRaApplication.getInstance().setListName(address5);
			    if(pd != null && pd.isShowing()){
			           pd.dismiss();
			    }
			    Intent intent=new Intent("com.telrara.finishHomePage");
				sendBroadcast(intent);
				Intent intent1 = new Intent(ScanningActivity.this, PairingActivity.class);
				startActivity(intent1);
				
			} else if (msg.what == UNBIND) {
				Toast.makeText(ScanningActivity.this,"成功解绑",Toast.LENGTH_SHORT).show();
			} else if(msg.what == SENDERROR){
	               Toast.makeText(ScanningActivity.this,"发送错误",Toast.LENGTH_SHORT).show();
            }else if(msg.what == SENDSUCCESS){
                // msg.obj is the BluetoothDevice that was looked up. Its position in deviceList
                // selects the matching addressList slot, which receives PiggyNO, so that row shows
                // the number instead of the MAC.
                Bundle bundle = msg.getData();
                addressList.set(deviceList.indexOf(msg.obj), bundle.getString("PiggyNO"));
                mDeviceAdapter.notifyDataSetChanged();
            }else if(msg.what == SENDERROR1){
                Toast.makeText(ScanningActivity.this,"发送失败对象为空",Toast.LENGTH_SHORT).show();
            }else if(msg.what == SENDERROR3){
                Toast.makeText(ScanningActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
             }
			super.handleMessage(msg);
		}
	};
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("telrara", 0);
        // The first launch flips firstopen to false, so later reads of the flag see that the app
        // has been opened before.
        boolean firstopen = sp.getBoolean("firstopen", true);
    	if(firstopen){
    		SharedPreferences.Editor editor = sp.edit();
        	editor.putBoolean("firstopen", false);
        	editor.commit();
    	}
    	mInstace = this;
        RelativeLayout bgRe = (RelativeLayout)findViewById(R.id.bluetooth_scan_bg);
        bgRe.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.blue_tooth_bg)));
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        unBundImage = (ImageView) findViewById(R.id.bluetooth_scan_unbund);
        unBundTitle = (TextView)findViewById(R.id.bluetooth_scan_unbund_title);
        // Restore the saved binding, with "" when none is saved. onDiscovered and the scan
        // callbacks compare device addresses against this value.
        TelraRaApplication.getInstance().setBindAddress(sp.getString("address", ""));
        TelraRaApplication.getInstance().setListName(sp.getString("address5", ""));
     
        
        RelativeLayout.LayoutParams unBundImagePa = (RelativeLayout.LayoutParams) unBundImage
                .getLayoutParams();
        // MeasureUtil turns design sizes into screen pixels; widths and heights use separate scale
        // factors.
        unBundImagePa.width = (int) MeasureUtil.getWidthSize(40f);
        unBundImagePa.height = (int) MeasureUtil.getHeightSize(40f);
        unBundImagePa.rightMargin = (int) MeasureUtil.getWidthSize(10f);
        unBundImagePa.topMargin = (int) MeasureUtil.getHeightSize(15f);
        unBundImage.setLayoutParams(unBundImagePa);
        
        unBundTitle = (TextView) findViewById(R.id.bluetooth_scan_unbund_title);
        RelativeLayout.LayoutParams unBundTitlePa = (RelativeLayout.LayoutParams) unBundTitle
                .getLayoutParams();
        unBundTitlePa.topMargin = (int) MeasureUtil.getHeightSize(15f);
        unBundTitle.setLayoutParams(unBundTitlePa);
        MeasureUtil.setTextSize(unBundTitle, 25);
        
		// Shared by the unbind title and image. It posts the phone id to the unbind endpoint on a
		// worker thread; any completed request counts as success (UNBIND), and any exception,
		// including a timeout, reports SENDERROR3.
		View.OnClickListener unBindClick=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try{
									HttpPost httpPost = new HttpPost(
											"https://api.device-cloud.example/MUP008/Device/UnBindDevice/");
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("MobileDeviceID", deviceId));
									httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
									BasicHttpParams pa = new BasicHttpParams();
									// 6000 ms connect and read timeouts. When either expires,
									// execute throws and the request ends in the catch block.
									HttpConnectionParams.setConnectionTimeout(pa, 6000);
									HttpConnectionParams.setSoTimeout(pa, 6000);
									httpPost.setParams(pa);
									DefaultHttpClient client = new DefaultHttpClient();
									HttpResponse httpResponse = client.execute(httpPost);
									// Shuts down this one-shot client's connection manager once
									// the request is done.
									client.getConnectionManager().shutdown();
									mHandler.sendEmptyMessage(UNBIND);
								}catch(Exception e){
									mHandler.sendEmptyMessage(SENDERROR3);
								}
							}
						}).start();
					}
		};
		unBundTitle.setOnClickListener(unBindClick);
		unBundImage.setOnClickListener(unBindClick);
		
		// Assigned after the click handlers are set. Clicks can only be handled after onCreate
		// returns, so deviceId is set before any request reads it.
		deviceId = tm.getDeviceId();
		
	    
        pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在连接蓝牙,请稍候...");
		// Cancelable, so Back cancels the wait; the cancel listener then drops the connection and
		// restarts scanning.
		pd.setCancelable(true);
		
		// Of these callbacks, only onDiscovered acts; it receives whether the connected device was
		// recognised.
		mBluetoothlistner = new TelraRaApplication.OnBluetoothWriteReadListener() {
			
			@Override
			public void onWrite(String uuid, String data, String key) {
				
			}
			
			@Override
			public void onRead(String uuid, String data, String key) {
					
			}
			
			@Override
			public void onDiscovered(boolean isPig) {	
				// For a recognised device, bind through the server only when its MAC differs from
				// the saved binding; an already-bound device goes straight to BINDSUCCESS.
				if (isPig) {
					if(!(address.equals(TelraRaApplication.getInstance().getBindAddress()))){
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try{
										HttpPost httpPost = new HttpPost(
												"https://api.device-cloud.example/MUP008/Device/BindDevice");
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										// The server receives the MAC upper-cased, matching the
										// lookup request in sendMacToService.
										params.add(new BasicNameValuePair("DeviceID", address.toUpperCase()));
										params.add(new BasicNameValuePair("MobileDeviceID", deviceId));
										httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
										BasicHttpParams pa = new BasicHttpParams();
										HttpConnectionParams.setConnectionTimeout(pa, 6000);
										HttpConnectionParams.setSoTimeout(pa, 6000);
										httpPost.setParams(pa);
										DefaultHttpClient client = new DefaultHttpClient();
										HttpResponse httpResponse = client.execute(httpPost);
										String str = EntityUtils.toString(httpResponse.getEntity());
										client.getConnectionManager().shutdown();
										Message msg;
										// The reply must be JSON with a "Data" object.
										// getJSONObject throws when Data is missing, and the catch
										// turns that into a generic BINDERROR.
										JSONObject json=new JSONObject(str);
										JSONObject dataObject = json.getJSONObject("Data");
										if(dataObject != null){
										   // Success is the string value "true"; any other value
										   // leads to the Reason branch.
										   boolean isSucces = dataObject.getString("IsBindSuccess").equals("true");
										   if(isSucces){
										       mHandler.sendEmptyMessage(BINDSUCCESS);
			                            }else{
			                            String error = dataObject.getString("Reason");
			                            msg = mHandler.obtainMessage(BINDERROR,(error==null?"绑定出错":error));
			                            mHandler.sendMessage(msg);
			                            }
									}else{
										msg = mHandler.obtainMessage(BINDERROR,"绑定出错");
										mHandler.sendMessage(msg);
									}
								}catch(Exception e){
										Message msg = mHandler.obtainMessage(BINDERROR,"绑定出错");
	                                    mHandler.sendMessage(msg);
								}
									
									
								}
							}).start();
					} else {
						mHandler.sendEmptyMessage(BINDSUCCESS);
					}
				}else{
					Toast.makeText(ScanningActivity.this,"你所连接的设备不是小猪",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onDisconnect() {
				
			}
			
			@Override
			public void onConnect() {
				
			}
		};
		
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog abandons the connection attempt and returns to
				// scanning.
				TelraRaApplication.getInstance().disconnect(true);
				mBleWrapper.startScanning();
				showWaveAnimation();
			}
		});
		
		// Drop any existing connection so this screen starts out disconnected.
		if (TelraRaApplication.getInstance().isConnect()) {
			TelraRaApplication.getInstance().disconnect(true);
		}
		
		// The listener must be registered before the connect button can call connection(address),
		// or onDiscovered would never reach this activity.
		TelraRaApplication.getInstance().addListener(mBluetoothlistner);
		
        // uiDeviceFound fires for every advertisement, so the same device arrives many times. The
        // first sighting adds it and starts a number lookup; repeats can only preselect the bound
        // device and re-show the dialog.
        mBleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {	
			@Override
			public void uiDeviceFound(final BluetoothDevice device, final int rssi, byte[] record) {	
				// deviceList is created later in onCreate, but scanning only starts in onResume,
				// so it exists by the time this runs.
				if(!deviceList.contains(device)){
	              handleFoundDevice(device, rssi, record);
	              sendMacToService(device);
				}else{
					// The saved device is preselected only while nothing is chosen, so a user's
					// own pick is never overridden.
					if (select == -1 && device.getAddress().equals(TelraRaApplication.getInstance().getBindAddress())) {
						select = deviceList.indexOf(device);
					}	
	                   runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                      mDeviceDialog.show();
						}
					});    	 
				}
			}
			@Override
			public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {}

			@Override
			public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {}
			
			// Keeps only devices whose name contains "piggy" in any case. The contains check is
			// repeated on the UI thread because several sightings can be queued before the first
			// one is added.
			private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				if (device.getName() != null && device.getName().toLowerCase().contains("piggy")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (deviceList.contains(device))
								return;
							if (device.getAddress().equals(TelraRaApplication.getInstance().getBindAddress())) {
								// The bound device's index is the size before the add. Example:
								// with 2 devices listed, it becomes index 2 and select is set to
								// 2.
								select = deviceList.size();
							}
							deviceList.add(device);  
							// A null placeholder keeps addressList the same length as deviceList
							// until SENDSUCCESS fills in the number.
							addressList.add(null);
							mDeviceAdapter.notifyDataSetChanged();
		                    mDeviceDialog.show();
						}
					});
				}		
			}
			
			// Applies the same name filter, then posts the upper-cased MAC to the lookup endpoint.
			// A PiggyNO reply goes to the handler with the device as msg.obj, so the right row can
			// be updated.
			private void sendMacToService(final BluetoothDevice device){
			    new Thread(new Runnable() {
                    @Override
                    public void run() {
                    if (device.getName() != null && device.getName().toLowerCase().contains("piggy")) {           
                        String address2 = device.getAddress();
                      try{
                          HttpPost httpPost = new HttpPost(
                                  "https://api.device-cloud.example/MUP008/Device/GetDeviceNoByMac");
                          List<NameValuePair> params = new ArrayList<NameValuePair>();
                          params.add(new BasicNameValuePair("Mac", address2.toUpperCase()));
                          httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                          BasicHttpParams pa = new BasicHttpParams();
                          HttpConnectionParams.setConnectionTimeout(pa, 6000);
                          HttpConnectionParams.setSoTimeout(pa, 6000);
                          httpPost.setParams(pa);
                          DefaultHttpClient client = new DefaultHttpClient();
                          HttpResponse httpResponse = null;
                          httpResponse = client.execute(httpPost);
                          int code = httpResponse.getStatusLine().getStatusCode();
                          String str = EntityUtils.toString(httpResponse.getEntity());
                          client.getConnectionManager().shutdown();
                          Message msg;
                          JSONObject json=new JSONObject(str);
                          // A missing Data object or PiggyNO field makes getJSONObject or
                          // getString throw, which ends in the SENDERROR3 branch below.
                          JSONObject dataObject = json.getJSONObject("Data");
                          if(dataObject != null){
                              String isSuccess = dataObject.getString("PiggyNO");
                              if(isSuccess != null){
                                  msg = Message.obtain(mHandler);
                                  msg.what = SENDSUCCESS;
                                  msg.obj = device;
                                  Bundle bundle = new Bundle();
                                  bundle.putString("PiggyNO", isSuccess);
                                  msg.setData(bundle);
                                  msg.sendToTarget();
                              }else{
                                  mHandler.sendEmptyMessage(SENDERROR);
                              }
                              
                          }else{
                              mHandler.sendEmptyMessage(SENDERROR1);
                          }
                      }catch(Exception e){
                          e.printStackTrace();
                          mHandler.sendEmptyMessage(SENDERROR3);
                      }
                 }
               }
                    
                }) .start();
			}
        });
        
        // finish() only schedules closing, so the rest of onCreate still runs.
        if (!mBleWrapper.checkBleHardwareAvailable()) {
			bleMissing();
		}
        
        // Both lists start empty and grow together, one entry each per device.
        deviceList = new ArrayList<BluetoothDevice>();
        addressList = new ArrayList<String>();
        circleImage1 = (ImageView) findViewById(R.id.bluetooth_circle1);
        circleImage2 = (ImageView) findViewById(R.id.bluetooth_circle2);
        circleImage3 = (ImageView) findViewById(R.id.bluetooth_circle3);
        
        RelativeLayout.LayoutParams circleImage1Pa = (RelativeLayout.LayoutParams) circleImage1
                .getLayoutParams();
        // The three rings share one params object, so they overlap exactly. The width also uses
        // the height scale, so each ring stays round.
        circleImage1Pa.width = (int) MeasureUtil.getHeightSize(200f);
        circleImage1Pa.height = (int) MeasureUtil.getHeightSize(200f);
        circleImage1Pa.topMargin = (int) MeasureUtil.getHeightSize(145f);
        circleImage1.setLayoutParams(circleImage1Pa);
        circleImage2.setLayoutParams(circleImage1Pa);
        circleImage3.setLayoutParams(circleImage1Pa);
        
        // Each ring gets its own AnimationSet so it can be started at a different time.
        aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();
        ImageView pigNoseImage = (ImageView) findViewById(R.id.bluetooth_scan_pig_nose);
        RelativeLayout.LayoutParams pigNoseImagePa = (RelativeLayout.LayoutParams) pigNoseImage
                .getLayoutParams();
        pigNoseImagePa.width = (int) MeasureUtil.getWidthSize(170f);
        pigNoseImagePa.height = (int) MeasureUtil.getHeightSize(150f);
        pigNoseImagePa.topMargin = (int) MeasureUtil.getHeightSize(170f);
        pigNoseImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(10f);
        pigNoseImage.setLayoutParams(pigNoseImagePa);
        
        ImageView pointImage = (ImageView) findViewById(R.id.bluetooth_scan_point);
        RelativeLayout.LayoutParams pointImagePa = (RelativeLayout.LayoutParams) pointImage
                .getLayoutParams();
        pointImagePa.width = (int) MeasureUtil.getWidthSize(40f);
        pointImagePa.height = (int) MeasureUtil.getHeightSize(40f);
        pointImage.setLayoutParams(pointImagePa);
        
        ImageView aboutImage = (ImageView) findViewById(R.id.bluetooth_about_icon);
        RelativeLayout.LayoutParams aboutImagePa = (RelativeLayout.LayoutParams) aboutImage
                .getLayoutParams();
        aboutImagePa.width = (int) MeasureUtil.getWidthSize(50f);
        aboutImagePa.height = (int) MeasureUtil.getHeightSize(50f);
        aboutImagePa.topMargin = (int) MeasureUtil.getHeightSize(20f);
        aboutImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(10f);
        aboutImage.setLayoutParams(aboutImagePa);
       
        mDeviceAdapter = new DeviceAdapter();
      
        // The device list is built in code and becomes the body of the selection dialog.
        bluetoothListView = new ListView(this);
        bluetoothListView.setClickable(true);
        bluetoothListView.setAdapter(mDeviceAdapter);
        
        AlertDialog.Builder build=new AlertDialog.Builder(this);
        build.setTitle("选择蓝牙设备");
        // Connect requires a chosen row. It shows progress, stops scanning and the wave, records
        // that row's MAC and number, and asks the application to connect; the outcome comes back
        // through onDiscovered.
        build.setPositiveButton("连接", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				  // With nothing chosen, only a hint is shown and scanning is restarted.
				  if(select == -1){
					   Toast.makeText(ScanningActivity.this, "请先勾选您要连接的蓝牙设备", Toast.LENGTH_SHORT).show();
					   mBleWrapper.stopScanning();
					   mBleWrapper.startScanning();
				   }else{
					   
					    pd.show();
					    mBleWrapper.stopScanning();
					    cancalWaveAnimation();
					    address=deviceList.get(select).getAddress();
					    address5=addressList.get(select);
					    TelraRaApplication.getInstance().connection(address);
					    dialog.dismiss();
				   }
			}
		});
        // Opens UnbundingActivity and stops scanning while it is shown.
        build.setNegativeButton("解绑",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
               Intent intent = new Intent(ScanningActivity.this, UnbundingActivity.class);
               startActivity(intent);
               mBleWrapper.stopScanning();
            }
        });
			
        build.setView(bluetoothListView);
        // Not cancelable, so only its two buttons close it.
        build.setCancelable(false);
        mDeviceDialog=build.create();
        
        loadImage = (ImageView) findViewById(R.id.load_bg);
        Intent intent = getIntent();
        if (intent != null) {
			// When the caller passes loadbg=true, a full-screen image fades from opaque to clear
			// over 3000 ms and is then hidden.
			boolean loadbg = intent.getBooleanExtra("loadbg", false);
			if (loadbg) {
				loadImage.setVisibility(View.VISIBLE);
				AlphaAnimation ani = new AlphaAnimation(1, 0);
				ani.setDuration(3000);
				ani.setFillAfter(true);
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// fillAfter keeps the faded state, so the animation is cleared before the
						// view is set to GONE.
						loadImage.clearAnimation();
						loadImage.setVisibility(View.GONE);
					}
				});
				loadImage.startAnimation(ani);
			}
	   }
        
        // Closes LoadActivity if it is still alive, so Back does not return to it.
        if (LoadActivity.mInstace != null) {
        	LoadActivity.mInstace.finish();
        }
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, including after the enable-Bluetooth request. If
		// Bluetooth is off, the user is prompted to enable it; otherwise the wrapper is
		// initialized and scanning and the wave start.
		if (!mBleWrapper.isBtEnabled()) {
			AlertDialog.Builder build=new AlertDialog.Builder(this);
			build.setTitle("没有检测到小猪");
			build.setIcon(R.drawable.bluetooth_warn);
			build.setMessage("请检测您的手机是否已经打开蓝牙设备?");
			build.setPositiveButton("好的", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
					dialog.dismiss();
				}
			}).show();
			}else {
				mBleWrapper.initialize();
				mBleWrapper.startScanning();
				showWaveAnimation();
				invalidateOptionsMenu();
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Failures while stopping are ignored, so pausing cannot crash the activity.
		try {
			mBleWrapper.stopScanning();
			cancalWaveAnimation();
		} catch (Exception e) {
			;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refusing to turn Bluetooth on closes the screen through btDisabled; every other result
		// goes to the default handling.
		if (requestCode == ENABLE_BT_REQUEST_ID && resultCode == Activity.RESULT_CANCELED) {
			btDisabled();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void addScanningTimeout() {
		// After 5000 ms, stops scanning and sends 0x444 so the handler removes the wave. It
		// returns early if the wrapper is null.
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				if (mBleWrapper == null)
					return;
				mBleWrapper.stopScanning();
				invalidateOptionsMenu();
				mHandler.sendEmptyMessage(0x444);
			}
		};
		mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
	}
	
	
    private void btDisabled() {
	    Toast.makeText(this, "Sorry, BT has to be turned ON for us to work!",Toast.LENGTH_LONG).show();
	    finish();
    }
    
    private void bleMissing() {
    	Toast.makeText(this, "BLE Hardware is required but not available!", Toast.LENGTH_LONG).show();
    	finish();
    }
    
    @Override
    protected void onDestroy() {
    	// Unregister so the application no longer calls back into a destroyed activity.
    	TelraRaApplication.getInstance().removeListener(mBluetoothlistner);
    	if (mInstace == this) {
    		mInstace = null;
    	}
    	super.onDestroy();
    }

	/**
	 * Builds one ring pulse: it grows from 1x to 2.3x around its center while fading from alpha 1
	 * to 0.1. Both parts repeat without end, and setDuration on the set gives both 1800 ms.
	 */
	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1, 2.3f, 1, 2.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(100 * 18);
		sa.setRepeatCount(-1);
		AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
		aniAlp.setRepeatCount(-1);
		as.setDuration(100 * 18);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}
	
	
	/**
	 * Starts ring 1 now; ring 2 follows after 600 ms and ring 3 after 1200 ms, through delayed
	 * 0x222 and 0x333 messages to mHandler.
	 */
	private void showWaveAnimation() {
		circleImage1.setVisibility(View.VISIBLE);
		circleImage2.setVisibility(View.VISIBLE);
		circleImage3.setVisibility(View.VISIBLE);
		circleImage1.startAnimation(aniSet);
        mHandler.sendEmptyMessageDelayed(0x222,ANIMATIONEACHOFFSET * 1);
        mHandler.sendEmptyMessageDelayed(0x333,ANIMATIONEACHOFFSET * 2);
	}
	
	/**
	 * Stops all three rings and hides them; showWaveAnimation makes them visible again.
	 */
	private void cancalWaveAnimation() {
		circleImage1.clearAnimation();
		circleImage2.clearAnimation();
		circleImage3.clearAnimation();
		circleImage1.setVisibility(View.GONE);
		circleImage2.setVisibility(View.GONE);
		circleImage3.setVisibility(View.GONE);
	}
	

	/**
	 * Row clicks arrive here. The tag set in getView holds the row position, which becomes select,
	 * and the refresh moves the check mark to that row.
	 */
	@Override
	public void onClick(View v) {
		select = (Integer) v.getTag();
		mDeviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Draws one row per entry of the parallel lists. The count comes from addressList, which
	 * always grows together with deviceList.
	 */
	private class DeviceAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return addressList != null ? addressList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return addressList != null ? addressList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				String address5 = addressList.get(position);
                // The deviceName field is overwritten for every row drawn and only serves as a
                // temporary here.
                deviceName = deviceList.get(position).getName();
					if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.scan_bluetooth_item, null);
					}
					TextView namtText = (TextView) convertView.findViewById(R.id.scan_bluetooth_item_name);
					namtText.setText(deviceName);
				    
					TextView addressText = (TextView)convertView.findViewById(R.id.scan_bluetooth_item_address);
					// Until the number lookup answers, the row shows the device's toString, which
					// for a BluetoothDevice is its MAC address.
					if(address5 == null){
					    addressText.setText(deviceList.get(position).toString());
					}else{
					    addressText.setText(address5);
					}
					
					
					
					RelativeLayout.LayoutParams namtTextPa = (RelativeLayout.LayoutParams) namtText.getLayoutParams();  
					namtTextPa.width = (int)MeasureUtil.getWidthSize(70f);
					namtTextPa.rightMargin = (int)MeasureUtil.getWidthSize(10f);
					namtText.setLayoutParams(namtTextPa);
					MeasureUtil.setTextSize(addressText, 20);
					
					ImageView iconImage = (ImageView)convertView.findViewById(R.id.scan_bluetooth_item_logo);
					ImageView selectImage = (ImageView)convertView.findViewById(R.id.scan_bluetooth_item_status);
					RelativeLayout.LayoutParams iconImagePa = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();  
					iconImagePa.width = (int)MeasureUtil.getWidthSize(18f);
					iconImagePa.height = (int)MeasureUtil.getHeightSize(30f);
					iconImagePa.leftMargin = (int)MeasureUtil.getWidthSize(20f);
					iconImagePa.rightMargin = (int)MeasureUtil.getWidthSize(30f);
					iconImage.setLayoutParams(iconImagePa);
					
					// Rows are recycled, so the check mark is first hidden and then shown only for
					// the selected position.
					selectImage.setVisibility(View.GONE);
					if(position == select){
						selectImage.setVisibility(View.VISIBLE);
					}
					RelativeLayout.LayoutParams selectImagePa = (RelativeLayout.LayoutParams) selectImage.getLayoutParams();  
					selectImagePa.width = (int)MeasureUtil.getWidthSize(68f);
					selectImagePa.height = (int)MeasureUtil.getHeightSize(68f);
					selectImagePa.rightMargin = (int)MeasureUtil.getWidthSize(20f);
					selectImage.setLayoutParams(selectImagePa);
					
					// The position is stored as the tag so that onClick can recover it.
					convertView.setTag(position);
					convertView.setOnClickListener(ScanningActivity.this);
					
					// Every row gets a fixed height of 68 design units, scaled to the screen.
					AbsListView.LayoutParams pa = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)MeasureUtil.getHeightSize(68f));
					convertView.setLayoutParams(pa);

			    return convertView;
		}
		
	}
}
