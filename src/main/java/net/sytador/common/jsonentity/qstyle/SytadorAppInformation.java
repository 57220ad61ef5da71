/*
 * Maps app launch information: gender, a cache-reset flag, the app version, notice type, message
 * and URL, two intro images, and event info. Only the flag, the notice fields, the version and the
 * event info have accessors.
 */
package net.sytador.common.jsonentity.qstyle;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SytadorAppInformation {
	@SerializedName("Gender")
	private String gender;
	@SerializedName("IsResetCache")
	private String isResetCache;

	@SerializedName("AppVersion")
	private String version;

	@SerializedName("NoticeType")
	private String noticeType;
	@SerializedName("NoticeMessage")
	private String noticeMessage;
	@SerializedName("NoticeUrl")
	private String noticeUrl;

	@SerializedName("IntroImage1")
	private String introImgae1;
	@SerializedName("IntroImage2")
	private String introImgae2;

	/**
	 * Typed with the FloatingEventInfoData from the floatingevent package, not with the class of
	 * the same name in this package.
	 */
	@SerializedName("EventInfo")
	private net.sytador.common.qstyle.main.floatingevent.FloatingEventInfoData eventInfo;

	/**
	 * Needs a non-empty value that equals "true" after lowercasing, so "True" gives true and null
	 * or "1" gives false.
	 */
	public boolean isResetCache() {
		return !TextUtils.isEmpty(isResetCache) && isResetCache.toLowerCase().equals("true");
	}

	public String getMessage() {
		return noticeMessage;
	}

	public String getType() {
		return noticeType;
	}

	public String getUrl() {
		return noticeUrl;
	}

	public String getVersion() {
		return version;
	}

	public net.sytador.common.qstyle.main.floatingevent.FloatingEventInfoData getEventInfo() {
		return eventInfo;
	}
}
