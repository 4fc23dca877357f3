/*
 * List item carrying one text string, with a view type that is always 0.
 */
package app.model;

public class TextItem implements ViewTypeItem {
    public String text;

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
