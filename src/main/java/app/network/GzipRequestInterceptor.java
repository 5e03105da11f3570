/*
 * Adds gzip encoding to outgoing requests that have a body and no Content-Encoding header. The
 * whole compressed body goes into memory first, so the replacement body reports an exact length.
 */
package app.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;

// Gzips request bodies that carry no Content-Encoding yet.
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null
                || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }
        Request.Builder compressedRequest = originalRequest.newBuilder();
        compressedRequest.header("Content-Encoding", "gzip");
        RequestBody gzippedBody = new GzipRequestBody(this, originalRequest.body());
        Buffer buffer = new Buffer();
        // Compressing now, instead of while sending, gives BufferedRequestBody a known byte count
        // in place of GzipRequestBody's -1.
        gzippedBody.writeTo(buffer);
        compressedRequest.method(originalRequest.method(), new BufferedRequestBody(this, gzippedBody, buffer));
        return chain.proceed(compressedRequest.build());
    }
}
