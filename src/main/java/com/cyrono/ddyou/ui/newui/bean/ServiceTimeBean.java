/*
 * Adds a long serviceTime to the result inherited from ResultBase.
 */
package com.cyrono.ddyou.ui.newui.bean;

public class ServiceTimeBean extends ResultBase {
    /**
     * serviceTime : 1505869853
     */

    public long serviceTime;
}
