/*
 * Runs a screen that scans for Bluetooth LE devices and lets the user pick one to unbind through
 * an HTTP request. The scan callback feeds each newly seen device into deviceList on the UI
 * thread, and each arrival shows a dialog listing the devices through DeviceAdapter. The field
 * select holds the chosen row: it starts at the device whose address matches the application's
 * bind address, and a tap on a row changes it. Confirming the dialog posts the chosen address from
 * a worker thread, and mHandler carries the result back to the main thread. onResume starts
 * scanning and three staggered pulsing rings, and onPause stops both.
 */
package com.telrara.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Receives the taps on device rows: getView registers this activity as each row's click listener.
 */
public class UnbundingActivity extends Activity implements View.OnClickListener {

	/**
	 * Delay in milliseconds after which addScanningTimeout stops the scan.
	 */
	private static final long SCANNING_TIMEOUT = 5 * 1000;
	private final static int ENABLE_BT_REQUEST_ID = 1;
	private TelraRaApplication.OnBluetoothWriteReadListener mBluetoothlistner;

	private BleWrapper mBleWrapper = null;
	private ImageView backImage;
	SharedPreferences sp;
	private ImageView unBundImage;
	private TextView unBundTitle;
	/**
	 * What codes for mHandler, kept distinct from the wave-animation codes declared next to the
	 * handler.
	 */
	private static final int UNBIND = 1095;
	private static final int BINDERROR = 1093;
	private static final int BINDSUCCESS = 1094;
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	private ImageView circleImage1;
	private ImageView circleImage2;
	private ImageView circleImage3;
	private ArrayList<BluetoothDevice> deviceList;
	private DeviceAdapter mDeviceAdapter;
	private ListView bluetoothListView;
	ProgressDialog pd;

	/**
	 * Gap in milliseconds between the starts of the three ring animations: ring 2 starts 600 ms
	 * after ring 1, and ring 3 starts 1200 ms after ring 1.
	 */
	private final static int ANIMATIONEACHOFFSET = 600;

	private Dialog mDeviceDialog;
	private ImageView loadImage;

