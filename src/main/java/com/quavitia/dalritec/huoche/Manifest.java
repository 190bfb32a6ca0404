/*
 * Holds the app-specific MiPush receive permission name as a constant.
 */
package com.quavitia.dalritec.huoche;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.quavitia.dalritec.huoche.permission.MIPUSH_RECEIVE";
  }
}
