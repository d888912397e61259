package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.mobilecommons.beans.TokenParamResponseBean;

/**
 * POJO class for device activation request initiation responses containing token
 * param response params.
 */
public class GetNewDeviceTokenParamEventResponseBean extends TokenParamResponseBean {

    public GetNewDeviceTokenParamEventResponseBean() {
        super();
    }

    /**
     * Adds no fields. Both constructors only pass their arguments on, so all state comes from
     * TokenParamResponseBean.
     */
    public GetNewDeviceTokenParamEventResponseBean(final String serialNumber, final byte[] tokenKey, final String ocraSuite) {
        super(serialNumber, tokenKey, ocraSuite);
    }
}
