/*
 * Serializable user record keeping email, name and a remember flag; the constructor discards its
 * int and country arguments.
 */
package app.model;

import java.io.Serializable;

public class UserRecord implements Serializable {
    public String email;
    public String name;
    public boolean remember;

    public UserRecord(int i, String country, String email, String name, boolean active) {
        this.email = email;
        this.name = name;
        this.remember = active;
    }
}
