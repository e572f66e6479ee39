/*
 * An SSLException subtype that carries only a message, passed straight to its superclass.
 */
package com.cylalix.wicity.core.net.http;

import javax.net.ssl.SSLException;

class SSLConnectionClosedByUserException extends SSLException {
    public SSLConnectionClosedByUserException(String message) {
        super(message);
    }
}
