package com.ralvivia.frejaeid.client.client.api;

import com.ralvivia.frejaeid.client.beans.authentication.init.InitiateAuthenticationRequest;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidClientInternalException;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidException;

/**
 * Stand-in for the relying-party client library: authentication calls of a relying party.
 */
public interface AuthenticationClientApi {

    /**
     * Starts an authentication and returns its transaction reference.
     */
    String initiate(InitiateAuthenticationRequest request) throws FrejaEidClientInternalException, FrejaEidException;
}
