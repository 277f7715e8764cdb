/*
 * Holds the name of the app's JPush message permission as a constant.
 */
package com.torverix.community;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.torverix.community.permission.JPUSH_MESSAGE";
  }
}
