/*
 * Checked exception tagged with a ConnectionErrorCode that callers read through getErrorCode, with
 * a message of "Error: " followed by the code's name.
 */
package it.miravan.otello.client.connection;

public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;
    private ConnectionErrorCode errorCode;
    /**
     * The constructors are package-private, so only code in this package creates it, and the
     * second one also keeps the underlying cause.
     */
    ConnectionException(ConnectionErrorCode errorCode) {
        super("Error: "+errorCode);
        this.errorCode = errorCode;
    }
    ConnectionException(ConnectionErrorCode errorCode, Throwable cause) {
        super("Error: "+errorCode, cause);
        this.errorCode = errorCode;
    }
    
    public ConnectionErrorCode getErrorCode() {
        return errorCode;
    }
}
