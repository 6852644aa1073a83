/*
 * Fills the pig id line with the application's list name. Its button opens HomePage, finishes the
 * scanning screen if that screen is still recorded, and then finishes this screen, so back returns
 * to neither.
 */
package com.telrara.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.module.home.HomePage;

/**
 * 配对成功: shows the device just bound and its number, then goes on to HomePage.
 */
public class PairingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
        TextView pigId = (TextView) findViewById(R.id.pairing_exclusive_pig_id);
        // The label string comes first and the list name is appended; the name is read once at
        // creation and is not refreshed.
        pigId.setText(getString(R.string.exclusive_pigid) + TelraRaApplication.getInstance().getListName());
        findViewById(R.id.pairing_button_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PairingActivity.this, HomePage.class));
                // The static instance is null-checked before finish, since the scanning screen may
                // not be recorded.
                if (ScanningActivity.mInstace != null) {
                    ScanningActivity.mInstace.finish();
                }
                finish();
            }
        });
    }
}
