/*
 * Holds the game's shared state in static fields: screen size and scale, board layout, theme,
 * mode, vibration and the ad slot. init must run first. It scales the bar and ad heights, sets the
 * ad height to zero when the network type is 0, opens the preferences and passes the stored sound
 * settings to SoundManager. attachAd then records the ad context and container and loads a banner.
 * Message 1 sent to adHandler replaces that banner with an AdView banner. savePrefs writes the
 * settings back, and quit saves them before it finishes the activity and exits.
 */
package com.renmelix.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.cymemex.rec.BannerView;
import com.cymemex.rec.util.CymemexUtil;

/**
 * 游戏的基础控制界面，负责处理游戏的参数，音乐尺寸等操作
 */

public class GameConfig {
    /**
     * 屏幕宽度
     */
    public static int screenWidth;

    /**
     * 屏幕高度
     */
    public static int screenHeight;

    /**
     * 主界面游戏区域的行数
     */
    public static int boardRows;

    /**
     * 主界面游戏区域的列数
     */
    public static int boardCols;

    /**
     * 主界面游戏区域中，图标的宽度
     */
    public static int baseTileSize = 38;

    /**
     * 主界面游戏区域距左侧的边界距离
     */
    public static int boardMarginX;

    /**
     * 主界面游戏区域距顶部的边界距离
     */
    public static int boardMarginY;

    /**
     * 游戏是否开启震动功能
     */
    public static boolean vibrateOn = true;

    /**
     * 游戏功能开关
     */
    public static boolean enabled = true;

    /**
     * 存储SharedPreferences的控制开关
     */
    private static SharedPreferences.Editor prefEditor;

    /**
     * 跟SharedPreferences有关的数据
     */
    private static SharedPreferences prefs;

    /**
     * 广告窗口的容器
     */
    static RelativeLayout adContainer;

    /**
     * 广告使用的上下文
     */
    private static Context appContext;

    /**
     * Banner形式广告视图
     */
    private static BannerView bannerAd;

    /**
     * 处理全局广告的控制界面
     */
    @SuppressLint("HandlerLeak")
    static Handler adHandler = new AdHandler();

    /**
     * 空白TILE的索引
     */
    public static int nullIndex = -1;

    /**
     * 备用的空TILE的索引
     */
    public static int nullIndexAlt = -2;

    /**
     * 主题的选择
     */
    public static int themeIndex = 0;

    /**
     * 游戏模式的选择
     */
    public static int modeFlag = 1;

    /**
     * 游戏界面，顶端"状态"的高度
     */
    public static int topBarHeight = 45;

    /**
     * 游戏主界面广告的尺寸
     */
    public static int adHeight = 50;

    /**
     * 界面缩放比例（屏幕宽度/320）
     */
    public static float scale = 1;

    /**
     * 游戏的状态字符串指示
     */
    public static String statusText = "";

    /**
     * 释放广告资源
     */
    public static void releaseAd() {
        // Setting the field to null after release makes a second call do nothing, and
        // createBannerAd then starts from an empty slot.
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
    }

    /**
     * 计算界面缩放尺寸
     * @param activity 需要进行缩放的界面
     */
    public static void computeScale(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Scale is measured against a layout 320 pixels wide. On a 480-pixel screen the scale is
        // 1.5, so adHeight goes from 50 to 75 and topBarHeight from 45 to 67, because compound
        // assignment truncates to int. Each call multiplies the current heights again.
        scale = (float) screenWidth / 320;
        adHeight *= scale;
        topBarHeight *= scale;
    }

    /**
     * 处理音量键的动作
     * @param activity 需要处理音量键的界面
     * @param keyCode 音量键的键值，可为音量增加或减小的按键值
     * @return 是否处理了该按键
     */
    public static boolean handleVolumeKey(Activity activity, int keyCode) {
        AudioManager manager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        // Only the two volume keys are consumed. Any other key code returns false, so the caller
        // can fall back to default key handling.
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                manager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 初始化游戏控制界面
     * @param context 当前上下文
     * @param activity 需要初始化的界面
     */
    public static void init(Context context, Activity activity) {
        // computeScale runs first, so the network check below can still set the scaled adHeight to
        // zero, and attachAd then skips ads.
        computeScale(activity);

        if (CymemexUtil.getNetworkType(context) == 0) {
            adHeight = 0;
        }

        prefs = context.getSharedPreferences("Link2Fun", Context.MODE_PRIVATE);
        prefEditor = prefs.edit();

        // SoundManager.init has to come before the setters, because setMusicOn(true) starts the
        // player that init creates. Each setting defaults to on when nothing is stored.
        SoundManager.init(context);
        SoundManager.setMusicOn(prefs.getBoolean("sound", true));
        SoundManager.setEffectsOn(prefs.getBoolean("effect", true));

        vibrateOn = prefs.getBoolean("vibrate", true);
    }

    /**
     * 附在广告的上下文与容器
     * @param context 广告上下文
     * @param container 广告容器
     */
    public static void attachAd(Context context, RelativeLayout container) {
        // A zero height means no ads in this run, so appContext and adContainer are left unset,
        // and both showAdBanner and createBannerAd read those fields.
        if (adHeight == 0) {
            return;
        }

        appContext = context;
        adContainer = container;
        loadAd(null);
    }

    /**
     * 广告加载
     * @param chid 未使用
     */
    public static void loadAd(String chid) {
        // Each call adds one more BannerView to adContainer and replaces the reference in
        // bannerAd.
        createBannerAd();
    }

    /**
     * 保存声音、音效与震动设置
     */
    public static void savePrefs() {
        // Before init the editor is null and nothing is saved. commit writes synchronously.
        if (prefEditor != null) {
            prefEditor.putBoolean("sound", SoundManager.isMusicOn());
            prefEditor.putBoolean("effect", SoundManager.isEffectsOn());
            prefEditor.putBoolean("vibrate", vibrateOn);
            prefEditor.commit();
        }
    }

    /**
     * 退出应用的调整
     * @param activity 需要退出的应用界面
     */
    public static void quit(Activity activity) {
        // Settings are saved first. The activity is then removed from the shared list before
        // finish and CymemexUtil.exitApp end the app.
        savePrefs();
        CymemexUtil.activities.remove(activity);
        activity.finish();
        CymemexUtil.exitApp(activity);
    }

    /**
     * 展示广告条的动作
     */
    static void showAdBanner() {
        // Depends on attachAd having run, because it casts appContext to Activity and adds the
        // view to adContainer. The request asks for a refresh value of 30.
        AdView adv = new AdView((Activity) appContext, AdSize.BANNER,
                "YOUR_APP_ID", "YOUR_POS_ID");

        adContainer.addView(adv);

        AdRequest ar = new AdRequest();
        ar.setRefresh(30);
        adv.fetchAd(ar);
    }

    /**
     * 新建Banner形式广告
     */
    private static void createBannerAd() {
        // The banner is added to the container before loading starts. It gets a refresh value of
        // 20, and its ad events go to a new BannerAdListener.
        bannerAd = new BannerView(appContext);
        adContainer.addView(bannerAd);
        bannerAd.setRefresh(20);

        BannerAdListener adListener = new BannerAdListener();
        bannerAd.setAdListener(adListener);
        bannerAd.loadAds();
    }
}
