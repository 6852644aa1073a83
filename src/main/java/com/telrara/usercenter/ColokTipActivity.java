package com.telrara.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telrara.R;

/**
 * 美容提醒: shown by MeiRongReciver when the daily reminder fires; its button closes it.
 */
public class ColokTipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colock_tip);
        // The close button only finishes this screen; nothing else about the reminder changes
        // here.
        findViewById(R.id.title_bar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
