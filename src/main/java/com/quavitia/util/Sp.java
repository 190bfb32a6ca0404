/*
 * Stores a few app settings in one private SharedPreferences file through static getters and
 * setters that share the sp and spe fields and the sync lock. A getter calls init with the passed
 * Context when sp is null and a setter does so when spe is null, so any method can be called
 * first. Every setter commits at once. Contacts and passenger are saved as single strings joined
 * with "@", and the getters return those strings unsplit.
 */
package com.quavitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitia.model.huoche.bean.HuocheContacts;
import com.quavitia.model.huoche.bean.HuochePassenger;

public class Sp {
    private static final String APP_STORES_HUOCHE = "huoche_stores";
    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor spe = null;
    /**
     * Held by every getter and setter, so the null check, init and the following read or write
     * happen as one step across threads.
     */
    private static byte[] sync = new byte[0];

    private static String HUOCHE_PASSENGER = "huoche_passenger";
    private static String HUOCHE_CONTACTS = "huoche_contacts";
    private static String HUOCHE_YINDAO = "huoche_yindao";

    private static String GUIDE_FIRST = "guide_first";

    private static String YuPiaoLimit = "yupiaolimit"; // 余票提醒消息提醒方式

    private Sp() {
    }

    /**
     * Calling it again replaces spe with a new editor; changes not yet committed through the old
     * one are not carried over.
     */
    public static void init(Context c) {
        // init sets both sp and spe.
        sp = c.getSharedPreferences(APP_STORES_HUOCHE, Context.MODE_PRIVATE);
        spe = sp.edit();
    }

    /**
     * 获取是否显示引导界面
     */
    public static boolean getShowYindao(Context c) {
        boolean showYindao = false;
        synchronized (sync) {
            if (sp == null) {
                init(c);
            }
            showYindao = sp.getBoolean(HUOCHE_YINDAO, false);
        }
        return showYindao;
    }

    public static void saveShowYindao(boolean show, Context c) {
        synchronized (sync) {
            if (spe == null) {
                init(c);
            }
            spe.putBoolean(HUOCHE_YINDAO, show);
            // commit writes synchronously, blocking until the change is stored.
            spe.commit();
        }
    }

    /**
     * 保存引导界面访问
     */
    public static void saveGuideFirst(int guideFirst, Context c) {
        synchronized (sync) {
            if (spe == null) {
                init(c);
            }
            spe.putInt(GUIDE_FIRST, guideFirst);
            spe.commit();
        }
    }

    /**
     * 获取引导界面访问
     */
    public static int getGuideFirst(Context c) {
        int guideFirst = 0;
        synchronized (sync) {
            if (sp == null) {
                init(c);
            }
            guideFirst = sp.getInt(GUIDE_FIRST, 0);
        }
        return guideFirst;
    }

    /**
     * 获取余票提醒消息提醒方式，默认为30
     */
    public static int getYuPiaoLimit(Context c) {
        int limit = 30;
        synchronized (sync) {
            if (sp == null) {
                init(c);
            }
            // Gives 30 when nothing has been stored yet.
            limit = sp.getInt(YuPiaoLimit, 30);
        }
        return limit;
    }

    /**
     * 存储余票提醒消息提醒方式
     */
    public static void putYuPiaoLimit(int yupiaolimit, Context c) {
        synchronized (sync) {
            if (spe == null) {
                init(c);
            }
            spe.putInt(YuPiaoLimit, yupiaolimit);
            spe.commit();
        }
    }

    /**
     * 保存联系人信息
     */
    public static void saveContacts(HuocheContacts contacts, Context c) {
        synchronized (sync) {
            if (spe == null) {
                init(c);
            }
            // Joins name and phone number with "@"; getContacts returns this string as stored, or
            // "" if nothing was saved.
            spe.putString(HUOCHE_CONTACTS, contacts.getName() + "@" + contacts.getPhoneNum());
            spe.commit();
        }
    }

    /**
     * 获取联系人信息
     */
    public static String getContacts(Context c) {
        String result = "";
        synchronized (sync) {
            if (sp == null) {
                init(c);
            }
            result = sp.getString(HUOCHE_CONTACTS, "");
        }
        return result;
    }

    /**
     * 保存乘车人信息
     */
    public static void savePassenger(HuochePassenger pass, Context c) {
        synchronized (sync) {
            if (spe == null) {
                init(c);
            }
            if (pass != null) {
                // Four fields joined with "@" in the order sid, name, card type, number; a null
                // passenger resets the entry to "", the same value getPassenger returns when
                // nothing was saved.
                spe.putString(HUOCHE_PASSENGER, pass.getSid() + "@" + pass.getName() + "@" + pass.getCardType() + "@" + pass.getNumber());
            } else {
                spe.putString(HUOCHE_PASSENGER, "");
            }

            spe.commit();
        }
    }

    /**
     * 获取乘车人信息
     */
    public static String getPassenger(Context c) {
        String result = "";
        synchronized (sync) {
            if (sp == null) {
                init(c);
            }
            result = sp.getString(HUOCHE_PASSENGER, "");
        }
        return result;
    }

}
