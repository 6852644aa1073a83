/*
 * Connects the app to one Bluetooth LE sensor device and stores its readings in a local database
 * for the rest of the app. onCreate opens the database session and publishes the instance.
 * connection binds BluetoothLeService and registers mGattUpdateReceiver, which turns GATT
 * broadcasts into calls on every OnBluetoothWriteReadListener. The built-in mBlueListener routes
 * each received value: readHistory stores back-filled history records, FHP data goes straight to
 * OnNotificationListeners, and saveCe builds one CeBean from four characteristics before inserting
 * it. Static fields (ceBean, ce_step, times, startTime, IS_Connect) hold the progress of these
 * multi-step exchanges between callbacks. write and setNotification do nothing until service
 * discovery has filled BluetoothConstant.charaMap.
 */
package com.telrara;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.telrara.bean.ReportInfo;
import com.telrara.bluetooth.BluetoothConstant;
import com.telrara.bluetooth.BluetoothLeService;
import com.telrara.bluetooth.SampleGattAttributes;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.CeBeanDao;
import com.telrara.data.dao.DaoMaster;
import com.telrara.data.dao.DaoSession;
import com.telrara.data.dao.DataParser;
import com.telrara.data.dao.QueryFactory;
import com.telrara.data.dao.ReportBean;
import com.telrara.data.dao.ReportBeanDao;
import com.telrara.data.dao.SkinBeanDao;
import com.telrara.data.dao.UserBean;
import com.telrara.module.home.HomePage;
import com.telrara.util.Constant;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The static helpers below all reach the device and database through the single instance that
 * onCreate stores in mInstance.
 */
public class TelraRaApplication extends Application {

	/**
	 * Type codes passed to OnNotificationListener.onRead; TYPE_FHP tags FHP data, and TYPE_CE_ALL
	 * is the bean type saveCe gives a CeBean it has to create itself.
	 */
	public static final int TYPE_ALARM = 1;
	public static final int TYPE_CE_ALL = 2;
	public static final int TYPE_CE_OTHER = 3;
	public static final int TYPE_FHP = 4;
	public static final int TYPE_HISTORY = 5;

	private BluetoothLeService mBluetoothLeService = null;

	/**
	 * Each broadcast is handed to these lists in registration order.
	 */
	private List<OnBluetoothWriteReadListener> mWriteReadListners = new ArrayList<OnBluetoothWriteReadListener>();
	private List<OnNotificationListener> mNotifyListners = new ArrayList<OnNotificationListener>();

	public ArrayList<ReportInfo> reInfoList = new ArrayList<ReportInfo>();

	private static TelraRaApplication mInstance;
	/**
	 * The uuid of this user is stamped on every CeBean stored by readHistory, writeCeFirst and
	 * saveCe.
	 */
	public static UserBean userInfo = new UserBean();
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;

	private boolean isChecked, isChecked_2;
	private SharedPreferences sp;
	/**
	 * 1,800,000 ms, the spacing between consecutive history records.
	 */
	private static final long INTERVAL = 1000 * 60 * 30;// 毫秒
	/**
	 * Set true only after service discovery is handled and false on disconnect; readHistory asks
	 * for further records only while it is true.
	 */
	private static boolean IS_Connect = false;// 是否连接
	/**
	 * Count of history records handled in the current read; record n is timestamped startTime
	 * minus n intervals.
	 */
	private static int times = 0;
	public static int CURRENT_TYPE = 0;

	private static final void startHistory() {
		Date date = new Date();
		int minutes = date.getMinutes();
		// 如果超过30分钟,则置于30分钟,否则置于0分钟
		date = new Date(date.getYear(), date.getMonth(), date.getDate(),
				date.getHours(), minutes < 30 ? 0 : 30);
		// The five-argument Date constructor leaves seconds at zero, so 14:47:20 gives a startTime
		// of 14:30:00 and 14:12:05 gives 14:00:00, the timestamp of the newest record.
		startTime = date.getTime();
		// Reset so the first record received gets startTime itself.
		times = 0;
		// 1.开启读取历史数据
		getInstance().setNotification("0000ffa1-0000-1000-8000-00805f9b34fb", true);
		// 2.初始化数据标识位
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x00");
		// 3.开始读取历史数据
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x20");
	}

