/*
 * Hands out a token string; implementations decide where it comes from.
 */
package app.token;

public interface TokenProvider {

    String getToken();
}
