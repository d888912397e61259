package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of the getDataToSignForAddNewDevice event.
 */
public class GetDataToSignForAddNewDeviceEventBean implements LoggableBean {
}
