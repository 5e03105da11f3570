package app.network;

import g.a0;
import g.i0;

import h.g_2;
import h.n;
import h.u;

public class GzipRequestBody extends i0 {

    public final i0 body;

    public GzipRequestBody(GzipRequestInterceptor interceptor, i0 body) {
        this.body = body;
    }

    @Override
    public a0 b() {
        return body.b();
    }

    // The compressed length is not known in advance.
    @Override
    public long a() {
        return -1;
    }

    @Override
    public void d(g_2 sink) {
        // The sink wraps a gzip stream, so closing it writes the gzip trailer; without close() the
        // output is incomplete.
        u bufferedSink = new u(new n(sink));
        body.d(bufferedSink);
        bufferedSink.close();
    }
}
