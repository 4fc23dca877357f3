/*
 * List item model whose view type, through ViewTypeItem, is always 8.
 */
package app.model;

public class SpacerItem implements ViewTypeItem {
    @Override
    public int getViewType() {
        return 8;
    }
}
