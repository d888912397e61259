/*
 * Contract for account and transaction operations over a connection. Callers open a secure
 * connection, register or restore an account, complete token setup and apply for the extended
 * level. They can also approve, decline or bind transactions, and close the connection. Extending
 * AutoCloseable lets try-with-resources call close, which is separate from closeConnection.
 */
package com.ralvivia.frejaeid.mobileclient.clients.api;

import com.ralvivia.frejaeid.commons.beans.Ssn;
import com.ralvivia.frejaeid.mobileclient.ResponseStatus;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.enums.DocumentType;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

public interface MobileClientApi extends AutoCloseable {

    void openSecureConnection();

    MobileEventResponseBean registerAccount(String email, UserInfoType userInfoType, LanguageCode languageCode);

    MobileEventResponseBean restoreAccount(String email, UserInfoType userInfoType, LanguageCode languageCode);

    /**
     * Takes a RegisterAccountEventResponseBean, while registerAccount declares the wider
     * MobileEventResponseBean, so passing that result here needs a cast.
     */
    ResponseStatus getTokenParamAndVerifyOtp(RegisterAccountEventResponseBean registerAccountEventResponseBean, String email)
            throws Exception;

    ResponseStatus registerToBasicLevelWithAutomaticMailConfirmation(String email) throws Exception;

    ResponseStatus applyForExtended(Ssn ssn, DocumentType documentType, String documentNumber);

    ResponseStatus approveAuthenticationTransaction(String authRef);

    ResponseStatus approveSignTransaction(String signRef) throws Exception;

    ResponseStatus approveAddOrganisationIdTransaction(String orgIdRef) throws Exception;

    ResponseStatus declineTransaction(String transactionRef);

    ResponseStatus bindUserToTransaction(String initiateSessionRef);

    /**
     * Declared apart from the inherited close, whose signature allows any Exception, while this
     * one declares none.
     */
    void closeConnection();

}
