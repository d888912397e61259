package com.ralvivia.frejaeid.mobileclient.clients.impl;

import static com.ralvivia.frejaeid.mobileclient.ResponseStatus.ERROR;
import static com.ralvivia.frejaeid.mobileclient.ResponseStatus.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.commons.beans.Ssn;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.mobileclient.beans.TokenBean;
import com.ralvivia.frejaeid.mobileclient.exception.ConnectionTimeoutException;
import com.ralvivia.frejaeid.mobileclient.exception.MobileClientException;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetTransactionsEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.TransactionBean;
import com.ralvivia.frejaeid.mobilecommons.enums.DocumentType;
import com.ralvivia.frejaeid.mobilecommons.enums.EventResponseStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileEvent;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionType;
import com.ralvivia.frejaeid.stubs.servers.connector.ConnectorServer;

import java.io.File;
import java.lang.reflect.Field;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.java_websocket.WebSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * {@link MobileClient} against the connector server stand-in: one test per job, then the rules.
 */
public class MobileClientTest {

    @ClassRule
    public static final TemporaryFolder TEMPORARY_FOLDER = new TemporaryFolder();

    private static final String RELYING_PARTY = "Test relying party";
    private static final AtomicInteger USERS = new AtomicInteger();

    private static ConnectorServer server;
    private static String url;
    private static JsonServiceApi jsonService;
    /**
     * Registered and signed in as {@link #email}.
     */
    private static MobileClient phone;
    private static String email;

