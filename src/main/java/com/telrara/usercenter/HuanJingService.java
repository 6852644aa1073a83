/*
 * Runs a background thread that wakes every two seconds and, while lanya is true, posts a sound
 * notification that opens HomePage. onCreate prepares the shared Notification through
 * intNotification. Each start command carrying an intent sets flag and starts the thread unless
 * one is still alive. onDestroy or setFlag(false) clears flag, so the loop exits after its current
 * sleep.
 */
package com.telrara.usercenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telrara.R;
import com.telrara.module.home.HomePage;

public class HuanJingService extends Service {

	private static final String TAG="HuanJingService";
	private boolean lanya;
	/**
	 * volatile so the polling thread sees writes made from the service's main thread or through
	 * setFlag.
	 */
	private volatile boolean flag=true;
	private Notification notification;
	private PendingIntent pIntent;
	private NotificationManager nManager;
	private final static int ID = 1;
	private myThread myt;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		intNotification();
	}
	private void intNotification(){
		long when = System.currentTimeMillis();
		nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);     
		notification=new Notification();
		String tickerText="通知";
		notification.icon=R.drawable.icon;
		notification.tickerText=tickerText;
		notification.when=when;
		notification.flags|= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("alex.lin**startservice**","");
		if(intent!=null){
			flag=true;
			start();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		flag=false;
	}
	
	private void start() {
		// One polling thread serves every start command.
		if(myt!=null&&myt.isAlive()){
			return;
		}
		myt=new myThread();
		myt.start();
	}

	class myThread extends Thread{
		@Override
		public void run() {
			while(flag){
				Log.v("alex.lin***xiancheng**","");
				if(lanya){
					Intent intent=new Intent(HuanJingService.this,HomePage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pIntent=PendingIntent.getActivity(HuanJingService.this, 0, intent, 0);
					notification.setLatestEventInfo(HuanJingService.this, "标题", "内容", pIntent);
					// The fixed ID 1 makes each post replace the previous notification rather than
					// add another.
					nManager.notify(ID, notification);
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	public void setFlag(boolean f){
		this.flag=f;
	}
}
