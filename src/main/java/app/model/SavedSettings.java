/*
 * Serializable settings holder with count, title, subtitle and an enabled flag. The no-arg
 * constructor leaves defaults (0, null, null, false); the other stores position in count.
 */
package app.model;

import java.io.Serializable;

public class SavedSettings implements Serializable {
    public int count;
    public String title;
    public String subtitle;
    public boolean enabled;

    public SavedSettings() {
    }

    public SavedSettings(int position, String title, String subtitle, boolean enable) {
        this.count = position;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enable;
    }
}