	/**
	 * Sends the same 0x20 request as startHistory; readHistory calls it after each non-empty
	 * record pair.
	 */
	private static final void writeHistory() {
		// 读取下一条数据
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x20");
	}

	// 起始时间
	private static long startTime = 0;

	/**
	 * Resets only the step counter; values already set on the current ceBean stay.
	 */
	public static void reStartbean() {
		ce_step = 1;
	}

	/**
	 * 接收历史数据
	 * 
	 * @param value
	 *            温度 湿度 紫外线 磁场
	 */
	private static final void readHistory(String value) {
		// Indices 0 to 3 are temperature, humidity, UV and magnetic field of the first record, and
		// indices 4 to 7 the same for the second.
		int[] saves = DataParser.getHistoryList(value);
		// A first record of all zeros means the device has nothing more, so the read ends without
		// storing anything.
		if (saves[0] == 0 && saves[1] == 0 && saves[2] == 0 && saves[3] == 0)
		{
			times = 0;
			getInstance().setNotification("0000ffa1-0000-1000-8000-00805f9b34fb", false);
			return;
		} else {
			// With times 0 this is startTime; with times 2 it is startTime minus 60 minutes.
			Date date = new Date(startTime - INTERVAL * times);
			CeBean tempBean = getCeBeanDao().querySingle(
					QueryFactory.createSqlAt(date.getTime(), QueryFactory.TYPE_HISTORY));
			// The existing row with that time and TYPE_HISTORY is looked up first, so history that
			// has already been stored is not inserted twice when the device is read again. The avg()
			// query always gives one row; its TYPE is null when no row matched.
			if (tempBean == null || tempBean.getType() == null) {
				CeBean ceBean = new CeBean();
				ceBean.setTemp(saves[0]);
				ceBean.setHum(saves[1]);
				ceBean.setUvi(saves[2]);
				ceBean.setEmr(saves[3]);
				ceBean.setType(QueryFactory.TYPE_HISTORY);// 表示是历史数据
				ceBean.setTime(date);
				ceBean.setUuid(userInfo.getUuid());

				getCeBeanDao().insert(ceBean);
			}

			times++;

			// One notification carries two records. All four fields of the second half being zero
			// is the end mark, so the history read stops after the first.
			if (saves[4] == 0 && saves[5] == 0 && saves[6] == 0
					&& saves[7] == 0) {
				times = 0;
				getInstance().setNotification("0000ffa1-0000-1000-8000-00805f9b34fb",
						false);
				return;

			} else {
				// The next pair is requested before the second record is stored, and only while
				// the link counts as connected.
				if (IS_Connect) {
					writeHistory();
				}

				// Worked example: with startTime 14:30, the first notification stores records at
				// 14:30 and 14:00 and leaves times at 2, so the next one stores 13:30 and 13:00.
				Date date2 = new Date(startTime - INTERVAL * times);
				CeBean tempBean2 = getCeBeanDao().querySingle(
						QueryFactory.createSqlAt(date2.getTime(), QueryFactory.TYPE_HISTORY));
				if (tempBean2 == null || tempBean2.getType() == null) {
					CeBean ceBean2 = new CeBean();
					ceBean2.setTemp(saves[4]);
					ceBean2.setHum(saves[5]);
					ceBean2.setUvi(saves[6]);
					ceBean2.setEmr(saves[7]);
					ceBean2.setType(QueryFactory.TYPE_HISTORY);
					ceBean2.setTime(date2);
					ceBean2.setUuid(userInfo.getUuid());
					getCeBeanDao().insert(ceBean2);
				}
				times++;
			}
		}
	}

	/**
	 * Fhp
	 */
	public static final void writeFhp() {
		// 1.开始Fhp数据检测
		getInstance().setNotification("0000ffa4-0000-1000-8000-00805f9b34fb", true);
		// 2.发送检测命令
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x04");
	}

	// 接收到数据的次数（用于判断Ce数据是否捕捉完成）
	private static int ce_step = 1;
	private static CeBean ceBean = null;

