/*
 * Shows the start menu. The three difficulty buttons size the board and the clock from
 * GameConfig's screen metrics, then open MainActivity, while the other buttons toggle music,
 * effects and vibration, show an app wall or share. computeBoardLayout writes only static fields
 * of GameConfig and CtrlView, which the game screen reads when it starts. SoundManager.active is
 * cleared before launching the game, so this menu's onPause leaves the music playing into the next
 * screen.
 */
package com.renmelix.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.appwall.GdtAppwall;
import com.umeng.analytics.MobclickAgent;
import com.cymemex.rec.ShareHelper;
import com.cymemex.rec.util.CymemexUtil;

public class MainMenu extends Activity implements View.OnClickListener
{
	Button easyButton, normalButton, hardButton, soundButton, effectButton, vibrateButton,
			appWallButton;
	TextView infoText;
	private ImageView updateImage;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Same startup guard as MainActivity: without GameConfig.statusText the menu hands off to
		// StartUp and finishes.
		if (GameConfig.statusText == null)
		{
			Intent startupIntent = new Intent(this, StartUp.class);
			startupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startupIntent);
			finish();
			return;
		}
		CymemexUtil.activities.add(this);
		GameConfig.init(this, this);
		setContentView(R.layout.mainmenu);
		// 初始化按钮
		easyButton = (Button) findViewById(R.id.Level1Button);
		normalButton = (Button) findViewById(R.id.Level2Button);
		hardButton = (Button) findViewById(R.id.Level3Button);
		soundButton = (Button) findViewById(R.id.MusicButton);
		effectButton = (Button) findViewById(R.id.MuteButton);
		vibrateButton = (Button) findViewById(R.id.VibrateButton);
		appWallButton = (Button) findViewById(R.id.AppWallButton);
		infoText = (TextView) findViewById(R.id.InfoText);
		updateImage = (ImageView) findViewById(R.id.imgUpdate);
		// 设置监听和初始显示
		easyButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		hardButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		vibrateButton.setOnClickListener(this);
		updateImage.setOnClickListener(this);
		appWallButton.setOnClickListener(this);
		infoText.setText(R.string.about_text);
		infoText.append(CymemexUtil.getAppInfo(this));
		// Labels start from the current settings, matching what onClick flips them to.
		soundButton
				.setText(SoundManager.isMusicOn()? R.string.menu_music_on_title
						: R.string.menu_music_title);
		effectButton
				.setText(SoundManager.isEffectsOn()? R.string.menu_effects_on_title
						: R.string.menu_effects_title);
		vibrateButton.setText(GameConfig.vibrateOn? R.string.menu_vibrate_show_title
				: R.string.menu_vibrate_title);
		CymemexUtil.init(this);
		// Errors are passed to MobclickAgent unless CymemexUtil has reporting disabled.
		if (!CymemexUtil.errorReportDisabled)
		{
	
			MobclickAgent.onError(this);
		}
		CymemexUtil.start(this);
		ShareHelper.getInstance(this);
	}

	/**
	 * Worked example with scale 2, screenWidth 800 and 1080 left after topBarHeight and adHeight:
	 * tile 84 gives 9 columns, cut to 8 with tile 100, so 10 rows. Level1 then gives 6 by 7, tile
	 * 800 / 6 = 133, which fits (931 <= 1080) but is capped at 130; timeLimit is 7 * 5 * 6 / 3 =
	 * 70, and the margins are 10 and 85.
	 */
	private void computeBoardLayout(int buttonId)
	{
		// 计算成立的最大tile值
		GameConfig.baseTileSize = (int) (42.0F * GameConfig.scale);
		GameConfig.boardCols = GameConfig.screenWidth / GameConfig.baseTileSize;


		// Columns are forced even and each level cut removes 2, so boardCols stays even and
		// boardRows * boardCols is even for any row count.
		if (GameConfig.boardCols % 2 != 0)
		{
			GameConfig.boardCols -= 1;
			// 按列数更新tilesize
			GameConfig.baseTileSize = GameConfig.screenWidth / GameConfig.boardCols;
		}
		// 按可用高度计算行数
		GameConfig.boardRows = (GameConfig.screenHeight - GameConfig.topBarHeight - GameConfig.adHeight)
				/ GameConfig.baseTileSize;
		// Level3 keeps the full grid; Level1 and Level2 drop 2 columns and 3 or 1 rows.
		switch (buttonId)
		{
		// 简单难度
			case R.id.Level1Button:
				// 减少行列数
				GameConfig.boardCols -= 2;
				GameConfig.boardRows -= 3;
				break;
			case R.id.Level2Button:
				GameConfig.boardCols -= 2;
				GameConfig.boardRows -= 1;
				break;
			default:
				break;
		}
		// Tiles widen to fill the width again, shrink if the rows would overflow the height, and
		// are then capped at 65 * scale, so the cap can leave margins on both axes.
		GameConfig.baseTileSize = GameConfig.screenWidth / GameConfig.boardCols;
		// 当tile总高度超过规定高度，更新tile size
		if (GameConfig.baseTileSize * GameConfig.boardRows >
				GameConfig.screenHeight - GameConfig.topBarHeight - GameConfig.adHeight)
		{
			GameConfig.baseTileSize =
					(GameConfig.screenHeight - GameConfig.topBarHeight - GameConfig.adHeight)
							/ GameConfig.boardRows;
		}
		if (GameConfig.baseTileSize > 65 * GameConfig.scale)
		{
			GameConfig.baseTileSize = (int) (65 * GameConfig.scale);
		}
		// Integer math left to right: 12 rows by 8 columns gives 60, then 480, then 160.
		CtrlView.timeLimit = GameConfig.boardRows * 5 * GameConfig.boardCols / 3;
		CtrlView.remainingTime = CtrlView.timeLimit;
		// 显示边界
		GameConfig.boardMarginX = (GameConfig.screenWidth - GameConfig.boardCols
				* GameConfig.baseTileSize) / 2;
		GameConfig.boardMarginY = (GameConfig.screenHeight - GameConfig.topBarHeight - GameConfig.adHeight
				- GameConfig.boardRows * GameConfig.baseTileSize) / 2;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.Level1Button:
			case R.id.Level2Button:
			case R.id.Level3Button:
				// Every difficulty starts at themeIndex 0, which CtrlView's applyGravity and
				// rearrangeSelected treat as no movement. Clearing active makes this menu's
				// onPause skip pauseMusic while MainActivity comes up.
				GameConfig.themeIndex = 0;
				SoundManager.active = false;
				// 界面大小
				computeBoardLayout(view.getId());
				this.startActivity(new Intent(this, MainActivity.class));
				break;
			case R.id.MuteButton:
				// Each toggle first sets the label for the state it is switching to, then flips
				// the setting.
				effectButton
						.setText(SoundManager.isEffectsOn()? R.string.menu_effects_title
								: R.string.menu_effects_on_title);
				SoundManager.setEffectsOn(!SoundManager.isEffectsOn());
				break;
			case R.id.MusicButton:
				soundButton
						.setText(SoundManager.isMusicOn()? R.string.menu_music_title
								: R.string.menu_music_on_title);
				SoundManager.setMusicOn(!SoundManager.isMusicOn());
				break;
			case R.id.VibrateButton:
				vibrateButton
						.setText(GameConfig.vibrateOn? R.string.menu_vibrate_title
								: R.string.menu_vibrate_show_title);
				GameConfig.vibrateOn = !GameConfig.vibrateOn;
				break;
			case R.id.AppWallButton:
				GdtAppwall manager = new GdtAppwall(this, "APP_ID_PLACEHOLDER",
						"APPWALL_POS_ID_PLACEHOLDER", false);
				manager.doShowAppWall();
				break;
			case R.id.imgUpdate:
				ShareHelper.getInstance(this).share();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		// Same active handshake as MainActivity.resumeGame: music restarts only if active was set,
		// and it is then set for next time.
		if (SoundManager.active)
			SoundManager.startMusic();
		MobclickAgent.onResume(this);
		SoundManager.active = true;
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (SoundManager.active)
			SoundManager.pauseMusic();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back quits through GameConfig.quit instead of the default finish.
		GameConfig.quit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = GameConfig.handleVolumeKey(this, keyCode);
		if (handled)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
