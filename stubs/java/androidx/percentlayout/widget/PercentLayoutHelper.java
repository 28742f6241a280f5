// Stand-in for androidx.percentlayout's PercentLayoutHelper (the artifact is not served here).
// Called members only: the top-margin percent of a child.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

  /**
   * Only topMarginPercent; the library holds more percents.
   */
  public static class PercentLayoutInfo {
    /** Fraction of the parent's height used as the child's top margin; negative means unset. */
    public float topMarginPercent = -1f;
  }
}
