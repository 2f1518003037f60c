package com.iflytek.cyber.car;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.iflytek.cyber.car";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "master";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.0.4";
  public static final String API_SERVER = "https://home.service.example";
  public static final String API_URL = "https://api.service.example";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String DEVICE_NAME = "VOICEBOX";
  public static final String MODEL_ID = "YOUR_MODEL_ID";
  public static final String PREFIX = "";
  public static final String SELF_URL = "http://app.product.example";
  public static final String SERVER_URL = "https://driver.service.example";
  public static final String VERSION_URL = "http://www.product.example";
}
