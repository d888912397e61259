package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the getDataToSignForAddNewDevice event.
 */
public class GetDataToSignForAddNewDeviceEventResponseBean implements ResponseBean {
}
