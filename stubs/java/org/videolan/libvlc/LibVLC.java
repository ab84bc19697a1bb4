// Stand-in for libVLC's LibVLC: no native library is loaded.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
