/*
 * Catalogues the events exchanged with the mobile client, binding each wire event name to the bean
 * class its request is read into, the bean class its response is written from, and a flag saying
 * whether the event requires a verified UUID. Events are found in either direction: by incoming
 * name with getMobileEventByEventName, or by response class with getMobileEventByResponseClass.
 * Both lookups scan the constants in declaration order and throw IllegalArgumentException when
 * nothing matches, so the order of the constants decides which event a shared response class
 * resolves to.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileRequestBean;
import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.IdentifierResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.ApproveNewDeviceEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.GetDataToSignForAddNewDeviceEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.GetDataToSignForAddNewDeviceEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.GetNewDeviceTokenParamEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.InitiateAddNewDeviceEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.VerifyNewDeviceOtpEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice.VerifyNewDeviceOtpEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.general.GetAvatarResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.general.GetPersonDataResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.general.MobileApplicationErrorEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.map.AffiliatesGeolocationEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.map.AffiliatesGeolocationResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.myid.GenerateMyIdCodeEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.myid.GenerateMyIdCodeEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.organisationid.GetOrganisationIdIdentifierEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.organisationid.GetOrganisationIdIdentifierEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.organisationid.GetOrganisationIdsEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.GetUserInfoEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.VerifyPinEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.ResendRegisterAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.extended.ApplyForExtendedEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.VerifyOtpEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.VerifyOtpEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.restore.ResendRestoreAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.restore.RestoreAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.restore.RestoreAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.EstablishSecureChannelEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.EstablishSecureChannelEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.NotifyMobileForEventUpdateResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.SetProtocolVersionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.SetProtocolVersionEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.UpdateTokenDetailsEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.VerifyUuidEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveOrganisationIdTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveSignTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.BindUserToTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.CancelTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetDataToSignForReferenceEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetDataToSignForReferenceEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetTransactionsEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.VerifyPinToOpenTransactionEventBean;

public enum MobileEvent {

    /**
     * On every constant the last argument is the requiresVerifiedUuid flag; these two session
     * events set it to false.
     */
    SET_PROTOCOL_VERSION                    ("setProtocolVersion", SetProtocolVersionEventBean.class, SetProtocolVersionEventResponseBean.class, false),
    ESTABLISH_SECURE_CHANNEL                ("establishSecureChannel", EstablishSecureChannelEventBean.class, EstablishSecureChannelEventResponseBean.class, false),
    GET_TOKEN_PARAM                         ("getTokenParam", GetTokenParamEventBean.class, GetTokenParamEventResponseBean.class, false),
    /**
     * The wire name differs from the constant name here: getMobileEventByEventName must be given
     * "generateSigningKey", and "getSigningKey" will throw.
     */
    GET_SIGNING_KEY                         ("generateSigningKey", GetSigningKeyEventBean.class, GetSigningKeyEventResponseBean.class, true),
    /**
     * VERIFY_UUID sets the flag to false, and it is the first constant declared with
     * EmptyMobileResponseBean, so getMobileEventByResponseClass returns VERIFY_UUID for that class
     * no matter which event produced the response.
     */
    VERIFY_UUID                             ("verifyUuid", VerifyUuidEventBean.class, EmptyMobileResponseBean.class, false),
    VERIFY_OTP                              ("verifyOtp", VerifyOtpEventBean.class, VerifyOtpEventResponseBean.class, false),
    APPLY_FOR_EXTENDED                      ("applyForExtended", ApplyForExtendedEventBean.class, EmptyMobileResponseBean.class, true),
    GET_USER_INFO                           ("getUserInfo", EmptyMobileRequestBean.class, GetUserInfoEventResponseBean.class, true),
    /**
     * This is the only constant whose request type is null, so getRequestType returns null for it;
     * its response class belongs to no other event, so the reverse lookup finds this one exactly.
     */
    NOTIFY_MOBILE_FOR_EVENT_UPDATE          ("notifyMobileForEventUpdate", null, NotifyMobileForEventUpdateResponseBean.class, true),
    REGISTER_ACCOUNT                        ("registerAccount", RegisterAccountEventBean.class, RegisterAccountEventResponseBean.class, false),
    RESTORE_ACCOUNT                         ("restoreAccount", RestoreAccountEventBean.class, RestoreAccountEventResponseBean.class, false),
    RESEND_REGISTER_ACCOUNT                 ("resendRegisterAccount", ResendRegisterAccountEventBean.class, EmptyMobileResponseBean.class, false),
    RESEND_RESTORE_ACCOUNT                  ("resendRestoreAccount", ResendRestoreAccountEventBean.class, EmptyMobileResponseBean.class, false),
    GET_AFFILIATES_GEOLOCATION              ("getAffiliatesGeolocation", AffiliatesGeolocationEventBean.class, AffiliatesGeolocationResponseBean.class, true),
    /**
     * GetTransactionsEventResponseBean appears only here, so a lookup by that response class
     * resolves to GET_TRANSACTIONS.
     */
    GET_TRANSACTIONS                        ("getTransactions", EmptyMobileRequestBean.class, GetTransactionsEventResponseBean.class, true),
    /**
     * The login approval, the sign approval and the cancel event all answer with
     * EmptyMobileResponseBean, and all of them require a verified UUID.
     */
    APPROVE_LOGIN_TRANSACTION               ("approveLoginTransaction", ApproveTransactionEventBean.class, EmptyMobileResponseBean.class, true),
    APPROVE_SIGN_TRANSACTION                ("approveSignTransaction", ApproveSignTransactionEventBean.class, EmptyMobileResponseBean.class, true),
    GET_DATA_TO_SIGN_FOR_REFERENCE          ("getDataToSignForReference", GetDataToSignForReferenceEventBean.class, GetDataToSignForReferenceEventResponseBean.class, true),
    CANCEL_TRANSACTION                      ("cancelTransaction", CancelTransactionEventBean.class, EmptyMobileResponseBean.class, true),
    /**
     * UPDATE_TOKEN_DETAILS is the only event that answers with IdentifierResponseBean, so a
     * reverse lookup by that class resolves to it.
     */
    UPDATE_TOKEN_DETAILS                    ("updateTokenDetails", UpdateTokenDetailsEventBean.class, IdentifierResponseBean.class, true),
    VERIFY_PIN                              ("verifyPin", VerifyPinEventBean.class, EmptyMobileResponseBean.class, true),
    VERIFY_PIN_TO_OPEN_TRANSACTION          ("verifyPinToOpenTransaction", VerifyPinToOpenTransactionEventBean.class, EmptyMobileResponseBean.class, true),
    BIND_USER_TO_TRANSACTION                ("bindUserToTransaction", BindUserToTransactionEventBean.class, EmptyMobileResponseBean.class, true),

    //add new device event
    GET_DATA_TO_SIGN_FOR_ADD_NEW_DEVICE     ("getDataToSignForAddNewDevice", GetDataToSignForAddNewDeviceEventBean.class, GetDataToSignForAddNewDeviceEventResponseBean.class, true),
    /**
     * Of the five add-new-device events, INITIATE_ADD_NEW_DEVICE, GET_NEW_DEVICE_TOKEN_PARAMS and
     * VERIFY_NEW_DEVICE_OTP set the flag to false, while the other two require a verified UUID.
     */
    INITIATE_ADD_NEW_DEVICE                 ("initiateAddNewDevice", EmptyMobileRequestBean.class, InitiateAddNewDeviceEventResponseBean.class, false),
    APPROVE_NEW_DEVICE                      ("approveNewDevice", ApproveNewDeviceEventBean.class, EmptyMobileResponseBean.class, true),
    GET_NEW_DEVICE_TOKEN_PARAMS             ("getNewDeviceTokenParams", EmptyMobileRequestBean.class, GetNewDeviceTokenParamEventResponseBean.class, false),
    VERIFY_NEW_DEVICE_OTP                   ("verifyNewDeviceOtp", VerifyNewDeviceOtpEventBean.class, VerifyNewDeviceOtpEventResponseBean.class, false),

    DISCONNECT_REQUIRED                     ("disconnectRequired", EmptyMobileRequestBean.class, EmptyMobileResponseBean.class, true),
    /**
     * Like DISCONNECT_REQUIRED, DELETE_ACCOUNT and EXTEND_MY_ID_CODE_TTL, this event pairs the
     * empty request bean with the empty response bean, so a reverse lookup by
     * EmptyMobileResponseBean never reaches it.
     */
    IS_MAX_NUMBER_OF_DEVICES_REGISTERED     ("isMaxNumberOfDevicesRegistered", EmptyMobileRequestBean.class, EmptyMobileResponseBean.class, true),
    GET_AVATAR                              ("getAvatar", EmptyMobileRequestBean.class, GetAvatarResponseBean.class, true),
    GET_PERSON_DATA                         ("getPersonData", EmptyMobileRequestBean.class, GetPersonDataResponseBean.class, true),
    DELETE_ACCOUNT                          ("deleteAccount", EmptyMobileRequestBean.class, EmptyMobileResponseBean.class, true),
    /**
     * MOBILE_ERROR is the last event in the table that does not require a verified UUID.
     */
    MOBILE_ERROR                            ("mobileError", MobileApplicationErrorEventBean.class, EmptyMobileResponseBean.class, false),
    GENERATE_MY_ID_CODE                     ("generateMyIdCode", GenerateMyIdCodeEventBean.class, GenerateMyIdCodeEventResponseBean.class, true),
    EXTEND_MY_ID_CODE_TTL                   ("extendMyIdCodeTtl", EmptyMobileRequestBean.class, EmptyMobileResponseBean.class, true),
    APPROVE_ORGANISATION_ID_TRANSACTION     ("approveOrganisationIdTransaction", ApproveOrganisationIdTransactionEventBean.class, EmptyMobileResponseBean.class, true),
    /**
     * The wire name "getOrganisations" differs from the constant name, so name lookups must use
     * that string.
     */
    GET_ORGANISATION_IDS                    ("getOrganisations", EmptyMobileRequestBean.class, GetOrganisationIdsEventResponseBean.class, true),
    GET_ORGANISATION_ID_IDENTIFIER          ("getOrganisationIdIdentifier", GetOrganisationIdIdentifierEventBean.class, GetOrganisationIdIdentifierEventResponseBean.class, true);

    /**
     * Matched case-sensitively by getMobileEventByEventName; the names are distinct across
     * constants, so that lookup has at most one match.
     */
    private final String eventName;
    /**
     * Raw Class types carry no generic information, so callers have to cast whatever bean they
     * create from these.
     */
    private final Class requestType;
    private final Class responseType;
    /**
     * The enum only stores this flag and returns it from requiresVerifiedUuid; nothing here acts
     * on it.
     */
    private final boolean requiresVerifiedUuid;

    /**
     * The arguments are stored as given, with no checks, which is how
     * NOTIFY_MOBILE_FOR_EVENT_UPDATE keeps its null request type.
     */
    MobileEvent(String eventName, Class requestType, Class responseType, boolean requiresVerifiedUuid) {
        this.eventName = eventName;
        this.requestType = requestType;
        this.responseType = responseType;
        this.requiresVerifiedUuid = requiresVerifiedUuid;
    }

    public String getEventName() {
        return eventName;
    }

    public Class getRequestType() {
        return requestType;
    }

    public Class getResponseType() {
        return responseType;
    }

    public boolean requiresVerifiedUuid() {
        return requiresVerifiedUuid;
    }

    /**
     * A case-sensitive scan in declaration order: "generateSigningKey" returns GET_SIGNING_KEY,
     * while "GenerateSigningKey", an unknown name or null matches nothing and ends in
     * IllegalArgumentException.
     */
    public static MobileEvent getMobileEventByEventName(String eventName) {
        for (MobileEvent value : values())
            if (value.getEventName().equals(eventName))
                return value;
        throw new IllegalArgumentException("Invalid argument for event name: " + eventName);
    }

    /**
     * Compares by class identity, not assignability, so a subclass of a response bean finds no
     * match. Every event that shares EmptyMobileResponseBean resolves to the first one declared,
     * VERIFY_UUID, while events with a unique response class resolve exactly. A null argument
     * matches no constant, and building the exception message then throws NullPointerException
     * from responseClass.getName().
     */
    public static MobileEvent getMobileEventByResponseClass(Class responseClass) {
        for (MobileEvent value : values())
            if (value.getResponseType() == responseClass)
                return value;
        throw new IllegalArgumentException("Invalid response class: " + responseClass.getName());
    }
}
