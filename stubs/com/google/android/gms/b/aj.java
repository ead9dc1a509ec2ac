// Stand-in for a Play Services internal: the key of one API whose availability is checked. The
// real class is not served; ak only uses it as a map key.
package com.google.android.gms.b;

public final class aj<O> {
}
