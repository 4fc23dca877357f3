/*
 * Holds one pattern's configuration entry: its category, its group and identity strings, whether
 * it is shown and whether it notifies, plus seven independent watch flags. It implements
 * Configurable, so generic code can read its id, type, show and notify state through the shared
 * interface without knowing the concrete class. getId returns the same patternId that getPatternId
 * returns, and getType always reports SearchCategory.Pattern. Neither constructor sets the watch
 * flags, so each stays false until its own setter runs.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

import com.obvetec.model.enums.PatternCategory;

public class Pattern implements Configurable {

    /**
     * The only accessors are getCategory and setCategory, and the no-argument constructor leaves
     * it null.
     */
    private com.obvetec.model.enums.PatternCategory Category;

    private String patternGroupId;
    private String patternGroup;

    private String patternId;
    private String patternName;

    /**
     * These back isShowing/isNotifying and setShow/setNotify from Configurable. Only the
     * seven-argument constructor sets them at creation; otherwise both start false.
     */
    private boolean show;
    private boolean notify;

    /**
     * These seven flags are independent of show and notify. No method here combines them or sets
     * one from another, so a caller must set each one it needs.
     */
    private boolean watchTrading = false;
    private boolean watchTechnical = false;
    private boolean watchCallput = false;
    private boolean watchHigherLower = false;
    private boolean watchTouch = false;
    private boolean watchNotouch = false;
    private boolean watch60 = false;

    public Pattern() {
    }

    public com.obvetec.model.enums.PatternCategory getCategory() {
        return Category;
    }

    @Override
    public String getId() {
        // Reads the same field as getPatternId, so the interface id and the pattern id always
        // match.
        return patternId;
    }

    public String getPatternGroup() {
        return patternGroup;
    }

    public String getPatternGroupId() {
        return patternGroupId;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getPatternName() {
        return patternName;
    }

    @Override
    public SearchCategory getType() {
        // The value never depends on the fields, so callers can tell the kind of Configurable
        // apart without instanceof.
        return SearchCategory.Pattern;
    }

    @Override
    public boolean isNotifying() {
        return notify;
    }

    @Override
    public boolean isShowing() {
        return show;
    }

    public boolean isWatch60() {
        return watch60;
    }

    public boolean isWatchCallput() {
        return watchCallput;
    }

    public boolean isWatchHigherLower() {
        return watchHigherLower;
    }

    public boolean isWatchNotouch() {
        return watchNotouch;
    }

    public boolean isWatchTechnical() {
        return watchTechnical;
    }

    public boolean isWatchTouch() {
        return watchTouch;
    }

    public boolean isWatchTrading() {
        return watchTrading;
    }

    public void setCategory(com.obvetec.model.enums.PatternCategory category) {
        Category = category;
    }

    @Override
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setPatternGroup(String patternGroup) {
        this.patternGroup = patternGroup;
    }

    public void setPatternGroupId(String patternGroupId) {
        this.patternGroupId = patternGroupId;
    }

    public void setPatternId(String patternId) {
        this.patternId = patternId;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    public void setWatch60(boolean watch60) {
        this.watch60 = watch60;
    }

    public void setWatchCallput(boolean watchCallput) {
        this.watchCallput = watchCallput;
    }

    public void setWatchHigherLower(boolean watchHigherLower) {
        this.watchHigherLower = watchHigherLower;
    }

    public void setWatchNotouch(boolean watchNotouch) {
        this.watchNotouch = watchNotouch;
    }

    public void setWatchTechnical(boolean watchTechnical) {
        this.watchTechnical = watchTechnical;
    }

    public void setWatchTouch(boolean watchTouch) {
        this.watchTouch = watchTouch;
    }

    public void setWatchTrading(boolean watchTrading) {
        this.watchTrading = watchTrading;
    }


    /**
     * Fills every field except the watch flags, which keep their false defaults.
     */
    public Pattern(PatternCategory category, String patternGroupId,
                   String patternGroup, String patternId, String patternName,
                   boolean show, boolean notify) {
        Category = category;
        this.patternGroupId = patternGroupId;
        this.patternGroup = patternGroup;
        this.patternId = patternId;
        this.patternName = patternName;
        this.show = show;
        this.notify = notify;
    }

}
