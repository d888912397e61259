package com.ralvivia.frejaeid.client.beans.authentication.init;

/**
 * Stand-in for the relying-party client library: a request to start authenticating the user
 * with this e-mail address.
 */
public class InitiateAuthenticationRequest {

    private final String email;

    private InitiateAuthenticationRequest(String email) {
        this.email = email;
    }

    public static InitiateAuthenticationRequest createDefaultWithEmail(String email) {
        return new InitiateAuthenticationRequest(email);
    }

    public String getEmail() {
        return email;
    }
}
