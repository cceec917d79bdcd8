/*
 * Runs the plug-in from start to end inside one JUnit test. It starts an upload service and points
 * the harness at it, then records a clip, uploads that clip and cuts a second video in the editor.
 * Each call passes its arguments as the script array a page would send, and each result comes back
 * as a callback under the id that was registered for it. The order matters: the file name from the
 * recorder's stop event is what the uploader gets, and the service is stopped only after the
 * editor's save has answered.
 */
package io.dcloud.shortvideo.example;

import io.dcloud.shortvideo.FeatureHarness;

import org.junit.Test;

import uploadservice.UploadService;

/**
 * The start: plays the hybrid-app runtime's part. It builds the stand-in page, grants camera and
 * microphone as the device's user would, calls the plug-in as a page's script does and prints every
 * callback that comes back. Run it with: mvn test -Dtest=ShortVideoExample
 */
public class ShortVideoExample extends FeatureHarness {

    @Test
    public void run() throws Exception {
        // The key, account and token given here are the same ones the uploader call passes below.
        UploadService service = new UploadService("demo-key", "demo-account", "demo-token");
        setUploadServer(service.address());
        grantCameraAndMicrophone();

        System.out.println("== recorder: create, start, pause, resume, stop");
        // The listener ids are "rec-" plus the event name, for example "rec-stop". These are the
        // names the waits and last() read below.
        for (String event : new String[]{"start", "timeupdate", "pause", "resume", "process", "stop", "error"}) {
            feature.ShortVideo_addEventListener(page, args("['recorder', '" + event + "', 'rec-" + event + "']"));
        }
        feature.ShortVideo(page, args("['recorder', ['0', '0', '100%', '60%'], {facing: 'front', filter: 'calm'}]"));
        feature.ShortVideo_start(page, args("['recorder', {filename: '_doc/demo/take.mp4', quality: 'high'}]"));
        // Pausing only after the first timeupdate means the recorder has really begun before
        // pause, resume and stop follow.
        await(() -> !callbacks("rec-timeupdate").isEmpty());
        feature.ShortVideo_pause(page, args("['recorder']"));
        feature.ShortVideo_resume(page, args("['recorder']"));
        feature.ShortVideo_stop(page, args("['recorder']"));
        await(() -> !callbacks("rec-stop").isEmpty() || !callbacks("rec-error").isEmpty());
        // The stop event's filename is the recorded file that is handed to the uploader.
        String video = last("rec-stop").getString("filename");

        System.out.println("== uploader");
        // The arguments are the options object followed by the callback id "upload" that the next
        // line waits on.
        feature.uploader(page, args("[{filename: '" + video + "', appKey: 'demo-key', appAccid: 'demo-account',"
                + " appToken: 'demo-token'}, 'upload']"));
        await(() -> !callbacks("upload").isEmpty());
        feature.ShortVideo_close(page, args("['recorder']"));

        System.out.println("== editor: create, play, save, close");
        String movie = makeVideo("demo/movie.mp4", 8000, 500);
        feature.ShortVideoEditor(page, args("['editor', ['0', '0', '100%', '100%'], {src: '" + movie + "', clip: 2000}]"));
        for (String event : new String[]{"play", "process", "error"}) {
            feature.shortVideoEditor_addEventListener(page, args("['editor', '" + event + "', 'edit-" + event + "']"));
        }
        feature.shortVideoEditor_play(page, args("['editor']"));
        // A filename ending in '/' names a folder; the editor creates the output name inside it.
        feature.shortVideoEditor_save(page, args("['editor', {filename: '_doc/demo/'}, 'save']"));
        await(() -> !callbacks("save").isEmpty());
        feature.shortVideoEditor_close(page, args("['editor']"));
        // The service is stopped last, after the save callback has arrived.
        service.stop();
    }
}
