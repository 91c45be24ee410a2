package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Small working replacement for Umeng's update agent, whose service can't be had here. It asks the
 * rec server stand-in for the newest version ("/api.php?op=version" under the "server_url" setting
 * of the "rec_settings" preferences, else the string resource "rec_server_url"), compares it with
 * the app's versionCode and answers the listener on the main thread: 0 with the response when the
 * server's is newer, 1 when not, 3 when no answer came.
 */
public class UmengUpdateAgent {
	public static void update(final Context context, final UmengUpdateListener listener) {
		new Thread() {
			@Override
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				try {
					String base = context.getSharedPreferences("rec_settings", Context.MODE_PRIVATE)
							.getString("server_url", context.getString(context.getResources()
									.getIdentifier("rec_server_url", "string", context.getPackageName())));
					URL url = new URL(base + "/api.php?op=version");
					JSONObject json = new JSONObject(read(url.openStream()));
					int current = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					status = 1;
					if (json.getInt("versionCode") > current) {
						status = 0;
						response = new UpdateResponse();
						response.version = json.getString("version");
						response.path = new URL(url, json.getString("path")).toString();
						response.target_size = json.getLong("target_size");
						response.updateLog = json.optString("updateLog");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int updateStatus = status;
				final UpdateResponse updateResponse = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onUpdateReturned(updateStatus, updateResponse);
					}
				});
			}
		}.start();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
