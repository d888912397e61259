package com.ralvivia.frejaeid.mobilecommons.beans.general;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the getPersonData event.
 */
public class GetPersonDataResponseBean implements ResponseBean {
}
