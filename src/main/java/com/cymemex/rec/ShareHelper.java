package com.cymemex.rec;

import android.content.Context;
import android.content.Intent;

import com.cymemex.rec.util.ResourceHelper;

/**
 * 分享应用
 */
public class ShareHelper {
	private final Context context;

	private ShareHelper(Context context) {
		this.context = context;
	}

	public static ShareHelper getInstance(Context context) {
		return new ShareHelper(context);
	}

	/** Offers the app's name and a line about it to the apps that share text. */
	public void share() {
		String appName = context.getString(ResourceHelper.getInstance(context).getStringId("app_name"));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, "我在玩「" + appName + "」，连出相同的图块，一起来玩吧！");
		context.startActivity(Intent.createChooser(intent, appName));
	}
}
