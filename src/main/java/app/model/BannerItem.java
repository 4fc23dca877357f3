/*
 * List item model whose view type, through ViewTypeItem, is always 9.
 */
package app.model;

public class BannerItem implements ViewTypeItem {
    @Override
    public int getViewType() {
        return 9;
    }
}
