/*
 * Tests the uploader against UploadService, a local server whose address is put in the app's
 * metadata before each test and which is stopped after it. Each test uploads up.mp4, 100000 seeded
 * random bytes, and reads the single result from the callback id it passed, checking the stored
 * object and how many bytes reached the server, including a resume after the server refuses part
 * of the file.
 */
package io.dcloud.shortvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.dcloud.common.util.JSUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uploadservice.UploadService;

public class UploadTest extends FeatureHarness {
    private static final int SIZE = 100000;
    private UploadService service;
    private String file;
    private byte[] bytes = new byte[SIZE];

    @Before
    public void startService() throws Exception {
        service = new UploadService("key", "account", "secret");
        setUploadServer(service.address());
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(bytes);
        file = page.obtainAppDocPath() + "up.mp4";
        // write creates the doc folder; the random bytes then replace the empty text.
        write(file, "");
        Files.write(Paths.get(file), bytes);
    }

    @After
    public void stopService() {
        service.stop();
    }

    private JSONObject upload(String filename, String appToken, String callbackId) throws Exception {
        // The service was built with key, account and secret, so appToken 'secret' is accepted and
        // any other token is refused.
        feature.uploader(page, args("[{filename: '" + filename + "', appKey: 'key', appAccid: 'account', appToken: '"
                + appToken + "'}, '" + callbackId + "']"));
        await(() -> !callbacks(callbackId).isEmpty());
        return last(callbackId);
    }

    @Test
    public void uploadSendsTheFileInChunks() throws Exception {
        JSONObject result = upload("_doc/up.mp4", "secret", "up");

        assertEquals(JSUtil.OK, callbacks("up").get(0).status);
        assertEquals(file, result.getString("filename"));
        // The object is stored in UploadService.BUCKET under the account name, a hyphen and the
        // file name.
        assertEquals("http://nos.netease.com/" + UploadService.BUCKET + "/account-up.mp4", result.getString("url"));
        assertArrayEquals(bytes, service.object(UploadService.BUCKET, "account-up.mp4"));
        // Exactly SIZE bytes arrive, so no chunk was sent twice.
        assertEquals(SIZE, service.receivedBytes());
    }

    @Test
    public void missingFileIsError20010() throws Exception {
        assertEquals(20010, upload("_doc/none.mp4", "secret", "up").getInt("code"));
        assertEquals(JSUtil.ERROR, callbacks("up").get(0).status);
    }

    @Test
    public void refusedInitGivesCodeAndMessage() throws Exception {
        JSONObject error = upload("_doc/up.mp4", "wrong", "up");

        assertEquals(403, error.getInt("code"));
        assertEquals("invalid app credentials", error.getString("message"));
    }

    @Test
    public void aFailedUploadResumesAndSendsOnlyTheRest() throws Exception {
        // Above 40000 bytes the service refuses, so one 32 KiB chunk, 32768 bytes, is taken before
        // the upload fails with 503.
        service.refuseAbove(40000);
        assertEquals(503, upload("_doc/up.mp4", "secret", "first").getInt("code"));
        long sent = service.receivedBytes();
        assertEquals(32 * 1024, sent);

        service.refuseAbove(Long.MAX_VALUE);
        // The second upload resumes at 32768 and sends only the remaining 67232 bytes, yet the
        // stored object equals the whole file.
        upload("_doc/up.mp4", "secret", "second");

        assertEquals(SIZE - sent, service.receivedBytes() - sent);
        assertArrayEquals(bytes, service.object(UploadService.BUCKET, "account-up.mp4"));
    }
}