	/**
	 * 开始第一次Ce采集（温湿度、电量）
	 * 
	 * @param type
	 *            Ce的类型
	 */
	public final static void writeCeFirst(int type) {
		// Each collection starts from a new bean, so values left by an earlier unfinished
		// collection are dropped.
		ceBean = new CeBean();
		// 设置类型
		ceBean.setBeanType(type);
		// 设置类型
		ceBean.setType(QueryFactory.TYPE_NORMAL);
		// 设置所属人
		ceBean.setUuid("" + userInfo.getUuid());
		// 设置开始次数
		ce_step = 1;
		// Turns off UV and magnetic notifications and clears isAlarm, so readings on those keys
		// later reach saveCe rather than the alarm branch of mBlueListener.
		getInstance().stopAlarmThreshold();
		// 1.取消Fhp接收
		getInstance().setNotification("0000ffa4-0000-1000-8000-00805f9b34fb", false);
		// 2.温湿度接收
		getInstance().setNotification("0000ffa2-0000-1000-8000-00805f9b34fb", true);
		// 3.发送温湿度提取指令
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x01");
		// 4.电量接收
		getInstance().setNotification("0000ffa6-0000-1000-8000-00805f9b34fb", true);
		// 5.发送电量提取指令
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x10");
	}

	// 第二次采集——————————————————————————————————————————————————————————————————————————————————

	public final static void writeCeSecond() {
		// 1.取消温湿度
		getInstance().setNotification("0000ffa2-0000-1000-8000-00805f9b34fb", false);
		// 2.取消电量
		getInstance().setNotification("0000ffa6-0000-1000-8000-00805f9b34fb", false);
		// 3.紫外线数据接收
		getInstance().setNotification("0000ffa3-0000-1000-8000-00805f9b34fb", true);
		// 4.紫外线提取命令
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x02");
		// 5.磁场接收
		getInstance().setNotification("0000ffa5-0000-1000-8000-00805f9b34fb", true);
		// 6.磁场提取命令
		getInstance().write("0000ffa7-0000-1000-8000-00805f9b34fb", "0x08");
	}

	public ArrayList<ReportBean> getReportList() {
		return reportList;
	}

	public void setReportList(ArrayList<ReportBean> reportList) {
		this.reportList = reportList;
	}

	private ArrayList<ReportBean> reportList;

	public boolean getChecked_2() {
		// Reads the stored preference on every call, so the field only mirrors the last value
		// read.
		isChecked_2 = sp.getBoolean("isChecked_2", false);
		return isChecked_2;
	}

	public void setChecked_2(boolean isChecked) {
		// commit writes synchronously, so the value is stored before the field is updated.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isChecked_2", isChecked);
		editor.commit();
		this.isChecked_2 = isChecked;
	}

	public boolean getChecked() {
		isChecked = sp.getBoolean("isChecked", false);
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isChecked", isChecked);
		editor.commit();
		this.isChecked = isChecked;
	}

	/**
	 * Addresses are kept upper case, e.g. "aa:bb" is stored as "AA:BB"; a null argument to the
	 * setter throws a NullPointerException.
	 */
	private String bindAddress = "65";

	public String getBindAddress() {
		return bindAddress;
	}

	public void setBindAddress(String bindAddress) {
		this.bindAddress = bindAddress.toUpperCase();
	}

	private String listName = "";

	public String getListName() {
		return listName;
	}

	public void setListName(String address5) {
		this.listName = address5;
	}

