package com.quavivel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quavivel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "my";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "1.3.6";
  public static final String SERVER = "https://listings.example/";
}
