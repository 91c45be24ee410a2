/*
 * Hosts the game screen around CtrlView. It wires the layout, runs a countdown whose onTimerTick
 * shows and lowers CtrlView.remainingTime, and ends the round with a dialog when time runs out.
 * The widgets and the vibrator are static so CtrlView can post messages and buzz without holding
 * the activity, and messageState counts how many ticks a message stays. pauseGame and resumeGame
 * pair up around the lifecycle and the exit dialog, and exitDialogShown keeps onResume from
 * restarting the clock while that dialog is open. The LifecycleCallback and TwoStepCallback
 * methods flip adOpen and SoundManager.active, and onFinish also quits through GameConfig.
 */
package com.renmelix.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.cymemex.rec.SpotView;
import com.cymemex.rec.util.LifecycleCallback;
import com.cymemex.rec.util.TwoStepCallback;
import com.cymemex.rec.util.CymemexUtil;

public class MainActivity extends Activity implements LifecycleCallback, TwoStepCallback
{
	ImageView levelIcon; // 状态栏情景图标
	boolean adOpen;
	public static TextView statusText, timeText, hintText;
	public static ViewFlipper messageFlipper;// 一个消息和计时的框
	// 状态消息剩余的显示次数，为1时清空消息
	public static int messageState = 0;
	public static Vibrator vibrator;
	/**
	 * Vibrator pattern of off/on milliseconds: wait 800, buzz 50, wait 400, buzz 30. Repeat index
	 * 2 in startVibration loops the last two entries until cancel is called.
	 */
	public static long[] vibratePattern = new long[] { 800, 50, 400, 30 };
	CtrlView board;
	public static Activity activity;
	/**
	 * Holds the string id for showEndDialog's neutral button; an end type other than 1 or 2 keeps
	 * the previous value.
	 */
	int neutralButtonText = 0;// 结束对话框中性按钮的文字
	/**
	 * canVibrate stops onTimerTick from restarting the looping pattern on every tick.
	 */
	boolean canVibrate = true, // 为true时可开始震动
			timerRunning = true, // 是否计时
			exitDialogShown = false; // 关闭中不进行resume

	@Override
	public void onBegin()
	{
		SoundManager.active = true;
	}

	@Override
	public void onPrepare()
	{
		adOpen = true;
	}

	@Override
	public void onRun()
	{
		adOpen = false;
	}

	@Override
	public void onEnd()
	{
		adOpen = false;
	}

	// 停止震动
	private void cancelVibration()
	{
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}

	private void startVibration()
	{
		// resumeGame also calls this, so resuming with 20 left restarts the buzz, while
		// onTimerTick itself starts it only below 10.
		if (GameConfig.vibrateOn && CtrlView.remainingTime < 30)
		{
			vibrator.vibrate(vibratePattern, 2);
		}
	}

