package net.sytador.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "net.sytador.qstyle.jp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jp";
    public static final int VERSION_CODE = 96;
    public static final String VERSION_NAME = "3.6.0";
}
