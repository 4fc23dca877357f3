/*
 * An enum of watch categories, each with a display name plus show and notification flags, all set
 * to true at construction. The fields are public and have setters, and because each constant is a
 * single shared instance, any change is seen everywhere that constant is used. getByName looks up
 * a constant by its identifier, not by its display name.
 */
package com.obvetec.model.template;

public enum WatchType {
    TechnicalAnalysis("Technical Analysis", true, true),
    TradingSignal("Trading Signal", true, true),
    BinaryOptions("Binary Options", true, true),
    CallPut("Call / Put", true, true),
    HigherLower("Higher / Lower", true, true),
    Touch("Touch", true, true),
    Notouch("No-Touch", true, true),
    SIXTYSeconds("60 Seconds", true, true);

    /**
     * Writing any of these fields changes the shared constant for every caller.
     */
    public boolean show;
    public boolean notification;
    public String name;

    private WatchType(String name, boolean show, boolean notification) {
        this.show = show;
        this.notification = notification;
        this.name = name;
    }

    // Matches against the constant's identifier, not its display name
    public static WatchType getByName(String name) {
        // For example, "Notouch" returns Notouch, while the display name "No-Touch" finds no match
        // and falls through to null; toString is not overridden, so it yields the identifier.
        for (WatchType type: WatchType.values()) {
            if (type.toString().equals(name))
                return type;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * A plain accessor without the usual get or is prefix, so JavaBeans-based tools will not see
     * it as a getter.
     */
    public boolean notification() {
        return notification;
    }

    /**
     * Changes only the display name; getByName still matches the unchanged identifier.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean show() {
        return show;
    }
}
