package com.cylalix.wicity.core.net.http;

import org.apache.http.HttpHost;

/**
 * Supplies pending requests to connections. A null from either getRequest means nothing is
 * pending, not that something failed.
 */
interface RequestFeeder {
    /**
     * @return A new request for a Connection to use, or NULL if there are no
     * pending requests.
     */
    public Request getRequest();

    /**
     * @param host The proxy host that the connection can handle.
     * @return A new request that a connection to "host" can handle, or NULL if
     * there are no pending requests that the proxy host can handle.
     */
    public Request getRequest(HttpHost host);

    /**
     * @return true if there is a pending request that matches "host".
     */
    public boolean haveRequest(HttpHost host);

    /**
     * Put request back on head of queue
     */
    public void requeueRequest(Request request);
}
