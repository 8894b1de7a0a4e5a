// Stand-in for Metrix analytics (not served here).
package ir.metrix.sdk;

public enum MetrixCurrency {
    IRR, USD, EUR
}
