/*
 * Gathers device, app and session attributes, mostly through DeviceUtil and InfocConfig, and
 * flattens them into a ContentValues keyed by underscore-prefixed names. toContentValues builds
 * that map on its first call and returns the cached instance afterwards; clearValues drops the
 * cache so the next call rebuilds it. The timestamp and session ID getters are not part of the
 * cached map, so they are read fresh on each call.
 */
package com.cm.base.infoc.model;

import android.content.ContentValues;
import android.content.Context;

import com.cm.base.infoc.InfocConfig;
import com.cm.base.infoc.base.ReportManager;
import com.cm.base.infoc.util.DeviceUtil;

import java.util.TimeZone;

/**
 * 设备描述数据
 */
public class DeviceInfo {

    private Context context;
    private ContentValues values;
    /**
     * Set only through setChannel; a change made after toContentValues has built its map is not
     * seen until clearValues is called.
     */
    private String channel;
    private String uid;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * 获取广告标识
     */
    public String getXaid() {
        return DeviceUtil.getXaid(context);
    }

    /**
     * IMSI前三位
     *
     * @return 短类型
     */
    public short getMcc() {
        return DeviceUtil.getMcc(context);
    }

    /**
     * IMSI4-5位
     *
     * @return 短类型
     */
    public short getMnc() {
        return DeviceUtil.getMnc(context);
    }

    /**
     * SDK版本
     */
    public String getSdkVersion() {
        return InfocConfig.getSdkVersion();
    }

    /**
     * 应用版本号
     */
    public int getAppVersion() {
        return DeviceUtil.getAppVersion(context);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 系统语言
     */
    public String getLanguage() {
        return DeviceUtil.getLanguage(context);
    }

    /**
     * 设备商
     */
    public String getBrand() {
        return DeviceUtil.getBrand();
    }

    /**
     * 设备型号
     */
    public String getModel() {
        return DeviceUtil.getModel();
    }

    /**
     * 时区, 通过java TimeZone获得
     */
    public String getTimezone() {
        // Reads the JVM default zone ID on each call, for example "Europe/Paris", rather than an
        // offset.
        return TimeZone.getDefault().getID();
    }

    /**
     * 应用包名
     */
    public String getPackage() {
        return context.getPackageName();
    }

    /**
     * 系统版本
     */
    public String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    /**
     * 操作系统类型
     *
     * @return 1:Android
     */
    public byte getOs() {
        return 1;
    }

    /**
     * 系统api
     */
    public short getApiLevel() {
        // The int API level is narrowed to short, which holds every Android API level.
        return (short) DeviceUtil.getApiLevel();
    }

    public String getUid() {
        return uid;
    }

    /**
     * 时间戳（秒）
     */
    public int getTimestamp() {
        // Milliseconds divided by 1000 and truncated, for example 12345678 ms gives 12345 seconds.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 获得SessionID
     */
    public String getSessionId() {
        // Read live from the ReportManager singleton, so it reflects any session ID regenerated on
        // activity resume.
        return ReportManager.getInstance().sessionId;
    }

    public String getCmid() {
        // Always empty, so the "_cmid" column is always an empty string.
        return "";
    }

    public void clearValues() {
        this.values = null;
    }

    /**
     * @return 设备描述数据的ContentValues，首次调用时生成并缓存
     */
    public ContentValues toContentValues() {
        // Only the first call after construction or clearValues fills the map; later calls return
        // the same instance unchanged.
        if (values == null) {

            values = new ContentValues();
            values.put("_cmid", getCmid());
            values.put("_xaid", getXaid());
            values.put("_mcc", getMcc());
            values.put("_mnc", getMnc());
            values.put("_version_sdk", getSdkVersion());
            values.put("_version_app", getAppVersion());
            values.put("_channel", getChannel());
            values.put("_language", getLanguage());
            values.put("_brand", getBrand());
            values.put("_model", getModel());
            values.put("_timezone", getTimezone());
            values.put("_package", getPackage());
            values.put("_osver", getOsVersion());
            values.put("_os", getOs());
            values.put("_api_level", getApiLevel());
            // uid and channel may be null when never set, and are stored as null values.
            values.put("_uid", getUid());
        }
        return values;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
