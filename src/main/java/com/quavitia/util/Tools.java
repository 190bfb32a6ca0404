/*
 * Static helpers used across the app. They create folders on external storage and choose the
 * database and info directories based on whether that storage is mounted. They also test strings
 * (blank, JSON, first letter, digits, byte length), hash text to uppercase hex MD5, copy files,
 * decode downscaled bitmaps, convert dp to pixels and keep a shared activity list. createPath has
 * to run before getDatabasePath or getInfoPath can return external folders, because those read the
 * static path fields it fills. startPushService stops older push services by class name, then
 * binds the push service, registers the app when needed and unbinds.
 */
package com.quavitia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quavitia.core.KxActivity;
import com.quavitia.core.push.IKxPushService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools
{

    /**
     * Shared static list, created on first use by both addActivity and getListActivity, so
     * getListActivity never returns null.
     */
    private static List<Activity> listActvity;

    /**
     * Written only by setScreenWandH; until that call both stay 0.
     */
    public static int screenW;
    public static int screenH;

    private static final int IMAGE_MAX_LENGTH = 640;

    /**
     * These stay empty until createPath runs while storage is mounted; getDatabasePath returns
     * cachePath and getInfoPath returns infoPath from them.
     */
    private static String rootPath = "";
    private static String iconsPath = "";
    private static String cachePath = "";
    private static String infoPath = "";

    /**
     * Fallback folder used whenever external storage is not mounted.
     */
    public final static String DataPath = "/data/data/com.quavitia.dalritec.huoche/files";

    private Tools()
    {
    }

    public static void createPath()
    {
        // When storage is not mounted nothing is created and all four path fields keep their
        // previous values.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavitia/huoche";
            final File path = new File(rootPath);
            if (!path.exists()) path.mkdirs();
            iconsPath = rootPath + "/.icons";
            final File path1 = new File(iconsPath);
            if (!path1.exists()) path1.mkdirs();
            cachePath = rootPath + "/.cache";
            final File path2 = new File(cachePath);
            if (!path2.exists()) path2.mkdirs();
            // The info folder is nested inside .icons, so iconsPath must already be set.
            infoPath = iconsPath + "/info";
            final File path3 = new File(infoPath);
            if (!path3.exists()) path3.mkdirs();
        }
    }

    public static void setScreenWandH(int w, int h)
    {
        screenW = w;
        screenH = h;
    }

    public static boolean isEmpty(String str)
    {
        // Blank means null, empty once plain spaces are removed, or the word null in any case: "
        // " and "NULL" count as empty, but a tab-only string does not, since only ' ' is stripped.
        return (str == null || "".equals(str.replaceAll(" ", "")) || "null".equals(str.toLowerCase()));
    }

    public static boolean isJsonString(final String str)
    {
        // Parses as an object, then as an array; either success gives true, so "{}" and "[]" both
        // qualify, and blank input returns false without parsing.
        if (!isEmpty(str))
        {
            boolean bIsObj = false;
            boolean bIsArray = false;
            try
            {
                final JSONObject json = new JSONObject(str);
                bIsObj = true;
            }
            catch (final JSONException e)
            {
                bIsObj = false;
            }
            try
            {
                final JSONArray json = new JSONArray(str);
                bIsArray = true;
            }
            catch (final JSONException e)
            {
                bIsArray = false;
            }
            if (bIsObj || bIsArray) return true;
        }

        return false;
    }

    public static String getDatabasePath()
    {
        // If createPath has not run with storage mounted, cachePath can still be the empty string
        // here.
        final boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return hasSdCard ? cachePath : DataPath;
    }

    /**
     * 获取网络状态，wifi,wap,2g,3g.
     *
     * @param context
     *            上下文
     * @return int 网络状态：100 wifi，10 移动网络，1 无连接
     */
    public static int getNetStateType(Context context)
    {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked before mobile, so a device connected to both reports 100. Every branch
        // overwrites the initial 0, so 0 is never returned.
        NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && NetworkInfo.State.CONNECTED == info.getState())
        {
            netType = 100;
        }
        else
        {
            info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && NetworkInfo.State.CONNECTED == info.getState())
            {
                netType = 10;
            }
            else
            {
                netType = 1;
            }
        }
        return netType;
    }

    public static boolean isAlipayQianBao()
    {
        // Only tests whether that package's data directory exists at this fixed path.
        final File file = new File("/data/data/com.eg.android.AlipayGphone");
        return file.exists();
    }

    public static String getInfoPath()
    {
        final boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // When mounted, the infoPath set by createPath is returned unchanged. Otherwise the field
        // is overwritten with DataPath plus /info and the folder is created.
        if (!hasSdCard)
        {
            infoPath = DataPath + "/info";
            final File path = new File(infoPath);
            if (!path.exists()) path.mkdirs();
        }
        return infoPath;
    }

    public static final String MD5(final String str)
    {
        String encodingStr = "";
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
            // getBytes uses the platform default charset, so non-ASCII input hashes per that
            // charset. A null str throws inside the try and the method returns the empty string.
            final byte[] strTemp = str.getBytes();
            final MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            final byte md[] = mdTemp.digest();
            final int j = md.length;
            final char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                final byte byte0 = md[i];
                // Each digest byte gives two hex chars, high nibble first, and & 0xf drops
                // sign-extended bits: byte 0xA7 gives 'a' then '7'. A 16-byte digest yields 32
                // chars.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            encodingStr = new String(buf);
            // The lowercase table is upcased here, so a successful result is 32 uppercase hex
            // digits.
            encodingStr = encodingStr.toUpperCase();
        }
        catch (final Exception e)
        {
        }
        return encodingStr;
    }

    /**
     * 文件拷贝 file >> file
     */
    public static void copyFile(final Context context, final File paramFile,
                                      final String toFilePath)
    {
        final File myDataPathFile = new File(toFilePath);
        try
        {
            // An existing target is left untouched and the source file is never opened.
            if (!myDataPathFile.exists())
            {
                final FileInputStream fileInput = new FileInputStream(paramFile);
                copyFile(context, fileInput, toFilePath);
            }
        }
        catch (final Exception localException)
        {
            localException.printStackTrace();
        }
    }

    /**
     * 文件拷贝 inputstream >> file
     */
    public static void copyFile(final Context context, final InputStream inputStream,
                                      final String toFilePath)
    {
        final File toFile = new File(toFilePath);
        try
        {
            // If the target exists nothing is read or closed, so the caller still owns inputStream
            // in that case.
            if (!toFile.exists())
            {
                final FileOutputStream outStream = new FileOutputStream(toFile);
                // Copies in 10240-byte chunks, writing exactly the count returned by each read.
                final byte[] temp = new byte[10240];
                int byteread = 0;
                while ((byteread = inputStream.read(temp)) != -1)
                {
                    outStream.write(temp, 0, byteread);
                }
                outStream.flush();
                outStream.close();
                inputStream.close();
            }
        }
        catch (final Exception localException)
        {
            localException.printStackTrace();
            // A copy that failed midway leaves no partial target, so a later call copies again.
            toFile.delete();
        }
    }

    /**
     * 加载图片,等比缩放
     */
    public static Bitmap loadImage(final String path)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes only the bounds into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Shorter side divided by 640, truncated. A 3000x2000 image gives 2000/640 = 3.1, so 3.
        // Any image whose shorter side is below 1280 gives 0 or 1, clamped to 1, meaning no
        // reduction.
        final int width = (int) (options.outWidth < options.outHeight ? options.outWidth
                / (float) IMAGE_MAX_LENGTH
                : options.outHeight / (float) IMAGE_MAX_LENGTH);
        options.inSampleSize = width < 1 ? 1 : width;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 将dip或dp值转换为px值
     *
     * @param context
     * @param dpValue
     */
    public static int dp2px(final Context context, final float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to nearest: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String ToDBC(final String input)
    {
        // Blank input, including the text "null", yields the empty string rather than null.
        if (isEmpty(input))
        {
            return "";
        }
        final char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            // Char 12288 becomes 32. Chars strictly between 65280 and 65375 shift down by 65248,
            // so 65281 becomes 33 and 65313 becomes 65; all others stay as they are.
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public void addActivity(final Activity act)
    {
        // Appends to the shared static list, creating it on first use; adding the same activity
        // twice stores it twice.
        if (listActvity == null) listActvity = new ArrayList<Activity>();
        listActvity.add(act);
    }

    public static List<Activity> getListActivity()
    {
        if (listActvity == null) listActvity = new ArrayList<Activity>();
        return listActvity;
    }

    public static boolean isHasLetter(final String str)
    {
        boolean bIsChar = false;
        final byte[] bArray = str.getBytes();
        // only the first character is checked
        if (str.length() > 0)
        {
            // Only ASCII A-Z (0x41-0x5a) or a-z (0x61-0x7a) gives true: "a1" is true, "1a" false,
            // "" false, and null throws.
            final char c = str.charAt(0);
            final int s = c;
            if (s >= 0x41 && s <= 0x5a || s >= 0x61 && s <= 0x7a)
            {
                bIsChar = true;
            }
            else
            {
                bIsChar = false;
            }
        }
        return bIsChar;
    }

    public static boolean isHasDigit(final String content)
    {

        boolean flag = false;
        // matches() must cover the whole string, so the surrounding .* let a digit appear
        // anywhere: "ab3c" matches, "abc" does not.
        final Pattern p = Pattern.compile(".*\\d+.*");
        final Matcher m = p.matcher(content);
        if (m.matches()) flag = true;
        return flag;
    }

    /*
	 * compiting GBK2312 and Non-Unicode Multi-byte can
	 * use this
	 * method
	 */
    public static boolean isStrTooLong(String str)
    {
        if (!isEmpty(str))
        {
            try
            {
                // The default-charset bytes are re-decoded as GBK, then encoded again with the
                // default charset, and that final byte count is what gets tested.
                str = new String(str.getBytes(), "GBK");
                final byte[] b = str.getBytes();
                // True when the count is outside 3 to 54. A two-byte "ab" reports true, as does
                // anything over 54 bytes; blank input returns false.
                if (b.length > 54 || b.length <= 2) return true;
            }
            catch (final UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isAvilible(final Context context, final String packageName)
    {
        final PackageManager packageManager = context.getPackageManager();

        // 获取所有已安装程序的包信息
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        final List<String> pName = new ArrayList<String>();
        // Collects every installed package name and tests membership; a null list from the package
        // manager gives false.
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                final String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /* 注册push服务 */
    private static final String AppRegistered = "AppRegistered5";

    public static void startPushService(final KxActivity activity, final boolean restart)
    {
        final ServiceConnection mServiceConnection = new ServiceConnection()
        {

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service)
            {
                final IKxPushService pushService = IKxPushService.Stub
                        .asInterface(service);
                if (pushService != null)
                {
                    try
                    {
                        Log.i("ServiceConnection", "ServiceConnection OK");
                        // Device id and app name come from the activity's model. When manifest
                        // meta-data exists, app name and channel are taken from it instead, and a
                        // missing key there gives null.
                        final String appuuid = activity.getActModel().getDEVICEID();
                        String appname = activity.getActModel().getAPPNAME();
                        final String appuname = "";
                        String appchannel = "";
                        final String os = "android";
                        final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                                activity.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle b = null;
                        if (ai != null) b = ai.metaData;
                        if (b != null) appname = b.getString("APP_NAME");
                        if (b != null) appchannel = b.getString("UMENG_CHANNEL");
                        final String appversion = activity.getPackageManager().getPackageInfo(
                                activity.getPackageName(), PackageManager.GET_RECEIVERS).versionName;

                        final SharedPreferences sp = activity.getSharedPreferences(AppRegistered, Context.MODE_PRIVATE);

                        // restart clears the stored flag, so the check below registers the app
                        // again.
                        if (restart) sp.edit().putBoolean(AppRegistered, false).commit();

                        final boolean serviceHas = pushService.checkAppRegister(appuuid, appuname, appname, appchannel, appversion,
                                os);
                        final boolean registered = sp.getBoolean(AppRegistered, false);
                        // Registers when the service does not report the app or the local flag is
                        // false. The flag then stores the result, so a failed attempt is retried
                        // on the next call.
                        if (!serviceHas || !registered)
                        {
                            final boolean success = pushService.registerApp(appuuid, appuname, appname, appchannel, appversion, os);
                            sp.edit().putBoolean(AppRegistered, success).commit();
                            Log.i("ServiceConnection", "Register " + (success ? "Success" : "Failed"));
                        }
                    }
                    catch (final RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    catch (final PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Unbinds right after this single registration pass, whether or not the binder
                // converted, so the connection lasts only for this callback.
                activity.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name)
            {
            }

        };
        final ActivityManager myManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 1000 running services and stops either older push service class by its
        // intent action before binding the new one.
        final List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(1000);
        for (int i = 0; i < runningService.size(); i++)
        {
            final ActivityManager.RunningServiceInfo rsi = runningService.get(i);
            final String name = rsi.service.getClassName();
            Log.i("Tools", "Service Name = " + name);
            if (name.equals("com.quavitia.app.services.push.SclPushService")) activity.stopService(new Intent("com.quavitia.app.services.push.Service"));
            else if (name.equals("com.quavitia.app.services.push.PushService")) activity.stopService(new Intent("com.quavitia.app.services.push.PushService"));
        }
        try
        {
            // Binds by implicit action with BIND_AUTO_CREATE so the service is started if needed.
            // An exception here is only logged, and then no registration happens.
            activity.bindService(new Intent("com.quavitia.model.huoche.QuavitiaPushService"),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
}
