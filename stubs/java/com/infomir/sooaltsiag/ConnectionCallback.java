// Stand-in for the maker's ConnectionCallback library type (not served). Called members only.
package com.infomir.sooaltsiag;

public interface ConnectionCallback {
  void onComplete();
}