	// 处理键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Volume keys go to GameConfig first, and back opens the exit dialog; every key not
		// handled by GameConfig returns false without calling the superclass.
		boolean handled = GameConfig.handleVolumeKey(this, keyCode);
		if (handled)
		{
			return true;
		}
		else
		{

			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				showExitDialog();
			}
			return false;
		}
	}

	// 处理选项菜单
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The NewImage button reaches the same switch by calling onMenuAction directly.
		onMenuAction(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	public void onMenuAction(int action)
	{
		switch (action)
		{
			case R.id.menu_exit:
				showExitDialog();
				break;
			case R.id.menu_new:
				// A new game reshuffles the current board, and refreshBoard takes 10 from the
				// clock.
				board.refreshBoard();
				break;
			case R.id.menu_music:
				// Toggled and saved together, so the choice outlives this screen.
				SoundManager.setMusicOn(!(SoundManager.isMusicOn()));
				GameConfig.savePrefs();
				break;
			case R.id.menu_effects:
				SoundManager.setEffectsOn(!(SoundManager.isEffectsOn()));
				GameConfig.savePrefs();
				break;
			case R.id.menu_help:
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon_help)
						.setTitle(R.string.help_title)
						.setView(activity.getLayoutInflater().inflate(
								R.layout.help, null))
						.setPositiveButton(R.string.help_ok,
								new OnClickListener()
								{
									// Empty listener: the button only dismisses the dialog.
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								}).show();
				break;
			case R.id.menu_aboutus:
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon_about)
						.setTitle(R.string.about_title)
						.setMessage(R.string.about_message)
						.setPositiveButton(R.string.help_ok,
								new OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								}).show();
				break;
			default:
				break;
		}

	}

	// 菜单准备
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu opens, so titles and icons follow changes made elsewhere, such
		// as in MainMenu.
		if (SoundManager.isMusicOn())
		{
			menu.findItem(R.id.menu_music).setTitle(R.string.menu_music_on_title)
					.setIcon(R.drawable.icon_music_on);
		}
		else
		{
			menu.findItem(R.id.menu_music)
					.setTitle(R.string.menu_music_title)
					.setIcon(R.drawable.icon_music_off);
		}
		if (SoundManager.isEffectsOn())
		{
			menu.findItem(R.id.menu_effects).setTitle(R.string.menu_effects_on_title)
					.setIcon(R.drawable.icon_effects_on);
		}
		else
		{
			menu.findItem(R.id.menu_effects)
					.setTitle(R.string.menu_effects_title)
					.setIcon(R.drawable.icon_effects_off);
		}
		return true;
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without GameConfig.statusText the activity restarts through StartUp and finishes before
		// setContentView, so none of the static widgets are assigned in that case.
		if (GameConfig.statusText == null)
		{
			Intent startupIntent = new Intent(this, StartUp.class);
			startupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startupIntent);
			finish();
			return;
		}
		CymemexUtil.activities.add(this);
		// 加载显示界面
		setContentView(R.layout.main);
		RelativeLayout screen = (RelativeLayout) findViewById(R.id.MainLayout);
		RelativeLayout adSpace = (RelativeLayout) findViewById(R.id.AdSpace);
		board = (CtrlView) findViewById(R.id.theBoard);
		timeText = (TextView) findViewById(R.id.TimeText);
		// 用背景图片填充整个父视图
		screen.setBackgroundResource(R.drawable.bg_all);
		messageFlipper = (ViewFlipper) findViewById(R.id.MessageFlipper);
		statusText = (TextView) findViewById(R.id.MessageText);
		hintText = (TextView) findViewById(R.id.HintText);
		// 显示情景图标
		levelIcon = (ImageView) findViewById(R.id.LevelImage);
		// Picks the drawable whose id lies themeIndex past icon_1; themeIndex 0 gives icon_1.
		levelIcon.setImageResource(R.drawable.icon_1 + GameConfig.themeIndex);
		// 绑定按钮点击动作
		findViewById(R.id.NewImage)
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						onMenuAction(R.id.menu_new);
					}
				});
		// 初始化振动马达
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		activity = this;
		// Set true so the first resumeGame starts the music; MainMenu clears it just before
		// opening this screen.
		SoundManager.active = true;
		GameConfig.attachAd(this, adSpace);
		// The spot shown on quit is prepared now; adOpen follows its callbacks.
		SpotView.getInstance(this).loadSpot(this);
	}

	// 结束对话框，type为1表示过关，2表示时间用完
	public void showEndDialog(int type)
	{
		// Clearing the text and messageState stops an old message from lingering behind the dialog
		// or being cleared by a later tick.
		statusText.setText("");
		messageState = 0;
		pauseGame();
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		// 过关
		if (type == 1)
		{
			SoundManager.playEffect(R.raw.sound_levelup);
			dlg.setIcon(R.drawable.icon_success);
			dlg.setTitle(R.string.endgame_title);
			dlg.setMessage(R.string.endgame_message_success);
			neutralButtonText = R.string.endgame_continue_neutral;
		}
		// 退出类型为时间用完
		else
		{
			if (type == 2)
			{
				SoundManager.playEffect(R.raw.sound_timeup0);
				dlg.setIcon(R.drawable.icon_timeout);
				dlg.setTitle(R.string.timeout_title);
				dlg.setMessage(R.string.endgame_message_timeout);
				neutralButtonText = R.string.endgame_retry_neutral;
			}
		}
		// 弹出选择框
		dlg.setPositiveButton(R.string.confirm_exit_ok,
				new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				});
		// The neutral button's action is left to ThemeClickListener with the same type; dismissing
		// the dialog finishes the activity, like the positive button.
		dlg.setNeutralButton(neutralButtonText, new ThemeClickListener(this, type));
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		dlg.show();
	}

	// 开始计时
	private void startTimer()
	{
		timerRunning = true;
		// Each call starts a new TimerRunnable thread; stopTimer only lowers timerRunning.
		new Thread(new TimerRunnable(this)).start();
	}

	private void stopTimer()
	{
		timerRunning = false;
	}

	// 计时器每次执行事件
	final void onTimerTick()
	{

		// The time is shown first, then decremented, and nothing happens once tilesLeft is 0.
		// Vibration starts once below 10 and is cancelled above 10; at exactly 10 neither branch
		// runs.
		if (CtrlView.remainingTime > 0 && board.tilesLeft != 0)
		{
			timeText.setText(getString(R.string.inbox_text_time) + CtrlView.remainingTime);
			if (CtrlView.remainingTime < 10 && canVibrate == true)
			{
				canVibrate = false;
				startVibration();
			}
			else
			{
				// 否则结束时若vibrator为空则跳过
				if (vibrator != null && CtrlView.remainingTime > 10)
				{
					cancelVibration();
					canVibrate = true;
				}
			}
			// 显示信息的表示位，定时减低
			if (messageState > 1)
			{
				messageState = messageState - 1;
			}
			else
			{
				if (messageState == 1)
				{
					statusText.setText("");
					messageState = 0;
				}
			}
			// The decrement comes after the display, so a shown 1 is followed by a tick that finds
			// 0 and ends the round.
			CtrlView.remainingTime -= 1;
		}
		else
		{
			// 时间已用完
			if (CtrlView.remainingTime <= 0 && board.tilesLeft != 0)
			{
				// Fires only while tiles remain; it shows 0, disables the board view, and
				// showEndDialog stops the timer through pauseGame.
				timeText.setText("" + getString(R.string.inbox_text_time) + " " + 0);
				SoundManager.playEffect(R.raw.sound_timeup0);
				board.setEnabled(false);
				showEndDialog(2);
			}
		}
	}

	// 配置退出选择框
	private void showExitDialog()
	{
		// The clock is paused while the player decides; exitDialogShown stops onResume from
		// restarting it if the activity resumes with the dialog still up.
		pauseGame();
		exitDialogShown = true;// 退出对话框显示完成，进入onresume之前不实施继续
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.confirm_exit_title);
		dlg.setMessage(R.string.confirm_exit_message);
		dlg.setPositiveButton(R.string.confirm_exit_ok, new QuitClickListener(this));
		dlg.setNegativeButton(R.string.confirm_exit_cancel, new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				exitDialogShown = false;
				resumeGame();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				exitDialogShown = false;
				resumeGame();
			}
		});
		dlg.show();
	}

	final void resumeGame()
	{
		// The clock restarts only while the round is live, so resuming after a timeout or a
		// cleared board starts no thread.
		if (CtrlView.remainingTime > 0 && board.tilesLeft > 0)
		{
			startTimer(); // 计时恢复
			startVibration();// 震动恢复
		}
		// Music restarts only if active was already true, and active is then set for later calls,
		// so a false value skips exactly one restart.
		if (SoundManager.active)
		{
			SoundManager.startMusic();
		}
		SoundManager.active = true;
	}

	private void pauseGame()
	{
		stopTimer();
		cancelVibration();
		statusText.setText("");
		if (SoundManager.active)
		{
			SoundManager.pauseMusic();
		}
	}

	@Override
	protected void onResume()
	{

		if (!exitDialogShown)
		{
			resumeGame();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		pauseGame();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with GameConfig.attachAd in onCreate.
		GameConfig.releaseAd();
	}

	@Override
	public void onFinish()
	{
		SoundManager.active = false;
		GameConfig.quit(this);
	}
}
