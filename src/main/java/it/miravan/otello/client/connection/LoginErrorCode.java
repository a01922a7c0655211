/*
 * Reasons a login can fail, carried by LoginException and read back through getErrorCode.
 */
package it.miravan.otello.client.connection;

public enum LoginErrorCode {
    BAD_USERNAME,    
    BAD_PASSWORD,
    ALREADY_OPEN,
    UNKNOWN
}
