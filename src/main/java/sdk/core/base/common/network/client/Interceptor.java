package sdk.core.base.common.network.client;

import sdk.core.base.common.network.model.HttpRequest;

/**
 * Sees every request of an HttpCall before it is sent, and returns the request to send.
 */
public interface Interceptor {
    /**
     * The returned request is what later interceptors see and what gets sent.
     */
    HttpRequest intercept(HttpRequest request);
}
