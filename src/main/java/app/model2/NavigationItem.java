/*
 * Names eight navigation destinations as plain constants, usable wherever a serializable value is
 * expected.
 */
package app.model2;

import java.io.Serializable;

public enum NavigationItem implements Serializable {
    AllSignal,TechnicalAnalysis,Signals,TradingTools,Members,EconomicCalendar, training,BrokersFa
}
