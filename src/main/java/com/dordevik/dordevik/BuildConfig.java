package com.dordevik.dordevik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordevik.dordevik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "5.6.2";
  public static final String API_URL = "https://203.0.113.10/";
  public static final String API_URL_CASHOUT = "https://market.example/api/";
  public static final String API_URL_DJANGO = "https://api-host.example:81/api/";
  public static final String API_URL_WEB = "https://market.example/";
}
