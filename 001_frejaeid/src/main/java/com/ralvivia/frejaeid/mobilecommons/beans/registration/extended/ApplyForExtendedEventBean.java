/*
 * Carries one application's identity strings, document details, four image byte arrays, an NfcData
 * and an OnboardingInfo. Jackson builds it through the annotated constructor, and the values are
 * exposed through getters. Every field is final and set once. The class defines no equals or
 * hashCode, so two beans compare by identity. Several fields carry SensitiveData markers with
 * different masking options, while the byte arrays, nfcData and onboardingInfo have none here.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.extended;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.Country;
import com.ralvivia.frejaeid.mobilecommons.enums.DocumentType;

/**
 * Bean used when applying for an eId.
 */
public class ApplyForExtendedEventBean implements LoggableBean {

    /**
     * The two masked identifiers use different masking options from the log annotations, while
     * name, surname and the expiry time use the default SensitiveData setting.
     */
    @SensitiveData(maskingOption = MaskingOption.MASK_LAST_ONES)
    private final String ssn;
    private final Country country;
    @SensitiveData
    private final String name;
    @SensitiveData
    private final String surname;
    private final DocumentType documentType;
    @SensitiveData(maskingOption = MaskingOption.MASK_ALL_EXCEPT_LAST_ONES)
    private final String documentNumber;
    /**
     * This is a primitive long, so when the JSON omits it Jackson's default gives 0 rather than
     * null, and here 0 cannot be told apart from a real value.
     */
    @SensitiveData
    private final long documentExpiryTimeInMiliseconds;
    /**
     * Jackson reads byte[] properties from Base64 strings. The arrays are kept and returned by
     * reference, so a caller who changes a returned array also changes this bean's content.
     */
    private final byte[] faceTemplate;
    private final byte[] avatarPhoto;
    private final byte[] livenessPhoto;
    private final byte[] documentPhoto;
    private final NfcData nfcData;
    private final OnboardingInfo onboardingInfo;

    @JsonCreator
    public ApplyForExtendedEventBean(@JsonProperty("ssn") String ssn, @JsonProperty("country") Country country,
                                     @JsonProperty("name") String name, @JsonProperty("surname") String surname,
                                     @JsonProperty("documentType") DocumentType documentType,
                                     @JsonProperty("documentNumber") String documentNumber,
                                     @JsonProperty("documentExpiryTimeInMiliseconds") long documentExpiryTimeInMiliseconds,
                                     @JsonProperty("faceTemplate") byte[] faceTemplate,
                                     @JsonProperty("avatarPhoto") byte[] avatarPhoto,
                                     @JsonProperty("livenessPhoto") byte[] livenessPhoto,
                                     @JsonProperty("documentPhoto") byte[] documentPhoto,
                                     @JsonProperty("nfcData") NfcData nfcData,
                                     @JsonProperty("onboardingInfo") OnboardingInfo onboardingInfo) {
        // The assignments do not follow parameter order (livenessPhoto is set last), which has no
        // effect because each field is written once from its own parameter.
        super();
        this.ssn = ssn;
        this.country = country;
        this.name = name;
        this.surname = surname;
        this.documentType = documentType;
        this.documentNumber = documentNumber;
        this.documentExpiryTimeInMiliseconds = documentExpiryTimeInMiliseconds;
        this.faceTemplate = faceTemplate;
        this.avatarPhoto = avatarPhoto;
        this.documentPhoto = documentPhoto;
        this.nfcData = nfcData;
        this.onboardingInfo = onboardingInfo;
        this.livenessPhoto = livenessPhoto;
    }

    public String getSsn() {
        return ssn;
    }

    public Country getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public long getDocumentExpiryTimeInMiliseconds() {
        return documentExpiryTimeInMiliseconds;
    }

    public byte[] getFaceTemplate() {
        return faceTemplate;
    }

    public byte[] getAvatarPhoto() {
        return avatarPhoto;
    }

    public byte[] getLivenessPhoto() {
        return livenessPhoto;
    }

    public byte[] getDocumentPhoto() {
        return documentPhoto;
    }

    /**
     * Returns the NfcData exactly as passed in, which may be null if the JSON had no such
     * property.
     */
    public NfcData getNfcData() {
        return nfcData;
    }

    /**
     * Serialised as "onboardingInfo", the name the constructor reads.
     */
    @JsonProperty("onboardingInfo")
    public OnboardingInfo getOnboardingInfoBean() {
        return onboardingInfo;
    }

}
