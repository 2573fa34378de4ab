/*
 * For {b:"2", a:"x y"} with POST, the query is a=x%20y&b=2 and the string to sign is
 * POST&%2F&a%3Dx%2520y%26b%3D2. The query is encoded a second time, so its own % becomes %25, and
 * the result is then signed with signString.
 */
package com.belleria.faceu.sdk.common.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Request signing: the signed fields, sorted by name, become "k=v&k=v" (percent-encoded, nested
 * objects as their JSON text); the string to sign is METHOD&%2F&encoded-query; the signature is
 * the Base64 of its HMAC-SHA1 under the key.
 */
public class HmacSHA1Signer {

    public static String composeStringToSign(JSONObject params, String method) throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Natural String order compares UTF-16 code units, so upper-case keys sort before
        // lower-case ones.
        Collections.sort(keys);
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(key)).append('=').append(percentEncode(String.valueOf(params.opt(key))));
        }
        return method + "&" + percentEncode("/") + "&" + percentEncode(query.toString());
    }

    public static String signString(String stringToSign, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] sign = mac.doFinal(stringToSign.getBytes("UTF-8"));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            // A missing HmacSHA1 or UTF-8 cannot be recovered from here, so the checked exceptions
            // become an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    static String percentEncode(String value) throws UnsupportedEncodingException {
        // URLEncoder writes a space as +, leaves * as it is and encodes ~; the replacements change
        // these, so "a b*~" becomes "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
