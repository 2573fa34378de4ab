/*
 * Stand-in for Android's hidden com.android.internal.http.multipart classes (a port of Apache
 * commons-httpclient 3's multipart parts, absent from the public platform). Each part hands its
 * work on to the matching commons-httpclient 3.1 part.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Part {

    final org.apache.commons.httpclient.methods.multipart.Part delegate;

    Part(org.apache.commons.httpclient.methods.multipart.Part delegate) {
        this.delegate = delegate;
    }

    public String getName() {
        return delegate.getName();
    }

    /** Writes the parts as a multipart/form-data body with the given boundary. */
    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        org.apache.commons.httpclient.methods.multipart.Part[] all = new org.apache.commons.httpclient.methods.multipart.Part[parts.length];
        for (int i = 0; i < parts.length; i++) {
            all[i] = parts[i].delegate;
        }
        org.apache.commons.httpclient.methods.multipart.Part.sendParts(out, all, boundary);
    }
}
