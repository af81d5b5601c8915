/*
 * Plain holder for an email, a uri and a message, with no logic.
 */
package model;

public class ContactInfo {
    public String email;
    public String uri;
    public String message;
}
