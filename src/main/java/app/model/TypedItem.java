/*
 * Contract for items that report an integer view type.
 */
package app.model;

public interface TypedItem {
    int getViewType();
}
