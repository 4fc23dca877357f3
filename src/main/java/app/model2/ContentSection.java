/*
 * Names the three sections, header, root and content, as plain constants.
 */
package app.model2;

public enum ContentSection {
    header,root,content
}
