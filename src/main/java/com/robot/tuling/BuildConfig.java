package com.robot.tuling;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bailing.robot.tuling";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fir";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean debugMode = false;
}
