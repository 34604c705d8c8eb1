package ifs.polls;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_CONFIG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ifs.polls";
  public static final String BUILD_TYPE = "release";
}
