// Stand-in for libVLC's MediaPlayer: decodes nothing; takes the Media it is given and reports player events on the main looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean stopped = true;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        post(Event.MediaChanged, 0);
    }

    // 不绘制画面，画面比例和缩放无处可用
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    /**
     * Events are posted at once, with buffering reported as 100, where libVLC reports them as a
     * stream really opens; no TimeChanged, PositionChanged, EndReached or EncounteredError ever
     * follows here.
     */
    public void play() {
        if (media == null || playing) return;
        if (stopped) {
            post(Event.Opening, 0);
            post(Event.Buffering, 100f);
        }
        playing = true;
        stopped = false;
        post(Event.Playing, 0);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        post(Event.Paused, 0);
    }

    public void stop() {
        if (stopped) return;
        playing = false;
        stopped = true;
        post(Event.Stopped, 0);
    }

    /**
     * Frees no native player, unlike libVLC; with the listener cleared, events already posted are
     * dropped when they run.
     */
    public void release() {
        listener = null;
        media = null;
        playing = false;
        stopped = true;
    }

    private void post(final int type, final float buffering) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEvent(new Event(type, buffering));
            }
        });
    }

    // 不绘制画面：输出窗口的设置都无处可用
    private class Vout implements IVLCVout {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        }

        @Override
        public void detachViews() {
        }
    }
}
