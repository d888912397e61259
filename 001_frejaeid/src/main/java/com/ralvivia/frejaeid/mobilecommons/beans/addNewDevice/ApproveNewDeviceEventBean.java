package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of the approveNewDevice event.
 */
public class ApproveNewDeviceEventBean implements LoggableBean {
}
