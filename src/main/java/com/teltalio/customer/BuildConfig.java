package com.teltalio.customer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltalio.customer.gszf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gszf";
  public static final int VERSION_CODE = 2019010900;
  public static final String VERSION_NAME = "4.4.4.1";
}
