/*
 * Exercises the recorder side of ShortsMediaFeatureImpl through the page, with MediaRecord writing
 * one small text segment per recording and TranscodingAPI concatenating segments into the output.
 * create() registers listeners for seven events, each under a callback id equal to the event name,
 * before making the recorder 'rec', so tests read results with callbacks("stop") and the like.
 * record() runs one whole recording and waits for its outcome. Other tests drive pause, resume and
 * the main looper's clock by hand to check automatic stops, merging, styles, music, touch zoom,
 * app lifecycle and disposal.
 */
package io.dcloud.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.transcoding.record.MediaRecord;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.shortvideo.clip.VideoClipR;
import io.dcloud.media.video.ijkplayer.media.IjkVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class RecorderTest extends FeatureHarness {

    private void create(String style) {
        for (String event : new String[]{"start", "pause", "resume", "process", "stop", "error", "timeupdate"}) {
            // Listeners are added before ShortVideo creates the recorder, and each uses the event
            // name as its callback id, so callbacks("pause") holds exactly what the pause listener
            // received.
            feature.ShortVideo_addEventListener(page, args("['rec', '" + event + "', '" + event + "']"));
        }
        // The frame array is left, top, width, height; '50%' is resolved against the page frame's
        // width, as the first test checks.
        feature.ShortVideo(page, args("['rec', ['10px', '20px', '50%', '300px'], " + style + "]"));
    }

    private MediaRecord recorder() {
        // The preview is expected as the layout's first child; MediaRecord.startVideoPreview hands
        // the recorder to that view, which is how tests reach the device settings.
        return ((NeteaseView) page.getLayout().getChildAt(0)).getPreviewSource();
    }

    private String doc(String path) {
        return page.obtainAppDocPath() + path;
    }

    private void call(String method) {
        // Any name other than pause and resume, including "stop", ends up calling ShortVideo_stop.
        switch (method) {
            case "pause": feature.ShortVideo_pause(page, args("['rec']")); break;
            case "resume": feature.ShortVideo_resume(page, args("['rec']")); break;
            default: feature.ShortVideo_stop(page, args("['rec']"));
        }
    }

    /** Records one segment and returns what "stop" or "error" reported. */
    private JSONObject record(String options) throws Exception {
        // Counts are taken before starting so a stop or error left by an earlier recording on the
        // same recorder is not taken for this one; on the third call in
        // filenameRulesOverRecordingsOnOneRecorder stops is 2 and the wait ends at 3.
        int stops = callbacks("stop").size();
        int errors = callbacks("error").size();
        feature.ShortVideo_start(page, args("['rec', " + options + "]"));
        call("stop");
        await(() -> callbacks("stop").size() > stops || callbacks("error").size() > errors);
        // The error wins when it grew, so a failed merge returns its code and message rather than
        // an older stop.
        return callbacks("error").size() > errors ? last("error") : last("stop");
    }

    @Test
    public void createAddsPreviewAtFrameWithStylesAndEarlierListeners() {
        grantCameraAndMicrophone();
        create("{facing: 'front', filter: 'calm', beautyLevel: 3}");

        FrameLayout layout = page.getLayout();
        assertEquals(1, layout.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        // Pixel values land unchanged in the margins and height, while 50% halves the frame width:
        // a 720-pixel frame would give a 360-pixel preview.
        assertArrayEquals(new int[]{10, 20, page.obtainFrameOptions().width / 2, 300},
                new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        assertTrue(recorder().isFrontCamera());
        assertEquals(VideoEffect.FilterType.calm, recorder().getFilterType());
        assertEquals(3, recorder().getBeautyLevel());
        // Creating a recorder is expected to keep the screen on; disposeReleasesRecorderAndEditor
        // checks that dispose clears the flag again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        feature.ShortVideo_start(page, args("['rec']"));
        assertFalse(callbacks("start").isEmpty());

        // Creating 'rec' a second time must leave the existing preview as the only child.
        feature.ShortVideo(page, args("['rec', ['0', '0', '10px', '10px'], {}]"));
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void deniedPermissionCreatesNothing() {
        // Without grantCameraAndMicrophone the permission check fails, so neither the preview nor
        // a start callback appears.
        create("{}");
        feature.ShortVideo_start(page, args("['rec']"));

        assertEquals(0, page.getLayout().getChildCount());
        assertTrue(callbacks("start").isEmpty());
    }

    @Test
    public void filenameRulesOverRecordingsOnOneRecorder() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        // An existing file at the target name, used below to show it is left as it was.
        write(doc("taken.mp4"), "first");

        // Three recordings on one recorder: no filename gives a generated shortvideo*.mp4 under
        // _doc/shortvideo/, a name ending in a slash is taken as a folder for a generated name,
        // and an existing file's name gains a numeric prefix such as 12taken.mp4.
        String generated = record("{}").getString("filename");
        String inFolder = record("{filename: '_doc/clips/'}").getString("filename");
        String beside = record("{filename: '_doc/taken.mp4'}").getString("filename");

        assertTrue(generated, generated.startsWith(doc("shortvideo/shortvideo")) && generated.endsWith(".mp4"));
        assertTrue(inFolder, inFolder.startsWith(doc("clips/shortvideo")) && inFolder.endsWith(".mp4"));
        assertTrue(beside, new File(beside).getName().matches("\\d+taken\\.mp4"));
        for (String file : new String[]{generated, inFolder, beside}) {
            // Each output is non-empty, since the merge copies the recorded segment's line into
            // it.
            assertTrue(file, new File(file).length() > 0);
        }
        assertEquals("first", new String(Files.readAllBytes(Paths.get(doc("taken.mp4")))));
    }

    @Test
    public void qualityAndMaximumStopTheRecordingByThemselves() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        // maximum is in milliseconds; 'superHigh' is reported back as the MediaRecord.VideoQuality
        // name SUPER_HIGH.
        feature.ShortVideo_start(page, args("['rec', {quality: 'superHigh', maximum: 1000}]"));
        // Advancing the main looper's clock by 1000 ms lets the feature's own timer reach the
        // maximum and stop without a stop call; await then waits for the merge to report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> !callbacks("stop").isEmpty());

        JSONObject stop = last("stop");
        assertEquals("SUPER_HIGH", stop.getString("quality"));
        // currentTime equals the maximum exactly rather than passing it.
        assertEquals(1000, stop.getInt("currentTime"));
        assertEquals(1000, stop.getInt("maximum"));

        feature.ShortVideo_start(page, args("['rec', {maximum: 1000}]"));
        // Pause and resume happen at the same looper time, and another 1000 ms of clock still ends
        // this recording by itself, giving the second stop.
        call("pause");
        call("resume");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> callbacks("stop").size() == 2);
    }

    @Test
    public void pauseResumeAndStopMergeTheSegments() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        feature.ShortVideo_start(page, args("['rec', {filename: '_doc/merged.mp4', quality: 'high'}]"));
        // Waiting for a timeupdate makes sure the first segment has been running before the pause.
        await(() -> !callbacks("timeupdate").isEmpty());
        call("pause");
        // A second pause while already paused must be ignored: only one pause callback is
        // expected.
        call("pause");
        call("resume");
        call("stop");
        await(() -> !callbacks("stop").isEmpty());

        assertEquals(1, callbacks("pause").size());
        assertTrue(last("pause").getInt("currentTime") >= 250);
        assertEquals(1, callbacks("resume").size());
        // Pause splits the recording into two segments; TranscodingAPI reports progress once per
        // input, so the merge gives two process callbacks with total 2.
        assertEquals(2, callbacks("process").size());
        assertEquals(2, last("process").getInt("total"));
        JSONObject stop = last("stop");
        assertEquals(doc("merged.mp4"), stop.getString("filename"));
        assertEquals("HIGH", stop.getString("quality"));
        // Two lines, one written by MediaRecord per segment and concatenated in order by the
        // merge.
        assertEquals(2, Files.readAllLines(Paths.get(doc("merged.mp4"))).size());
        // The temp folder under _doc/shortvideo must exist and hold no segment files once the
        // merge is done.
        assertEquals(0, new File(doc("shortvideo/temp")).list().length);
    }

    @Test
    public void failedMergeReportsErrorCodeAndMessage() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        // A plain file named blocked sits where the output's folder should be, so creating
        // blocked/out.mp4 fails and TranscodingAPI returns its write-failure code 6.
        write(doc("blocked"), "a file where a folder is needed");

        JSONObject error = record("{filename: '_doc/blocked/out.mp4'}");

        assertEquals(6, error.getInt("code"));
        assertEquals("Please check the address of the target file or the SD card permissions", error.getString("message"));
        // A failed merge reports only through the error listener, never as a stop.
        assertTrue(callbacks("stop").isEmpty());
    }

    @Test
    public void stylesCameraResizeAndClose() {
        grantCameraAndMicrophone();
        create("{filter: 'pixar'}");
        MediaRecord recorder = recorder();

        // Every style given here reaches the recorder, including a negative exposure compensation.
        feature.ShortVideo_setStyles(page, args("['rec', {filter: 'nature', filterStrength: 0.8, beautyLevel: 4, exposureCompensation: -2}]"));
        assertEquals(VideoEffect.FilterType.nature, recorder.getFilterType());
        assertEquals(0.8f, recorder.getFilterStrength(), 0.001f);
        assertEquals(4, recorder.getBeautyLevel());
        assertEquals(-2, recorder.getExposureCompensation());
        // An unknown filter name leaves the previous filter in place, while the omitted
        // beautyLevel falls back to 0.
        feature.ShortVideo_setStyles(page, args("['rec', {filter: 'sepia'}]"));
        assertEquals(VideoEffect.FilterType.nature, recorder.getFilterType());
        assertEquals(0, recorder.getBeautyLevel());

        // The recorder was created without facing, so it starts on the back camera and the switch
        // turns it to the front.
        feature.ShortVideo_switchCamera(page, args("['rec']"));
        assertTrue(recorder.isFrontCamera());

        // resize takes the same frame array as creation; here '50%' is measured against the frame
        // height.
        feature.resize(page, args("['rec', ['5px', '6px', '100px', '50%']]"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayout().getChildAt(0).getLayoutParams();
        assertArrayEquals(new int[]{5, 6, 100, page.obtainFrameOptions().height / 2},
                new int[]{params.leftMargin, params.topMargin, params.width, params.height});

        feature.ShortVideo_close(page, args("['rec']"));
        assertEquals(0, page.getLayout().getChildCount());
        // After close the id no longer names a recorder, so start does nothing and no start
        // callback appears.
        feature.ShortVideo_start(page, args("['rec']"));
        assertTrue(callbacks("start").isEmpty());
    }

    @Test
    public void musicMissingFileAndMixingAtVolumeZero() throws Exception {
        grantCameraAndMicrophone();
        create("{volume: 0}");
        write(doc("song.mp3"), "MUSIC");

        // A mix file that doesn't exist is refused with error 10016 and no music is set on the
        // recorder.
        feature.ShortVideo_startMixAudio(page, args("['rec', {filename: '_doc/none.mp3'}]"));
        assertEquals(10016, last("error").getInt("code"));
        assertNull(recorder().getMusicPath());

        feature.ShortVideo_startMixAudio(page, args("['rec', {filename: '_doc/song.mp3', volume: 0.3}]"));
        // MediaRecord only tracks the playing flag, which pause and resume of the mix turn off and
        // on.
        assertTrue(recorder().isMusicPlaying());
        feature.ShortVideo_pauseMixAudio(page, args("['rec']"));
        assertFalse(recorder().isMusicPlaying());
        feature.ShortVideo_resumeMixAudio(page, args("['rec']"));
        assertTrue(recorder().isMusicPlaying());

        // With music set, the merge takes the mix file as its last input, so the song's bytes end
        // the output even though the recorder volume is 0.
        String file = record("{filename: '_doc/mixed.mp4'}").getString("filename");
        List<String> lines = Files.readAllLines(Paths.get(file));
        assertEquals("MUSIC", lines.get(lines.size() - 1));

        feature.ShortVideo_stopMixAudio(page, args("['rec']"));
        // stopMixAudio clears the music path, so later recordings carry no mix.
        assertNull(recorder().getMusicPath());
    }

    private static MotionEvent pinch(float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Two pointers on one row, at x 100 and 100 + distance, so the gap between the fingers
            // equals distance.
            coords[i].x = 100 + i * distance;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsWithinTheCameraRangeAndTapFocuses() {
        grantCameraAndMicrophone();
        create("{}");
        View preview = page.getLayout().getChildAt(0);

        // A single-finger down at (30, 40) is passed to the recorder as the focus point.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        assertArrayEquals(new float[]{30, 40}, recorder().getFocus(), 0.001f);

        // Widening from 50 to 53 is expected to leave the zoom at 0, while 60 gives 2.
        preview.dispatchTouchEvent(pinch(50));
        preview.dispatchTouchEvent(pinch(53));
        assertEquals(0, recorder().getCameraZoomValue());
        preview.dispatchTouchEvent(pinch(60));
        assertEquals(2, recorder().getCameraZoomValue());
        // Widening in steps of 10 up to 190 must end at MAX_ZOOM; setCameraZoomPara in MediaRecord
        // also clamps any higher value to 10.
        for (int distance = 70; distance < 200; distance += 10) {
            preview.dispatchTouchEvent(pinch(distance));
        }
        assertEquals(MediaRecord.MAX_ZOOM, recorder().getCameraZoomValue());
        // Narrowing back down to 10 must return the zoom to 0, the lower clamp.
        for (int distance = 180; distance > 0; distance -= 10) {
            preview.dispatchTouchEvent(pinch(distance));
        }
        assertEquals(0, recorder().getCameraZoomValue());
    }

    @Test
    public void appPauseAndResumeRecordingAndMusic() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        write(doc("song.mp3"), "MUSIC");
        // An app resume while nothing is recording must not fire a resume event.
        page.fire(SysEventType.onResume);
        assertTrue(callbacks("resume").isEmpty());

        feature.ShortVideo_startMixAudio(page, args("['rec', {filename: '_doc/song.mp3'}]"));
        feature.ShortVideo_start(page, args("['rec', {filename: '_doc/app.mp4'}]"));
        // Leaving the app pauses both the recording, with a pause event, and the music; coming
        // back resumes both.
        page.fire(SysEventType.onPause);
        assertEquals(1, callbacks("pause").size());
        assertFalse(recorder().isMusicPlaying());
        page.fire(SysEventType.onResume);
        assertEquals(1, callbacks("resume").size());
        assertTrue(recorder().isMusicPlaying());
        // After the script itself paused, a later app pause and resume must keep it paused: the
        // resume count stays 1.
        call("pause");
        page.fire(SysEventType.onPause);
        page.fire(SysEventType.onResume);
        assertEquals(1, callbacks("resume").size());

        call("stop");
        await(() -> !callbacks("stop").isEmpty());
        assertEquals(2, Files.readAllLines(Paths.get(doc("app.mp4"))).size());
    }

    @Test
    public void disposeReleasesRecorderAndEditor() throws Exception {
        grantCameraAndMicrophone();
        create("{}");
        write(doc("song.mp3"), "MUSIC");
        feature.ShortVideo_startMixAudio(page, args("['rec', {filename: '_doc/song.mp3'}]"));
        MediaRecord recorder = recorder();
        // A 4-second video with a frame each second, which the editor 'ed' opens as the layout's
        // second child.
        String movie = makeVideo("movie.mp4", 4000, 1000);
        feature.ShortVideoEditor(page, args("['ed', [], {src: '" + movie + "'}]"));
        feature.shortVideoEditor_play(page, args("['ed']"));
        IjkVideoView player = page.getLayout().getChildAt(1).findViewById(VideoClipR.ID_VIDEO_VIEW);
        assertTrue(player.isPlaying());

        // dispose stops the music and the editor's player and drops the keep-screen-on flag.
        feature.dispose("app");

        assertFalse(recorder.isMusicPlaying());
        assertFalse(player.isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        create("{}");
        feature.ShortVideoEditor(page, args("['ed', [], {src: '" + movie + "'}]"));
        // The views made before dispose remain, and the ids 'rec' and 'ed' are accepted again, so
        // the layout holds four children.
        assertEquals(4, page.getLayout().getChildCount());
    }
}
