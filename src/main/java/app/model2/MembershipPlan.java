/*
 * Lists four membership plans, each holding a numeric level, a numeric limit and a display label.
 */
package app.model2;

public enum MembershipPlan {

    Free(1,3,"Free"),
    TradingPro(2,5,"Trading Pro"),
    OptionPro(4,5,"Options Pro"),
    VIP(8,8,"VIP");

    public int level;
    public String label;
    public int limit;

    MembershipPlan(int level, int limit, String label) {
        this.level = level;
        this.limit = limit;
        this.label = label;
    }
}
