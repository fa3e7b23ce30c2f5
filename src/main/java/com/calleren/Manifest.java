package com.calleren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name for receiving remote push notifications through Google Play Services.
   */
  public static final class permission {
    /**
     * Permission to receive remote notifications from the Google Play Services
     */
    public static final String C2D_MESSAGE="com.calleren.permission.C2D_MESSAGE";
  }
}
