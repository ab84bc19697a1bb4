// Stand-in for JieCaoVideoPlayer's JCVideoPlayer: a view that shows the title (or else the URL) it is set up with (no decoding); startFullscreen lays one over the activity.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class JCVideoPlayer extends FrameLayout {

    private static WeakReference<JCVideoPlayer> sFullscreen;

    private final TextView tv_title;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tv_title = new TextView(context);
        tv_title.setTextColor(Color.WHITE);
        addView(tv_title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Nothing is prepared for playback, unlike the library's player, and the call always returns
     * true here.
     */
    public boolean setUp(String url, Object... objects) {
        String shownUrl = url == null ? "" : url;
        tv_title.setText(objects.length > 0 && objects[0] != null && !objects[0].toString().isEmpty() ? objects[0].toString() : shownUrl);
        return true;
    }

    // 全屏：把播放器铺在 Activity 的内容之上，返回键或 releaseAllVideos 时移除
    public static void startFullscreen(Context context, Class _class, String url, Object... objects) {
        releaseAllVideos();
        try {
            JCVideoPlayer player = (JCVideoPlayer) _class.getConstructor(Context.class).newInstance(context);
            player.setUp(url, objects);
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sFullscreen = new WeakReference<>(player);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean backPress() {
        JCVideoPlayer player = sFullscreen == null ? null : sFullscreen.get();
        sFullscreen = null;
        if (player == null || player.getParent() == null) return false;
        ((ViewGroup) player.getParent()).removeView(player);
        return true;
    }

    public static void releaseAllVideos() {
        backPress();
    }
}
