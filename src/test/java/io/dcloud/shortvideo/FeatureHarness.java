/*
 * Base class for Robolectric tests of ShortsMediaFeatureImpl: before each test it builds a fresh
 * Activity and a HostPage over it, and after each test it calls dispose("app") on the feature.
 * Subclasses call plug-in methods with arguments made by args(), then read what the page received
 * through callbacks() and last(), using await() to run the main looper while background work
 * finishes. makeVideo and setUploadServer prepare inputs through Robolectric shadows: a media file
 * described to ShadowMediaMetadataRetriever, and an upload server address in the app's metadata.
 */
package io.dcloud.shortvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import io.dcloud.common.adapter.ui.HostPage;
import io.dcloud.shortvideo.upload.NOSUpload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Builds the stand-in page over an Activity and calls the plug-in as a page's script does. */
@RunWith(RobolectricTestRunner.class)
public abstract class FeatureHarness {
    /**
     * Each test gets its own instance, since JUnit builds a new test object for every test method;
     * disposeApp releases what that test opened on it.
     */
    protected final ShortsMediaFeatureImpl feature = new ShortsMediaFeatureImpl();
    protected Activity activity;
    protected HostPage page;

    @Before
    public void openPage() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is applied before setup() runs create, start and resume, so the window is
        // built full screen without an action bar.
        controller.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        activity = controller.setup().get();
        page = new HostPage(activity);
    }

    @After
    public void disposeApp() {
        // Runs even when the test fails, so a recorder or player left open is released before the
        // next test.
        feature.dispose("app");
    }

    protected void grantCameraAndMicrophone() {
        // Only tests that call this get past the plug-in's permission check;
        // deniedPermissionCreatesNothing relies on not calling it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Sets the app's upload server setting, as the app that loads the plug-in would. */
    protected void setUploadServer(String address) {
        // Changes Robolectric's stored package info for this app, so the upload code finds the
        // address under SERVER_META_KEY in the application metadata.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(NOSUpload.SERVER_META_KEY, address);
    }

    /**
     * Writes a file in the doc folder that the decoder stand-in reads as a video of durationMs with
     * a 480x640 frame every stepMs.
     */
    protected String makeVideo(String name, int durationMs, int stepMs) throws IOException {
        String path = page.obtainAppDocPath() + name;
        // The content only has to be non-empty for the merge code; duration and frames come from
        // what is registered for this path below.
        write(path, "video");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        for (int time = 0; time < durationMs; time += stepMs) {
            // Frame times are in microseconds, hence the factor 1000 as a long; with 4000 and
            // 1000, frames sit at 0, 1, 2 and 3 seconds, since time stops short of the duration.
            addFrame(path, time * 1000L, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        }
        return path;
    }

    protected static void write(String path, String text) throws IOException {
        // Creates missing folders first, so paths into new subfolders of the doc folder can be
        // written.
        new File(path).getParentFile().mkdirs();
        Files.write(Paths.get(path), text.getBytes());
    }

    /** A script's argument list, written with single quotes. */
    protected static JSONArray args(String json) {
        try {
            // org.json accepts single-quoted strings and unquoted keys, so text such as ['rec',
            // {facing: 'front'}] parses as it is.
            return new JSONArray(json);
        } catch (JSONException e) {
            // The checked JSONException becomes unchecked, with the text in the message, so test
            // methods need not declare it.
            throw new IllegalArgumentException(json, e);
        }
    }

    protected List<HostPage.Callback> callbacks(String id) {
        return page.callbacks(id);
    }

    protected JSONObject last(String id) throws JSONException {
        List<HostPage.Callback> all = callbacks(id);
        assertTrue("no callback " + id, !all.isEmpty());
        // Only the newest callback for the id is parsed, as a JSON object.
        return new JSONObject(all.get(all.size() - 1).message);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each round, so one that already holds returns at once
        // without idling.
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each round, so a condition that never holds fails
            // after about ten seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks now queued on the main looper; the short sleep after it gives other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