	/**
	 * Index into deviceList of the row the dialog marks as chosen, or -1 while nothing is chosen;
	 * the OK button reads it and sends no request while it is -1.
	 */
	private int select = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_unbind);
		sp = getSharedPreferences("telrara", 0);
		RelativeLayout bgRe = (RelativeLayout) findViewById(R.id.bluetooth_scan_bga);
		bgRe.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				Utils.readBitMap(UnbundingActivity.this,
						R.drawable.blue_tooth_bg)));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		backImage = (ImageView) findViewById(R.id.bluetooth_scan_back);
		unBundImage = (ImageView) findViewById(R.id.bluetooth_scan_unbund);
		unBundTitle = (TextView) findViewById(R.id.bluetooth_scan_unbund_title);

		RelativeLayout.LayoutParams backImagePa = (LayoutParams) backImage
				.getLayoutParams();
		backImagePa.width = (int) MeasureUtil.getWidthSize(68);
		backImagePa.height = (int) MeasureUtil.getHeightSize(68);
		backImagePa.leftMargin = (int) MeasureUtil.getWidthSize(10);
		backImage.setLayoutParams(backImagePa);

		TextView tipText = (TextView) findViewById(R.id.main_buy_web);
		tipText.setText(getString(R.string.unbunding_your_pig));

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout.LayoutParams unBundImagePa = (LayoutParams) unBundImage
				.getLayoutParams();

		unBundImagePa.width = (int) MeasureUtil.getWidthSize(40);
		unBundImagePa.height = (int) MeasureUtil.getHeightSize(40);
		unBundImagePa.rightMargin = (int) MeasureUtil.getWidthSize(10);
		unBundImagePa.topMargin = (int) MeasureUtil.getHeightSize(15);
		unBundImage.setLayoutParams(unBundImagePa);

		unBundTitle = (TextView) findViewById(R.id.bluetooth_scan_unbund_title);
		RelativeLayout.LayoutParams unBundTitlePa = (LayoutParams) unBundTitle
				.getLayoutParams();

		unBundTitlePa.topMargin = (int) MeasureUtil.getHeightSize(15);
		unBundTitle.setLayoutParams(unBundTitlePa);
		MeasureUtil.setTextSize(unBundTitle, 25);
		unBundTitle.setVisibility(View.GONE);
		unBundImage.setVisibility(View.GONE);

		deviceId = tm.getDeviceId();

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在连接蓝牙,请稍候...");
		pd.setCancelable(true);

		// Every callback here is empty; the listener is only registered on the application object,
		// and onDestroy removes it again.
		mBluetoothlistner = new TelraRaApplication.OnBluetoothWriteReadListener() {

			@Override
			public void onWrite(String uuid, String data, String key) {
			}

			@Override
			public void onRead(String uuid, String data, String key) {

			}

			@Override
			public void onDiscovered(boolean isPig) {
			}

			@Override
			public void onDisconnect() {

			}

			@Override
			public void onConnect() {
			}
		};

		// Calls the application object's disconnect before this screen registers its listener and
		// starts its own scan.
		TelraRaApplication.getInstance().disconnect(true);
		TelraRaApplication.getInstance().addListener(mBluetoothlistner);

		// Scan results may arrive off the main thread, so UI work in this callback is passed to
		// runOnUiThread.
		mBleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
			@Override
			public void uiDeviceFound(final BluetoothDevice device, final int rssi,
					final byte[] record) {
				// A device not seen before goes to handleFoundDevice. A repeat sighting only fills
				// in select, if it is still unset and the address matches the bind address, and
				// then re-shows the dialog.
				if (!deviceList.contains(device)) {
					handleFoundDevice(device, rssi, record);
				} else {
					// indexOf gives the device's existing row. If the bound device was first
					// listed before select was set, a later sighting still marks it.
					if (select == -1 && device.getAddress().equals(
							TelraRaApplication.getInstance().getBindAddress()))
						select = deviceList.indexOf(device);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mDeviceDialog.show();
						}
					});
				}
			}

			@Override
			public void uiDeviceConnected(final BluetoothGatt gatt,
					final BluetoothDevice device) {

			}

			@Override
			public void uiDeviceDisconnected(final BluetoothGatt gatt,
					final BluetoothDevice device) {
			}
		});

		if (mBleWrapper.checkBleHardwareAvailable() == false) {
			bleMissing();
		}

		// The list is created here, after the wrapper, but nothing fills it until scanning starts
		// in onResume.
		deviceList = new ArrayList<BluetoothDevice>();
		circleImage1 = (ImageView) findViewById(R.id.bluetooth_circle1);
		circleImage2 = (ImageView) findViewById(R.id.bluetooth_circle2);
		circleImage3 = (ImageView) findViewById(R.id.bluetooth_circle3);
		RelativeLayout.LayoutParams circleImage1Pa = (LayoutParams) circleImage1
				.getLayoutParams();
		// Width and height both come from getHeightSize, so the ring stays a circle whatever the
		// screen's aspect ratio.
		circleImage1Pa.width = (int) MeasureUtil.getHeightSize(200);// 直径
		circleImage1Pa.height = (int) MeasureUtil.getHeightSize(200);// 直径
		circleImage1Pa.topMargin = (int) MeasureUtil.getHeightSize(145);// 位置调整

		circleImage1.setLayoutParams(circleImage1Pa);
		// All three rings share one LayoutParams object, so they lie exactly on top of each other
		// and differ only in when their animations start.
		circleImage2.setLayoutParams(circleImage1Pa);
		circleImage3.setLayoutParams(circleImage1Pa);

		// Each ring gets its own AnimationSet so the three can run out of phase.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();

		ImageView pigNoseImage = (ImageView) findViewById(R.id.bluetooth_scan_pig_nose);
		RelativeLayout.LayoutParams pigNoseImagePa = (LayoutParams) pigNoseImage
				.getLayoutParams();
		pigNoseImagePa.width = (int) MeasureUtil.getWidthSize(170);
		pigNoseImagePa.height = (int) MeasureUtil.getHeightSize(150);
		pigNoseImagePa.topMargin = (int) MeasureUtil.getHeightSize(170);
		pigNoseImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(10);
		pigNoseImage.setLayoutParams(pigNoseImagePa);

		ImageView pointImage = (ImageView) findViewById(R.id.bluetooth_scan_point);
		RelativeLayout.LayoutParams pointImagePa = (LayoutParams) pointImage
				.getLayoutParams();
		pointImagePa.width = (int) MeasureUtil.getWidthSize(40);
		pointImagePa.height = (int) MeasureUtil.getHeightSize(40);
		pointImage.setLayoutParams(pointImagePa);

		ImageView aboutImage = (ImageView) findViewById(R.id.bluetooth_about_icon);

		RelativeLayout.LayoutParams aboutImagePa = (LayoutParams) aboutImage
				.getLayoutParams();
		aboutImagePa.width = (int) MeasureUtil.getWidthSize(50);
		aboutImagePa.height = (int) MeasureUtil.getHeightSize(50);
		aboutImagePa.topMargin = (int) MeasureUtil.getHeightSize(20);
		aboutImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(10);
		aboutImage.setLayoutParams(aboutImagePa);

		mDeviceAdapter = new DeviceAdapter();
		bluetoothListView = new ListView(this);
		bluetoothListView.setClickable(true);
		bluetoothListView.setAdapter(mDeviceAdapter);
		Builder build = new AlertDialog.Builder(this);
		build.setTitle("选择蓝牙设备");
		build.setPositiveButton("好", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing chosen, the user is told to pick a device and the scan restarts.
				// Sightings then re-show the dialog, because an AlertDialog button dismisses the
				// dialog by default.
				if (select == -1) {
					Toast.makeText(UnbundingActivity.this, "请先勾选您要解绑的蓝牙设备",
							Toast.LENGTH_SHORT).show();
					mBleWrapper.stopScanning();
					mBleWrapper.startScanning();
				} else {
					// The network call runs on its own thread and reports back only through
					// mHandler messages.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HttpPost httpPost = new HttpPost(
										"https://api.device-service.example/MUP008/Device/UnBindDeviceForcePiggy/");
								List<NameValuePair> params = new ArrayList<NameValuePair>();

								// The server receives the chosen device's MAC address,
								// upper-cased, as the DeviceID form field.
								params.add(new BasicNameValuePair("DeviceID",
										deviceList.get(select).getAddress()
												.toUpperCase()));

								httpPost.setEntity(new UrlEncodedFormEntity(
										params, HTTP.UTF_8));

								// Both the connection and the socket read time out after 6000 ms,
								// so a dead network ends up in the catch block instead of blocking
								// this thread indefinitely.
								HttpParams pa = new BasicHttpParams();
								// 设置连接超时
								HttpConnectionParams.setConnectionTimeout(pa,
										6000);

								// 设置socket超时
								HttpConnectionParams.setSoTimeout(pa, 6000);
								httpPost.setParams(pa);

								DefaultHttpClient client = new DefaultHttpClient();
								HttpResponse httpResponse = client.execute(httpPost);

								String responseBody = EntityUtils
										.toString(httpResponse.getEntity());
								client.getConnectionManager().shutdown();
								JSONObject jsonObject = new JSONObject(
										responseBody);
								JSONObject dataJsonObject = jsonObject
										.getJSONObject("Data");

								// Success requires the response JSON to have a "Data" object whose
								// IsUnBindSuccess is true. A false value gives the unbind-error
								// toast, while a missing key makes getJSONObject or getBoolean
								// throw.
								if (dataJsonObject.getBoolean("IsUnBindSuccess")) {
									mHandler.sendEmptyMessage(UNBIND);
								} else {
									Message msg = mHandler.obtainMessage(
											BINDERROR, "解绑出错");
									mHandler.sendMessage(msg);
								}

							} catch (Exception e) {
								// Any failure here, including a connection error, a timeout or
								// malformed JSON, is reported to the user as a network problem.
								Message msg = mHandler.obtainMessage(
										BINDERROR, "请检查网络");
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});
		// The dialog's only content is the device list view, so the adapter's rows and tap
		// handling make up the whole selection UI.
		build.setView(bluetoothListView);
		mDeviceDialog = build.create();
		loadImage = (ImageView) findViewById(R.id.load_bg);

		Intent intent = getIntent();
		// When the launching intent carries loadbg=true, a full overlay fades from opaque to
		// transparent over 3000 ms. fillAfter keeps it invisible until onAnimationEnd hides it.
		if (intent != null && intent.getBooleanExtra("loadbg", false)) {
			loadImage.setVisibility(View.VISIBLE);
			AlphaAnimation ani = new AlphaAnimation(1, 0);
			ani.setDuration(3000);
			ani.setFillAfter(true);

			ani.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadImage.clearAnimation();
					loadImage.setVisibility(View.GONE);
				}
			});
			loadImage.startAnimation(ani);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without Bluetooth enabled, nothing scans. The user is offered the system enable request,
		// and its answer comes back in onActivityResult.
		if (mBleWrapper.isBtEnabled() == false) {
			Builder build = new Builder(this);
			build.setTitle("没有检测到小猪");
			build.setIcon(R.drawable.bluetooth_warn);
			build.setMessage("请检测您的手机是否已经打开蓝牙设备?");
			build.setPositiveButton("好的", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
					dialog.dismiss();
				}
			}).show();

		} else {

			// The wrapper is initialized again on every resume before scanning starts, and the
			// wave animation marks scanning as active.
			mBleWrapper.initialize();
			mBleWrapper.startScanning();
			showWaveAnimation();
			invalidateOptionsMenu();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions from stopping the scan or clearing the rings are swallowed, so pausing always
		// completes.
		try{
			mBleWrapper.stopScanning();
			cancalWaveAnimation();
		}
		catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled enable request ends the screen. Any other result goes to the default
		// handling, and the next onResume checks Bluetooth again.
		if (requestCode == ENABLE_BT_REQUEST_ID && resultCode == Activity.RESULT_CANCELED) {
			btDisabled();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Schedules a one-shot stop 5000 ms ahead. It ends the scan, refreshes the options menu and
	 * sends CELSE_WAVE_ANI to hide the rings; it does nothing if the wrapper is null.
	 */
	private void addScanningTimeout() {
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				if (mBleWrapper == null)
					return;
				mBleWrapper.stopScanning();
				invalidateOptionsMenu();
				mHandler.sendEmptyMessage(CELSE_WAVE_ANI);

			}
		};
		mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
	}

	/**
	 * The list is checked again inside the runnable because two sightings of one device can both
	 * pass the caller's check before either runnable runs.
	 */
	private void handleFoundDevice(final BluetoothDevice device,
			final int rssi, final byte[] scanRecord) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// adding new devices to the listview
				if (deviceList.contains(device))
					return;
				// select is set to the list size before the add, which is the index the device is
				// about to get. For example, with two devices listed, the bound device becomes row
				// 2 and select is 2.
				if (device.getAddress().equals(
						TelraRaApplication.getInstance().getBindAddress()))
					select = deviceList.size();
				deviceList.add(device);
				mDeviceAdapter.notifyDataSetChanged();
				mDeviceDialog.show();

			}
		});
	}

	/**
	 * Called when the user declines to enable Bluetooth; it shows a toast and closes the screen.
	 */
	private void btDisabled() {
		Toast.makeText(this, "Sorry, BT has to be turned ON for us to work!",
				Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Shows a toast and calls finish; onCreate keeps running after this call.
	 */
	private void bleMissing() {
		Toast.makeText(this,
				"BLE Hardware is required but not available!",
				Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Balances the addListener call in onCreate.
		TelraRaApplication.getInstance().removeListener(mBluetoothlistner);
		super.onDestroy();
	}

	/**
	 * Builds one pulsing ring: each cycle scales it from 1.0 to 2.3 times its size around its
	 * center while fading it from full to 0.1 opacity, then restarts.
	 */
	private AnimationSet getNewAnimationSet() {

		// 初始化动画集合
		AnimationSet as = new AnimationSet(true);

		// 初始化缩放动画
		ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE); // 设置循环模式

		// 实例化淡出动画
		AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		// Setting the duration on the set passes 1800 ms on to both children, so the fade lasts as
		// long as the growth, though the fade sets no duration itself.
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);

		return as;

	}

	/**
	 * Reads deviceList and select straight from the activity, so callers must call
	 * notifyDataSetChanged after changing either.
	 */
	private class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows while the list is null.
			return deviceList != null ? deviceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return deviceList != null ? deviceList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, so every view property below is reset on each
			// call instead of only when the row is inflated.
			BluetoothDevice device = deviceList.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.scan_bluetooth_item, null);
			}
			TextView namtText = (TextView) convertView
					.findViewById(R.id.scan_bluetooth_item_name);

			namtText.setText(device.getName());
			TextView addressText = (TextView) convertView
					.findViewById(R.id.scan_bluetooth_item_address);
			addressText.setText(device.getAddress());

			// 设置自适应空间
			RelativeLayout.LayoutParams namtTextPa = (LayoutParams) namtText
					.getLayoutParams();
			namtTextPa.width = (int) MeasureUtil.getWidthSize(70);
			namtTextPa.rightMargin = (int) MeasureUtil.getWidthSize(10);
			namtText.setLayoutParams(namtTextPa);

			MeasureUtil.setTextSize(namtText, 20);
			MeasureUtil.setTextSize(addressText, 20);
			ImageView iconImage = (ImageView) convertView
					.findViewById(R.id.scan_bluetooth_item_logo);

			ImageView selectImage = (ImageView) convertView
					.findViewById(R.id.scan_bluetooth_item_status);
			RelativeLayout.LayoutParams iconImagePa = (LayoutParams) iconImage
					.getLayoutParams();
			iconImagePa.width = (int) MeasureUtil.getWidthSize(18);
			iconImagePa.height = (int) MeasureUtil.getHeightSize(30);
			iconImagePa.leftMargin = (int) MeasureUtil.getWidthSize(20);
			iconImagePa.rightMargin = (int) MeasureUtil.getWidthSize(30);
			iconImage.setLayoutParams(iconImagePa);

			// Hides the check mark before showing it again only on the chosen row, so a reused row
			// never keeps a stale mark.
			selectImage.setVisibility(View.GONE);
			if(position==select)
				selectImage.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams selectImagePa = (LayoutParams) selectImage
					.getLayoutParams();
			selectImagePa.width = (int) MeasureUtil.getWidthSize(68);
			selectImagePa.height = (int) MeasureUtil.getHeightSize(68);
			selectImagePa.rightMargin = (int) MeasureUtil.getWidthSize(20);

			selectImage.setLayoutParams(selectImagePa);

			// The tag stores the row position, which onClick casts back to the new select.
			convertView.setTag(position);
			convertView.setOnClickListener(UnbundingActivity.this);

			// Fixes each row's height at 68 scaled units across the full width.
			AbsListView.LayoutParams pa = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) MeasureUtil
							.getHeightSize(68));
			convertView.setLayoutParams(pa);
			return convertView;
		}
	}

	private final static int CELSE_WAVE_ANI = 0x444;
	private final static int FIRST_WAVE_ANI = 0x333;
	private final static int SECOND_WAVE_ANI = 0x222;
	private String deviceId;
	/**
	 * Created on the main thread, so the worker thread's results and the delayed ring starts are
	 * handled there. SECOND_WAVE_ANI starts ring 2, FIRST_WAVE_ANI starts ring 3, and
	 * CELSE_WAVE_ANI hides all three.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SECOND_WAVE_ANI)
				circleImage2.startAnimation(aniSet2);
			else if (msg.what == FIRST_WAVE_ANI)
				circleImage3.startAnimation(aniSet3);
			else if (msg.what == CELSE_WAVE_ANI)
				cancalWaveAnimation();
			else if (msg.what == BINDERROR) {
				// Dismisses the progress dialog only when it is showing, then shows the error text
				// carried in msg.obj.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(UnbundingActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == UNBIND) {
				// A successful unbind shows a toast and closes the screen.
				Toast.makeText(UnbundingActivity.this, "成功解绑",
						Toast.LENGTH_SHORT).show();
				finish();

			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Starts ring 1 at once and schedules rings 2 and 3 at 600 ms and 1200 ms. With an 1800 ms
	 * cycle, this spaces the three pulses a third of a cycle apart.
	 */
	private void showWaveAnimation() {
		circleImage1.setVisibility(View.VISIBLE);
		circleImage2.setVisibility(View.VISIBLE);
		circleImage3.setVisibility(View.VISIBLE);

		circleImage1.startAnimation(aniSet);
		mHandler.sendEmptyMessageDelayed(SECOND_WAVE_ANI, ANIMATIONEACHOFFSET);
		mHandler.sendEmptyMessageDelayed(FIRST_WAVE_ANI,
				ANIMATIONEACHOFFSET * 2);
	}

	/**
	 * Clearing the animations stops the infinite repeats, and GONE hides the rings. A delayed
	 * ring-start message still pending can restart an animation on a hidden ring.
	 */
	private void cancalWaveAnimation() {
		circleImage1.clearAnimation();
		circleImage2.clearAnimation();
		circleImage3.clearAnimation();

		circleImage1.setVisibility(View.GONE);
		circleImage2.setVisibility(View.GONE);
		circleImage3.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Takes the tapped row's position from its tag and redraws the list so the check mark
		// moves to that row.
		select = (Integer) v.getTag();
		mDeviceAdapter.notifyDataSetChanged();
	}

}
