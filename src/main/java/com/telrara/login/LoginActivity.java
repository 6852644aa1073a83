/*
 * Signs a user in: the enter button checks the email format and a 6 to 12 character password, then
 * shows a spinner and runs login on a new thread. login posts the credentials, parses the JSON
 * reply and reports the outcome to mHandler with one of three message codes, storing the user in
 * TelraRaApplication.userInfo first on success. mHandler runs on the main thread, dismisses the
 * spinner and either shows a warning or toast, or saves the user to the USER_BEAN table, records
 * its uuid in preferences and moves on to the next screen.
 */
package com.telrara.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.UserBean;
import com.telrara.data.dao.UserBeanDao;
import com.telrara.module.home.HomePage;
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

/**
 * 登录: signs in with email and password, fills TelraRaApplication.userInfo and the local user
 * row, closes the welcome screen and goes on to the scan screen, or to HomePage when the bound
 * device is already connected.
 */
public class LoginActivity extends Activity {
    EditText emailEdit;
    EditText pwdEdit;
    TextView warnText;
    ImageView nameRightImage;
    ImageView warnImage;
    private ProgressDialog pd;
    /**
     * The "telrara" private preferences; only the key "uuid" is written here, on a successful
     * login.
     */
    private SharedPreferences sp;

    /**
     * Message codes that the login thread sends to mHandler; each selects one branch of
     * handleMessage.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_WRONG = 2;
    private static final int NETWORK_WRONG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        RelativeLayout re = (RelativeLayout) findViewById(R.id.login_bg);
        re.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.login_bg)));
        sp = getSharedPreferences("telrara", Context.MODE_PRIVATE);

        TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
        titlebarText.setText(getString(R.string.login));
        MeasureUtil.setTextSize(titlebarText, 24);
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.title_bar_back).setOnClickListener(close);
        findViewById(R.id.title_bar_close).setOnClickListener(close);
        MeasureUtil.setTextSize((TextView) findViewById(R.id.change_color_size_text1), 24);
        MeasureUtil.setTextSize((TextView) findViewById(R.id.change_color_size_text2), 30);
        MeasureUtil.setTextSize((TextView) findViewById(R.id.change_color_size_text3), 24);

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在登陆,请稍候...");
        // Cancelable lets the user dismiss the spinner with Back; the login thread keeps running
        // and its result message still arrives.
        pd.setCancelable(true);

        nameRightImage = (ImageView) findViewById(R.id.login_email_right_image);
        warnImage = (ImageView) findViewById(R.id.login_tip_warn_sign);
        warnText = (TextView) findViewById(R.id.login_tip_warn_title);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_text);
        emailEdit = (EditText) findViewById(R.id.login_name_text);
        emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus validates the email and shows a check or warning icon beside it;
                // gaining focus hides that icon and any earlier warning so the user can retype.
                if (!hasFocus) {
                    boolean b = Utils.checkEmail(emailEdit.getText().toString());
                    nameRightImage.setImageResource(b ? R.drawable.login_right_icon : R.drawable.login_warn_icon);
                    nameRightImage.setVisibility(View.VISIBLE);
                } else {
                    nameRightImage.setVisibility(View.GONE);
                    warnText.setVisibility(View.INVISIBLE);
                    warnImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        findViewById(R.id.login_tip_forget_pwd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPwdActivity.class));
            }
        });

        findViewById(R.id.login_enter_but).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailEdit.getText().toString();
                final String pwd = pwdEdit.getText().toString();
                // An empty password or a malformed email shows the email warning; for example
                // "abc12" with a valid email passes this test but fails the length test below and
                // only raises a toast.
                if (!pwd.equals("") && Utils.checkEmail(email)) {
                    if (pwd.length() >= 6 && pwd.length() <= 12) {//密码应该是6-12位
                        pd.show();
                        // The request runs off the main thread, since Android does not allow
                        // network calls on it; results come back only through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                login(email, pwd);
                            }
                        }).start();
                    } else {
                        Toast.makeText(LoginActivity.this, "密码应该是6-12位", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showWarn(R.string.email_warn);
                }
            }
        });
    }

    private void login(String email, String pwd) {
        try {
            HttpPost httpPost = new HttpPost("https://api.app.example/MUP008/User/UserLogin/");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Email", email));
            params.add(new BasicNameValuePair("Password", pwd));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            BasicHttpParams pa = new BasicHttpParams();
            // Connect and socket timeouts are both 6000 ms, so a server that stalls ends in the
            // exception branch and the network message.
            HttpConnectionParams.setConnectionTimeout(pa, 6000);
            HttpConnectionParams.setSoTimeout(pa, 6000);
            httpPost.setParams(pa);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            String reString = EntityUtils.toString(httpResponse.getEntity());
            Log.v("dev######login", reString + "|");
            // The reply must be a JSON object holding a "Data" object; a missing key or a non-JSON
            // body throws and is also reported as NETWORK_WRONG.
            JSONObject data = new JSONObject(reString).getJSONObject("Data");
            if (data.getInt("IsSuccessed") == 1) {
                UserBean user = new UserBean();
                user.setUuid(data.getString("UID"));
                user.setEmail(email);
                user.setPassword(pwd);
                user.setUsername(data.getString("NickName"));
                String sex = data.getString("Sex");
                // "F" and "M" become the two display strings for sex; any other code leaves the
                // field as "".
                user.setSex(sex.equals("F") ? "女" : sex.equals("M") ? "男" : "");
                user.setProfessional(data.getString("Occupy"));
                user.setBirthday(data.getString("BirthDay"));
                // userInfo is set before the success message is sent, because handleMessage reads
                // the user from there.
                TelraRaApplication.userInfo = user;
                mHandler.sendEmptyMessage(LOGIN_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(LOGIN_WRONG);
            }
        } catch (Exception e) {
            //异常处理(联网失败)
            Log.v("dev######Exception", e.getMessage() + "|");
            mHandler.sendEmptyMessage(NETWORK_WRONG);
        }
    }

    private void showWarn(int resId) {
        warnText.setVisibility(View.VISIBLE);
        warnImage.setVisibility(View.VISIBLE);
        warnText.setText(getString(resId));
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; the spinner is dismissed first whatever the outcome.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (null != pd && pd.isShowing()) {
                pd.dismiss();
            }
            switch (msg.what) {
            case LOGIN_SUCCESS:
                UserBean user = TelraRaApplication.userInfo;
                UserBeanDao dao = TelraRaApplication.getDaoSession().getUserBeanDao();
                // Reusing the id of an existing row with the same UUID makes insertOrReplace
                // overwrite that row instead of adding a second copy of the account; with no match
                // the id stays null and a new row is inserted.
                List<UserBean> rows = dao.queryRaw("where T.'UUID' = ?", user.getUuid());
                if (!rows.isEmpty()) {
                    user.setId(rows.get(0).getId());
                }
                dao.insertOrReplace(user);
                // commit writes synchronously, so the uuid is stored before the next screen
                // starts.
                sp.edit().putString("uuid", user.getUuid()).commit();
                sendBroadcast(new Intent(LoadActivity.FINISH_ACTIVITY));
                //已绑定且已连接的设备直接进入主界面,否则进入扫描界面
                Class<?> next = ScanningActivity.class;
                String address = TelraRaApplication.getInstance().getBindAddress();
                BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                // checkBluetoothAddress is tested first because getRemoteDevice throws on a
                // malformed address; only a GATT connection in STATE_CONNECTED to the bound
                // address skips the scan screen.
                if (BluetoothAdapter.checkBluetoothAddress(address) && manager.getConnectionState(
                        manager.getAdapter().getRemoteDevice(address), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
                    next = HomePage.class;
                }
                startActivity(new Intent(LoginActivity.this, next));
                // finish removes the login screen, so Back from the next screen does not return
                // here.
                finish();
                break;
            case LOGIN_WRONG:
                showWarn(R.string.login_warn);
                break;
            case NETWORK_WRONG:
                // Every exception in login, not only a timeout, leads here.
                Toast.makeText(LoginActivity.this, "网络链接超时", Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
}
