/*
 * Reasons a connection operation can fail, carried by ConnectionException and read back through
 * getErrorCode.
 */
package it.miravan.otello.client.connection;

public enum ConnectionErrorCode {
    CONNECTION_FAILED,
    CONNECTION_INTERRUPTED,
    UNSUPPORTED_SERVER_VERSION,
    BAD_REQUEST,
    BAD_RESPONSE,
    OPERATION_REFUSED
}
