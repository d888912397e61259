/*
 * Response telling the mobile which event changed. It holds the event as its name string rather
 * than as the enum.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileEvent;

public class NotifyMobileForEventUpdateResponseBean implements ResponseBean {

    private String mobileEvent;

    public NotifyMobileForEventUpdateResponseBean() {
    }

    /**
     * Converts the enum to its event name at construction, so a null argument throws
     * NullPointerException. The setter accepts any string, including one that matches no
     * MobileEvent.
     */
    public NotifyMobileForEventUpdateResponseBean(MobileEvent mobileEvent) {
        this.mobileEvent = mobileEvent.getEventName();
    }

    public String getMobileEvent() {
        return mobileEvent;
    }

    public void setMobileEvent(String mobileEvent) {
        this.mobileEvent = mobileEvent;
    }
}
