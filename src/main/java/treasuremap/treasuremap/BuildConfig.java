package treasuremap.treasuremap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "treasuremap.treasuremap";
  public static final String BUILD_TYPE = "signed";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 1115;
  public static final String VERSION_NAME = "1.1.5";
}
