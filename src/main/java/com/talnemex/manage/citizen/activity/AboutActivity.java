/*
 * About screen. It inflates about_layout, sets the title bar, shows the installed package's
 * version name, and registers with APP so that a global exit can close it. The back button
 * finishes the screen.
 */
package com.talnemex.manage.citizen.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.manage.citizen.APP;
import com.talnemex.manage.citizen.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mVersion = (TextView) findViewById(R.id.version);

        mTitle.setText("关于");
        mBack.setOnClickListener(this);

        // Stays empty if the package lookup fails, so the label then shows only the prefix.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mVersion.setText("版本 " + versionName);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this screen as its click listener. Any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
