// Stand-in for libVLC's Media: made from the address to play; nothing is opened.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    // 没有解码器，选项无处可用
    public void addOption(String option) {
    }

    public void release() {
    }
}
