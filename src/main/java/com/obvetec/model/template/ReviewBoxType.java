/*
 * An enum of review box kinds, each with an icon string and an order; getImgOrder returns that
 * order shifted up by one.
 */
package com.obvetec.model.template;

public enum ReviewBoxType {
    info("\ue81c", 0),
    platform("\ue81c", 2),
    accountType("\ue81c", 4),
    language("\ue81c", 6),
    payment("\ue81c", 7),
    contact("\ue81c", 9),
    advantage("\ue81c", 10),
    moving("\uea36", -1);

    public String icon;
    public int order;

    ReviewBoxType(String icon, int order) {
        this.icon = icon;
        this.order = order;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Traced values: platform has order 2 and returns 3, while moving has order -1 and returns 0.
     */
    public int getImgOrder() {
        return order + 1;
    }

    public int getOrder() {
        return order;
    }
}
