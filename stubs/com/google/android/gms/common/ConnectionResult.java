// Stand-in for Play Services' ConnectionResult: the status of one API's connection, where 0 means
// success. Only the members that ak calls.
package com.google.android.gms.common;

public final class ConnectionResult {
  private final int statusCode;

  public ConnectionResult(int statusCode) {
    this.statusCode = statusCode;
  }

  /** Whether the connection succeeded. */
  public boolean b() {
    return statusCode == 0;
  }
}
