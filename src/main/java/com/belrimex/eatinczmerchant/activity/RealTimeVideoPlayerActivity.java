/*
 * Plays a camera's live stream with LibVLC in a surface view sized to the screen. onCreate reads
 * the CameraBean from the intent, creates the LibVLC instance and player, sizes the video area to
 * a 16:9 strip across the screen width, and wires the buttons and the player's events. Each
 * onStart attaches the surface to VLC's output and starts playback from the bean's URL; onStop
 * stops the player and detaches the views, and onDestroy releases both VLC objects. Orientation
 * changes go through ScreenSwitchUtils, and onConfigurationChanged resizes the video area to
 * match. isPlaying is shared between the play button and the player event listener.
 */
package com.belrimex.eatinczmerchant.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.CameraBean;
import com.belrimex.util.VideoUtil.ScreenSwitchUtils;
import com.belrimex.util.VideoUtil.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity is the layout listener passed to attachViews in vlcStart, so VLC reports each new
 * video layout to onNewVideoLayout.
 */
public class RealTimeVideoPlayerActivity extends BaseActivity implements IVLCVout.OnNewVideoLayoutListener {

    private static final String TAG = "RealTimeVideo";
    private static final String SAMPLE_URL = "rtmp://live.hkstv.hk.lxdns.com/live/hks";

    private SurfaceView mVideoSurface = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;

    Bitmap bitmap;
    private String playUrl;
    private CameraBean cameraBean;
    private RelativeLayout rlVideo;
    private RelativeLayout rlHeader;
    private RelativeLayout rlBack;
    private TextView tvProgress;
    private Button btnPlay;
    private Button btnReload;
    private Button btnCapture;
    private Button btnRecord;
    private Button btnFull;
    private ProgressBar progressBar;
    /**
     * Set true by the play button or when buffering reaches 100, and false by the play button or a
     * Stopped event; the play button uses it to choose between pause and play.
     */
    private boolean isPlaying;
    private boolean isRecording;

