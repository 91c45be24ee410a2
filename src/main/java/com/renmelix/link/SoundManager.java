/*
 * Plays looping background music through a MediaPlayer and short effects through a SoundPool, with
 * all state held in static fields. init stores the context, discards any earlier player, builds a
 * new one and loads the effects. startMusic rebuilds the player on demand after stopMusic has
 * released it. playEffect looks up the pool id for a raw resource id and plays that effect once.
 */
package com.renmelix.link;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.Random;

public class SoundManager {

    public static boolean active = true;
    private static MediaPlayer bgm;                // 背景音乐
    private static SoundPool soundPool;            // 单独音效

    private static boolean musicOn = false;        // 是否背景音乐
    private static boolean effectsOn = false;        // 是否音效

    /**
     * With a single entry in this array, createPlayer always chooses this track.
     */
    private static final int[] bgmResIds = new int[]{R.raw.t1};
    private static Context appContext;
    private static SparseIntArray soundIds;


    public static void init(Context context) {
        appContext = context;
        // Stopping first releases any player left over from an earlier init.
        stopMusic();
        createPlayer();
        loadSounds();
    }

    //音乐是否开启
    public static void setMusicOn(boolean on) {
        musicOn = on;
        // Switching music on starts playback at once, so init must have run before this.
        if (musicOn) {
            startMusic();
        } else {
            stopMusic();
        }
    }

    //暂停音乐
    public static void pauseMusic() {
        if (bgm != null && bgm.isPlaying())
            bgm.pause();
    }

    //停止音乐
    public static void stopMusic() {
        if (bgm != null) {
            if (bgm.isPlaying()) {
                bgm.stop();
            }
            // The stopped player is released and dropped, so the next startMusic builds a new one.
            bgm.release();
            bgm = null;
        }
    }

    //音效是否开启
    public static void setEffectsOn(boolean on) {
        effectsOn = on;
    }

    //开始播放音乐
    public static void startMusic() {
        if (!musicOn) {
            return;
        }

        if (bgm == null) {
            createPlayer();
        }

        bgm.start();
    }

    //音乐的状态
    public static boolean isMusicOn() {
        return musicOn;
    }

    //音效的状态
    public static boolean isEffectsOn() {
        return effectsOn;
    }

    //播放音效
    public static void playEffect(int resId) {
        if (!effectsOn) {
            return;
        }
        // Maps a raw resource id to the sample id that SoundPool.load returned.
        Integer sid = soundIds.get(resId);
        if (sid != null) {
            // Full volume on both channels, priority 1, no loop and normal playback rate.
            soundPool.play(sid, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    private static void createPlayer() {
        Random rnd = new Random();
        int bgmResIdx = rnd.nextInt(bgmResIds.length);
        bgm = MediaPlayer.create(appContext, bgmResIds[bgmResIdx]);
        // Looping keeps the track repeating until it is paused or stopped.
        bgm.setLooping(true);
    }

    //音效导入
    private static void loadSounds() {
        // At most 10 streams play at once. Samples load asynchronously, so an effect played before
        // its load finishes may stay silent.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundIds = new SparseIntArray();
        soundIds.put(R.raw.sound_link, soundPool.load(appContext, R.raw.sound_link, 1));
        soundIds.put(R.raw.sound_select, soundPool.load(appContext, R.raw.sound_select, 1));
        soundIds.put(R.raw.sound_fail, soundPool.load(appContext, R.raw.sound_fail, 1));
        soundIds.put(R.raw.sound_levelup, soundPool.load(appContext, R.raw.sound_levelup, 1));
        soundIds.put(R.raw.sound_timeup, soundPool.load(appContext, R.raw.sound_timeup, 1));
        soundIds.put(R.raw.sound_timeup0, soundPool.load(appContext, R.raw.sound_timeup0, 1));
        soundIds.put(R.raw.sound_timelose, soundPool.load(appContext, R.raw.sound_timelose, 1));
    }
}
