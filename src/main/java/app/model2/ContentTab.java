/*
 * Lists five content tabs, each carrying a title string resource, a background color value and one
 * or two icon code strings that the tab's display reads.
 */
package app.model2;

import com.obvetec.R;

public enum ContentTab {
    education(R.string.RelatedTutorialLinks, 0xff9b59b6, "\uea2d", "\ue851"),
    description(R.string.Description, 0xfff89406, "\ue80c", null),
    keypoint(R.string.KeyPoints, 0xfff74a00, "\uea2d", "\ue8d2"),
    notes(R.string.Notes, 0xfff89406, "\ue80b", null),
    spec(R.string.TableofSpecifications, 0xff9b59b6, "\uea2d", "\ue8cb");

    public int titleRes, backgroundColor;
    /**
     * The second icon code is null for description and notes, so any code that draws it must
     * handle a missing second icon.
     */
    public String iconCode, secondIconCode;

    ContentTab(int titleRes, int backgroundColor, String iconCode, String secondIconCode) {
        this.titleRes = titleRes;
        this.backgroundColor = backgroundColor;
        this.iconCode = iconCode;
        this.secondIconCode = secondIconCode;
    }
}
