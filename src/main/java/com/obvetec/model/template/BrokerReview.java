/*
 * Review subtype for brokers, adding a maximum leverage number and a scalping flag; getType always
 * reports ReviewType.BROKER.
 */
package com.obvetec.model.template;

public class BrokerReview extends Review{
    /**
     * Defaults to 0 until set, and no range is enforced.
     */
    private int maxLeverage;
    private boolean scalping;

    public int getMaxLeverage() {
        return maxLeverage;
    }

    @Override
    public ReviewType getType()
    {
        return ReviewType.BROKER;
    }

    public boolean isScalping() {
        return scalping;
    }

    public void setMaxLeverage(int maxLeverage) {
        this.maxLeverage = maxLeverage;
    }

    public void setScalping(boolean scalping) {

        this.scalping = scalping;
    }
}
