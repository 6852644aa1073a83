/*
 * Feedback screen that shows the user's past messages as a chat, with a fixed reply after each
 * one, and sends new messages. initData reads the signed-in user's stored FeedbackBean rows,
 * builds mResultData with the reply bubble (uuid "-1") first and after every stored message, and
 * hands that same list to FanKuiViewAdpater. send appends to that list and refreshes the adapter,
 * stores the message through the DAO, then posts it to the server on a worker thread and reports
 * failure with a toast. dispatchTouchEvent hides the keyboard when the Utils check says a touch
 * calls for it.
 */
package com.telrara.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.FeedbackBean;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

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
import org.apache.http.util.EntityUtils;

/**
 * 意见反馈Activity
 */
public class FragmentFanKui extends Activity implements View.OnClickListener {
	private EditText mEditTextContent;
	private ListView mListView;
	private TextView mBtnSend;
	private FanKuiViewAdpater mAdapter;

	private LayoutInflater lf;
	/**
	 * Stored rows from the DAO. They are only copied into mResultData, which is what the list
	 * shows.
	 */
	private List<FeedbackBean> mDataArrays;
	private View viewbar;
	private ImageView title_bar_back;
	/**
	 * The list the adapter reads; items added here appear after notifyDataSetChanged.
	 */
	private List<FeedbackBean> mResultData;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		lf = LayoutInflater.from(this);
		// initView must run first, since initData sets the adapter on mListView.
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (TextView) findViewById(R.id.btn_send);
		mBtnSend.setPadding(0, 0, (int) MeasureUtil.getHeightSize(10), 0);
		mBtnSend.setOnClickListener(this);
		MeasureUtil.setTextSize(mBtnSend, 24);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		RelativeLayout.LayoutParams mEditTextContentPa = (RelativeLayout.LayoutParams) mEditTextContent.getLayoutParams();
		mEditTextContentPa.height = (int) MeasureUtil.getHeightSize(45);
		mEditTextContentPa.width = (int) MeasureUtil.getWidthSize(398);
		mEditTextContent.setLayoutParams(mEditTextContentPa);
		mEditTextContent.setPadding((int) MeasureUtil.getWidthSize(10), 0, (int) MeasureUtil.getWidthSize(10), 0);
		MeasureUtil.setTextSize(mEditTextContent, 24);
		mEditTextContent.setHint("您的意见都可在此反馈");

		viewbar = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
		RelativeLayout.LayoutParams viewbarPa = (RelativeLayout.LayoutParams) viewbar.getLayoutParams();
		viewbarPa.height = (int) MeasureUtil.getHeightSize(68);
		viewbar.setLayoutParams(viewbarPa);

		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText("意见反馈");
		MeasureUtil.setTextSize(titlebarText, 24);

		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_back.setPadding((int) MeasureUtil.getHeightSize(10), 0, 0, 0);
		title_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		mResultData = new ArrayList<FeedbackBean>();
		// The signed-in user's stored feedback is loaded oldest first, as sent messages are added
		// at the bottom.
		mDataArrays = TelraRaApplication.getDaoSession().getFeedbackBeanDao()
				.queryRaw("where T.'UUID' = ? Order by  T.'TIME'  asc", TelraRaApplication.userInfo.getUuid());

		// One reply object is reused for the opening bubble and after every stored message; the
		// adapter only reads it.
		FeedbackBean feed = new FeedbackBean();
		feed.setContent("我们正在努力完善【小猪】，您的任何意见都将帮助小猪更好的成长-为你服务。");
		feed.setUuid("-1");

		mResultData.add(feed);

		// A null query result is treated as no stored feedback.
		if (mDataArrays == null) {
			mDataArrays = new ArrayList<FeedbackBean>();
		}

		// Each stored message is followed by the reply: stored A and B give [reply, A, reply, B,
		// reply].
		for (int i = 0; i < mDataArrays.size(); i++) {
			mResultData.add(mDataArrays.get(i));
			mResultData.add(feed);
		}

		mAdapter = new FanKuiViewAdpater(lf, mResultData);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			send();
			break;
		}
	}

	private void send() {
		final String contString = mEditTextContent.getText().toString();

		// Empty input is ignored; whitespace-only text still has a length and is sent.
		if (contString.length() > 0) {

			FeedbackBean feed = new FeedbackBean();
			feed.setUuid(TelraRaApplication.userInfo.getUuid());
			feed.setContent(contString);
			// The adapter formats the time of every non-reply row, so a user row needs one set.
			feed.setTime(new Date());
			mResultData.add(feed);

			FeedbackBean f = new FeedbackBean();
			f.setContent("我们正在努力完善【小猪】，您的任何意见都将帮助小猪更好的成长-为你服务。");
			f.setUuid("-1");
			mResultData.add(f);
			// Refresh first so that getCount below includes the two new rows and the selection
			// lands on the last reply.
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");

			mListView.setSelection(mListView.getCount() - 1);
			// The message is stored locally before the network post, so it is kept whether or not
			// the post succeeds.
			TelraRaApplication.getDaoSession().getFeedbackBeanDao().insert(feed);

			// The post runs on its own thread so network work stays off the UI thread. Any
			// exception, including a timeout, is told to the user.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String url = "https://api.feedback-host.example/MUP008/User/CreateFeedBack/";

						HttpPost httpPost = new HttpPost(url);
						// The user id and the text go as a UTF-8 URL-encoded form.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("UID:", TelraRaApplication.userInfo.getUuid()));
						params.add(new BasicNameValuePair("Content:", contString));
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						BasicHttpParams httpParams = new BasicHttpParams();
						// 設置连接超时和 Socket 超时
						HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
						HttpConnectionParams.setSoTimeout(httpParams, 6000);
						httpPost.setParams(httpParams);
						// 发出HTTP request
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
						// A response with any HTTP status counts as success; its body is only
						// logged.
						Log.v("tester#####fankui", EntityUtils.toString(httpResponse.getEntity())+ "|"+TelraRaApplication.userInfo.getUuid());
					} catch (Exception e) {
						// The toast must be shown from the UI thread, so the worker posts it back
						// there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(FragmentFanKui.this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Builds "year-month-day hour:minute" from the current time without zero padding, so month
	 * index 2, day 7 at 9:05 gives "...-3-7 9:5"; Calendar.MONTH counts from zero, hence the +1.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DATE));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down is checked, so the keyboard hides as soon as a touch starts where
		// Utils.isShouldHideInput allows it; the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (Utils.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other events take the same path as the default Activity dispatch: the window first, then
		// onTouchEvent if no view consumed them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
