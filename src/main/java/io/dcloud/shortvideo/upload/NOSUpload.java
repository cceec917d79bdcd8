/*
 * Talks to an upload service over HttpURLConnection in three steps. fileUploadInit posts the
 * file's details on its own thread and gets back a token, a bucket and an object. putFileByHttp
 * checks the arguments and returns an UploadExecutor, whose join sends the file chunk by chunk and
 * follows the offset and context the service returns. Contexts can be stored per absolute path in
 * private preferences so that a later run can resume. Every request goes through request(), which
 * never throws and turns a service it can't reach into code -1. The singleton shares one
 * credentials Config and one AcceleratorConfig across all calls.
 */
package io.dcloud.shortvideo.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

import io.dcloud.common.adapter.util.AndroidResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the upload service, whose address ("http://host:port") is the app's meta-data
 * {@link #SERVER_META_KEY}. Init asks the service for a token, bucket and object; the upload sends
 * the file in chunks, and an upload context lets a later run resume where the service stopped.
 */
public class NOSUpload {

    /**
     * The address is read on every request. If it is missing, the request fails with code -1.
     */
    public static final String SERVER_META_KEY = "io.dcloud.shortvideo.upload.server";

    /**
     * Only the first getInstance call creates the instance, so the context given later is ignored.
     */
    private static NOSUpload instance;

    private Context context;
    /**
     * Until setConfig is called, all three fields are null and are sent as the text "null".
     */
    private Config config = new Config();
    private AcceleratorConfig acceleratorConfig = new AcceleratorConfig();

    /** The app's credentials at the upload service. */
    public static class Config {
        public String appKey;
        public String accid;
        public String token;
    }

    private NOSUpload(Context context) {
        // The application context is kept so that the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NOSUpload getInstance(Context context) {
        if (instance == null) {
            instance = new NOSUpload(context);
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setAcceleratorConfig(AcceleratorConfig acceleratorConfig) {
        this.acceleratorConfig = acceleratorConfig;
    }

    /**
     * Asks the service, on a thread of its own, where the file goes. A refusal gives the HTTP code
     * and the service's message; a service that can't be reached gives -1.
     */
    public void fileUploadInit(final String originFileName, final String userFileName, final int typeId,
                               final int presetId, final String uploadCallbackUrl, final String callbackUrl,
                               final String description, final int watermarkId, final String userDefInfo,
                               final NOSUploadHandler.UploadInitCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject()
                            .put("originFileName", originFileName)
                            .put("userFileName", userFileName)
                            .put("typeId", typeId)
                            .put("presetId", presetId)
                            .put("uploadCallbackUrl", uploadCallbackUrl)
                            .put("callbackUrl", callbackUrl)
                            .put("description", description)
                            .put("watermarkId", watermarkId)
                            .put("userDefInfo", userDefInfo);
                    byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                    // Init uses the lbs timeouts, not the chunk timeouts. request never throws, so
                    // a refusal arrives here as a code.
                    Response response = request("POST", "/init", null, data, data.length,
                            acceleratorConfig.getLbsConnectionTimeout(), acceleratorConfig.getLbsSoTimeout());
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        // If any of token, bucket or object is missing, or the answer was not JSON
                        // and the body is empty, getString throws. The catch below then reports
                        // -1.
                        callback.onSuccess(response.body.getString("token"), response.body.getString("bucket"),
                                response.body.getString("object"));
                    } else {
                        // optString gives "" when the service sent no message.
                        callback.onFail(response.code, response.body.optString("message"));
                    }
                } catch (JSONException e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public String getUploadContext(File file) {
        // The key is the absolute path, so different relative paths to the same file share one
        // context. The result is null when none is stored.
        return preferences().getString(file.getAbsolutePath(), null);
    }

    public void setUploadContext(File file, String uploadContext) {
        // apply writes in the background, so the call returns before the value reaches disk.
        preferences().edit().putString(file.getAbsolutePath(), uploadContext).apply();
    }

    /**
     * Prepares the upload; it runs in {@link UploadExecutor#join()} on the caller's thread. With an
     * upload context it goes on from the offset that the service holds for it.
     */
    public UploadExecutor putFileByHttp(File file, String uploadContext, String bucket, String object,
                                        String token, NOSUploadHandler.UploadCallback callback)
            throws InvalidParameterException {
        // Bad arguments throw here, before any request is made.
        if (file == null || !file.isFile() || isEmpty(bucket) || isEmpty(object) || isEmpty(token) || callback == null) {
            throw new InvalidParameterException("file, bucket, object, token and callback are required");
        }
        // Bucket and object are URL-encoded. For example, bucket "b" and object "a b.mp4" give
        // "/b/a+b.mp4".
        return new UploadExecutor(file, uploadContext, "/" + encode(bucket) + "/" + encode(object), token, callback);
    }

    public class UploadExecutor {
        private final File file;
        private final String path;
        private final String token;
        private final NOSUploadHandler.UploadCallback callback;
        private String uploadContext;
        /**
         * cancel is called from another thread while join loops, so the flag is volatile to make
         * the change visible.
         */
        private volatile boolean canceled;

        UploadExecutor(File file, String uploadContext, String path, String token,
                       NOSUploadHandler.UploadCallback callback) {
            this.file = file;
            this.uploadContext = uploadContext;
            this.path = path;
            this.token = token;
            this.callback = callback;
        }

        /** Runs the upload to its end, giving exactly one of success, failure or canceled. */
        public void join() {
            // The config is read once, so replacing it during an upload does not change the chunk
            // size partway through.
            AcceleratorConfig conf = acceleratorConfig;
            // This 200 result is what success and cancel report. Failures build their own result
            // with the real code.
            CallRet ret = new CallRet(file.getAbsolutePath(), HttpURLConnection.HTTP_OK);
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long total = in.length();
                long offset = uploadContext == null ? 0 : queryOffset();
                byte[] chunk = new byte[conf.getChunkSize()];
                // The loop is a do-while, so an empty file still sends one request. With total 0,
                // the read gives -1, which becomes length 0, and complete is true.
                do {
                    // Cancel is checked only between chunks, so a chunk already being sent is
                    // finished first.
                    if (canceled) {
                        callback.onCanceled(ret);
                        return;
                    }
                    in.seek(offset);
                    // Near the end the read can fill less than the buffer, and at end of file it
                    // returns -1, which is clamped to 0.
                    int length = Math.max(in.read(chunk), 0);
                    // Example: with total 10 MiB, chunk 4 MiB and offset 8 MiB, length is 2 MiB
                    // and complete=true. The context is added only once one is known.
                    String query = "?offset=" + offset + "&complete=" + (offset + length >= total)
                            + (uploadContext == null ? "" : "&context=" + encode(uploadContext));
                    Response response = null;
                    // The loop stops at the first 200. With the default of 2 retries it sends up
                    // to 3 requests.
                    for (int attempt = 0; attempt <= conf.getChunkRetryCount(); attempt++) {
                        response = request("POST", path + query, token, chunk, length,
                                conf.getConnectionTimeout(), conf.getSoTimeout());
                        if (response.code == HttpURLConnection.HTTP_OK) {
                            break;
                        }
                    }
                    // The code from the last attempt is reported, which is -1 if the service could
                    // not be reached.
                    if (response.code != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(new CallRet(file.getAbsolutePath(), response.code));
                        return;
                    }
                    String newContext = response.body.getString("context");
                    // The first chunk of a new upload reports null to the new context. The
                    // callback can store it with setUploadContext so a later run can resume.
                    if (!newContext.equals(uploadContext)) {
                        callback.onUploadContextCreate(uploadContext, newContext);
                        uploadContext = newContext;
                    }
                    // The next offset comes from the service, not from offset plus length, so the
                    // service decides where the next chunk starts.
                    offset = response.body.getLong("offset");
                    callback.onProcess(offset, total);
                } while (offset < total);
                callback.onSuccess(ret);
            } catch (IOException | JSONException e) {
                // Failing to open or read the file, or a missing context or offset in an answer,
                // ends with code -1.
                callback.onFailure(new CallRet(file.getAbsolutePath(), -1));
            }
        }

        /** Stops the upload before its next chunk. */
        public void cancel() {
            canceled = true;
        }

        /** An upload context that the service doesn't know starts the upload again. */
        private long queryOffset() throws JSONException {
            // The offset query uses the lbs timeouts and sends the chunk token.
            Response response = request("GET", path + "?context=" + encode(uploadContext), token, null, 0,
                    acceleratorConfig.getLbsConnectionTimeout(), acceleratorConfig.getLbsSoTimeout());
            // Any failure, including -1, drops the context. The upload then restarts at 0 and
            // later queries carry no context.
            if (response.code != HttpURLConnection.HTTP_OK) {
                uploadContext = null;
                return 0;
            }
            return response.body.getLong("offset");
        }
    }

    private static class Response {
        int code;
        JSONObject body;
    }

    /**
     * Sends one request with the app's credentials. A service that can't be reached gives code -1
     * and the reason as "message"; a non-JSON answer gives an empty body.
     */
    private Response request(String method, String path, String token, byte[] data, int length,
                             int connectTimeout, int readTimeout) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            // The address is looked up on each request, so an empty value fails every call with
            // code -1.
            String server = AndroidResources.getMetaValue(SERVER_META_KEY);
            if (isEmpty(server)) {
                throw new IOException("no upload server set in " + SERVER_META_KEY);
            }
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("AppKey", String.valueOf(config.appKey));
            connection.setRequestProperty("Accid", String.valueOf(config.accid));
            connection.setRequestProperty("Token", String.valueOf(config.token));
            // Only the chunk and offset requests carry the upload token; init passes null.
            if (token != null) {
                connection.setRequestProperty("x-nos-token", token);
            }
            if (data != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends the body without buffering it. length can be
                // shorter than data, as on the last chunk.
                connection.setFixedLengthStreamingMode(length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data, 0, length);
                }
            }
            response.code = connection.getResponseCode();
            // For codes of 400 and above the body is on the error stream, because getInputStream
            // throws for them.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no body.
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            // An empty or non-JSON answer throws here. The code already read is kept and the body
            // becomes empty.
            response.body = new JSONObject(text.toString("UTF-8"));
        } catch (JSONException e) {
            response.body = new JSONObject();
        } catch (IOException e) {
            // This covers a missing server, a failed connection and timeouts. The exception's
            // message becomes "message".
            response.code = -1;
            response.body = new JSONObject(Collections.singletonMap("message", String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                // The connection is released on every path, including failures.
                connection.disconnect();
            }
        }
        return response;
    }

    private SharedPreferences preferences() {
        // One private preferences file holds every stored context, keyed by file path.
        return context.getSharedPreferences("nos_upload_context", Context.MODE_PRIVATE);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String value) {
        // An empty string counts the same as null.
        return value == null || value.length() == 0;
    }
}
