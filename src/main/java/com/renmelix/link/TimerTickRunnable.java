package com.renmelix.link;

class TimerTickRunnable implements Runnable {
    final TimerRunnable owner;

    TimerTickRunnable(TimerRunnable r) {
        owner = r;
    }

    /**
     * Runs on the Handler's thread once for each tick that is posted.
     */
    @Override
    public void run() {
        owner.activity.onTimerTick();
    }
}
