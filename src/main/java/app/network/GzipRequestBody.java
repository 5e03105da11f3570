/*
 * Wraps another RequestBody and writes it gzip-compressed under the original content type,
 * streaming it through a GzipSink.
 */
package app.network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

public class GzipRequestBody extends RequestBody {

    public final RequestBody body;

    public GzipRequestBody(GzipRequestInterceptor interceptor, RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    // The compressed length is not known in advance.
    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(bufferedSink);
        // Closing finishes the gzip stream by writing its trailer, and it also closes the passed
        // sink.
        bufferedSink.close();
    }
}
