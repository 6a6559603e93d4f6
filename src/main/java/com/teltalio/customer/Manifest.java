/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.teltalio.customer;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.teltalio.customer.gszf.permission.JPUSH_MESSAGE";
  }
}
