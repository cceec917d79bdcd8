/*
 * Tests the short-video editor through the harness as a page's script would drive it. Each test
 * creates the editor "ed" and registers listeners whose callback ids equal the event names, so
 * callbacks("play") holds the play events. Playback and thumbnail work run on the Robolectric main
 * looper, which the tests advance with idleFor and wait on with await. The assertions read the
 * editor's views inside the page layout, the callbacks it sends, and the files a save writes.
 */
package io.dcloud.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.util.JSUtil;
import io.dcloud.media.video.ijkplayer.media.IjkVideoView;
import io.dcloud.shortvideo.clip.VideoClipR;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class EditorTest extends FeatureHarness {
    private String movie;

    @Before
    public void makeMovie() throws Exception {
        // Runs before each test, so every test gets its own freshly made video.
        movie = makeVideo("movie.mp4", 8000, 500);
    }

    private void create(String style) {
        feature.ShortVideoEditor(page, args("['ed', ['0', '0', '100%', '100%'], " + style + "]"));
        for (String event : new String[]{"play", "ended", "process", "error", "backbutton", "okbutton"}) {
            feature.shortVideoEditor_addEventListener(page, args("['ed', '" + event + "', '" + event + "']"));
        }
    }

    /**
     * The editor's root is the first child of the page layout, so ids are looked up inside it.
     */
    private <T extends View> T find(int id) {
        return page.getLayout().getChildAt(0).findViewById(id);
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due within that
     * time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the absolute path under the app's doc folder, to compare with the file names a save
     * returns.
     */
    private String doc(String path) {
        return page.obtainAppDocPath() + path;
    }

    /** Saves and waits for the save callback. */
    private JSONObject save(String options, String callbackId) throws Exception {
        feature.shortVideoEditor_save(page, args("['ed', " + options + ", '" + callbackId + "']"));
        await(() -> !callbacks(callbackId).isEmpty());
        return last(callbackId);
    }

    /** Plays and waits until the strip holds the two ends and all 16 frames. */
    private RecyclerView playAndFillStrip() {
        feature.shortVideoEditor_play(page, args("['ed']"));
        RecyclerView strip = find(VideoClipR.ID_THUMB_RECYCLE);
        // The wait needs the adapter to exist. The extra 100 ms lets the strip lay out its items
        // before the tests read its children.
        await(() -> strip.getAdapter().getItemCount() == 18);
        idleFor(100);
        return strip;
    }

    @Test
    public void createShowsSourceAndMissingSourceIsAnError() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        assertEquals(1, page.getLayout().getChildCount());
        // A clip of 2000 ms is shown as "02:0".
        assertEquals("02:0", this.<TextView>find(VideoClipR.ID_BORDER_TEXT).getText().toString());

        feature.shortVideoEditor_setStyles(page, args("['ed', {src: '_doc/none.mp4'}]"));
        // A missing source given through setStyles reaches the error listener with the message
        // "file not found".
        assertEquals("file not found", callbacks("error").get(0).message);
        feature.shortVideoEditor_close(page, args("['ed']"));

        // Creating with a missing source still adds the view, and the error count stays at 1.
        create("{src: '_doc/none.mp4'}");
        assertEquals(1, page.getLayout().getChildCount());
        assertEquals(1, callbacks("error").size());
    }

    @Test
    public void playFillsTheStripWithFramesAndRestartsAtTheEnd() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        RecyclerView strip = playAndFillStrip();

        assertEquals(1, callbacks("play").size());
        // Child 0 is an end slot holding a null item, so it shows a ColorDrawable. Child 1 is a
        // real frame, scaled to 240 by 320.
        assertTrue(((ImageView) strip.getChildAt(0)).getDrawable() instanceof ColorDrawable);
        Bitmap frame = ((BitmapDrawable) ((ImageView) strip.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(240, frame.getWidth());
        assertEquals(320, frame.getHeight());
        assertTrue(strip.getChildCount() > 2);

        IjkVideoView player = find(VideoClipR.ID_VIDEO_VIEW);
        // Idling 8000 ms covers the whole video. That gives one ended event, after which the
        // player is playing again.
        idleFor(8000);
        assertEquals(1, callbacks("ended").size());
        assertTrue(player.isPlaying());
    }

    @Test
    public void scrollingTheStripMovesTheStartAndSeeksWhenSettled() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        RecyclerView strip = playAndFillStrip();
        // Playback is stopped first, so the position read later comes only from the seek.
        feature.shortVideoEditor_stop(page, args("['ed']"));

        strip.smoothScrollBy(100, 0);
        idleFor(1000);

        // The strip must be idle, because the seek happens only once scrolling has settled.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, strip.getScrollState());
        // 100 px of a strip of 15 frame widths (40.5 px) over 8000 ms
        int start = (int) (100 * (8000f / (40.5f * 16 - 40.5f)));
        // Worked example: 40.5*16-40.5 is 607.5 px, and 100*8000/607.5 is about 1316.9, which
        // truncates to 1316. The label therefore reads "01:316" and the player sits at 1316.
        assertEquals("01:" + (start - 1000), this.<TextView>find(VideoClipR.ID_START_TIME_TEXT).getText().toString());
        assertEquals(start, ((IjkVideoView) find(VideoClipR.ID_VIDEO_VIEW)).getCurrentPosition());
    }

    @Test
    public void saveNamesTheOutputAndCutsThroughTheTranscoder() throws Exception {
        create("{src: '_doc/movie.mp4', clip: 2000}");

        // Three kinds of filename: none, a folder ending in '/', and a full file name whose name
        // gets a numeric prefix.
        String generated = save("{}", "save1").getString("filename");
        String inFolder = save("{filename: '_doc/cuts/'}", "save2").getString("filename");
        String beside = save("{filename: '_doc/movie.mp4'}", "save3").getString("filename");

        assertTrue(generated, generated.startsWith(doc("shortvideo/clip")) && generated.endsWith(".mp4"));
        assertTrue(inFolder, inFolder.startsWith(doc("cuts/clip")) && inFolder.endsWith(".mp4"));
        assertTrue(beside, new File(beside).getName().matches("\\d+movie\\.mp4"));
        for (String file : new String[]{generated, inFolder, beside}) {
            // Reading each file proves that every save wrote an actual file, not just returned a
            // name.
            assertEquals("video", new String(Files.readAllBytes(Paths.get(file))));
        }
        // Each save gives exactly one process event.
        assertEquals(3, callbacks("process").size());
    }

    @Test
    public void aFailedCutGivesTheErrorCallbackAndEvent() throws Exception {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        // A plain file named "blocked" means a folder of that name cannot be created, so the cut
        // fails.
        write(doc("blocked"), "a file where a folder is needed");

        JSONObject failure = save("{filename: '_doc/blocked/cut.mp4'}", "save");

        assertEquals(JSUtil.ERROR, callbacks("save").get(0).status);
        // The same code arrives in the save callback and in the error event.
        assertEquals(6, failure.getInt("code"));
        assertEquals(6, last("error").getInt("code"));
    }

    @Test
    public void backAndDoneButtonsShowOnPlay() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        View back = find(VideoClipR.ID_BACK_CLIP);
        View done = find(VideoClipR.ID_FINISH_CLIP);
        // The back button stays hidden until play is called.
        assertEquals(View.GONE, back.getVisibility());

        feature.shortVideoEditor_play(page, args("['ed']"));
        assertEquals(View.VISIBLE, done.getVisibility());
        back.performClick();
        done.performClick();

        // Each click after play gives exactly one event.
        assertEquals(1, callbacks("backbutton").size());
        assertEquals(1, callbacks("okbutton").size());
    }

    @Test
    public void stopSetStylesResizeAndClose() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        feature.shortVideoEditor_play(page, args("['ed']"));
        IjkVideoView player = find(VideoClipR.ID_VIDEO_VIEW);

        feature.shortVideoEditor_stop(page, args("['ed']"));
        assertFalse(player.isPlaying());

        feature.shortVideoEditor_setStyles(page, args("['ed', {src: '" + movie + "', clip: 3000}]"));
        assertEquals("03:0", this.<TextView>find(VideoClipR.ID_BORDER_TEXT).getText().toString());
        TimeZone zone = TimeZone.getDefault();
        // Kolkata's offset is not a whole number of hours, so a label formatted in local time
        // would come out wrong. The expected "01:01:0" holds only if the duration is formatted
        // independently of the time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            feature.shortVideoEditor_setStyles(page, args("['ed', {src: '" + movie + "', clip: 61000}]"));
            assertEquals("01:01:0", this.<TextView>find(VideoClipR.ID_BORDER_TEXT).getText().toString());
        } finally {
            // The default zone is restored so that later tests are unaffected.
            TimeZone.setDefault(zone);
        }

        // With top '10px', width '100px' and height '50px', the layout gets topMargin 10, width
        // 100 and height 50.
        feature.shortVideoEditor_resize(page, args("['ed', ['0', '10px', '100px', '50px']]"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayout().getChildAt(0).getLayoutParams();
        assertEquals(10, params.topMargin);
        assertEquals(100, params.width);
        assertEquals(50, params.height);

        feature.shortVideoEditor_close(page, args("['ed']"));
        assertEquals(0, page.getLayout().getChildCount());
        // Play after close finds no editor, so the play count stays at 1.
        feature.shortVideoEditor_play(page, args("['ed']"));
        assertEquals(1, callbacks("play").size());
    }

    @Test
    public void appPauseStopsAndResumeRestartsPlayback() {
        create("{src: '_doc/movie.mp4', clip: 2000}");
        feature.shortVideoEditor_play(page, args("['ed']"));
        IjkVideoView player = find(VideoClipR.ID_VIDEO_VIEW);

        // Pause stops playback, and resume restarts it only if it had been playing.
        page.fire(SysEventType.onPause);
        assertFalse(player.isPlaying());
        page.fire(SysEventType.onResume);
        assertTrue(player.isPlaying());

        feature.shortVideoEditor_stop(page, args("['ed']"));
        page.fire(SysEventType.onPause);
        page.fire(SysEventType.onResume);
        // After an explicit stop, a pause and resume pair does not start playback again.
        assertFalse(player.isPlaying());

        feature.shortVideoEditor_close(page, args("['ed']"));
        create("{src: '_doc/none.mp4'}");
        page.fire(SysEventType.onResume);
        // An editor whose source is missing plays nothing on resume, so no new play event arrives.
        assertEquals(1, callbacks("play").size());
    }
}
