/*
 * Holds one token string, which toString prints as {token=...}.
 */
package model;

public class TokenWrapper {
    public String token;

    @Override
    public String toString() {
        return "{" +
                "token=" + token +
                '}';
    }
}
