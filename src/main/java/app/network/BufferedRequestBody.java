package app.network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

import java.io.IOException;

// Replays an already written body so that its length is known up front.
public class BufferedRequestBody extends RequestBody {

    public final RequestBody body;
    public final Buffer buffer;

    public BufferedRequestBody(GzipRequestInterceptor interceptor, RequestBody body, Buffer buffer) {
        this.body = body;
        this.buffer = buffer;
    }

    @Override
    public long contentLength() {
        // The byte count of the buffer, taken when contentLength() is called.
        return buffer.size();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A snapshot leaves the buffer as it is, so this body can be written again.
        sink.write(buffer.snapshot());
    }
}
