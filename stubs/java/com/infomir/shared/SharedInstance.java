// Stand-in for the maker's SharedInstance library type (not served). It keeps the block
// callbacks; only its own call, notifyBlocked(), fires them.
package com.infomir.shared;

import com.infomir.sooaltsiag.ConnectionCallback;

import java.util.ArrayList;
import java.util.List;

public class SharedInstance {
  private final List<ConnectionCallback> callbacks = new ArrayList<>();

  public synchronized void addCallback(ConnectionCallback callback) {
    callbacks.add(callback);
  }

  public synchronized void removeCallback(ConnectionCallback callback) {
    callbacks.remove(callback);
  }

  public void notifyBlocked() {
    List<ConnectionCallback> copy;
    synchronized (this) {
      copy = new ArrayList<>(callbacks);
    }
    for (ConnectionCallback callback : copy) {
      callback.onComplete();
    }
  }
}
