/*
 * Holds a symbol's id, name, category name, category id, and show and notify flags. Generic code
 * reads them through the Configurable interface, whose getType always answers
 * SearchCategory.Symbol.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

public class Symbol implements Configurable {

    private String id;
    private String name;
    private String category;
    private String catId;

    private boolean show;
    private boolean notify;

    public Symbol() {

    }

    public String getCatId() {
        return catId;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String getId() {
        // String.valueOf turns a null id into the text "null", so this never returns null. An
        // unset id therefore reads as that four-character string.
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    @Override
    public SearchCategory getType() {
        return SearchCategory.Symbol;
    }

    @Override
    public boolean isNotifying() {
        return notify;
    }

    @Override
    public boolean isShowing() {
        return show;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Takes catId but not category, so getCategory returns null until setCategory runs.
     */
    public Symbol(String id, String name, String catId, boolean show, boolean notify) {
        this.id = id;
        this.name = name;
        this.catId = catId;
        this.show = show;
        this.notify = notify;
    }
}
