/*
 * Full-screen splash image that opens HomeActivity and closes itself after two seconds; onDestroy
 * clears the handler, so the pending jump is dropped if the screen goes away first.
 */
package com.talnemex.manage.citizen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.talnemex.manage.citizen.R;

public class SplashActivity extends AppCompatActivity {
    // 延迟2秒
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.mipmap.splash);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(imageView);
        // The Runnable runs on the main thread, where mHandler was created; finishing afterwards
        // removes the splash from the back stack.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // 两秒后跳转到主页并关闭启动页
                Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen early cancels the jump to the home screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
