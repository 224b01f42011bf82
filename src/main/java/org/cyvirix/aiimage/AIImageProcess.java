/*
 * processImage checks the bitmap and PNG-encodes it on the caller's thread, then starts a new
 * thread per call that runs request. request posts the body, turns the answer into a Bitmap or an
 * AIImageError, and hands it to done or failed, which post to a main-looper Handler. No state is
 * shared between calls besides the listener, so concurrent requests run on their own threads and
 * their results arrive in whatever order the service answers.
 */
package org.cyvirix.aiimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the AI image service. processImage checks the request and returns at once; the
 * image is posted as PNG to the service with the effect type, and the processed image (or the
 * error) reaches the listener on the main thread.
 * <p>
 * The service answers 200 with the processed image, or another status with a JSON body
 * {"code": refCode, "msg": text}. Its address is the system property {@link #SERVER_PROPERTY}.
 */
public class AIImageProcess {

    public interface AIImageProcessListener {
        void onImageProcessFailed(AIImageError error);

        void onImageProcessed(Bitmap bitmap);
    }

    public static final String SERVER_PROPERTY = "org.cyvirix.aiimage.server";

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 60 * 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AIImageProcessListener mListener;

    public AIImageProcess(Context context, AIImageProcessListener listener) {
        mListener = listener;
    }

    /**
     * Returns AIIMAGE_SUCCESS when the request was sent off; any other code means nothing was
     * sent and the listener will not be called.
     */
    public AIImageError.AIImageErrorCode processImage(Bitmap bitmap, final String type) {
        if (bitmap == null || bitmap.isRecycled()) {
            return AIImageError.AIImageErrorCode.AIIMAGE_ERROR_INVALID_BITMAP;
        }
        if (type == null || type.length() == 0) {
            return AIImageError.AIImageErrorCode.AIIMAGE_ERROR_INVALID_TYPE;
        }
        // Read at each call, so setting the property later takes effect from the next request.
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return AIImageError.AIImageErrorCode.AIIMAGE_ERROR_NO_SERVER;
        }
        // Encoding runs on the calling thread before any worker starts. PNG ignores the quality
        // value.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            return AIImageError.AIImageErrorCode.AIIMAGE_ERROR_ENCODE;
        }
        // The worker thread only uses this byte copy, so the caller may recycle the bitmap once
        // processImage returns.
        final byte[] body = png.toByteArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(server, type, body);
            }
        }).start();
        return AIImageError.AIImageErrorCode.AIIMAGE_SUCCESS;
    }

    private void request(String server, String type, byte[] body) {
        HttpURLConnection conn = null;
        try {
            // The type goes into the query string: a server value with no '?' gets '?type=…', and
            // one that already has a query gets '&type=…'. A type of "hair cut" is sent as
            // hair+cut. A malformed server value throws MalformedURLException here, which is an
            // IOException and is reported as AIIMAGE_ERROR_NETWORK.
            URL url = new URL(server + (server.contains("?") ? "&" : "?") + "type=" + URLEncoder.encode(type, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/png");
            // Sends a Content-Length and streams the body without HttpURLConnection buffering a
            // second copy.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status but 200, including other 2xx codes, is treated as a refusal by the
                // service.
                failed(refusal(conn, status));
                return;
            }
            byte[] result;
            try (InputStream in = conn.getInputStream()) {
                result = readAll(in);
            }
            // decodeByteArray returns null for bytes that are not an image, such as an HTML page
            // answered with 200.
            Bitmap out = BitmapFactory.decodeByteArray(result, 0, result.length);
            if (out == null) {
                failed(new AIImageError(AIImageError.AIImageErrorCode.AIIMAGE_ERROR_DECODE, 0, "result is not an image"));
                return;
            }
            done(out);
        } catch (SocketTimeoutException e) {
            failed(new AIImageError(AIImageError.AIImageErrorCode.AIIMAGE_ERROR_TIMEOUT, 0, e.toString()));
        } catch (IOException e) {
            failed(new AIImageError(AIImageError.AIImageErrorCode.AIIMAGE_ERROR_NETWORK, 0, e.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the service's {"code", "msg"} answer; a body that is not such JSON keeps the HTTP
     * status as the code.
     */
    private AIImageError refusal(HttpURLConnection conn, int status) {
        int refCode = status;
        String msg = "HTTP " + status;
        // Bodies of non-200 answers come from getErrorStream, which can be null when the service
        // sent no body; the defaults above then stand. For example, a 500 with
        // {"code":1006,"msg":"no face"} gives refCode 1006, while a 500 with a plain-text body
        // fails JSON parsing and keeps 500 and "HTTP 500".
        try (InputStream err = conn.getErrorStream()) {
            if (err != null) {
                JSONObject json = new JSONObject(new String(readAll(err), "UTF-8"));
                refCode = json.optInt("code", status);
                msg = json.optString("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AIImageError(AIImageError.AIImageErrorCode.AIIMAGE_ERROR_SERVER, refCode, msg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[16 * 1024];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private void done(final Bitmap bitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onImageProcessed(bitmap);
                }
            }
        });
    }

    private void failed(final AIImageError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onImageProcessFailed(error);
                }
            }
        });
    }
}
