/*
 * Review subtype for binary-option entries, adding an asset count, maxReturned and minTrade
 * numbers and three yes/no features: oneTouch, webMoney and higherLower. getType always reports
 * ReviewType.BINARY_OPTION, which sets it apart from BrokerReview, which reports BROKER.
 */
package com.obvetec.model.template;

public class BinaryOptionReview extends Review {
    /**
     * Numeric fields default to 0, and the setters accept any int, negative ones included.
     */
    private int assets ,maxReturned,minTrade;
    private boolean oneTouch,webMoney,higherLower;

    public int getAssets() {
        return assets;
    }

    public int getMaxReturned() {
        return maxReturned;
    }

    public int getMinTrade() {
        return minTrade;
    }

    @Override
    public ReviewType getType () {
        return ReviewType.BINARY_OPTION;
    }

    public boolean isHigherLower() {
        return higherLower;
    }

    public boolean isOneTouch() {

        return oneTouch;
    }

    public boolean isWebMoney() {
        return webMoney;
    }

    public void setAssets(int assets) {
        this.assets = assets;
    }

    public void setHigherLower(boolean higherLower) {
        this.higherLower = higherLower;
    }

    public void setMaxReturned(int maxReturned) {
        this.maxReturned = maxReturned;
    }

    public void setMinTrade(int minTrade) {
        this.minTrade = minTrade;
    }

    public void setOneTouch(boolean oneTouch) {
        this.oneTouch = oneTouch;
    }

    public void setWebMoney(boolean webMoney) {
        this.webMoney = webMoney;
    }
}
