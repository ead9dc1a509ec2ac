package com.google.android.gms.b;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.internal.zzh;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Set;

public final class ak {

  private android.support.v4.util.ArrayMap<zzh<?>, ConnectionResult> results;
  private TaskCompletionSource<Void> source;
  private int pendingReports;
  private boolean failed;

  // Waits for one report from each key, then completes the source.
  public ak(Iterable<zzh<?>> keys, TaskCompletionSource<Void> source) {
    results = new android.support.v4.util.ArrayMap<zzh<?>, ConnectionResult>();
    for (zzh<?> key : keys) {
      results.put(key, null);
    }
    this.source = source;
    pendingReports = results.size();
  }

  public Set<zzh<?>> a() {
    return results.keySet();
  }

  // Completes once every key has reported; fails if any result was unsuccessful.
  public void a(zzh<?> key, ConnectionResult result) {
    results.put(key, result);
    // pendingReports must start at the number of expected reports.
    pendingReports--;

    if (!result.isSuccess()) {
      failed = true;
    }

    // Only the report that brings pendingReports to exactly zero completes the source.
    if (pendingReports == 0) {
      if (failed) {
        // The error receives the whole results map, successful entries included.
        AvailabilityException error = new AvailabilityException(results);
        source.setException(error);
      } else {
        source.setResult(null);
      }
    }
  }
}
