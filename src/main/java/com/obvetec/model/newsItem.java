/*
 * Holds one news post as plain strings: id, title, full content, excerpt, thumb, category id,
 * date, post link and a JSON text. Every field is public and mirrored by getters and setters that
 * do no checks or conversion.
 */
package com.obvetec.model;

public class newsItem {

    /**
     * catId refers to a category only by its id text, with no object link, and date is kept
     * unparsed.
     */
    public String id, title, content, excerpt, thumb, catId, date, postlink, jsonObject;

    /**
     * All nine parameters are Strings taken by position, so swapping two of them still compiles;
     * the last one is stored in jsonObject.
     */
    public newsItem(String id, String title, String content, String excerpt, String thumb, String catId, String date, String postlink, String jsonObjectterest) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.excerpt = excerpt;
        this.thumb = thumb;
        this.catId = catId;
        this.date = date;
        this.postlink = postlink;
        this.jsonObject = jsonObjectterest;
    }

    public String getCatId() {
        return catId;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the JSON as raw text; nothing here parses it.
     */
    public String getJsonObject() {
        return jsonObject;
    }

    public String getPostlink() {
        return postlink;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setPostlink(String postlink) {
        this.postlink = postlink;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
