package io.valralor.android.mwDev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.valralor.android.topspeed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "topspeed";
  public static final int VERSION_CODE = 159;
  public static final String VERSION_NAME = "1.15.13";
  public static final String YOUTUBE_DEVELOPER_KEY = "";
}
