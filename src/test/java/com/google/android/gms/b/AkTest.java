/*
 * Tests ak, which tracks one ConnectionResult per zzh key and settles a TaskCompletionSource once
 * every key has reported. The task succeeds only if all results are SUCCESS. Any failure makes it
 * fail with an AvailabilityException carrying all results. Each test gets a fresh source, since
 * JUnit makes a new test instance per method.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.internal.zzh;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AkTest {
  private final zzh<?> maps = key("maps");
  private final zzh<?> drive = key("drive");
  private final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();

  /**
   * Wraps a named Api in a key through zzh.zza; its builder returns null because these tests only
   * need the key, not a client.
   */
  private static zzh<Api.ApiOptions.NoOptions> key(String name) {
    Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions> builder =
        new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
          @Override public Api.Client buildClient(android.content.Context context,
              android.os.Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
              Api.ApiOptions.NoOptions options,
              com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks,
              com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener listener) {
            return null;
          }
        };
    return zzh.zza(new Api<Api.ApiOptions.NoOptions>(name, builder, new Api.ClientKey<Api.Client>()));
  }

  @Test
  public void completesWithSuccessOnlyOnceEveryKeyReportedSuccess() {
    ak collector = new ak(Arrays.<zzh<?>>asList(maps, drive), source);
    // The no-argument a() holds one entry per key given to the constructor.
    assertEquals(2, collector.a().size());
    collector.a(maps, new ConnectionResult(ConnectionResult.SUCCESS));
    // One report out of two leaves the task pending.
    assertFalse(source.getTask().isComplete());
    collector.a(drive, new ConnectionResult(ConnectionResult.SUCCESS));
    assertTrue(source.getTask().isSuccessful());
  }

  @Test
  public void failsWithEveryResultWhenOneKeyFailed() {
    ak collector = new ak(Arrays.<zzh<?>>asList(maps, drive), source);
    ConnectionResult failed = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
    collector.a(maps, failed);
    collector.a(drive, new ConnectionResult(ConnectionResult.SUCCESS));
    assertFalse(source.getTask().isSuccessful());
    AvailabilityException error = (AvailabilityException) source.getTask().getException();
    // The exact ConnectionResult passed in is kept. Successes are kept too, so the map holds both
    // keys.
    assertSame(failed, error.zzl().get(maps));
    assertEquals(2, error.zzl().size());
  }
}
