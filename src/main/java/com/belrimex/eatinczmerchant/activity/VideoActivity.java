/*
 * Records video from the camera into an app-specific file and hands its path back to the caller.
 * The recorder field is the only state: null means idle, so start is ignored while recording and
 * stop is ignored when idle. A successful stop returns result code 10 with the path; a failed stop
 * deletes the file and stays on the screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.view.CustomToast;

import java.io.File;

/**
 * 录制视频，返回 10 和 "path"
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView sv_video;
    /**
     * Null whenever nothing is recording; releaseRecorder puts it back to null.
     */
    private MediaRecorder recorder;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setTitleBack();
        setTitleName("拍摄视频");
        sv_video = (SurfaceView) findViewById(R.id.sv_video);
        findViewById(R.id.bt_start_video).setOnClickListener(this);
        findViewById(R.id.bt_stop_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start_video:
                if (recorder == null) {
                    startRecord();
                }
                break;
            case R.id.bt_stop_video:
                if (recorder != null) {
                    stopRecord();
                }
                break;
        }
    }

    private void startRecord() {
        // The millisecond timestamp in the name gives each recording its own file in the app's
        // external files directory.
        path = new File(getExternalFilesDir(null), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start. Calls made out of order throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(path);
            // Preview goes to the surface view; if its surface is not ready yet, prepare or start
            // can fail and end up in the catch.
            recorder.setPreviewDisplay(sv_video.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            CustomToast.show("开始录制");
        } catch (Exception e) {
            // Any setup failure releases the recorder and sets it back to null, so the start
            // button can try again.
            releaseRecorder();
            CustomToast.show("无法录制视频");
        }
    }

    private void stopRecord() {
        try {
            // stop throws a RuntimeException when nothing valid was recorded, and the catch below
            // handles that case.
            recorder.stop();
        } catch (RuntimeException e) {
            // 录制太短时没有有效数据
            releaseRecorder();
            // The output file is useless in that case, so it is deleted and the screen stays open
            // for another try.
            new File(path).delete();
            CustomToast.show("录制时间太短");
            return;
        }
        releaseRecorder();
        // Result code 10 carries the absolute path of the finished file.
        setResult(10, new Intent().putExtra("path", path));
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases a recorder still running if the screen closes mid-recording, before the parent
        // teardown runs.
        releaseRecorder();
        super.onDestroy();
    }
}
