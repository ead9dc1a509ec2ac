// Stand-in for Play Services' task completion source: completes a task once, with a result or an
// exception. Only the members that ak calls.
package com.google.android.gms.c;

public class b<T> {
  /** Completes the task with an error. */
  public void a(Exception error) {
  }

  /** Completes the task with a result. */
  public void a(T result) {
  }
}
