package com.telrara.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 检查更新: asks Constant.updateUrl for the newest version and, when it is newer than this
 * app's versionCode, offers it in a dialog whose "更新" opens its download address.
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Makes the request on the calling thread (not the main thread); the dialog goes to the main
     * thread. The caller's own looper has nothing left to do then and is quit, so that its
     * Looper.loop() returns.
     */
    public void checkUpdate() {
        try {
            HttpPost httpPost = new HttpPost(Constant.updateUrl);
            BasicHttpParams pa = new BasicHttpParams();
            // Connecting and waiting for data each give up after 6 s, and that lands in the catch
            // below.
            HttpConnectionParams.setConnectionTimeout(pa, 6000);
            HttpConnectionParams.setSoTimeout(pa, 6000);
            httpPost.setParams(pa);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            // The reply must be a JSON object whose "Data" holds VersionCode, VersionName,
            // Description and Url; a missing key throws and is only logged.
            JSONObject data = new JSONObject(EntityUtils.toString(httpResponse.getEntity())).getJSONObject("Data");
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Only a strictly higher code is offered; an equal one shows nothing.
            if (data.getInt("VersionCode") > versionCode) {
                final String message = "发现新版本 " + data.getString("VersionName") + "\n" + data.getString("Description");
                final String url = data.getString("Url");
                // The dialog is built and shown on the main thread, whichever thread called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNoticeDialog(message, url);
                    }
                });
            }
        } catch (Exception e) {
            Log.v("dev######checkUpdate", e + "|");
        }
        // Reached after success and failure alike, so the caller's loop always ends; the main
        // looper is never quit.
        Looper looper = Looper.myLooper();
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    private void showNoticeDialog(String message, final String url) {
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage(message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address goes to whatever app handles ACTION_VIEW for it.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
