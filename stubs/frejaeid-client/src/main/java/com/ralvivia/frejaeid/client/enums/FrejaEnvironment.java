package com.ralvivia.frejaeid.client.enums;

/**
 * Stand-in for the relying-party client library: the environments the client can call. Each one's
 * base URL is on this machine and can be overridden with its system property, for example
 * -Dfrejaeid.test.url=https://localhost:9443, so a run or a test reaches the stand-in server.
 */
public enum FrejaEnvironment {
    TEST("frejaeid.test.url", "https://localhost:8443"),
    PRODUCTION("frejaeid.production.url", "https://localhost:8444");

    private final String urlProperty;
    private final String defaultUrl;

    FrejaEnvironment(String urlProperty, String defaultUrl) {
        this.urlProperty = urlProperty;
        this.defaultUrl = defaultUrl;
    }

    /**
     * Read on each call, so a property set after start-up still counts.
     */
    public String getUrl() {
        return System.getProperty(urlProperty, defaultUrl);
    }
}
