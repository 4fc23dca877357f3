/*
 * Contract for list items that report an integer view type.
 */
package app.model;

public interface ViewTypeItem {
    int getViewType();
}
