package com.ralvivia.frejaeid.mobilecommons.beans.map;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * One affiliate location of the affiliates geolocation response.
 */
public class AffiliatesGeolocationBean implements LoggableBean {
}
