/*
 * Response to setting the protocol version, carrying the server clock in milliseconds.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Objects;

public class SetProtocolVersionEventResponseBean implements ResponseBean {

    /**
     * A primitive long, so it defaults to 0, not null, when the no-argument constructor is used.
     */
    private long serverTimeInMilliseconds;

    public SetProtocolVersionEventResponseBean() {
    }

    public SetProtocolVersionEventResponseBean(long serverTimeInMilliseconds) {
        this.serverTimeInMilliseconds = serverTimeInMilliseconds;
    }

    public long getServerTimeInMilliseconds() {
        return serverTimeInMilliseconds;
    }

    public void setServerTimeInMilliseconds(long serverTimeInMilliseconds) {
        this.serverTimeInMilliseconds = serverTimeInMilliseconds;
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the boxed long in a one-element array, giving 31 plus Long.hashCode
        // of the value; for example, 0 hashes to 31.
        return Objects.hash(serverTimeInMilliseconds);
    }

    @Override
    public boolean equals(final Object obj) {
        // There is no identity shortcut first, but a bean still equals itself through the field
        // comparison.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SetProtocolVersionEventResponseBean other = (SetProtocolVersionEventResponseBean)obj;
        if (serverTimeInMilliseconds != other.serverTimeInMilliseconds) {
            return false;
        }
        return true;
    }

}
