/*
 * Runs a launch of the app in Robolectric. The splash activity is built and the paused main
 * looper's clock is moved two seconds. The intent it started is then used to build HomeActivity,
 * so the home screen gets whatever the splash put into that intent. Stub.waitFor pumps the looper
 * until the network-backed list and banner have content. Then the decor view is laid out, its
 * texts are printed and its pixels are saved.
 */
package com.talnemex.manage.citizen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talnemex.manage.citizen.activity.HomeActivity;
import com.talnemex.manage.citizen.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: SplashActivity, its 2 s, then the home screen against the stub server.
 * Prints the screen's texts and writes target/home.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stub server must answer before HomeActivity starts its requests to
        // UrlConstant.SERVER_URL; ensureServer returns at once when the port is already open.
        Stub.ensureServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor runs every main-looper task that falls due within the next two seconds, which
        // lets the splash start its next activity; getNextStartedActivity then pops that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final ViewGroup banner = (ViewGroup) home.findViewById(R.id.convenientBanner);
        // Each && step guards the cast after it. It checks that the list has rows, that the
        // banner's first child is a ViewPager, that the pager has a page, and that the page's
        // image has a drawable. waitFor gives up with an AssertionError after 500 rounds of about
        // 40 ms.
        Stub.waitFor(() -> ((ListView) home.findViewById(R.id.list)).getCount() > 0 && banner.getChildAt(0) instanceof ViewPager
                && ((ViewPager) banner.getChildAt(0)).getChildCount() > 0
                && ((ImageView) ((ViewPager) banner.getChildAt(0)).getChildAt(0)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the images fade in

        View root = home.getWindow().getDecorView();
        // An exact measure and layout at the window's current size gives views filled by the
        // loaded data their bounds before the texts are read and the view is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("Splash finished: " + splash.isFinishing() + "; home screen shows:");
        for (String text : Stub.texts(root)) {
            System.out.println("  " + text);
        }
        // Drawing yields real pixels because the class runs in GraphicsMode NATIVE.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
