/*
 * Holds a private key passed around as a string, named as a Base64 PKCS#8 value, inside a response
 * object. Equality and hashing rest on that one string. toString prints a fixed mask instead of
 * the value.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Objects;

public class GetSigningKeyEventResponseBean implements ResponseBean {

    @SensitiveData
    private String pkcs8PrivateKeyBase64;

    public GetSigningKeyEventResponseBean() {
    }

    /**
     * Stores the string as given, with no decoding or checks; null is accepted.
     */
    public GetSigningKeyEventResponseBean(final String privateKey) {
        pkcs8PrivateKeyBase64 = privateKey;
    }

    public String getPkcs8PrivateKeyBase64() {
        return pkcs8PrivateKeyBase64;
    }

    public void setPkcs8PrivateKeyBase64(final String pkcs8PrivateKeyBase64) {
        this.pkcs8PrivateKeyBase64 = pkcs8PrivateKeyBase64;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkcs8PrivateKeyBase64);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GetSigningKeyEventResponseBean other = (GetSigningKeyEventResponseBean)obj;
        if (!Objects.equals(pkcs8PrivateKeyBase64, other.pkcs8PrivateKeyBase64)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Always prints four asterisks whatever the field holds, including null, so the key text
        // never appears in this string.
        return "GetSigningKeyEventResponseBean{" + "pkcs8PrivateKeyBase64=****" + '}';
    }
}
