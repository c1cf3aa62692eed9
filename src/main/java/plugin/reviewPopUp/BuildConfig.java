package plugin.reviewPopUp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "plugin.reviewPopUp";
    public static final String BUILD_TYPE = "debug";
}
