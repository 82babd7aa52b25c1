/*
 * Holds the app's custom permission names for C2D messaging and map receiving.
 */
package com.am.donor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.am.donor.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.am.donor.permission.MAPS_RECEIVE";
  }
}
