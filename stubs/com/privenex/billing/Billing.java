// Stand-in for the app store's billing service, which can't be had here. Nothing can be bought:
// a purchase always answers unpaid. Only a test's own call to setPurchased makes it report one.
package com.privenex.billing;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    private static final Set<String> sPurchased = new HashSet<>();

    public static synchronized boolean isPurchased(String sku) {
        return sPurchased.contains(sku);
    }

    /** Asks for the purchase of sku; true when it is paid for. */
    public static boolean purchase(String sku) {
        return isPurchased(sku);
    }

    /** For tests only. */
    public static synchronized void setPurchased(String sku, boolean purchased) {
        if (purchased) sPurchased.add(sku);
        else sPurchased.remove(sku);
    }
}
