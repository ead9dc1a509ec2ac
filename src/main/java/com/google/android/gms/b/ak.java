package com.google.android.gms.b;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public final class ak {

  private android.support.v4.util.ArrayMap<aj<?>, ConnectionResult> a;
  private com.google.android.gms.c.b<Void> b;
  private int c;
  private boolean d;

  // Waits for one report from each key, then completes the source.
  public ak(Iterable<aj<?>> keys, com.google.android.gms.c.b<Void> source) {
    a = new android.support.v4.util.ArrayMap<aj<?>, ConnectionResult>();
    for (aj<?> key : keys) {
      a.put(key, null);
    }
    b = source;
    c = a.size();
  }

  public Set<aj<?>> a() {
    return a.keySet();
  }

  // Completes once every key has reported; fails if any result was unsuccessful.
  public void a(aj<?> key, ConnectionResult result) {
    a.put(key, result);
    // c must start at the number of expected reports.
    c--;

    if (!result.b()) {
      d = true;
    }

    // Only the report that brings c to exactly zero calls b.a.
    if (c == 0) {
      if (d) {
        // The error receives the whole map a, successful entries included.
        com.google.android.gms.common.api.i error = new com.google.android.gms.common.api.i(a);
        b.a(error);
      } else {
        b.a((Void) null);
      }
    }
  }
}
