package br.com.valrolix.phone;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "br.com.valrolix.phone";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.21.6";
    public static final int VERSION_CODE = 32106;
}
