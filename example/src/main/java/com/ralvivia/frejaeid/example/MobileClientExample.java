package com.ralvivia.frejaeid.example;

import com.ralvivia.frejaeid.commons.beans.Ssn;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.mobileclient.clients.impl.MobileClient;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetTransactionsEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.TransactionBean;
import com.ralvivia.frejaeid.mobilecommons.enums.DocumentType;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionType;
import com.ralvivia.frejaeid.stubs.servers.connector.ConnectorServer;

import java.util.stream.Collectors;

/**
 * Starts the connector server stand-in on a free local port and drives {@link MobileClient} through
 * the jobs it does, with a relying party starting the transactions, printing each result.
 */
public class MobileClientExample {

    private static final String RELYING_PARTY = "Example relying party";

    public static void main(String[] args) throws Exception {
        final ConnectorServer server = new ConnectorServer(0);
        final String url = "ws://localhost:" + server.listen();
        final String email = "user" + System.currentTimeMillis() + "@example.com";
        System.out.println("Connector server stand-in at " + url);

        // The first phone: open a secure connection, then register (which opens its own connection).
        final MobileClient firstPhone = new MobileClient(url);
        firstPhone.openSecureConnection();
        System.out.println("open secure connection: done (protocol version set, session key agreed)");
        System.out.println("register " + email + ": "
                + firstPhone.registerToBasicLevelWithAutomaticMailConfirmation(email));
        firstPhone.closeConnection();

        // A second phone restores the account and does the rest.
        final MobileClient phone = new MobileClient(url);
        phone.openSecureConnection();
        final MobileEventResponseBean restored = phone.restoreAccount(email, UserInfoType.EMAIL, LanguageCode.EN);
        System.out.println("restore account: " + restored.getStatus() + ", token: " + phone.getTokenParamAndVerifyOtp(
                JsonServiceFactory.getJsonService().deserializeFromJson(restored.getMessage(),
                        RegisterAccountEventResponseBean.class), email));
        System.out.println("apply for extended: "
                + phone.applyForExtended(new Ssn("199001011234", "SE"), DocumentType.PASSPORT, "P1234567"));

        final String login = server.startTransaction(RELYING_PARTY, MobileTransactionType.LOGIN, email,
                "Log in to " + RELYING_PARTY);
        final String sign = server.startTransaction(RELYING_PARTY, MobileTransactionType.SIGN, email,
                "I agree to the terms of " + RELYING_PARTY);
        final String organisationId = server.startTransaction(RELYING_PARTY, MobileTransactionType.ORGANISATION_ID,
                email, "Add the organisation id of " + RELYING_PARTY);
        final String declined = server.startTransaction(RELYING_PARTY, MobileTransactionType.LOGIN, email,
                "Log in again to " + RELYING_PARTY);
        final String unbound = server.startTransaction(RELYING_PARTY, MobileTransactionType.LOGIN, null,
                "Log in by QR code to " + RELYING_PARTY);

        final GetTransactionsEventResponseBean listed = JsonServiceFactory.getJsonService().deserializeFromJson(
                phone.getTransactions().getMessage(), GetTransactionsEventResponseBean.class);
        System.out.println("get transactions: " + listed.getTransactions().stream()
                .map(TransactionBean::getType).map(Enum::name).collect(Collectors.joining(", ")));

        System.out.println("approve authentication: " + phone.approveAuthenticationTransaction(login)
                + " (relying party sees " + server.getTransactionStatus(login) + ")");
        System.out.println("approve sign: " + phone.approveSignTransaction(sign)
                + " (relying party sees " + server.getTransactionStatus(sign) + ")");
        System.out.println("approve organisation id: " + phone.approveAddOrganisationIdTransaction(organisationId)
                + " (relying party sees " + server.getTransactionStatus(organisationId) + ")");
        System.out.println("decline: " + phone.declineTransaction(declined)
                + " (relying party sees " + server.getTransactionStatus(declined) + ")");
        System.out.println("bind user to transaction: " + phone.bindUserToTransaction(unbound)
                + ", then approve it: " + phone.approveAuthenticationTransaction(unbound));

        phone.closeConnection();
        System.out.println("close connection: done");
        server.stop();
    }
}