    /**
     * Orientation helper: started in onStart and stopped in onStop, and its isPortrait decides
     * what back does and which layout screenChange applies.
     */
    ScreenSwitchUtils instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_video_player);

        // This has to come before initListener and onStart, since the click handlers and the
        // orientation logic use instance.
        instance = ScreenSwitchUtils.init(getApplicationContext());

        initValue();
        // initMediaPlayer must run before initListener, because the listeners are set on the views
        // and the player it creates.
        initMediaPlayer();
        initListener();
    }

    private void initValue() {
        // The intent extra "camera_bean" must carry a serialized CameraBean; it is the only source
        // of the stream URL used by getPlayUrl.
        cameraBean = (CameraBean) getIntent().getSerializableExtra("camera_bean");
    }

    private void initMediaPlayer() {

        mLibVLC = new LibVLC(this);
        mMediaPlayer = new MediaPlayer(mLibVLC);

        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        mVideoSurface = (SurfaceView) findViewById(R.id.surface_view);

        int width = ScreenUtils.getScreenWidth(getApplicationContext());
        int height = ScreenUtils.getScreenHeight(getApplicationContext());

        // The screen height read above is replaced by a 16:9 height from the width; for example, a
        // width of 1080 gives 1080 * 9 / 16 = 607 after integer division.
        height = width * 9 / 16;
        // VLC's window is given the same size as the surface, so frames are rendered into exactly
        // the area the view occupies.
        mMediaPlayer.getVLCVout().setWindowSize(width, height);

        ViewGroup.LayoutParams layoutParams = mVideoSurface.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mVideoSurface.setLayoutParams(layoutParams);

        layoutParams = rlVideo.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rlVideo.setLayoutParams(layoutParams);

        mMediaPlayer.setAspectRatio("16:9");
        // A scale of 0 tells VLC to fit the video to the window instead of using a fixed zoom.
        mMediaPlayer.setScale(0);

        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        btnPlay = (Button) findViewById(R.id.btn_play);
        btnReload = (Button) findViewById(R.id.btn_reload);
        btnCapture = (Button) findViewById(R.id.btn_capture);
        btnRecord = (Button) findViewById(R.id.btn_record);
        btnFull = (Button) findViewById(R.id.btn_full);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In landscape, back returns to portrait instead of closing, which is the same
                // rule as onBackPressed.
                if (!instance.isPortrait()) {
                    instance.toggleScreen();
                } else {
                    finish();
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle trusts isPlaying rather than asking the player, and the label
                // switches to the pause caption while playing and to the play caption when paused.
                if (isPlaying) {
                    mMediaPlayer.pause();
                    btnPlay.setText("播放");
                    isPlaying = false;
                } else {
                    mMediaPlayer.play();
                    btnPlay.setText("暂停");
                    isPlaying = true;
                }
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reload builds a new Media from the bean's URL and starts playing it again
                // through vlcPlay.
                getPlayUrl(cameraBean);
            }
        });

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isPlaying) return;

            }
        });

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.toggleScreen();
            }
        });

        // Only the Buffering and Stopped events change state here; every other event just logs.
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.MediaChanged:
                        Log.e(TAG, "MediaChanged");
                        break;
                    case MediaPlayer.Event.Opening:
                        Log.e(TAG, "Opening");
                        break;
                    case MediaPlayer.Event.Buffering:
                        float buffer = event.getBuffering();
                        Log.e(TAG, "Buffering buffer=" + buffer);

                        // The buffering value is a float percentage and the cast truncates it, so
                        // 57.8 is shown as "57%".
                        tvProgress.setText((int) buffer + "%");
                        progressBar.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.VISIBLE);

                        // Only an exact value of 100 hides the spinner and marks playback as
                        // running; any lower value keeps the overlay visible.
                        if (buffer == 100) {
                            isPlaying = true;
                            progressBar.setVisibility(View.GONE);
                            tvProgress.setVisibility(View.GONE);
                        }
                        break;
                    case MediaPlayer.Event.Playing:
                        Log.e(TAG, "Playing");
                        break;
                    case MediaPlayer.Event.Paused:
                        Log.e(TAG, "Paused");
                        break;
                    case MediaPlayer.Event.Stopped:
                        Log.e(TAG, "Stopped");
                        isPlaying = false;
                        break;
                    case MediaPlayer.Event.EndReached:
                        Log.e(TAG, "EndReached");
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        Log.e(TAG, "EncounteredError");
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        Log.d(TAG, "TimeChanged");
                        break;
                    case MediaPlayer.Event.PositionChanged:
                        Log.d(TAG, "PositionChanged");
                        break;
                    case MediaPlayer.Event.SeekableChanged:
                        Log.e(TAG, "SeekableChanged");
                        break;
                    case MediaPlayer.Event.PausableChanged:
                        Log.e(TAG, "PausableChanged");
                        break;
                    case MediaPlayer.Event.Vout:
                        Log.e(TAG, "Vout");
                        break;
                    case MediaPlayer.Event.ESAdded:
                        Log.e(TAG, "ESAdded");
                        break;
                    case MediaPlayer.Event.ESDeleted:
                        Log.e(TAG, "ESDeleted");
                        break;
                    case MediaPlayer.Event.ESSelected:
                        Log.e(TAG, "ESSelected");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Writes the bitmap as a PNG into a capture folder on external storage, named by the current
     * time in milliseconds plus "_.png". It returns true once the stream is written and closed,
     * and false when an IOException occurs.
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        // save file
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/189tykdvideo/capture";

        String fileName = System.currentTimeMillis() + "_.png";

        File folder = new File(path);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders of the capture path.
            folder.mkdirs();
        }

        try {
            File filePath = new File(folder.getAbsolutePath(), fileName);
            if (!filePath.exists()) {
                filePath.delete();
            }
            Log.e("saveBitmap filePath:", filePath.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The surface has to be attached before playback so VLC has somewhere to draw. onStart calls
     * this on every start because onStop detaches the views.
     */
    private void vlcStart() {
        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        if (mVideoSurface != null) {
            vlcVout.setVideoView(mVideoSurface);
        }
        vlcVout.attachViews(this);
    }

    /**
     * Builds a Media for the current playUrl and starts it. The "rtsp-tcp" option makes RTSP use
     * TCP, and "no-snapshot-preview" turns off the snapshot preview.
     */
    private void vlcPlay() {

        Log.e("playUrl", playUrl);
        Media m = new Media(mLibVLC, Uri.parse(playUrl));
        m.addOption("rtsp-tcp");
        m.addOption("no-snapshot-preview");
        mMediaPlayer.setMedia(m);
        // The player keeps its own reference after setMedia, so the local Media can be released at
        // once.
        m.release();
        mMediaPlayer.play();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance that created it.
        mMediaPlayer.release();
        mLibVLC.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance.start(this);
        vlcStart();
        // The views are attached before getPlayUrl starts playback. Because onStop stops the
        // player, the stream restarts each time the activity comes back to the foreground.
        getPlayUrl(cameraBean);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        instance.stop();
        mMediaPlayer.stop();
        // The stop comes before the views are detached, and the next onStart attaches them again.
        mMediaPlayer.getVLCVout().detachViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Log.e("onNewVideoLayout", " width=" + width + " height=" + height + " visibleWidth=" + visibleWidth + " visibleHeight=" + visibleHeight + " sarNum=" + sarNum + " sarDen=" + sarDen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout follows the helper's isPortrait rather than newConfig.
        screenChange(instance.isPortrait());
    }

    /**
     * Portrait repeats the 16:9 strip from initMediaPlayer and clears full-screen mode. Landscape
     * sets full-screen mode and fills the whole screen. The header is hidden in both cases, and
     * btnFull shows the caption for the other orientation.
     */
    private void screenChange(boolean isPortrait) {
        Log.e(TAG, "screenChange:" + isPortrait);

        if (isPortrait) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rlHeader.setVisibility(View.GONE);
            btnFull.setText("横屏");
            int width = ScreenUtils.getScreenWidth(getApplicationContext());
            int height = ScreenUtils.getScreenHeight(getApplicationContext());

            height = width * 9 / 16;
            Log.e(TAG, "width=" + width + " height=" + height);
            mMediaPlayer.getVLCVout().setWindowSize(width, height);

            ViewGroup.LayoutParams layoutParams = mVideoSurface.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mVideoSurface.setLayoutParams(layoutParams);

            layoutParams = rlVideo.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rlVideo.setLayoutParams(layoutParams);

            mMediaPlayer.setAspectRatio("16:9");
            mMediaPlayer.setScale(0);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rlHeader.setVisibility(View.GONE);
            btnFull.setText("竖屏");
            int width = ScreenUtils.getScreenWidth(getApplicationContext());
            int screenHeight = ScreenUtils.getScreenHeight(getApplicationContext());

            // In landscape the view fills the screen, as VLC's window and aspect ratio do, for
            // example 1920x1080.
            int height = screenHeight;
            Log.e(TAG, "width=" + width + " height=" + height);
            mMediaPlayer.getVLCVout().setWindowSize(width, screenHeight);

            ViewGroup.LayoutParams layoutParams = mVideoSurface.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mVideoSurface.setLayoutParams(layoutParams);

            layoutParams = rlVideo.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rlVideo.setLayoutParams(layoutParams);

            // The aspect ratio follows the screen shape, so a 2340x1080 screen gives "2340:1080"
            // and the video is stretched to fill it.
            mMediaPlayer.setAspectRatio(width + ":" + screenHeight);
            mMediaPlayer.setScale(0);
        }
    }


    /**
     * Playback starts only when the bean has a non-empty URL. A null or empty URL leaves the
     * player idle, and the value written back by setPlayUrl is the same one just read.
     */
    private void getPlayUrl(CameraBean cameraBean) {

        playUrl = cameraBean.getPlayUrl();

        if (!TextUtils.isEmpty(playUrl)) {
            cameraBean.setPlayUrl(playUrl);
            vlcPlay();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back switches to portrait and consumes the key; only in portrait does it
        // close the activity.
        if (!instance.isPortrait()) {
            instance.toggleScreen();
            return;
        }
        super.onBackPressed();
    }
}
