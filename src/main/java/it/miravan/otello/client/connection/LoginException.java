/*
 * Checked exception tagged with a LoginErrorCode that callers read through getErrorCode, with a
 * message of "Error: " followed by the code's name.
 */
package it.miravan.otello.client.connection;

public class LoginException extends Exception {
    private static final long serialVersionUID = 1L;
    private LoginErrorCode errorCode;
    /**
     * The constructors are package-private, so only this package creates it, and the second one
     * also keeps the cause.
     */
    LoginException(LoginErrorCode errorCode) {
        super("Error: "+errorCode);
        this.errorCode = errorCode;
    }
    LoginException(LoginErrorCode errorCode, Throwable cause) {
        super("Error: "+errorCode, cause);
        this.errorCode = errorCode;
    }
    
    public LoginErrorCode getErrorCode() {
        return errorCode;
    }
}
