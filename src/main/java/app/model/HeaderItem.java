/*
 * Header row holding a label, a priority and a count. The constructor stores its position argument
 * in count, and the view type is always 1.
 */
package app.model;

public class HeaderItem implements ViewTypeItem {
    public String label;
    public int priority;
    public int count;

    public HeaderItem(int position, String label, int priority) {
        this.priority = priority;
        this.label = label;
        this.count = position;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
