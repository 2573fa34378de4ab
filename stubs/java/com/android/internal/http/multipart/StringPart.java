/* Stand-in for Android's hidden multipart StringPart; see Part. */
package com.android.internal.http.multipart;

public class StringPart extends Part {

    public StringPart(String name, String value, String charset) {
        super(new org.apache.commons.httpclient.methods.multipart.StringPart(name, value, charset));
    }

    public StringPart(String name, String value) {
        super(new org.apache.commons.httpclient.methods.multipart.StringPart(name, value));
    }
}
