// Stand-in for the maker's ProblemHandler library type (not served): it only logs the problem.
package com.infomir.support;

import android.app.Activity;
import android.util.Log;

public final class ProblemHandler {
  private ProblemHandler() {
  }

  public static void handle(Activity activity) {
    Log.w("ProblemHandler", "Problem reported by " + activity.getClass().getSimpleName());
  }
}
