/*
 * Lists the error codes the mobile protocol reports, each pairing a numeric code with an English
 * message. getMobileErrorCode turns a number back into its constant, and asJson renders only the
 * number as a small JSON object.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

public enum MobileErrorCode {

    //general (1000-1999)
    INTERNAL_ERROR(1000, "Internal server error."),
    INVALID_PROTOCOL_VERSION(1001, "Specified protocol verion is not supported."),
    TOKEN_NOT_ASSIGNED_TO_USER(1002, "Token is not assigned to user. Probably user has upgraded to plus, but device is still on basic"),
    PRIMARY_EMAIL_DOESNT_EXIST(1003, "Primary email doesn't exist."),
    VALIDATION_ERROR(1004, "Validation error."),
    
    //registration (2000-2999)
    INVALID_PERSON_DATA(2000, "Invalid person data"),
    LOOKUP_SERVICE_UNAVAILABLE(2001, "Lookup service is unavailable at the moment"),
    EMAIL_ALREADY_EXISTS(2002, "Registration email already exists in database."),
    EMAIL_DOES_NOT_EXIST(2003, "Restore email does not exist in database."),
    
    //authentication (3000-3999)
    AUTHENTICATION_FAILED(3000, "Failed to authenticate ocra."),
    TRANSACTION_HAS_EXPIRED(3001, "Transaction has expired."),
    TOKEN_LOCKED(3002, "Token is in locked state"),
    AUTHENTICATION_FAILED_LAST_ATTEMPT(3003, "Last attempt before token is locked."),    
    TRANSACTION_IS_ALREADY_BOUND(3004, "Transaction reference is already bound to uuid."),
    TRANSACTION_IS_REJECTED(3005, "Transaction is rejected"),
    CUSTOM_IDENTIFIER_NOT_SET(3006, "Custom identifier is not set for this user."),
    TOKEN_DEACTIVATION_IN_PROGRESS(3007, "Token deactivation in progress."),
    ORGANISATION_ID_NOT_SET(3008, "Organisation ID is not set for this user."),
    IA_RELYING_PARTY_NOT_ENABLED(4011, "Relying party is not enabled."),

    // addNewDevice
    ADD_NEW_DEVICE_PROCESS_ID_IS_NOT_CHECKED(5000, "ProcessId is not checked. Please restart the process."),
    ADD_NEW_DEVICE_PROCESS_INTERRUPTED(5001, "Adding new device process interrupted."),
    ADD_NEW_DEVICE_MAX_NUMBER_OF_DEVICES_REACHED(5002, "User already has max number of tokens");

    /**
     * The codes are distinct across all constants, which keeps the reverse lookup in
     * getMobileErrorCode unambiguous; a new constant needs a number that is not already in use.
     */
    private final int code;
    private final String message;

    MobileErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear scan over the constants: 3002 returns TOKEN_LOCKED, while a number with no constant,
     * such as 4000, throws IllegalArgumentException rather than returning null.
     */
    public static MobileErrorCode getMobileErrorCode(int code) {
        for (MobileErrorCode mobileErrorCode : MobileErrorCode.values()) {
            if (mobileErrorCode.getCode() == code)
                return mobileErrorCode;
        }
        throw new IllegalArgumentException("There is no error code with code: " + code);
    }

    @Override
    public String toString() {
        // Includes both parts, giving for example MobileErrorCode{code=3002, message=Token is in
        // locked state}.
        return "MobileErrorCode{"
                + "code=" + code
                + ", message=" + message
                + '}';
    }

    public String asJson() {
        // Only the code goes into the JSON, never the message; TOKEN_LOCKED yields { "code":3002}.
        return "{ \"code\":" + code + "}";
    }

}
