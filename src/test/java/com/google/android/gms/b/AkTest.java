package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.i;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AkTest {
  private final aj<?> maps = new aj<Object>();
  private final aj<?> drive = new aj<Object>();
  private final Object[] outcome = new Object[2];

  private final com.google.android.gms.c.b<Void> source = new com.google.android.gms.c.b<Void>() {
    @Override public void a(Exception error) { outcome[0] = error; outcome[1] = "failed"; }
    @Override public void a(Void result) { outcome[1] = "done"; }
  };

  @Test
  public void completesWithSuccessOnlyOnceEveryKeyReportedSuccess() {
    ak collector = new ak(Arrays.<aj<?>>asList(maps, drive), source);
    assertEquals(2, collector.a().size());
    collector.a(maps, new ConnectionResult(0));
    assertNull(outcome[1]);
    collector.a(drive, new ConnectionResult(0));
    assertEquals("done", outcome[1]);
  }

  @Test
  public void failsWithEveryResultWhenOneKeyFailed() {
    ak collector = new ak(Arrays.<aj<?>>asList(maps, drive), source);
    ConnectionResult failed = new ConnectionResult(2);
    collector.a(maps, failed);
    collector.a(drive, new ConnectionResult(0));
    assertEquals("failed", outcome[1]);
    assertSame(failed, ((i) outcome[0]).a.get(maps));
    assertEquals(2, ((i) outcome[0]).a.size());
  }
}
