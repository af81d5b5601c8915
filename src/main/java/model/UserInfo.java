/*
 * Plain holder for a user's name and email.
 */
package model;

public class UserInfo {
    public String name;
    public String email;
}
