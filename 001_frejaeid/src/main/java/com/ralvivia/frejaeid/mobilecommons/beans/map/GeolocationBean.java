package com.ralvivia.frejaeid.mobilecommons.beans.map;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * A geolocation, as sent with the affiliates geolocation request.
 */
public class GeolocationBean implements LoggableBean {
}
