// Stand-in for the maker's helper library (taflib), which is not served.
package com.privenex.taflib.helpers;

public class LangHelper {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
