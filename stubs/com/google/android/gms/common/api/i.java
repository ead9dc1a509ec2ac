// Stand-in for Play Services' availability exception: the error that carries every API key's
// connection result when one of them failed.
package com.google.android.gms.common.api;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.b.aj;
import com.google.android.gms.common.ConnectionResult;

public class i extends Exception {
  public final ArrayMap<aj<?>, ConnectionResult> a;

  public i(ArrayMap<aj<?>, ConnectionResult> results) {
    a = results;
  }
}
