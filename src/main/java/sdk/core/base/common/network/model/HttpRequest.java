/*
 * Mutable request that interceptors may change or replace. Headers keep insertion order, and
 * addHeader overwrites an earlier value under the same name.
 */
package sdk.core.base.common.network.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    public HttpMethod method;
    public String body;
    public Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url, HttpMethod method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
