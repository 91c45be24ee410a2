/*
 * Shows a splash screen, a centered logo over a portrait background, and after a delay sends
 * message 1 to a StartUpHandler bound to this activity. onPause and onResume report to the
 * analytics agent and, through the resumed flag, restart the delay after a pause.
 */
package com.renmelix.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.cymemex.rec.util.CymemexUtil;

public class StartUp extends Activity {
	@SuppressLint("HandlerLeak")
	private Handler handler = new StartUpHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CymemexUtil.activities.add(this);
		RelativeLayout ll = new RelativeLayout(this);
		ll.setBackgroundResource(R.drawable.bg_port);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.logo);
		ll.addView(iv, p);
		// The status text is read once, here, and stored in the static GameConfig field.
		GameConfig.statusText = CymemexUtil.getStatusText(this);
		setContentView(ll);
		// The first delay is 3000 ms; a resume after a pause posts the same message with 2000 ms.
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown, so the Activity's default back handling is skipped
		// while the splash shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * False only between onPause and the next onResume, so the first onResume after onCreate
	 * schedules nothing.
	 */
	boolean resumed = true;


	@Override
	protected void onPause() {
		resumed = false;

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Coming back from a pause restarts the splash delay.
		if (!resumed) {
			resumed = true;
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		super.onResume();
	}
}
