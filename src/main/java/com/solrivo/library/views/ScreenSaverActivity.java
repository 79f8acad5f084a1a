package com.solrivo.library.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrivo.library.R;

import java.util.Random;

/**
 * Full-screen saver that can show over the lock screen; any touch closes it.
 */
public class ScreenSaverActivity extends Activity {
	ImageView iv;
	View v;
	final Handler handler = new Handler();
	PowerManager.WakeLock wl;
	boolean finished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The dim wake lock is held only between onResume and onPause.
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");
		v = getLayoutInflater().inflate(R.layout.screen_saver, null);
		setContentView(v);
		iv = (ImageView)findViewById(R.id.imageView1);
		doSaver();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops the pending reposition from scheduling itself again.
		finished = true;
		finish();
		return super.onTouchEvent(event);
	}
	@Override
	public synchronized void onResume() {
		super.onResume();
		if (wl != null) wl.acquire();
	}
	@Override
	public synchronized void onPause() {
		super.onPause();
		// Releasing a lock that is not held fails, hence the isHeld check.
		if (wl != null && wl.isHeld()) wl.release();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left another way than by a touch, such as the back key: the reposition stops too.
		finished = true;
	}
	// moves the saver view to a random position every 10 seconds until finished
	void doSaver() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!finished) {
					Random r = new Random();
					int w = iv.getWidth();
					int h = iv.getHeight();
					// Assumes an 800x480 area, and the bound must stay positive. A 200-pixel-wide
					// image gives a left edge from 0 to 599; an image as wide as the area or wider
					// stays at the left edge.
					int l = r.nextInt(Math.max(1, 800 - w));
					int t = r.nextInt(Math.max(1, 480 - h));
					v.layout(l, t, l + w, t + h);
					v.invalidate();
					doSaver();
				}
			}
		}, 10000);
	}

}
