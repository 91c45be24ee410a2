package com.cymemex.rec.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.cymemex.rec.CymemexService;
import com.cymemex.rec.IdRes;
import com.cymemex.rec.LayoutRes;
import com.cymemex.rec.RecActivity;
import com.cymemex.rec.StringRes;
import com.cymemex.rec.cache.DbManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐SDK的公共方法与配置
 *
 */
public class CymemexUtil {
	/** The app's open activities; exitApp finishes them all. */
	public static List<Activity> activities = new ArrayList<Activity>();
	public static boolean DEBUG = true;
	public static boolean errorReportDisabled = false;
	public static String[] statTypes = { "show", "click" };
	// 推荐位名称：横幅、通知、墙、图标、插屏、更新
	public static String[] placements = { "banner", "notify", "wall", "icon", "spot", "update" };
	/** The rec server's base URL and the part of it that marks its own pages; set by init. */
	public static String serverUrl, urlMarker;
	public static int screenWidth;
	public static boolean isPortrait = true;
	private static File cacheDir;
	private static Context watchedApp;

	/**
	 * Reads the server setting: the "server_url" preference of "rec_settings", else the string
	 * resource rec_server_url. It also notes the screen, and once per application starts passing
	 * package installs on as com.cymemex.rec.new_install.
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		serverUrl = app.getSharedPreferences("rec_settings", Context.MODE_PRIVATE).getString(
				"server_url", app.getString(ResourceHelper.getInstance(app).getStringId("rec_server_url")));
		urlMarker = Uri.parse(serverUrl).getAuthority();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		isPortrait = metrics.heightPixels >= metrics.widthPixels;
		cacheDir = app.getCacheDir();
		if (watchedApp != app) {
			watchedApp = app;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			app.registerReceiver(new PackageAddedReceiver(), filter);
		}
	}

	/** Offers an update in a dialog, and starts the background service. */
	public static void start(Context context) {
		UmengUpdateAgent.update(context, new UpdateDialogListener(context));
		context.startService(new Intent(context, CymemexService.class));
	}

	/** The silent update check: a newer version gets a notification, then callback runs. */
	public static void checkUpdate(Context context, SimpleCallback callback) {
		UmengUpdateAgent.update(context, new SilentUpdateListener(context, callback));
	}

	/** 0 without a connection, 1 on Wi-Fi, 2 on any other network. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void exitApp(Activity activity) {
		for (Activity open : new ArrayList<Activity>(activities)) {
			open.finish();
		}
		activities.clear();
	}

	public static String getAppInfo(Context context) {
		try {
			return "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getStatusText(Context context) {
		return getNetworkType(context) == 0 ? "offline" : "online";
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getNotifyIcon(Context context) {
		return context.getApplicationInfo().icon;
	}

	/** 12345678 gives "11.8M", 2048 gives "2.0K". */
	public static String formatSize(long size) {
		if (size >= 1024 * 1024) {
			return String.format("%.1fM", size / 1048576.0);
		}
		return String.format("%.1fK", size / 1024.0);
	}

	/** Posts data and key as a form to url; a failure is only logged. */
	public static void postLog(Context context, String url, String data, String key) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("key=" + URLEncoder.encode(key, "UTF-8") + "&data="
					+ URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
			out.close();
			Logger.logInfo("postLog", url + " answered " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Logger.logError("postLog", url + " failed: " + e);
		}
	}

	/** Records a click on the rec and opens it in RecActivity. */
	public static void recordStat(Context context, RecInfo recInfo, String recFrom, String type) {
		new StatThread(context, recInfo, recFrom, type).start();
		Intent intent = new Intent(context, RecActivity.class);
		intent.putExtra("RecInfo", recInfo);
		intent.putExtra("RecFrom", recFrom);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Drops from recs each one whose package is installed here or named in listed. */
	public static void syncRecs(DbManager store, List recs, List listed) {
		PackageManager pm = store.context.getPackageManager();
		for (Iterator it = recs.iterator(); it.hasNext();) {
			String pkg = ((RecInfo) it.next()).getAppPackage();
			boolean installed = true;
			try {
				pm.getPackageInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			if (installed || listed.contains(pkg)) {
				it.remove();
			}
		}
	}

	/** The packages whose APK has been downloaded. */
	public static List loadSavedItems(Context context) {
		List<String> pkgs = new ArrayList<String>();
		String[] names = context.getExternalFilesDir("apk").list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith(".apk")) {
				pkgs.add(names[i].substring(0, names[i].length() - 4));
			}
		}
		return pkgs;
	}

	/** The cached copy of the image at url in folder ("icon/", "banner/", "spot/"), or null. */
	public static Bitmap loadLocalBitmap(String folder, String url) {
		File file = cacheFile(folder, url);
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Downloads the image at url into folder's cache; null when it can't be had. */
	public static Bitmap loadRemoteBitmap(String folder, String url) {
		File file = cacheFile(folder, url);
		if (file == null) {
			return null;
		}
		try {
			byte[] data = fetch(url);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			Logger.logError("loadRemoteBitmap", url + " failed: " + e);
			return null;
		}
	}

	private static File cacheFile(String folder, String url) {
		if (url == null || "".equals(url) || cacheDir == null) {
			return null;
		}
		return new File(cacheDir, folder + Integer.toHexString(url.hashCode()));
	}

	/** The body of a GET of url. */
	public static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Turns the bitmap a quarter when rotate is set. */
	public static Bitmap rotateBitmap(Bitmap bitmap, boolean rotate) {
		if (!rotate) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 更新对话框：下载或者关闭 */
	public static Dialog createUpdateDialog(Context context, UpdateResponse response) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutRes.umeng_update_dialog);
		String content = context.getString(StringRes.UMNewVersion) + response.version + "\n"
				+ context.getString(StringRes.UMTargetSize) + formatSize(response.target_size);
		if (response.updateLog != null && !"".equals(response.updateLog)) {
			content += "\n\n" + response.updateLog;
		}
		if (getNetworkType(context) != 1) {
			content += "\n\n" + context.getString(StringRes.UMWIFI);
		}
		((TextView) dialog.findViewById(IdRes.umeng_update_content)).setText(content);
		dialog.findViewById(IdRes.umeng_update_id_ok).setOnClickListener(new DownloadClickListener(
				context, response, ResourceHelper.getInstance(context).getStringId("app_name"), dialog));
		dialog.findViewById(IdRes.umeng_update_id_cancel).setOnClickListener(
				new DismissClickListener(dialog));
		return dialog;
	}
}
