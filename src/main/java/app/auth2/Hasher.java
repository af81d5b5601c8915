/*
 * Contract for turning a string into a hashed string form.
 */
package app.auth2;

interface Hasher {
    String hash(String stringToHash);
}
