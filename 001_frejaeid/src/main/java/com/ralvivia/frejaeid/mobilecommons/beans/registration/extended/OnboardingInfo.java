package com.ralvivia.frejaeid.mobilecommons.beans.registration.extended;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * How the extended application was made: true when the user went through the onboarding in the
 * app on their own.
 */
public class OnboardingInfo implements LoggableBean {

    private final boolean selfOnboarding;

    @JsonCreator
    public OnboardingInfo(@JsonProperty("selfOnboarding") boolean selfOnboarding) {
        this.selfOnboarding = selfOnboarding;
    }

    public boolean isSelfOnboarding() {
        return selfOnboarding;
    }

    @Override
    public int hashCode() {
        return Objects.hash(selfOnboarding);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return selfOnboarding == ((OnboardingInfo) obj).selfOnboarding;
    }
}
