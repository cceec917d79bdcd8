/*
 * Builds the clip editor, inflated from one layout: a player, a horizontal thumbnail strip, start
 * and length labels, and back and done buttons. Callers set a path and a clip length, then call
 * startClip. The first info event 334 after that runs startSnapShot, which fills the strip and
 * sets perPixelTime. Scrolling the strip turns pixels into startTime, and finishCutFile cuts
 * filterTime milliseconds from that start through VideoProcessController. Controller results and
 * button taps are passed on to the single VideoClipListener.
 */
package io.dcloud.shortvideo.clip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.transcoding.TranscodingAPI;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.media.video.ijkplayer.media.IjkVideoView;
import io.dcloud.shortvideo.clip.adapter.ThumbAdapter;
import io.dcloud.shortvideo.clip.util.SnapShotHelper;
import io.dcloud.shortvideo.clip.view.MediaCaptureOptions;
import io.dcloud.shortvideo.clip.view.VideoProcessController;
import io.dcloud.shortvideo.clip.view.VideoProcessOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoClipView extends RelativeLayout implements VideoProcessController.VideoProcessCallback, View.OnClickListener {

    private Activity mAttachActivity;
    private VideoProcessController videoProcessController;

    private static final int DEFAULT_FRAMES = 4;//每个裁剪时长内的缩略图帧数
    /**
     * Static, so each new view overwrites it for every instance; e.g. a webview scale of 2 gives
     * 80*2/2+0.5 = 80.5.
     */
    private static float DEFAULT_FRAME_WIDTH;
    private String videoPath;
    private IjkVideoView videoView;
    private TextView borderText;
    private TextView startTimeText;
    private RecyclerView thumbRecycle;
    private ThumbAdapter thumbAdapter;
    private List<Bitmap> thumbItems;
    /**
     * Pixels the strip has scrolled, summed from each onScrolled dx; startTime is this total times
     * perPixelTime.
     */
    private int dxTotal = 0 ;
    private int totalFrames;
    private float perPixelTime;
    private float startTime;
    private int filterTime = 0;
    /**
     * Makes info 334 build the thumbnails only once per startClip.
     */
    private boolean isFirstLoad = false;
    private ImageView backBtn;
    private ImageView finishBtn;
    private VideoClipListener clipListener;

    public void setClipListener(VideoClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public VideoClipView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VideoClipView(Context context, IWebview webview) {
        super(context);
        initView(context);
        videoProcessController = new VideoProcessController(context, this);
        DEFAULT_FRAME_WIDTH = (80 * webview.getScale()) / 2.0f + 0.5f;
    }

    public void setVideoPath(String path){
        videoPath = path;
    }

    public void setFilterTime(int time){
        filterTime = time;
        // borderText shows the clip length as formatted by millisToTime.
        borderText.setText(millisToTime(filterTime));
    }

    @TargetApi(23)
    private void initView(Context context){
        if (context instanceof Activity){
            mAttachActivity = (Activity) context;
        }else {
            throw new IllegalArgumentException("Context must be Activity");
        }
        inflate(context, VideoClipR.LAYOUT_VIDEO_CLIP, this);
        borderText = findViewById(VideoClipR.ID_BORDER_TEXT);
        borderText.setText(millisToTime(filterTime));
        startTimeText = findViewById(VideoClipR.ID_START_TIME_TEXT);
        thumbRecycle = findViewById(VideoClipR.ID_THUMB_RECYCLE);
        videoView = findViewById(VideoClipR.ID_VIDEO_VIEW);

        backBtn = findViewById(VideoClipR.ID_BACK_CLIP);
        finishBtn = findViewById(VideoClipR.ID_FINISH_CLIP);


        backBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbRecycle.setLayoutManager(linearLayoutManager);
        thumbItems = new ArrayList<>();
        thumbAdapter = new ThumbAdapter(context, thumbItems);
        thumbRecycle.setAdapter(thumbAdapter);


        thumbRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Seeks only once the strip comes to rest, not for every scrolled pixel.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    videoView.seekTo((int) startTime);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dxTotal = dxTotal + dx;
                // Until startSnapShot runs, perPixelTime is 0, so scrolling leaves startTime at 0.
                // E.g. 100 px at 33.88 ms per pixel gives 3388 ms.
                startTime = dxTotal * perPixelTime;
                startTimeText.setText(millisToTime((int) startTime));
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // On info 336 playback is restarted and the listener is told the clip ended; on
                // info 334 the thumbnail strip is built the first time it arrives.
                if (what == 336){
                    videoView.start();
                    if (clipListener != null)
                        clipListener.onVideoCompleted();
                }else if (what == 334){
                    if (!isFirstLoad){
                        startSnapShot();
                        isFirstLoad = true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Both checks throw, so setVideoPath and a non-zero setFilterTime must be called first.
     */
    public void startClip(){
        if (videoPath == null){
            throw new IllegalArgumentException("path must be set");
        }
        if (filterTime == 0)
            throw new IllegalArgumentException("clip time must be set");
        //Video play
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        AudioManager am = (AudioManager) mAttachActivity.getSystemService(Context.AUDIO_SERVICE);
        am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        videoView.setVideoPath(videoPath);
        videoView.start();
        // Cleared so the next info 334 rebuilds the thumbnails for this source.
        isFirstLoad = false;
    }

    public void showBtn()
    {
        backBtn.setVisibility(VISIBLE);
        finishBtn.setVisibility(VISIBLE);
    }

    private void startSnapShot(){
        long totalTime = videoView.getDuration();
        // Worked example: a 30000 ms video cut 10000 ms at a time gives ceil(30000*4/10000) = 12
        // frames, one every 2.5 s. With an 80.5 px frame width, perPixelTime =
        // 30000/(80.5*12-80.5) ≈ 33.88 ms.
        totalFrames = (int) Math.ceil(totalTime * DEFAULT_FRAMES / (float)(filterTime));
        float perLoadTime = (float) totalTime / totalFrames  / 1000;
        perPixelTime = (float) totalTime / (DEFAULT_FRAME_WIDTH * totalFrames - DEFAULT_FRAME_WIDTH);

        SnapShotHelper.getInstance().snapshoot(videoPath, 0.0f, perLoadTime * 1000, totalTime, 240, 320, new SnapShotHelper.SnapShotCallback() {
            @Override
            public void onSnapShotSuccess(List<Bitmap> bitmaps) {
                // A null entry is added at each end and reaches the adapter as a padding cell, so
                // the real frames sit at indexes 1 to n.
                if (bitmaps != null){
                    thumbItems.clear();
                    bitmaps.add(0, null);
                    bitmaps.add(null);
                    thumbItems.addAll(bitmaps);
                    thumbAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSnapProcess(Bitmap bitmap, int total, int index) {
                //防止没有告知总的帧数时，加载出问题
                int size = thumbItems.size();
                // When the list size is not total plus the two padding slots, total+2 nulls are
                // appended. Frame index i goes to slot i+1, and a slot beyond the list is skipped
                // by catching the exception.
                if (size != total + 2){
                    for (int i = 0 ; i < total + 2 ; i++ )
                        thumbItems.add(null);
                }

                try
                {
                    thumbItems.set(index + 1, bitmap);
                    thumbAdapter.notifyDataSetChanged();
                }catch (IndexOutOfBoundsException e){

                }
            }
        });
    }

    /**
     * Under 60 s it shows seconds and milliseconds, e.g. 10000 gives 10:0. From 60 s on, minutes
     * are added, e.g. 75500 gives 01:15:500. mm is the minute of the hour, so an hour or more
     * wraps.
     */
    private String millisToTime(int time){
        SimpleDateFormat format;
        if (time / 1000 < 60){
            format = new SimpleDateFormat("ss:S");
        }else{
            format = new SimpleDateFormat("mm:ss:S");
        }
        // A duration, not a date: no time zone's offset may shift its minutes.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /**
     * Cuts filterTime ms from the scrolled startTime, rounded by Math.rint (e.g. 3387.6 becomes
     * 3388), and writes the result to outPath. The outcome comes back through
     * onVideoProcessSuccess or onVideoProcessFailed.
     */
    public void finishCutFile(String outPath){
        MediaCaptureOptions mediaCaptureOptions = new MediaCaptureOptions();
        mediaCaptureOptions.mFilePath = videoPath;
        VideoProcessOptions options = new VideoProcessOptions(mediaCaptureOptions);
        TranscodingAPI.TranSource tranSource = options.getSource();
        tranSource.setFilePaths(new String[] { mediaCaptureOptions.mFilePath });
        tranSource.setAudioVolume(1.0f);
        options.setSource(tranSource);
        tranSource.setVideoFadeDuration(100);
        TranscodingAPI.TranTimeCut tranTimeCut = options.getTimeCut();
        tranTimeCut.setDuration(filterTime);
        tranTimeCut.setStart((int) Math.rint(startTime)); // 取整
        options.setTimeCut(tranTimeCut);
        TranscodingAPI.TranOut tranOut = options.getOutputFilePara();
        tranOut.setFilePath(outPath);
        options.setOutputFilePara(tranOut);
        // setDataSource throws IllegalArgumentException on a path it cannot open, which stops the
        // call before the job starts.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mediaCaptureOptions.mFilePath);
        try {
            media.release();
        } catch (IOException e) {
        }
        videoProcessController.startCombination(options);
    }

    @Override
    public void onVideoProcessSuccess() {
        if (clipListener != null)
            clipListener.onVideoProcessSuccess();
    }

    @Override
    public void onVideoProcessFailed(int errorCode, String message) {
        if (clipListener != null)
            clipListener.onVideoProcessFailed(errorCode, message);

    }

    @Override
    public void onVideoProcessUpdate(int p, int total) {
        if (clipListener != null)
            clipListener.onVideoProcessUpdate(p, total);
    }

    @Override
    public void onVideoSnapshotSuccess(Bitmap bitmap) {

    }

    @Override
    public void onVideoSnapshotFailed(int errorCode) {

    }

    /**
     * Setting videoView to null makes later pause and resume calls do nothing.
     */
    public void release(){
        if (videoView != null){
            videoView.stopPlayback();
            videoView.destroy();
            videoView = null;
        }
    }

    public void pause(){
        if (videoView != null && videoView.isPlaying()){
            videoView.pause();
        }
    }

    public void resume(){
        if (videoView != null){
            videoView.setRender(2);
            videoView.resume();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == VideoClipR.ID_BACK_CLIP){
            if (clipListener != null)
                clipListener.onClickBackButton();
        }else if (view.getId() == VideoClipR.ID_FINISH_CLIP){
            if (clipListener != null)
                clipListener.onClickFinishButton();
        }
    }

    /**
     * Implemented by VideoClipFrameItem. Each method is called only when a listener is set, and
     * the process methods pass the controller's values through unchanged.
     */
    public interface VideoClipListener{
        public void onVideoProcessFailed(int errorCode, String message);
        public void onVideoProcessSuccess();
        public void onVideoProcessUpdate(int p, int total);
        public void onVideoCompleted();
        public void onClickBackButton();
        public void onClickFinishButton();
    }
}
