package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the initiateAddNewDevice event.
 */
public class InitiateAddNewDeviceEventResponseBean implements ResponseBean {
}
