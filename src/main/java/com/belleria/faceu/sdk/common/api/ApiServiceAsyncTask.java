/*
 * Each subclass supplies the URL, the multipart parts and a result handler. doInBackground calls
 * getParam and then getUrl on the worker thread and sends one POST; onPostExecute passes the
 * parsed reply to processResultObject on the main thread. Every path that returns yields a
 * JSONObject: the server's own JSON whatever the HTTP status, or a locally built envelope for null
 * parts (9999), an unparsable body (-1002) or an I/O failure (-1001).
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.internal.http.multipart.Part;
import com.belleria.faceu.sdk.common.ZQLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the vendor server calls: posts getParam() as multipart/form-data to getUrl() off the
 * main thread and hands the JSON reply to processResultObject on the main thread. A failed call
 * is handed on in the server's envelope: success false, error_code, message.
 */
public abstract class ApiServiceAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow reply can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    protected Context mContext;
    protected String mAppKey;
    protected String mSecretKey;
    protected String mToken;
    protected int mApiEnv;
    protected boolean isRealAuth;

    abstract String getUrl();

    /**
     * Called on the worker thread before getUrl; returning null ends the call without any network
     * request.
     */
    abstract Part[] getParam();

    /**
     * Runs on the main thread with either the server's reply or the envelope built by error.
     */
    abstract void processResultObject(JSONObject jsonObject);

    /** The app key that the SDK's own demo packages run with ("xxx" in their settings). */
    protected String getAppKey() {
        return mAppKey;
    }

    protected String getSignatureNonce() {
        // Each call gives a fresh random UUID string.
        return UUID.randomUUID().toString();
    }

    protected byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null or recycled bitmap gives an empty array instead of an exception; any other bitmap
        // is written as JPEG at quality 90.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return out.toByteArray();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        Part[] parts = getParam();
        if (parts == null) {
            return error(ApiErrorCode.UNKNOWN_ERROR.getCode(), "请求参数错误");
        }
        HttpURLConnection conn = null;
        try {
            // The UUID without its hyphens leaves 32 hex digits, making a boundary that is
            // unlikely to occur inside the image bytes.
            String boundary = "----ZQBoundary" + UUID.randomUUID().toString().replace("-", "");
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Closing the stream once the parts are written finishes the request body before the
            // status is read.
            try (OutputStream out = conn.getOutputStream()) {
                Part.sendParts(out, parts, boundary.getBytes("US-ASCII"));
            }
            int status = conn.getResponseCode();
            // At status 400 and above the error stream is read, so a JSON error body from the
            // server reaches the caller unchanged. A null stream gives an empty body, which fails
            // to parse and yields the -1002 envelope.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : read(in);
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                ZQLog.e("ApiServiceAsyncTask", "HTTP " + status + " " + body, e);
                return error(ApiErrorCode.SERVER_EXCEPTION.getCode(), ApiErrorCode.SERVER_EXCEPTION.getErrMessage());
            }
        } catch (IOException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            return error(ApiErrorCode.NET_ERROR.getCode(), ApiErrorCode.NET_ERROR.getErrMessage());
        } finally {
            if (conn != null) {
                // Runs on every path, including the returns inside the try.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        processResultObject(jsonObject);
    }

    /**
     * Builds the same success/error_code/message shape that the server replies with, so
     * processResultObject can read both alike.
     */
    private static JSONObject error(String code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", false);
            json.put("error_code", code);
            json.put("message", message);
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The bytes are gathered first and decoded as UTF-8 only at the end, so a multi-byte
        // character split across two 4096-byte reads stays whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
