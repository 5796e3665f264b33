package belsavo.SSCCustomer;

// AUTOMATIC GENERATED FILE.  DO NOT MODIFY.
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "belsavo.SSCCustomer";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 1001;
    public final static String VERSION_NAME = "1.0.01";
}
