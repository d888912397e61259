/*
 * Carries one JSON "response" string, which it passes straight to the VerifyPinEventBean
 * constructor, and adds no fields or methods of its own.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.myid;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.VerifyPinEventBean;

public class GenerateMyIdCodeEventBean extends VerifyPinEventBean {

    @JsonCreator
    public GenerateMyIdCodeEventBean(@JsonProperty("response") String response) {
        super(response);
    }

}
