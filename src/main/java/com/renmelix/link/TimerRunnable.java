/*
 * Drives a one-second game clock. run loops while activity.timerRunning is true and posts a tick
 * through a Handler bound to the thread that built this object, so onTimerTick runs on that thread
 * while run itself sleeps.
 */
package com.renmelix.link;

import android.os.Handler;

class TimerRunnable implements Runnable {

    final MainActivity activity;
    final Handler handler;
    final Runnable tickTask;

    TimerRunnable(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler();
        tickTask = new TimerTickRunnable(this);
    }

    @Override
    public void run() {
        while (activity.timerRunning) {
            handler.post(tickTask);
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
