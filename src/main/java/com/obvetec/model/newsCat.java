/*
 * Describes one news category by id, parent id, root id and title, with a content section type and
 * a flag marking the category as interesting. All fields are public and mirrored by plain
 * accessors.
 */
package com.obvetec.model;

import app.model2.ContentSection;

public class newsCat {


    public String id, parentId, rootId, title;
    public ContentSection type;
    public boolean isInterested;

    public newsCat(String id, String parentId, String rootId, String title, ContentSection type, boolean isInterested) {

        this.id = id;
        this.parentId = parentId;
        this.rootId = rootId;
        this.title = title;
        this.type = type;
        this.isInterested = isInterested;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRootId() {
        return rootId;
    }

    public String getTitle() {
        return title;
    }

    public ContentSection getType() {
        return type;
    }

    /**
     * Boxes the primitive flag into a Boolean, so the result is never null.
     */
    public Boolean isInterested() {
        return isInterested;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setInterested(Boolean interested) {
        isInterested = interested;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(ContentSection type) {
        this.type = type;
    }
}
