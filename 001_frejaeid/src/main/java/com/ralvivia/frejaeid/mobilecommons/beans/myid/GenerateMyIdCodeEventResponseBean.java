package com.ralvivia.frejaeid.mobilecommons.beans.myid;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the generateMyIdCode event.
 */
public class GenerateMyIdCodeEventResponseBean implements ResponseBean {
}
