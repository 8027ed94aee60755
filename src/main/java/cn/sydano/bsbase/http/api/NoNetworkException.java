/*
 * Unchecked exception that HttpInterceptor throws when no network is available.
 */
package cn.sydano.bsbase.http.api;

public final class NoNetworkException extends RuntimeException {

    public NoNetworkException(String message) {
        super(message);
    }
}
