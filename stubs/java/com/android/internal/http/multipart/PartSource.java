/* Stand-in for Android's hidden multipart PartSource; see Part. */
package com.android.internal.http.multipart;

public interface PartSource extends org.apache.commons.httpclient.methods.multipart.PartSource {
}
