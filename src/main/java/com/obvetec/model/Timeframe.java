/*
 * Holds a timeframe's int id, name, duration and show/notify flags. It exposes them through
 * Configurable with the id converted to a string and the type fixed to SearchCategory.Timeframe.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

public class Timeframe implements Configurable {

    private int id;
    private String name;
    private boolean show;
    /**
     * A plain int whose unit isn't fixed here, and nothing ties it to the id.
     */
    private int duration;
    private boolean notify;


    public Timeframe() {

    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String getId() {
        // Converts the int id to decimal text, so id 15 gives "15" and an unset id gives "0". Use
        // getIntId when the number itself is needed.
        return String.valueOf(id);
    }

    public int getIntId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public SearchCategory getType() {
        return SearchCategory.Timeframe;
    }

    @Override
    public boolean isNotifying() {
        return notify;
    }

    @Override
    public boolean isShowing() {
        return show;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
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
     * Duration is the last parameter, after the two flags, unlike its position among the fields.
     */
    public Timeframe(int id, String name, boolean show, boolean notify, int duration) {
        this.id = id;
        this.name = name;
        this.show = show;
        this.notify = notify;
        this.duration = duration;
    }


}
