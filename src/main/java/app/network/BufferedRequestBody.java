package app.network;

import g.a0;
import g.i0;

import h.f_2;
import h.g_2;

// Replays an already written body so that its length is known up front.
public class BufferedRequestBody extends i0 {

    public final i0 contentLength;
    public final f_2 buffer;

    public BufferedRequestBody(GzipRequestInterceptor interceptor, i0 contentLength, f_2 buffer) {
        this.contentLength = contentLength;
        this.buffer = buffer;
    }

    @Override
    public long a() {
        // The byte count of the buffer, taken when a() is called.
        return buffer.d;
    }

    @Override
    public a0 b() {
        return contentLength.b();
    }

    @Override
    public void d(g_2 sink) {
        // Reading the buffer empties it, so this body can be written only once.
        sink.H(buffer.f0());
    }
}
