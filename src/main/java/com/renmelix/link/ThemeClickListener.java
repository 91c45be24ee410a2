package com.renmelix.link;

import android.content.DialogInterface;

/**
 * 点击对话框样式调整按钮时，对话框的动作
 * @see android.content.DialogInterface.OnClickListener
 */
class ThemeClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    private final int mode;

    ThemeClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Only mode 1 moves to the next theme. The index goes from 9 back to 0, so it stays in 0 to 8,
     * and the icon id is icon_1 plus that index.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (mode == 1) {
            GameConfig.themeIndex++;
        }

        if (GameConfig.themeIndex == 9) {
            GameConfig.themeIndex = 0;
        }

        activity.board.reset();
        activity.levelIcon.setImageResource(GameConfig.themeIndex
                + R.drawable.icon_1);

        activity.canVibrate = true;
        activity.resumeGame();
    }
}
