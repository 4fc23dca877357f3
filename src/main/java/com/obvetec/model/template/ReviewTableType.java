/*
 * An enum of review table kinds, each with a fixed order; topTable uses -1 and the rest count up
 * from 0.
 */
package com.obvetec.model.template;

public enum ReviewTableType {
    topTable(-1), spec(0), accountType(1), tradingType(2), platform(3), payment(4);

    public int order;

    ReviewTableType(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
