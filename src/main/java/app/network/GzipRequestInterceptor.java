package app.network;

import g.f0;
import g.i0;
import g.j0;
import g.o0.h.f_2;
import g.z;

// Gzips request bodies that carry no Content-Encoding yet.
public class GzipRequestInterceptor implements z {

    @Override
    public j0 a(z.a_2 chain) {
        f_2 realChain = (f_2) chain;
        f0 originalRequest = realChain.e;
        // Requests with no body or an existing Content-Encoding are passed on unchanged, so
        // nothing is compressed twice.
        if (originalRequest.d == null
                || originalRequest.c_4.c("Content-Encoding") != null) {
            return realChain.b(originalRequest, realChain.b, realChain.c_4);
        }
        f0.a_2 compressedRequest = new f0.a_2(originalRequest);
        compressedRequest.b("Content-Encoding", "gzip");
        i0 gzippedBody = new GzipRequestBody(this, originalRequest.d);
        h.f_2 buffer = new h.f_2();
        // Compresses into memory at once so that the buffered body can report its length.
        gzippedBody.d(buffer);
        // Keeps the original method and swaps in the compressed, length-known body.
        compressedRequest.c(originalRequest.b, new BufferedRequestBody(this, gzippedBody, buffer));
        return realChain.b(compressedRequest.a(), realChain.b, realChain.c_4);
    }
}
