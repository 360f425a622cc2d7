/*
 * Contract for both directions of one HTTP exchange: writing the request headers and a body sink,
 * flushing or finishing the request, reading the response headers and opening the response body,
 * and cancelling.
 */
package app.live;

import java.io.IOException;

public interface HttpCodec {
    void cancel();

    Sink createRequestBody(HttpRequest request, long j);

    void flushRequest() throws IOException;

    void finishRequest() throws IOException;

    ResponseBody openResponseBody(HttpResponse response) throws IOException;

    HttpResponse.Builder readResponseHeaders(boolean z) throws IOException;

    void writeRequestHeaders(HttpRequest request) throws IOException;
}
