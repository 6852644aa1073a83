package com.telrara.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meg7.widget.CustomShapeSquareImageView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.ReportBean;
import com.telrara.module.home.HomePage;
import com.telrara.skintest.SkinDetailPage;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 个人设置页面
 */
public class LeftSlidingMenuFragment extends Fragment implements
		OnClickListener {

	public final static int REQUESTCODE = 257;

	private CustomShapeSquareImageView headImage;
	private FrameLayout headImageFrame;
	private LinearLayout lltouxiang;
	private LinearLayout llpersonset;
	private LinearLayout llfankui;
	private LinearLayout llbuding;
	private LinearLayout firstll;
	private LinearLayout llmessage;
	private LinearLayout llreport;
	private LinearLayout llhistroy;

	private LinearLayout secondll;
	private RelativeLayout rltuijian;
	private ImageView messageset;
	private ImageView bunding;
	private TextView tvbuding;
	private ImageView report;
	private ImageView histroy;
	private TextView tuijian;
	private ImageView personset;
	private ImageView fankui;
	private TextView tvpersonset;
	private TextView tvfankui;
	private TextView tvmessage;

	SharedPreferences sp;
	private TextView tvhistroy;
	private TextView tvreport;
	private TextView tvtouxiang;

	File file;
	private RelativeLayout ll1;
	private TextView tvversion;
	private ImageView ivxing;
	private String deviceId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private static final int UNBINDERROR = 1093;
	private static final int UNBINDSUCCESS = 1094;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNBINDERROR) {
				// After the menu has left its screen there is nothing to show the failure on.
				if (getActivity() == null) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == UNBINDSUCCESS) {

				//将address置为空
				TelraRaApplication.getInstance().setBindAddress("");
				Editor editor = sp.edit();
				editor.putString("address", "");
				editor.commit();

				// After the menu has left its screen the address is still cleared, but the scan
				// screen is not opened from it.
				if (getActivity() == null) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Intent intent = new Intent(getActivity(), ScanningActivity.class);
				startActivity(intent);
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view;
		sp = getActivity().getSharedPreferences("telrara", Context.MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
			Activity.TELEPHONY_SERVICE);

		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在解绑蓝牙,请稍候...");
		pd.setCancelable(true);
		
		deviceId = tm.getDeviceId();
		view = inflater.inflate(R.layout.activity_person_center, container,
			false);

		// 消息提醒
		messageset = (ImageView) view.findViewById(R.id.messageset);
		LinearLayout.LayoutParams messagesetPa = (LinearLayout.LayoutParams) messageset.getLayoutParams();
		messagesetPa.height = (int) MeasureUtil.getHeightSize(60);
		messagesetPa.width = (int) MeasureUtil.getWidthSize(60);
		messageset.setLayoutParams(messagesetPa);
		messageset.setOnClickListener(this);

		// 绑定设置
		bunding = (ImageView) view.findViewById(R.id.bunding);
		bunding.setOnClickListener(this);
		LinearLayout.LayoutParams bundingPa = (LinearLayout.LayoutParams) bunding.getLayoutParams();
		bundingPa.height = (int) MeasureUtil.getHeightSize(60);
		bundingPa.width = (int) MeasureUtil.getWidthSize(60);
		bunding.setLayoutParams(bundingPa);

		// 报告
		report = (ImageView) view.findViewById(R.id.report);
		report.setOnClickListener(this);
		LinearLayout.LayoutParams reportPa = (LinearLayout.LayoutParams) report.getLayoutParams();
		reportPa.height = (int) MeasureUtil.getHeightSize(60);
		reportPa.width = (int) MeasureUtil.getWidthSize(60);
		report.setLayoutParams(reportPa);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.report);

		// 历史
		histroy = (ImageView) view.findViewById(R.id.histroy);
		histroy.setOnClickListener(this);
		LinearLayout.LayoutParams histroyPa = (LinearLayout.LayoutParams) histroy.getLayoutParams();
		histroyPa.height = (int) MeasureUtil.getHeightSize(60);
		histroyPa.width = (int) MeasureUtil.getWidthSize(60);
		histroy.setLayoutParams(histroyPa);

		headImageFrame = (FrameLayout) view.findViewById(R.id.headImageView);
		file = new File(getActivity().getFilesDir(),
				TelraRaApplication.userInfo.getEmail() + ".png");
		headImage = new CustomShapeSquareImageView(getActivity()
				.getApplicationContext());
		FrameLayout.LayoutParams headImagefl = new FrameLayout.LayoutParams(
				(int) MeasureUtil.getWidthSize(102),
				(int) MeasureUtil.getHeightSize(102));
		headImagefl.topMargin = (int) MeasureUtil.getHeightSize(13);
		headImagefl.bottomMargin = (int) MeasureUtil.getHeightSize(10);
		headImage.setLayoutParams(headImagefl);
		if (file.exists()) {
			headImage.setResource(
					Utils.readBitMap(getActivity(), file, R.drawable.default_info_icon),
					3, R.raw.morenpaizhao2);
		} else {
			headImage.setResource(
				Utils.readBitMap(getActivity(), R.drawable.default_info_icon),
				3, R.raw.morenpaizhao2);
		}
		headImageFrame.addView(headImage);

		ImageView viewImage = new ImageView(getActivity()
				.getApplicationContext());
		viewImage.setBackgroundResource(R.drawable.morenpaizhao);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				(int) MeasureUtil.getWidthSize(102),
				(int) MeasureUtil.getHeightSize(102));
		fl.topMargin = (int) MeasureUtil.getHeightSize(10);
		fl.bottomMargin = (int) MeasureUtil.getHeightSize(10);
		viewImage.setLayoutParams(fl);
		headImageFrame.addView(viewImage);

		headImageFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		// 个人设置
		personset = (ImageView) view.findViewById(R.id.personset);
		personset.setOnClickListener(this);
		LinearLayout.LayoutParams personsetPa = (LinearLayout.LayoutParams) personset.getLayoutParams();
		personsetPa.height = (int) MeasureUtil.getHeightSize(60);
		personsetPa.width = (int) MeasureUtil.getWidthSize(60);
		personset.setLayoutParams(personsetPa);

		// 反馈
		fankui = (ImageView) view.findViewById(R.id.fankui);
		fankui.setOnClickListener(this);
		LinearLayout.LayoutParams fankuiPa = (LinearLayout.LayoutParams) fankui.getLayoutParams();
		fankuiPa.height = (int) MeasureUtil.getHeightSize(60);
		fankuiPa.width = (int) MeasureUtil.getWidthSize(60);
		fankui.setLayoutParams(fankuiPa);

		// 推荐给朋友
		tuijian = (TextView) view.findViewById(R.id.tuijian);
		tuijian.setOnClickListener(this);
		MeasureUtil.setTextSize(tuijian, 18);
		tuijian.setTextColor(getResources().getColor(R.color.centertext));

		ll1 = (RelativeLayout) view.findViewById(R.id.ll1);
		rltuijian = (RelativeLayout) view.findViewById(R.id.rltuijian);
		RelativeLayout.LayoutParams rltuijianPa = (RelativeLayout.LayoutParams) rltuijian.getLayoutParams();
		rltuijianPa.bottomMargin = (int) MeasureUtil.getHeightSize(40);
		rltuijian.setLayoutParams(rltuijianPa);
		lltouxiang = (LinearLayout) view.findViewById(R.id.lltouxiang);

		// 个人
		firstll = (LinearLayout) view.findViewById(R.id.firstll);
		RelativeLayout.LayoutParams firstllPa = (RelativeLayout.LayoutParams) firstll.getLayoutParams();
		firstllPa.topMargin = (int) MeasureUtil.getHeightSize(80);
		firstll.setLayoutParams(firstllPa);
		llmessage = (LinearLayout) view.findViewById(R.id.llmessage);
		llreport = (LinearLayout) view.findViewById(R.id.llreport);

		// 第二个设置
		secondll = (LinearLayout) view.findViewById(R.id.secondll);
		RelativeLayout.LayoutParams secondllPa = (RelativeLayout.LayoutParams) secondll.getLayoutParams();
		secondllPa.topMargin = (int) MeasureUtil.getHeightSize(50);
		secondll.setLayoutParams(secondllPa);
		llbuding = (LinearLayout) view.findViewById(R.id.llbuding);
		llpersonset = (LinearLayout) view.findViewById(R.id.llpersonset);
		llfankui = (LinearLayout) view.findViewById(R.id.llfankui);
		llhistroy = (LinearLayout) view.findViewById(R.id.llhistroy);

		tvtouxiang = (TextView) view.findViewById(R.id.tvtouxiang);
		MeasureUtil.setTextSize(tvtouxiang, 28);
		tvtouxiang.setTextColor(getResources().getColor(R.color.white));
		tvtouxiang.setText(TelraRaApplication.userInfo.getUsername());

		tvmessage = (TextView) view.findViewById(R.id.tvmessage);
		MeasureUtil.setTextSize(tvmessage, 20);
		tvmessage.setTextColor(getResources().getColor(R.color.centertext));

		tvreport = (TextView) view.findViewById(R.id.tvreport);
		MeasureUtil.setTextSize(tvreport, 20);
		tvreport.setTextColor(getResources().getColor(R.color.centertext));

		tvhistroy = (TextView) view.findViewById(R.id.tvhistroy);
		MeasureUtil.setTextSize(tvhistroy, 20);
		tvhistroy.setTextColor(getResources().getColor(R.color.centertext));

		tvbuding = (TextView) view.findViewById(R.id.tvbuding);
		MeasureUtil.setTextSize(tvbuding, 20);
		tvbuding.setTextColor(getResources().getColor(R.color.centertext));

		tvpersonset = (TextView) view.findViewById(R.id.tvpersonset);
		MeasureUtil.setTextSize(tvpersonset, 20);
		tvpersonset.setTextColor(getResources().getColor(R.color.centertext));

		tvfankui = (TextView) view.findViewById(R.id.tvfankui);
		MeasureUtil.setTextSize(tvfankui, 20);
		tvfankui.setTextColor(getResources().getColor(R.color.centertext));

		tvversion = (TextView) view.findViewById(R.id.tvversion);
		MeasureUtil.setTextSize(tvversion, 20);
		tvversion.setTextColor(getResources().getColor(R.color.centertext));
		tvversion.setPadding(0, 0, (int) MeasureUtil.getHeightSize(25), 0);
		try {
			tvversion.setText("Ver"
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		ivxing = (ImageView) view.findViewById(R.id.ivxing);
		RelativeLayout.LayoutParams ivxingPa = (RelativeLayout.LayoutParams) ivxing.getLayoutParams();
		ivxingPa.height = (int) MeasureUtil.getHeightSize(25);
		ivxingPa.width = (int) MeasureUtil.getWidthSize(25);
		ivxingPa.rightMargin = (int) MeasureUtil.getWidthSize(5);
		ivxingPa.leftMargin = (int) MeasureUtil.getWidthSize(25);
		ivxing.setLayoutParams(ivxingPa);

		boolean readFlag = true;
		@SuppressWarnings("unchecked")
		ArrayList<ReportBean> reportList = (ArrayList<ReportBean>) TelraRaApplication
				.getDaoSession()
				.getReportBeanDao()
				.queryRaw(
						"where T.'UUID' = ? Order by  T.'TIME'  desc",
						TelraRaApplication.userInfo.getUuid());
		if (reportList != null && reportList.size() != 0) {
			Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
			int yearNow = c.get(Calendar.YEAR);
			int monthNow = c.get(Calendar.MONTH);
			int dateNow = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// 21点前不计入当天的报告
			if (hour < 21) {
				ReportBean reportBean = reportList.get(0);
				Date da = reportBean.getTime();
				int yearSql = da.getYear() + 1900;// getYear()是从1900年开始计算的！
				int monthSql = da.getMonth();// 从0开始！比正常的少一个月！
				int dateSql = da.getDate();
				if ((yearSql == yearNow) && (monthSql == monthNow)
						&& (dateNow == dateSql)) {
					reportList.remove(reportBean);
				}
			}
			for (int i = 0; i < reportList.size(); i++) {
				if (reportList.get(i).getFlag() == 0) {
					readFlag = false;
					break;
				}
			}
		}
		if (!readFlag) {
			bitmap = toRoundCorner(bitmap);
		}

		report.setBackgroundDrawable(new BitmapDrawable(bitmap));
		TelraRaApplication.getInstance().setReportList(reportList);
		return view;
	}

	@Override
	public void onResume() {
		file = new File(getActivity().getFilesDir(),
				TelraRaApplication.userInfo.getEmail() + ".png");
		if (file.exists()) {
			Bitmap bitmap = Utils.readBitMap(getActivity(), file,
					R.drawable.default_info_icon, true);
			if(bitmap != null){
				headImage.setResource(bitmap, 3,
						R.raw.morenpaizhao2);
			}
		}

		boolean readFlag = true;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.report);
		if (TelraRaApplication.getInstance().getReportList() != null
				&& TelraRaApplication.getInstance().getReportList().size() != 0) {
			Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
			int yearNow = c.get(Calendar.YEAR);
			int monthNow = c.get(Calendar.MONTH);
			int dateNow = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// 21点前不计入当天的报告
			if (hour < 21) {
				ReportBean reportBean = TelraRaApplication.getInstance().getReportList().get(0);
				Date da = reportBean.getTime();
				int yearSql = da.getYear() + 1900;// getYear()是从1900年开始计算的！
				int monthSql = da.getMonth();// 从0开始！比正常的少一个月！
				int dateSql = da.getDate();
				if ((yearSql == yearNow) && (monthSql == monthNow)
						&& (dateNow == dateSql)) {
					TelraRaApplication.getInstance().getReportList().remove(reportBean);
				}
			}

			for (int i = 0; i < TelraRaApplication.getInstance().getReportList().size(); i++) {
				if (TelraRaApplication.getInstance().getReportList().get(i)
						.getFlag() == 0) {
					readFlag = false;
					break;
				}
			}
		}

		if (readFlag) {
			for (int i = 0; i < TelraRaApplication.getInstance().reInfoList
					.size(); i++) {
				if (TelraRaApplication.getInstance().reInfoList.get(i)
						.getReadFlag() == 0) {
					readFlag = false;
					break;
				}
			}
		}

		if (!readFlag) {
			bitmap = toRoundCorner(bitmap);
		}
		report.setBackgroundDrawable(new BitmapDrawable(bitmap));

		super.onResume();
	}

	public static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap
				.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint shaderPaint = new Paint();

		shaderPaint.setColor(Color.RED);

		canvas.drawCircle(MeasureUtil.getWidthSize(43),
				MeasureUtil.getHeightSize(10), MeasureUtil.getWidthSize(10),
				shaderPaint);
		return output;
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.messageset:
			i = new Intent(getActivity().getApplicationContext(),
					FragmentClock.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			messageset.setSelected(true);
			bunding.setSelected(false);
			report.setSelected(false);
			histroy.setSelected(false);
			personset.setSelected(false);
			fankui.setSelected(false);
			break;
		case R.id.report:
			i = new Intent(getActivity().getApplicationContext(),
					FragmentReport.class);
			messageset.setSelected(false);
			bunding.setSelected(false);
			report.setSelected(true);
			histroy.setSelected(false);
			personset.setSelected(false);
			fankui.setSelected(false);
			break;
		case R.id.histroy:
			i = new Intent(getActivity().getApplicationContext(),
					SkinDetailPage.class);
			i.putExtra("time", new Date().getTime());
			messageset.setSelected(false);
			bunding.setSelected(false);
			report.setSelected(false);
			histroy.setSelected(true);
			personset.setSelected(false);
			fankui.setSelected(false);
			break;
		case R.id.bunding:

			pd.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HttpPost httpPost = new HttpPost("https://api.service.example/MUP008/Device/UnBindDeviceForcePiggy/");
						List<NameValuePair> params = new ArrayList<NameValuePair>();// 封装请求参数
						params.add(new BasicNameValuePair("DeviceID",
								TelraRaApplication.getInstance().getBindAddress()));
						UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
								params, "UTF-8");
						httpPost.setEntity(uefe);
						HttpParams pa = new BasicHttpParams();

						HttpConnectionParams.setConnectionTimeout(pa, 6000);// 连接超时
						HttpConnectionParams.setSoTimeout(pa, 6000);// 读取超时
						httpPost.setParams(pa);

						DefaultHttpClient client = new DefaultHttpClient();
						HttpResponse httpResponse;
						httpResponse = client.execute(httpPost);
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject obj = new JSONObject(str);
						JSONObject info = obj.getJSONObject("Data");
						boolean isLoginSuccess = info
								.getBoolean("IsUnBindSuccess");
						if (isLoginSuccess) {

							mHandler.sendEmptyMessage(UNBINDSUCCESS);
						} else {

							Message msg = mHandler.obtainMessage(UNBINDERROR, "解绑出错");
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage(UNBINDERROR, "请检查网络");
						mHandler.sendMessage(msg);

					}
				}
			}).start();
			
			break;
		case R.id.personset:
			i = new Intent(getActivity().getApplicationContext(),
					FragmentPersonSet.class);
			messageset.setSelected(false);
			bunding.setSelected(false);
			report.setSelected(false);
			histroy.setSelected(false);
			personset.setSelected(true);
			fankui.setSelected(false);
			break;
		case R.id.fankui:
			i = new Intent(getActivity().getApplicationContext(),
					FragmentFanKui.class);
			messageset.setSelected(false);
			bunding.setSelected(false);
			report.setSelected(false);
			histroy.setSelected(false);
			personset.setSelected(false);
			fankui.setSelected(true);
			tuijian.setSelected(false);
			break;
		case R.id.tuijian:
			i = new Intent(getActivity().getApplicationContext(),
					FragmentTuijian.class);
			break;
		default:
			break;
		}
		if (i != null) {
			switchActicity(i);
		}
	}

	ProgressDialog pd;
	

	private void switchActicity(Intent i) {
		HomePage ra = (HomePage) getActivity();
		ra.switchActicity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE) {
			if (data == null || data.getData() == null) {
				return;
			}
			Uri originalUri;
			originalUri = data.getData();
			try {
				Bitmap myBitmap = Utils.getPicFromBytes(Utils
						.readStream(getActivity().getContentResolver()
								.openInputStream(
										Uri.parse(originalUri.toString()))),
						null);
				Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap,
						headImage.getWidth(), headImage.getHeight(), false);
				headImage.setResource(bitmap,
						3,
						R.raw.morenpaizhao2);
				myBitmap.recycle();
				if (file.exists()) {
					file.delete();
				}
				Utils.savePhoto(file, bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
