/*
 * Holds one code string, which toString prints as {code=...}.
 */
package model;

public class CodeWrapper {
    public String code;

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                '}';
    }
}