	public static TelraRaApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// sp, mInstance and the database must all be set here before any getter, listener or
		// static helper of this class runs.
		sp = getSharedPreferences("telrara", Context.MODE_PRIVATE);
		mInstance = this;
		MeasureUtil.init(this);
		create();
	}

	private void create() {
		// The session is static and shared by every getXxxDao helper; until create has run those
		// helpers throw a NullPointerException.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "dao.db", null);
		daoMaster = new DaoMaster(helper.getWritableDatabase());
		daoSession = daoMaster.newSession();
	}

	public static CeBeanDao getCeBeanDao() {
		return daoSession.getCeBeanDao();

	}

	public static SkinBeanDao getSkinBeanDao() {
		return daoSession.getSkinBeanDao();

	}

	public static ReportBeanDao getReportBeanDao() {
		return daoSession.getReportBeanDao();

	}

	public static DaoSession getDaoSession() {
		return daoSession;
	}

	public static void setDaoSession(DaoSession daoSession) {
		TelraRaApplication.daoSession = daoSession;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

	public boolean isAlarm() {
		return isAlarm;
	}

	private boolean isKill = false;
	private boolean isBroke = false;
	private boolean isConnect = false;
	private boolean opeartion = false;
	private String sAddress = null;
	private boolean isAlarm = false;

	public boolean isConnect() {
		return isConnect;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Log.e("TAGGER", "onServiceConnected");
			// The service is reached in-process through its LocalBinder.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// The connection is attempted only when initialize succeeds, using the address saved
			// by connection or reconnection.
			if (mBluetoothLeService.initialize()) {
				mBluetoothLeService.connect(sAddress);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.e("TAGGER", "onServiceDisconnected");
		}
	};

	/**
	 * The receiver and mBlueListener are registered here, the receiver only while opeartion is false.
	 * disconnect unregisters the receiver only while opeartion is true, which keeps connect and
	 * disconnect calls paired.
	 */
	public void connection(String address) {
		// Saved here because onServiceConnected reads it later, once the bind completes.
		sAddress = address;
		mBluetoothLeService = null;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		if (!opeartion)
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// addListener ignores duplicates, so repeated connection calls keep a single
		// mBlueListener.
		addListener(mBlueListener);
		opeartion = true;
		isBroke = false;
	}

	public void reconnection() {
		// Needs the address of an earlier connection call; mBlueListener is not added again, and
		// disconnect never removes it.
		if (sAddress != null) {
			mBluetoothLeService = null;
			Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			opeartion = true;
		}
	}

	public boolean isBroke() {
		return isBroke;
	}

	public void disconnect(boolean isKill) {
		if (opeartion) {
			isBroke = true;
			this.isKill = isKill;
			opeartion = false;
			// The receiver and the service are released before the GATT is closed, so the state is
			// first reset here as for a dropped link. Setting isBroke lets callers tell a requested
			// disconnect apart from a dropped link.
			mGattUpdateReceiver.onReceive(this, new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action sent by the service maps to one listener callback; unknown actions are
			// ignored.
			String action = intent.getAction();

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// 连接成功
				Log.e("TAGGER", "connected");
				isConnect = true;

				for (Iterator<OnBluetoothWriteReadListener> iters = mWriteReadListners
						.iterator(); iters.hasNext();) {
					iters.next().onConnect();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				// Cleared first so a history read in progress stops asking the device for more
				// records.
				IS_Connect = false;
				Log.e("TAGGER", "Disconnected");
				// 连接断开
				BluetoothConstant.clear();
				isConnect = false;

				for (Iterator<OnBluetoothWriteReadListener> iters = mWriteReadListners
						.iterator(); iters.hasNext();) {
					iters.next().onDisconnect();
				}

				for (Iterator<OnNotificationListener> iters = mNotifyListners
						.iterator(); iters.hasNext();) {
					iters.next().onDisconnect();
				}

				if (mBluetoothLeService != null && sAddress != null
						&& !BluetoothConstant.charaMap.isEmpty()) {
					isKill = false;
				} else if (isKill) {
					isKill = false;
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.e("TAGGER", "DISCOVERED");
				// 连接成功后，初始化服务
				if (!BluetoothConstant.initCharaMap) {
					displayGattServices(mBluetoothLeService
							.getSupportedGattServices());
				}

				// History read and alarm thresholds start only when at least one known
				// characteristic was found.
				if (!BluetoothConstant.charaMap.isEmpty()) {
					// 1.开启historyRead
					startHistory();
					startAlarmThreshold();
				}

				for (Iterator<OnBluetoothWriteReadListener> iters = mWriteReadListners
						.iterator(); iters.hasNext();) {
					// Listeners learn whether the device exposed any usable characteristic.
					iters.next().onDiscovered(
							!BluetoothConstant.charaMap.isEmpty());
				}
				// Set only after startHistory has sent its requests.
				IS_Connect = true;
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				for (Iterator<OnBluetoothWriteReadListener> iters = mWriteReadListners
						.iterator(); iters.hasNext();) {
					// The data string is passed in the second argument and the third is null, so
					// in mBlueListener the parameter named address holds the received data.
					iters.next()
							.onRead(
									intent.getStringExtra("com.example.bluetooth.le.UUID"),
									intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"),
									null);
				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_WRITEABLE".equals(action)) {

				for (Iterator<OnBluetoothWriteReadListener> iters = mWriteReadListners
						.iterator(); iters.hasNext();) {
					// For writes the UUID comes first and the written value third.
					iters.next()
							.onWrite(
									intent.getStringExtra("com.example.bluetooth.le.UUID"),
									null,
									intent.getStringExtra("com.example.bluetooth.le.VALUE"));
				}
			}
		}
	};

	private OnBluetoothWriteReadListener mBlueListener = new OnBluetoothWriteReadListener() {
		@Override
		public void onWrite(String key, String address, String value) {
		}

		@Override
		public void onRead(String key, String address, String value) {
			Log.w("Onread", key + "|" + address+isAlarm);
			if (key != null) {

				// While the alarm is armed, UV and magnetic readings only raise notifications and
				// are not stored in ceBean.
				if (isAlarm
						&& (key.equals("0000ffa3-0000-1000-8000-00805f9b34fb") || key
								.equals("0000ffa5-0000-1000-8000-00805f9b34fb"))) {
					NotificationManager nManager = (NotificationManager) TelraRaApplication.
							this.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.icon, "通知",
							System.currentTimeMillis());
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND;
					Intent intent;
					PendingIntent pIntent = null;

					// The "environment" preference defaults to true; "dateuv" holds the last day a
					// UV notification was shown.
					if (key.equals("0000ffa3-0000-1000-8000-00805f9b34fb") && sp.getBoolean("environment", true)) {
						Log.v("dev#####uuid", "紫外线超标");

						Date d = new Date();
						System.out.println(d);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// The date is compared as a yyyy-MM-dd string, so at most one UV
						// notification appears per calendar day.
						String dateNowStr = sdf.format(d);

						String dateShow = sp.getString("dateuv", "");

						if (!dateShow.equals(dateNowStr)) {
							intent = new Intent(getApplicationContext(),HomePage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		                    notification.setLatestEventInfo(getApplicationContext(), "通知","紫外线超标", pIntent);
							// UV and radiation use ids 1 and 2, so each replaces only its own
							// earlier notification.
							nManager.notify(1, notification);
							SharedPreferences.Editor ed = sp.edit();
							ed.putString("dateuv", dateNowStr);
							ed.commit();
						}
					} else if (key.equals("0000ffa5-0000-1000-8000-00805f9b34fb") && sp.getBoolean("environment", true)) {
						Log.v("dev#####uuid", "辐射超标");

						Date d = new Date();
						System.out.println(d);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String dateNowStr = sdf.format(d);
						String dateShow = sp.getString("dateenv", "");

						if (!dateShow.equals(dateNowStr)) {
							intent = new Intent(getApplicationContext(),HomePage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		                    notification.setLatestEventInfo(getApplicationContext(),"通知", "辐射超标" , pIntent);
							nManager.notify(2, notification);
							SharedPreferences.Editor ed = sp.edit();
							ed.putString("dateenv", dateNowStr);
							ed.commit();
						}
					}
				} else {
					// 读取历史数据
					if ("0000ffa1-0000-1000-8000-00805f9b34fb".equals(key)) {
						readHistory(address);
					}
					// FHP data is forwarded unparsed with TYPE_FHP; every other key, ffa1
					// included, goes to saveCe, which only runs its completion check for keys it
					// does not handle.
					if ("0000ffa4-0000-1000-8000-00805f9b34fb".equals(key)) {
						for (Iterator<OnNotificationListener> iters = mNotifyListners
								.iterator(); iters.hasNext();) {
							iters.next().onRead(TYPE_FHP,
									address);
						}
					} else {
						saveCe(key, address);
					}
				}

			}
		}

		@Override
		public void onDiscovered(boolean state) {
		}

		@Override
		public void onDisconnect() {
			// An interrupted collection is discarded so the next one starts from step 1 with a new
			// bean.
			ceBean = null;
			ce_step = 1;
		}

		@Override
		public void onConnect() {

		}
	};

	public void addListener(OnBluetoothWriteReadListener listner) {
		// Null and already present listeners are ignored.
		if (listner != null && !mWriteReadListners.contains(listner)) {
			mWriteReadListners.add(listner);
		}
	}

	public void removeListener(OnBluetoothWriteReadListener listner) {
		if (listner != null) {
			mWriteReadListners.remove(listner);
		}
	}

	public void addListener(OnNotificationListener listner) {
		if (listner != null && !mNotifyListners.contains(listner)) {
			mNotifyListners.add(listner);
		}
	}

	public void removeListener(OnNotificationListener listner) {
		if (listner != null) {
			mNotifyListners.remove(listner);
		}
	}

	/**
	 * Returns true once the value is handed to the service; false when the map is not initialised
	 * or the key has no characteristic.
	 */
	public boolean write(String key, String value) {
		boolean tag = false;
		if (BluetoothConstant.initCharaMap) {
			BluetoothGattCharacteristic gattCharacteristic = BluetoothConstant.charaMap
					.get(key);
			if (gattCharacteristic != null) {
				final int charaProp = gattCharacteristic.getProperties();
				if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
					// Integer.decode accepts the "0x.." strings. A command is sent as one UINT8
					// byte; a four-digit value such as "0x0100" (256) as two bytes, high byte first.
					if (value.length() > 4) {
						int v = Integer.decode(value);
						gattCharacteristic.setValue(new byte[] { (byte) (v >> 8), (byte) v });
					} else {
						gattCharacteristic.setValue(Integer.decode(value),
								BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					}
					gattCharacteristic
							.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					mBluetoothLeService
							.writeCharacteristic(gattCharacteristic);
					tag = true;
				}
			}
		}
		return tag;
	}

	public boolean setNotification(String key, boolean tag) {
		boolean b = false;

		if (BluetoothConstant.initCharaMap) {
			boolean is = BluetoothConstant.isNotify(key);
			// Nothing is sent when the requested state matches the state recorded in
			// BluetoothConstant, and false is returned.
			if (is != tag) {
				BluetoothGattCharacteristic gattCharacteristic = BluetoothConstant.charaMap
						.get(key);
				if (gattCharacteristic != null) {
					final int charaProp = gattCharacteristic.getProperties();

					if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						mBluetoothLeService.setCharacteristicNotification(
								gattCharacteristic, key, tag);
						// The new state is recorded right after the request so later calls compare
						// against it.
						BluetoothConstant.setNotify(key, tag);
						b = true;
					}
				}
			}
		}
		return b;
	}

	/**
	 * 开启报警
	 * */
	public void startAlarmThreshold() {
		// 1.开始紫外线检测
		getInstance().setNotification("0000ffa3-0000-1000-8000-00805f9b34fb", true);
		// Arms the alarm branch of mBlueListener; each threshold "0x0100" is written as the two
		// bytes 0x01 0x00.
		setAlarm(true);
		// 3.紫外阈值
		getInstance().write("0000ffa8-0000-1000-8000-00805f9b34fb",
				"0x0100");
		// 4.开启辐射检测
		getInstance().setNotification("0000ffa5-0000-1000-8000-00805f9b34fb", true);
		// 5.设置辐射阈值
		getInstance().write("0000ffa9-0000-1000-8000-00805f9b34fb",
				"0x0100");
	}

	/**
	 * 关闭报警
	 * */
	public void stopAlarmThreshold() {
		// 1.关闭紫外线检测
		getInstance().setNotification("0000ffa3-0000-1000-8000-00805f9b34fb", false);
		// Both alarm notifications are turned off before isAlarm is cleared.
		getInstance().setNotification("0000ffa5-0000-1000-8000-00805f9b34fb", false);
		setAlarm(false);
	}

	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// A null or empty list adds nothing, and the flag below then depends only on what charaMap
		// already holds.
		boolean b = gattServices != null && !gattServices.isEmpty();
		if (b) {
			for (BluetoothGattService gattService : gattServices) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattService
						.getCharacteristics()) {
					String key = gattCharacteristic.getUuid().toString();
					// Only characteristics that SampleGattAttributes knows are kept, each recorded
					// as not notifying.
					if (SampleGattAttributes.lookup(key, null) != null) {
						BluetoothConstant.charaMap.put(key, gattCharacteristic);
						BluetoothConstant.notifyMap.put(key, false);
					}
				}
			}
		}
		BluetoothConstant.initCharaMap(!BluetoothConstant.charaMap.isEmpty());
	}

	private IntentFilter makeGattUpdateIntentFilter() {
		// These are exactly the actions handled by mGattUpdateReceiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITEABLE");

		return intentFilter;
	}

	/**
	 * Callbacks driven by mGattUpdateReceiver; onDiscovered receives whether any usable
	 * characteristic was found.
	 */
	public interface OnBluetoothWriteReadListener {
		public void onDiscovered(boolean state);

		public void onWrite(String key, String address, String value);

		public void onRead(String key, String address, String value);

		public void onConnect();

		public void onDisconnect();
	}

	/**
	 * onRead receives a type code with either the raw FHP string or the CeBean just saved.
	 */
	public interface OnNotificationListener {

		public void onRead(int type, Object obj);

		public void onDisconnect();
	}

	private void saveCe(String key, String address) {
		// Created lazily when a reading arrives without writeCeFirst, e.g. after a disconnect
		// nulled the bean.
		if (ceBean == null) {
			ceBean = new CeBean();
			ceBean.setType(QueryFactory.TYPE_NORMAL);
			ceBean.setUuid(userInfo.getUuid());
			ceBean.setBeanType(TYPE_CE_ALL);
		}

		int[] values;
		if ("0000ffa2-0000-1000-8000-00805f9b34fb".equals(key)) {
			// ce_step doubles on each of the four keys: temperature and power take it from 1 to 4,
			// which starts writeCeSecond, and UV plus magnetic field take it to 16, which saves
			// the bean.
			ce_step = ce_step << 1;
			// 取消温湿度接收
			setNotification("0000ffa2-0000-1000-8000-00805f9b34fb", false);
			// 获得当前数据
			values = DataParser.getTempAndHum(address);
			// 填创建CeBean实体
			ceBean.setTemp(values[0]);
			ceBean.setHum(values[1]);
			// 两项数据接收完成，执行下一采集
			if (ce_step >= 4) {
				// 开始特殊数据提取
				writeCeSecond();
			}
		} else if ("0000ffa3-0000-1000-8000-00805f9b34fb".equals(key)) {
			ce_step = ce_step << 1;
			// 获得当前数据
			values = DataParser.getUVI(address);
			// 填创建CeBean实体
			ceBean.setUvi(values[0]);
		} else if ("0000ffa5-0000-1000-8000-00805f9b34fb".equals(key)) {
			ce_step = ce_step << 1;
			// 获得当前数据
			values = DataParser.getMAG(address);
			// 填创建CeBean实体
			ceBean.setEmr(values[0]);
		} else if ("0000ffa6-0000-1000-8000-00805f9b34fb".equals(key)) {
			ce_step = ce_step << 1;
			// 取消电量接收
			setNotification("0000ffa6-0000-1000-8000-00805f9b34fb", false);
			// 获得当前数据
			values = DataParser.getPower(address);
			// 电量等级
			Constant.BATTERY_LEVEL = PigUtil.getPower(values[0]);
			// 两项数据接收完成，执行下一采集
			if (ce_step >= 4) {
				// 开始特殊数据提取
				writeCeSecond();
			}
		}
		// 16 is reached after four readings, so the bean is complete only when all four
		// characteristics have answered.
		if (ce_step >= 16) {
			// 更新时间
			ceBean.setTime(new Date());
			// Inserted with the current time as its timestamp.
			getCeBeanDao().insert(ceBean);
			Log.w("CeBean", ceBean.toString());
			ce_step = 1;
			// 通知UI
			for (Iterator<OnNotificationListener> iters = mNotifyListners
					.iterator(); iters.hasNext();) {
				// Listeners receive the bean type set by writeCeFirst, or TYPE_CE_ALL for a lazily
				// created bean.
				iters.next().onRead(ceBean.getBeanType(), ceBean);
			}

			// writeCeSecond left both notifications on; switching them off first makes the enable
			// calls in startAlarmThreshold differ from the recorded state, so they are sent again
			// with the thresholds.
			setNotification("0000ffa3-0000-1000-8000-00805f9b34fb", false);
			setNotification("0000ffa5-0000-1000-8000-00805f9b34fb", false);

			startAlarmThreshold();
		}
	}
}
