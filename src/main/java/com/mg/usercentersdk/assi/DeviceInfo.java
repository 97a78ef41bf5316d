/*
 * Collects device, app and session values into public string fields that the rest of the SDK reads
 * after init. init fills every field once: it takes the device ID from the SDK store, or a newly
 * generated UUID that it saves there, takes the user ID from the store and the language from
 * AndroidUtil, and sets the rest to fixed defaults. The static helpers read package metadata, the
 * build fingerprint and the wlan0 hardware address. The package and hardware-address lookups print
 * or swallow their exceptions and return an empty string or null instead of throwing.
 */
package com.mg.usercentersdk.assi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    public String UserId;

    public String Region;

    public String Language;

    /**
     * Holds the URL-encoded form of the ID returned by getDeviceId.
     */
    public String DeviceId;

    public String appid;

    public String sdkflag;

    public boolean IsDebug;

    public String pushuri;

    /**
     * Doubles as the init guard: null means init has not run yet, and init sets it to "" first, so
     * later calls skip the whole block.
     */
    public String advertisingId;

    public String TickCount;

    public String DeviceSign;

    public String aSHWID;

    public String cid;

    public String packagename;

    public String packageversion;

    public String ViewWidth;

    public String ViewHeight;

    public String ScaleFactor;

    public String SDKVersion;

    public String OSName;

    public String OSVersion;

    public String AppVersion;

    public String AppUrl;

    public String AppPlatformVersion;

    public String DeviceName;

    public String DeviceFirmwareVersion;

    public String DeviceHardwareVersion;

    public String DeviceManufacturer;

    public String DeviceTag;

    public String appuid;

    /**
     * getPackageInfo checks this cache before it asks the PackageManager; while it is null, each
     * call does a fresh lookup.
     */
    static PackageInfo packageInfo = null;

    private static String AndroidID = null;
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Runs its body only on the first call, keyed on advertisingId being null. act is used only to
     * derive DeviceId, so calls after the first ignore whatever Activity they pass.
     */
    public void init(Activity act) {
        if (advertisingId == null) {
            advertisingId = "";
            sdkflag = "";
            packagename = "";
            cid = "";
            appid = "";
            aSHWID = "";
            packageversion = "";
            // These are fixed placeholder values for view size and scale; nothing in init measures
            // the screen.
            ViewWidth = "1920";
            ViewHeight = "680";
            ScaleFactor = "1";

            // getDeviceId may create and persist a new UUID here, so MGSdkPlatform's store must be
            // available before init runs.
            DeviceId = urlEncoded(getDeviceId(act));
            SDKVersion = MGSdkPlatform.getInstance().getVersion();
            OSName = "android";
            OSVersion = "1.0";
            AppVersion = "";
            AppUrl = "";
            AppPlatformVersion = StringUtil.getFirstName("1.0", ".");
            DeviceName = "";
            DeviceFirmwareVersion = "";
            DeviceHardwareVersion = "";
            DeviceManufacturer = "";
            pushuri = "";
            appuid = "";
            TickCount = "";
            DeviceTag = "";
            DeviceSign = "";
            IsDebug = false;
            Region = "";
            Language = getLanguage();
            UserId = MGSdkPlatform.getInstance().getStore().getUserId();
            // Replaces the empty sdkflag assigned above with the fixed value from getSdkflag.
            sdkflag = getSdkflag();
        }
    }



    /**
     * Returns "" for null or empty input and also when encoding throws. The input becomes
     * default-charset bytes that are read back as UTF-8 before URLEncoder runs, so spaces become
     * "+" and characters other than letters, digits and . - * _ become %XX; a UUID passes through
     * unchanged.
     */
    public static String urlEncoded(String param) {
        String result = "";
        String utf8Param = "";
        try {
            if (param == null || param.equals(""))
                return result;
            utf8Param = new String(param.getBytes(), "UTF-8");
            result = URLEncoder.encode(utf8Param, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Maps a bare "zh" to "zh-CN"; any other code from AndroidUtil, such as "en", is returned as
     * is.
     */
    private String getLanguage() {
        String language = AndroidUtil.getLanguage();
        if (language.equals("zh"))
            language = "zh-CN";
        return language;
    }

    /**
     * Joins the user ID and the device serial with "_", so "42" and serial "S1" give "42_S1"; a
     * null or empty user ID yields the serial alone.
     */
    static String getAdvertisingId(String userId) {
        String advertisingId = "";
        if (null != userId && !userId.isEmpty()) {
            advertisingId = userId + "_" + AndroidUtil.getSerial();
        }else{
            advertisingId = AndroidUtil.getSerial();
        }
        return advertisingId;
    }

    /**
     * A null PackageInfo makes the field access throw inside the try, so the result is then "".
     */
    static String getPackagename(Activity act) {
        String packagename = "";
        try {
            PackageInfo info = getPackageInfo(act);
            packagename = info.packageName;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packagename;
    }

    /**
     * Returns the cached packageInfo when it is set; otherwise it asks the PackageManager for this
     * app's own package with no flags, and on NameNotFoundException it prints the trace and
     * returns null.
     */
    static PackageInfo getPackageInfo(Context context) {
        if (packageInfo != null) {
            return packageInfo;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * Reads the ChannelID string from the application's manifest meta-data. Missing meta-data
     * throws inside the try and leaves "", while a Bundle without that key gives null.
     */
    static String getCid(Activity act) {
        String cid = "";
        try {
            ApplicationInfo info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null) {
                return cid;
            }
            Bundle metaData = info.metaData;
            cid = metaData.getString("ChannelID");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cid;
    }

    /**
     * Appends the build fingerprint with "/" turned into "_" and ":" into "."; for example "abc"
     * and "brand/dev:11/rel" give "abc_brand_dev.11_rel".
     */
    static String getASHWID(String deviceId) {
        return deviceId + "_" + Build.FINGERPRINT.replace("/", "_").replace(":", ".");
    }


    /**
     * Returns the ID saved in the SDK store when it is non-empty; otherwise it generates a random
     * UUID and saves it before returning, so later calls get the same value.
     */
    public static String getDeviceId(Context context) {
        if (!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getStore().getDeviceId())) {
            return MGSdkPlatform.getInstance().getStore().getDeviceId();
        } else {
            String uniqueId = UUID.randomUUID().toString();
            LogUtil.d(LogUtil.TAG, "getDeviceId///uniqueId==="+uniqueId);
            MGSdkPlatform.getInstance().getStore().setDeviceId( uniqueId);
            return uniqueId;
        }

    }

    /**
     * The app ID is simply the package name.
     */
    static String getAppid(Activity act) {
        return getPackagename(act);
    }

    static String getSdkflag() {
        return "5";
    }

    static String getPackageversion(Activity act) {
        String packageversion = "";
        try {
            PackageInfo packageInfo = getPackageInfo(act);
            packageversion = packageInfo.versionName + "." + String.valueOf(packageInfo.versionCode);
            if (packageversion.length() > 15) {
                packageversion = packageversion.substring(0, 15);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return packageversion;
    }



    private static String getMacDefault(Context context) {
        String mac = null;
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }

        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }

        if (info == null) {
            return null;
        }

        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }

        return mac;
    }


    private static String getMacAddress() {
        String mac = null;
        try {
            String path = "/sys/class/net/wlan0/address";
            BufferedReader reader = new BufferedReader(new FileReader(new File(path)));
            mac = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mac;
    }



    /**
     * Scans the network interfaces for the first one named wlan0, ignoring case, and formats its
     * hardware address as uppercase hex pairs joined by ":"; for example bytes 0x0A and 0xFF give
     * "0A:FF". Returns null when no such interface exists, when it has no address, or on any
     * exception.
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            LogUtil.d(LogUtil.TAG,"all:"+all.size());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                LogUtil.d(LogUtil.TAG,"macBytes:"+macBytes.length+","+nif.getName());
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints its unsigned value, so -1 becomes "FF".
                    macBuilder.append(String.format("%02X:", b));
                }

                // Drops the trailing ":" that the loop leaves behind.
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                return macBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the colons from the wlan0 address, so "0A:1B:2C:3D:4E:5F" becomes "0A1B2C3D4E5F".
     * Returns null when no address is found and also when the result equals "020000000000".
     */
    public static String getMacFromHardware(Context context) {
        String mac = getMacFromHardware();
        if (mac!=null){
            LogUtil.d(LogUtil.TAG,"android 7以后 的方式获取的mac"+mac);
            String macNoColon = mac.replaceAll(":", "");
            if (!macNoColon.equalsIgnoreCase("020000000000")){
                return macNoColon;
            }
        }
        LogUtil.d(LogUtil.TAG,"没有获取到MAC");
        return null;
    }

    private static String readInstallationFile(File installation)
            throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

}
