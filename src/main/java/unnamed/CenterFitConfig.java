/*
 * Holds the default logo scale mode, which is CENTER_FIT.
 */
package unnamed;

public final class CenterFitConfig {

  public static final LogoConfig DEFAULT_SCALE_MODE = LogoConfig.CENTER_FIT;
}
