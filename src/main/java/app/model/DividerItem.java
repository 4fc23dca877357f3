/*
 * List item implementing TypedItem, not ViewTypeItem, whose view type is always 1.
 */
package app.model;

public class DividerItem implements TypedItem {
    @Override
    public int getViewType() {
        return 1;
    }
}
