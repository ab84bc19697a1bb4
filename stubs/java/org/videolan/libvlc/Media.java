// Stand-in for libVLC's Media: holds the address to play; nothing is opened.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    // 没有解码器，选项无处可用
    public void addOption(String option) {
    }

    public void release() {
    }
}
