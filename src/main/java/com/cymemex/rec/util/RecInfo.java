/*
 * Serializable record of one recommended app: id, name, package, behaviour codes, description and
 * the URLs of its page, package file, icon and images. It is filled either through the
 * constructors and setters or from a server JSONObject. In the JSON case, whitespace is stripped
 * and relative URLs are made absolute against CymemexUtil.serverUrl. Being Serializable lets it
 * travel as an Intent extra.
 */
package com.cymemex.rec.util;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class RecInfo implements Serializable {
	private int appId; // 推荐应用id
	private String appName; // 推荐应用名称
	private String appPackage; // 推荐应用包名
	private int autoDown; // 是否自动下载安装
	private int activeType; // 行为类型
	private String appDesc; // 推荐应用简介
	private String appIcon; // 推荐应用图标
	private String wapUrl; // 下载页面地址
	private String apkUrl; // 安装包下载地址
	private String spotImg; // 插屏位图片
	private String bannerImg; // 横幅位图片

	public RecInfo() {
		super();
	}

	/**
	 * Parameter desc is stored in appDesc and downUrl in wapUrl.
	 */
	public RecInfo(int appId, String appName, String appPackage,
			int autoDown, int activeType, String desc, String appIcon,
			String downUrl, String apkUrl, String spotImg, String bannerImg) {
		super();
		this.appId = appId;
		this.appName = appName;
		this.appPackage = appPackage;
		this.autoDown = autoDown;
		this.appDesc = desc;
		this.wapUrl = downUrl;
		this.appIcon = appIcon;
		this.apkUrl = apkUrl;
		this.activeType = activeType;
		this.spotImg = spotImg;
		this.bannerImg = bannerImg;
	}

	public RecInfo(JSONObject jsonObject) {
		super();
		// optInt and optString do not throw on a missing key: ints default to 0 and strings to "".
		this.appId = jsonObject.optInt("appId");
		this.activeType = jsonObject.optInt("activeType");
		// The pattern "\\s*" removes every whitespace character anywhere in the string, so "My
		// App" becomes "MyApp".
		this.appName = jsonObject.optString("appName")
				.replaceAll("\\s*", "");
		this.appPackage = jsonObject.optString("appPackage")
				.replaceAll("\\s*", "");
		this.autoDown = jsonObject.optInt("autoDown");
		// appDesc is the only text field kept with its whitespace.
		this.appDesc = jsonObject.optString("appDesc");
		wapUrl = jsonObject.optString("wapUrl").replaceAll("\\s*", "");
		// A wapUrl of "/down/1" becomes serverUrl + "/down/1". An empty value becomes serverUrl
		// alone, since "" has neither prefix.
		if (!wapUrl.startsWith("http://")
				&& !wapUrl.startsWith("https://")) {
			wapUrl = CymemexUtil.serverUrl + wapUrl;
		}
		appIcon = jsonObject.optString("appIcon")
				.replaceAll("\\s*", "");
		if (!appIcon.startsWith("http://")
				&& !appIcon.startsWith("https://")) {
			appIcon = CymemexUtil.serverUrl + appIcon;
		}
		apkUrl = jsonObject.optString("apkUrl").replaceAll("\\s*", "");
		if (!apkUrl.startsWith("http://")
				&& !apkUrl.startsWith("https://")) {
			apkUrl = CymemexUtil.serverUrl + apkUrl;
		}
		spotImg = jsonObject.optString("spotImg")
				.replaceAll("\\s*", "");
		// Unlike the three URLs above, an empty image field stays empty instead of becoming
		// serverUrl.
		if (!"".equals(spotImg) && !spotImg.startsWith("http://")
				&& !spotImg.startsWith("https://")) {
			spotImg = CymemexUtil.serverUrl + spotImg;
		}
		bannerImg = jsonObject.optString("bannerImg").replaceAll(
				"\\s*", "");
		if (!"".equals(bannerImg) && !bannerImg.startsWith("http://")
				&& !bannerImg.startsWith("https://")) {
			bannerImg = CymemexUtil.serverUrl + bannerImg;
		}
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAutoDown(int autoDown) {
		this.autoDown = autoDown;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getSpotImg() {
		return spotImg;
	}

	public String getBannerImg() {
		return bannerImg;
	}

	public int getAutoDown() {
		return autoDown;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public int getAppId() {
		return appId;
	}

	public int getActiveType() {
		return activeType;
	}

}