    @BeforeClass
    public static void startServerAndRegister() throws Exception {
        server = new ConnectorServer(0);
        url = "ws://localhost:" + server.listen();
        jsonService = JsonServiceFactory.getJsonService();
        email = newEmail();
        phone = new MobileClient(url);
        assertEquals(SUCCESS, phone.registerToBasicLevelWithAutomaticMailConfirmation(email));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void opensSecureConnection() throws Exception {
        final MobileClient client = new MobileClient(url);
        client.openSecureConnection();
        // An encrypted request and an encrypted answer: both ends hold the same session key.
        final MobileEventResponseBean response = client.registerAccount(newEmail(), UserInfoType.EMAIL,
                LanguageCode.EN);
        assertEquals(EventResponseStatus.SUCCESS, response.getStatus());
        assertNotNull(jsonService.deserializeFromJson(response.getMessage(), RegisterAccountEventResponseBean.class)
                .getRegistrationId());
        client.closeConnection();
    }

    @Test
    public void registersToBasicLevel() throws Exception {
        final MobileClient client = new MobileClient(url);
        assertEquals(SUCCESS, client.registerToBasicLevelWithAutomaticMailConfirmation(newEmail()));
        client.closeConnection();
    }

    @Test
    public void restoresAccount() throws Exception {
        final String restoredEmail = newEmail();
        final MobileClient oldPhone = new MobileClient(url);
        assertEquals(SUCCESS, oldPhone.registerToBasicLevelWithAutomaticMailConfirmation(restoredEmail));
        oldPhone.closeConnection();
        final MobileClient newPhone = new MobileClient(url);
        newPhone.openSecureConnection();
        final MobileEventResponseBean restored = newPhone.restoreAccount(restoredEmail, UserInfoType.EMAIL,
                LanguageCode.EN);
        assertEquals(EventResponseStatus.SUCCESS, restored.getStatus());
        assertEquals(SUCCESS, newPhone.getTokenParamAndVerifyOtp(
                jsonService.deserializeFromJson(restored.getMessage(), RegisterAccountEventResponseBean.class),
                restoredEmail));
        newPhone.closeConnection();
    }

    @Test
    public void appliesForExtended() {
        assertEquals(SUCCESS, phone.applyForExtended(new Ssn("199001011234", "SE"), DocumentType.PASSPORT, "P123"));
    }

    @Test
    public void getsTransactions() {
        final String login = start(MobileTransactionType.LOGIN, email);
        final String sign = start(MobileTransactionType.SIGN, email);
        final List<String> listed = jsonService.deserializeFromJson(phone.getTransactions().getMessage(),
                GetTransactionsEventResponseBean.class).getTransactions().stream().map(TransactionBean::getReference)
                .collect(Collectors.toList());
        assertTrue(listed.containsAll(Arrays.asList(login, sign)));
    }

    @Test
    public void approvesAuthenticationTransaction() {
        // Another transaction listed first: the OTP must be over the text of the one approved.
        start(MobileTransactionType.SIGN, email);
        final String reference = start(MobileTransactionType.LOGIN, email);
        assertEquals(SUCCESS, phone.approveAuthenticationTransaction(reference));
        assertEquals(MobileTransactionStatus.APPROVED, server.getTransactionStatus(reference));
    }

    @Test
    public void approvesSignTransaction() throws Exception {
        final String reference = start(MobileTransactionType.SIGN, email);
        assertEquals(SUCCESS, phone.approveSignTransaction(reference));
        assertEquals(MobileTransactionStatus.APPROVED, server.getTransactionStatus(reference));
    }

    @Test
    public void approvesOrganisationIdTransaction() throws Exception {
        final String reference = start(MobileTransactionType.ORGANISATION_ID, email);
        assertEquals(SUCCESS, phone.approveAddOrganisationIdTransaction(reference));
        assertEquals(MobileTransactionStatus.APPROVED, server.getTransactionStatus(reference));
    }

    @Test
    public void declinesTransaction() {
        final String reference = start(MobileTransactionType.LOGIN, email);
        assertEquals(SUCCESS, phone.declineTransaction(reference));
        assertEquals(MobileTransactionStatus.REJECTED, server.getTransactionStatus(reference));
    }

    @Test
    public void bindsUserToTransaction() {
        final String reference = start(MobileTransactionType.LOGIN, null);
        assertEquals(SUCCESS, phone.bindUserToTransaction(reference));
        // Bound, it is the user's to approve.
        assertEquals(SUCCESS, phone.approveAuthenticationTransaction(reference));
    }

    @Test
    public void closesConnection() throws Exception {
        final MobileClient client = new MobileClient(url);
        client.openSecureConnection();
        client.closeConnection();
        try {
            client.getTransactions();
            fail("sent on a closed connection");
        } catch (MobileClientException expected) {
            // nothing more goes out
        }
    }

    @Test
    public void refusesWrongOtpOrPin() throws Exception {
        final String reference = start(MobileTransactionType.LOGIN, email);
        final Field tokenField = MobileClient.class.getDeclaredField("tokenBean");
        tokenField.setAccessible(true);
        final TokenBean token = (TokenBean) tokenField.get(phone);
        try {
            tokenField.set(phone, new TokenBean(token.getOcraSuite(), flipped(token.getTokenKey()),
                    token.getPinHashBytes()));
            assertEquals(ERROR, phone.approveAuthenticationTransaction(reference));
            tokenField.set(phone, new TokenBean(token.getOcraSuite(), token.getTokenKey(),
                    flipped(token.getPinHashBytes())));
            assertEquals(ERROR, phone.approveAuthenticationTransaction(reference));
        } finally {
            tokenField.set(phone, token);
        }
        assertEquals(SUCCESS, phone.approveAuthenticationTransaction(reference));
    }

    @Test
    public void refusesTransactionApprovedTwiceOrUnknown() {
        final String reference = start(MobileTransactionType.LOGIN, email);
        assertEquals(SUCCESS, phone.approveAuthenticationTransaction(reference));
        assertEquals(ERROR, phone.approveAuthenticationTransaction(reference));
        assertEquals(ERROR, phone.declineTransaction(reference));
        assertEquals(ERROR, phone.bindUserToTransaction(reference));
        assertEquals(ERROR, phone.approveAuthenticationTransaction("unknown"));
        assertEquals(ERROR, phone.declineTransaction("unknown"));
        assertEquals(ERROR, phone.bindUserToTransaction("unknown"));
    }

    @Test
    public void fetchesSigningKeyOnceAndReusesIt() throws Exception {
        assertEquals(SUCCESS, phone.approveSignTransaction(start(MobileTransactionType.SIGN, email)));
        final PublicKey signingKey = server.getSigningKey(email);
        assertNotNull(signingKey);
        assertEquals(SUCCESS, phone.approveAddOrganisationIdTransaction(start(MobileTransactionType.ORGANISATION_ID,
                email)));
        assertEquals(SUCCESS, phone.approveSignTransaction(start(MobileTransactionType.SIGN, email)));
        assertSame(signingKey, server.getSigningKey(email));
    }

    @Test
    public void opensWssConnectionWithKeystore() throws Exception {
        final String keystore = new File(TEMPORARY_FOLDER.getRoot(), "connector.p12").getPath();
        final String password = "changeit";
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "connector", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1", "-storetype",
                "PKCS12", "-keystore", keystore, "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        final ConnectorServer wssServer = new ConnectorServer(0, keystore, password);
        final MobileClient client = new MobileClient("wss://localhost:" + wssServer.listen(), keystore, password);
        try {
            client.openSecureConnection();
            assertEquals(EventResponseStatus.SUCCESS,
                    client.registerAccount(newEmail(), UserInfoType.EMAIL, LanguageCode.EN).getStatus());
        } finally {
            // The server closes: the SSL client of Java-WebSocket 1.3.0 spins after closing on its own.
            wssServer.stop();
        }
    }

    @Test
    public void timesOutWhenServerNeverAnswers() throws Exception {
        final ConnectorServer silent = new ConnectorServer(0) {
            @Override
            public void onMessage(WebSocket conn, String frame) {
            }
        };
        final MobileClient client = new MobileClient("ws://localhost:" + silent.listen());
        try {
            client.openSecureConnection();
            fail("opened without answers");
        } catch (MobileClientException ex) {
            assertTrue(ex.getCause() instanceof ConnectionTimeoutException);
            assertEquals(MobileEvent.SET_PROTOCOL_VERSION,
                    ((ConnectionTimeoutException) ex.getCause()).getExpectedEvent());
        } finally {
            silent.stop();
        }
    }

    @Test
    public void rejectsAnswerToAnotherEvent() throws Exception {
        final ConnectorServer misnaming = new ConnectorServer(0) {
            @Override
            public void onMessage(WebSocket conn, String frame) {
                conn.send("{\"eventName\":\"getTransactions\",\"status\":\"ERROR\",\"message\":\"\"}");
            }
        };
        final MobileClient client = new MobileClient("ws://localhost:" + misnaming.listen());
        try {
            client.openSecureConnection();
            fail("took the answer to another event");
        } catch (RuntimeException ex) {
            assertEquals("expected event:SET_PROTOCOL_VERSION got event:GET_TRANSACTIONS", ex.getMessage());
        } finally {
            misnaming.stop();
        }
    }

    private static String newEmail() {
        return "user" + USERS.incrementAndGet() + "@example.com";
    }

    private static String start(MobileTransactionType type, String user) {
        return server.startTransaction(RELYING_PARTY, type, user, type.getName() + " at " + RELYING_PARTY);
    }

    private static byte[] flipped(byte[] bytes) {
        final byte[] copy = bytes.clone();
        copy[0] ^= 1;
        return copy;
    }
}
