/* Stand-in for Android's hidden multipart FilePart; see Part. */
package com.android.internal.http.multipart;

public class FilePart extends Part {

    public FilePart(String name, PartSource source) {
        super(new org.apache.commons.httpclient.methods.multipart.FilePart(name, source));
    }
}
