package sdk.core.base.common.network.model;

public class HttpResponse {
    /**
     * Any status, including 4xx and 5xx. HttpCall does not throw for them.
     */
    public int statusCode;
    /**
     * The body bytes; null when the response has none.
     */
    public byte[] data;
}
