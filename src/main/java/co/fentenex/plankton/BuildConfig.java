package co.fentenex.plankton;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "co.fentenex.plankton";
  public static final String buildType = "release";
  public static final String flavor = "standard";
}
