package app.sdk.common.http;

import app.http.HttpClient;

/**
 * The client for a peer's file server: the plain connection of HttpClient.connect, no TLS set-up.
 */
public class SimpleHttpClient extends HttpClient {
}
