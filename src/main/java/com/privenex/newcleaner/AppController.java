/*
 * Contract the activity offers its fragments: the accessibility check to run before an action,
 * plus the shared ad and upgrade helpers.
 */
package com.privenex.newcleaner;

import com.privenex.newcleaner.ad.AdHelper;
import com.privenex.newcleaner.pro.Upgrader;

public interface AppController {
    /** True when an accessibility service of the app is connected; else sends the user to enable it. */
    boolean checkConstraints();

    AdHelper adHelper();

    Upgrader upgrader();
}
