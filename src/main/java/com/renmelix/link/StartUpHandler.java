package com.renmelix.link;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cymemex.rec.util.CymemexUtil;

class StartUpHandler extends Handler {
    final StartUp activity;

    StartUpHandler(StartUp activity) {
        super();
        this.activity = activity;
    }

    /**
     * Message 1 opens the main menu only while the activity is resumed; otherwise it is ignored.
     * The activity is removed from the shared list before it finishes.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (activity.resumed) {
                    Intent intent = new Intent(activity, MainMenu.class);
                    activity.startActivity(intent);

                    CymemexUtil.activities.remove(activity);
                    activity.finish();
                }
                break;
            }
        }
    }
}
