/*
 * Configurable entry for one country, holding an id, a name and two separate pairs of boolean
 * flags. The Configurable overrides isShowing, isNotifying, setShow and setNotify read and write
 * the show and notify fields. showChanged and notifyChanged are distinct fields that only their
 * own getters and setters touch.
 */
package com.obvetec.model.economicCalendar;

import app.model2.SearchCategory;

import com.obvetec.model.Configurable;

public class CountryType implements Configurable {
    private String Id;

    @Override
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    private boolean showChanged;

    public boolean isShowChanged() {
        return showChanged;
    }

    public void setShowChanged(boolean showChanged) {
        this.showChanged = showChanged;
    }

    private boolean notifyChanged;

    public boolean isNotifyChanged() {
        return notifyChanged;
    }

    public void setNotifyChanged(boolean notifyChanged) {
        this.notifyChanged = notifyChanged;
    }

    /**
     * Sets show and notify from the arguments; showChanged and notifyChanged stay false until
     * their setters are called.
     */
    public CountryType(String id, String name, boolean show, boolean notify) {
        this.Id = id;
        this.Name = name;
        this.show = show;
        this.notify = notify;
    }

    private boolean notify;

    @Override
    public boolean isNotifying() {
        return notify;
    }

    @Override
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    private boolean show;

    @Override
    public boolean isShowing() {
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Every instance reports the same category, whatever its id or name.
     */
    @Override
    public SearchCategory getType() {
        return SearchCategory.CountryType;
    }
}
