/*
 * Plain holder for an email address and a message, with no logic.
 */
package model;

public class EmailMessage {
    public String email;
    public String message;
}
