/* Stand-in for Android's hidden multipart ByteArrayPartSource; see Part. */
package com.android.internal.http.multipart;

public class ByteArrayPartSource extends org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource implements PartSource {

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        super(fileName, bytes);
    }
}
