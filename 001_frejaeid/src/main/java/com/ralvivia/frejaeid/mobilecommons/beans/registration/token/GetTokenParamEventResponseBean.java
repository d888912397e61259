/*
 * Response to a token-parameter request that adds nothing to TokenParamResponseBean; both
 * constructors only delegate to it, passing the serial number, token key bytes and suite string
 * unchanged.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.ralvivia.frejaeid.mobilecommons.beans.TokenParamResponseBean;

public class GetTokenParamEventResponseBean extends TokenParamResponseBean {

    public GetTokenParamEventResponseBean() {
    }

    public GetTokenParamEventResponseBean(String serialNumber, byte[] tokenKey, String ocraSuite) {
        super(serialNumber, tokenKey, ocraSuite);
    }
}
