/*
 * Performs one blocking HTTP exchange over HttpURLConnection. The request first passes through the
 * interceptors in list order, each receiving the previous one's result. Method, headers and any
 * body are then written, and the whole response body is read into memory. The client supplies only
 * the cache flag; the interceptor list is handed in separately.
 */
package sdk.core.base.common.network.client;

import sdk.core.base.common.network.model.HttpRequest;
import sdk.core.base.common.network.model.HttpResponse;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpCall<T extends Interceptor> {
    public final HttpClient client;
    public final HttpRequest request;
    public final List<T> interceptors;

    public HttpCall(HttpClient client, HttpRequest request, List<T> interceptors) {
        this.client = client;
        this.request = request;
        this.interceptors = interceptors;
    }

    /**
     * Sends the request as the interceptors leave it and returns status and body, whatever the
     * status; a connection failure throws IOException.
     */
    public HttpResponse execute() throws IOException {
        HttpRequest httpRequest = request;
        // Later interceptors see the changes made by earlier ones. An empty list sends the request
        // unchanged.
        for (T interceptor : interceptors) {
            httpRequest = interceptor.intercept(httpRequest);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(httpRequest.url).openConnection();
        try {
            connection.setUseCaches(client.useCaches);
            connection.setRequestMethod(httpRequest.method.name());
            for (Map.Entry<String, String> header : httpRequest.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body is written only when it is non-empty, encoded as UTF-8, so a GET with a null
            // body opens no output stream.
            if (!TextUtils.isEmpty(httpRequest.body)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(httpRequest.body.getBytes("UTF-8"));
                out.close();
            }
            HttpResponse response = new HttpResponse();
            response.statusCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null, in
            // which case data stays null.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (null != in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // An empty body is stored as null rather than a zero-length array; a 204 gives
                // null data.
                response.data = bytes.size() == 0 ? null : bytes.toByteArray();
            }
            return response;
        } finally {
            // Disconnecting in finally also runs when writing or reading throws.
            connection.disconnect();
        }
    }
}
