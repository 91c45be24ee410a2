/*
 * TimerRunnable posts this once per second, and each run calls the activity's onTimerTick.
 */
package com.renmelix.link;

class TimerTickRunnable implements Runnable {
    final TimerRunnable owner;

    TimerTickRunnable(TimerRunnable timer) {
        owner = timer;
    }

    @Override
    public void run() {
        owner.activity.onTimerTick();
    }
}
