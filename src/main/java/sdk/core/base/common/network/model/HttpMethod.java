/*
 * The two request methods; HttpCall passes name() as the connection's request method.
 */
package sdk.core.base.common.network.model;

public enum HttpMethod {
    GET,
    POST
}
