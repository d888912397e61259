package com.ralvivia.frejaeid.mobilecommons.beans.registration;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the getUserInfo event.
 */
public class GetUserInfoEventResponseBean implements ResponseBean {
}
