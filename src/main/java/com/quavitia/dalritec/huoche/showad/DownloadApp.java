/*
 * Static helpers that ask the user whether to install a sibling app and, on confirm, pass the APK
 * URL to a download service. Each down method builds an AlertDialog with a message and a confirm
 * and a cancel button. Confirm puts the URL under the "apk_url" extra of an Intent carrying a
 * service action and starts that service, usually after StorageUtils.delete on FILE_ROOT. The
 * static mCurrentActivity supplies the dialog context and starts the service for most methods. The
 * methods take their own activity argument only while that field is null. getAppFlay separately
 * checks whether an app matching a description tag is present, through Tools.packageName.
 */
package com.quavitia.dalritec.huoche.showad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavitia.dalritec.hotel.download.StorageUtils;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.dalritec.huoche.bean.ADInfo;
import com.quavitia.dalritec.huoche.util.Tools;

import java.io.File;

public class DownloadApp {
    /**
     * Package names that getAppFlay pairs with its description tags.
     */
    public static final String KUXUNHOTELPACKAGENAME = "com.quavitia.dalritec.hotel";
    public static final String KUXUNPLANEPACKAGENAME = "com.quavitia.dalritec.plane";
    public static final String KUXUNHUOCHEPACKAGENAME = "com.quavitia.dalritec.huoche";
    public static final String KUXUNYIQIWANPACKAGENAME = "com.quavitia.dalritec.yiqiwan";
    public static String QUAVITIA_SERVICE_PACKAGENAME = "com.dalritec.services";

    public final static String DOWNLOAD_HTTP_HEAD = "kxds://apk?apk_url=";
    private static final String HOTEL_DOWNLOAD_URL = "http://downloads.example/hotel.apk";
    public static final String PLANE_DOWNLOAD_URL = "http://downloads.example/plane.apk";
    private static final String YIQIWAN_DOWNLOAD_URL = "http://downloads.example/trip.apk";
    /**
     * Shared dialog context for every method except the first two down methods. Once set, later
     * activity arguments are ignored until setDialogShowInCurrentActivity replaces it.
     */
    public static Activity mCurrentActivity;

    public static void setDialogShowInCurrentActivity(Activity mActivity) {
        mCurrentActivity = mActivity;
    }

    /**
     * Because && binds tighter than ||, each of the four tags is checked only against its own
     * package. For example, the second tag tests only KUXUNPLANEPACKAGENAME. An unknown tag gives
     * false, and a null appDesc throws from equals.
     */
    public static boolean getAppFlay(HuocheTheApplication mApplication, String appDesc) {
        return appDesc.equals("kuxunjiudian") && Tools.packageName(mApplication, KUXUNHOTELPACKAGENAME) || appDesc
                .equals("kuxunjipiao") && Tools.packageName(mApplication, KUXUNPLANEPACKAGENAME) || appDesc
                .equals("kuxunhuoche") && Tools.packageName(mApplication, KUXUNHUOCHEPACKAGENAME) || appDesc
                .equals("kuxunyiqiwan") && Tools.packageName(mApplication, KUXUNYIQIWANPACKAGENAME);
    }

    /**
     * Uses the activity argument directly rather than mCurrentActivity, and does not clear
     * FILE_ROOT before starting the download.
     */
    public static void downloadQuavitiaHotelApp(HuocheTheApplication mApplication, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否立即下载酷讯酒店客户端？");
        // The confirm label and action sit in the negative-button slot and the cancel label in the
        // positive slot, so the dialog lays the buttons out by those slots.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Service action shared by every method except downloadQuavitiaPlaneApp.
                final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                intent.putExtra("apk_url", HOTEL_DOWNLOAD_URL);
                activity.startService(intent);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                // Dismisses and then cancels the same dialog.
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Like downloadQuavitiaHotelApp, this uses its activity argument and ignores mCurrentActivity.
     */
    public static void downloadQuavitiaPlaneApp(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否立即下载酷讯机票客户端？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Clears FILE_ROOT through StorageUtils.delete before the download is requested.
                StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                // Uses a different service action from the one every other method here uses.
                final Intent intent = new Intent("com.dalritec.hotel.services.download.Service");
                intent.putExtra("apk_url", PLANE_DOWNLOAD_URL);

                activity.startService(intent);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the dialog only when Tools.isEmpty reports androidURLPlane as non-empty. That URL only
     * gates the dialog, and the intent always carries PLANE_DOWNLOAD_URL.
     */
    public static void downPlaneApp(Activity activity, HuocheTheApplication app,
            final ADInfo.ADAllInfoObj.PlaneADInfo planeADAllInfo) {
        if (!Tools.isEmpty(planeADAllInfo.androidURLPlane)) {
            // Falls back to the argument only when no activity was stored, and then keeps it for
            // later calls.
            if (mCurrentActivity == null) {
                mCurrentActivity = activity;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
            builder.setMessage("是否立即下载酷讯机票客户端？");
            // From this method on, confirm sits in the neutral slot and cancel in the positive
            // slot.
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                    final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                    intent.putExtra("apk_url", PLANE_DOWNLOAD_URL);
                    // mCurrentActivity is read at click time, so if it changes while the dialog is
                    // open, the newer activity starts the service.
                    mCurrentActivity.startService(intent);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Hotel counterpart of downPlaneApp: androidURLHotel gates the dialog, and the intent always
     * carries HOTEL_DOWNLOAD_URL.
     */
    public static void downHotelApp(HuocheTheApplication mApplication, Activity activity,
            ADInfo.ADAllInfoObj.HotelADInfo hotelADAllInfo) {
        if (!Tools.isEmpty(hotelADAllInfo.androidURLHotel)) {
            if (mCurrentActivity == null) {
                mCurrentActivity = activity;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
            builder.setMessage("是否立即下载酷讯酒店客户端？");
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                    final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                    intent.putExtra("apk_url", HOTEL_DOWNLOAD_URL);
                    mCurrentActivity.startService(intent);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Same dialog as the ad-driven overload above, but with no URL check, so it always shows.
     */
    public static void downHotelApp(Activity activity) {
        if (mCurrentActivity == null) {
            mCurrentActivity = activity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setMessage("是否立即下载酷讯酒店客户端？");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                intent.putExtra("apk_url", HOTEL_DOWNLOAD_URL);
                mCurrentActivity.startService(intent);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Always shows the dialog. The confirm button requests YIQIWAN_DOWNLOAD_URL through the shared
     * service action.
     */
    public static void downYiqiwanApp(Activity activity) {
        if (mCurrentActivity == null) {
            mCurrentActivity = activity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setMessage("是否立即下载酷讯一起玩旅游客户端？");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                intent.putExtra("apk_url", YIQIWAN_DOWNLOAD_URL);
                mCurrentActivity.startService(intent);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the dialog only when androidURLYiqiwan is non-empty. The intent still carries the
     * fixed YIQIWAN_DOWNLOAD_URL.
     */
    public static void downYiqiwanApp(HuocheTheApplication app, Activity activity,
            final ADInfo.ADAllInfoObj.Yiqiwan yiqiwanADAllInfo) {
        if (!Tools.isEmpty(yiqiwanADAllInfo.androidURLYiqiwan)) {
            if (mCurrentActivity == null) {
                mCurrentActivity = activity;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
            builder.setMessage("是否立即下载酷讯一起玩旅游客户端？");
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
                    final Intent intent = new Intent("com.dalritec.services.download.Service.forhuoche");
                    intent.putExtra("apk_url", YIQIWAN_DOWNLOAD_URL);
                    mCurrentActivity.startService(intent);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

}
