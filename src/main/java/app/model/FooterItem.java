/*
 * List item model whose view type, through ViewTypeItem, is always 7.
 */
package app.model;

public class FooterItem implements ViewTypeItem {
    @Override
    public int getViewType() {
        return 7;
    }
}
