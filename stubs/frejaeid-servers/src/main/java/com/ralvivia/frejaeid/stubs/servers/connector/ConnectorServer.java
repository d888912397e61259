package com.ralvivia.frejaeid.stubs.servers.connector;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.mobileclient.crypto.OcraService;
import com.ralvivia.frejaeid.mobileclient.crypto.OcraSuiteParameters;
import com.ralvivia.frejaeid.mobileclient.util.CryptoUtil;
import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileRequestBean;
import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.extended.ApplyForExtendedEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.VerifyOtpEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.VerifyOtpEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.restore.RestoreAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.restore.RestoreAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.EstablishSecureChannelEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.EstablishSecureChannelEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.SetProtocolVersionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.session.SetProtocolVersionEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveOrganisationIdTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveSignTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.ApproveTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.BindUserToTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.CancelTransactionEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetDataToSignForReferenceEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetDataToSignForReferenceEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.GetTransactionsEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.transaction.TransactionBean;
import com.ralvivia.frejaeid.mobilecommons.enums.EventResponseStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileErrorCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileEvent;
import com.ralvivia.frejaeid.mobilecommons.enums.ProtocolVersion;
import com.ralvivia.frejaeid.mobilecommons.enums.register.RegistrationState;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionType;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.TransactionContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the connector server that {@code MobileClient} talks to, which cannot be had here. A
 * WebSocket server on localhost (wss when given a keystore) speaking the protocol of
 * {@code MobileClient} and {@link MobileEvent}: each frame a {@link MobileEventBean}, each answer a
 * {@link MobileEventResponseBean} with the same event name, payloads Base64 and encrypted with the
 * session key except the session-setup events and the empty beans; refusals answer {@code ERROR} with
 * {@link MobileErrorCode#asJson()}. Per connection it keeps the session key and the signed-in user;
 * across connections accounts, tokens and transactions, in memory. OTPs are checked with
 * {@link OcraService}, signatures with the stored public key.
 */
public class ConnectorServer extends WebSocketServer {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(ConnectorServer.class);

    private static final String OCRA_SUITE = "OCRA-1:HOTP-SHA256-8:QH64-PSHA256-T30S";
    private static final String ZERO_CHALLENGE_HEX = "0".repeat(64);
    private static final long TRANSACTION_TTL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private final JsonServiceApi jsonService;
    private final OcraService ocraService = new OcraService();
    private final SecureRandom random = new SecureRandom();
    private final Map<WebSocket, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();

    /**
     * A ws server on localhost; port 0 takes a free one, see {@link #listen()}.
     */
    public ConnectorServer(int port) throws FrejaEidException {
        super(new InetSocketAddress("localhost", port));
        jsonService = JsonServiceFactory.getJsonService();
    }

    /**
     * A wss server on localhost presenting the key and certificate of the keystore (default type).
     */
    public ConnectorServer(int port, String keystorePath, String keystorePassword)
            throws FrejaEidException, GeneralSecurityException, IOException {
        this(port);
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream inputStream = new FileInputStream(keystorePath)) {
            keyStore.load(inputStream, keystorePassword.toCharArray());
        }
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keystorePassword.toCharArray());
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        // TLS 1.2 only: the SSL channel of Java-WebSocket 1.3.0 stalls now and then in a TLS 1.3 handshake.
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                final SSLEngine sslEngine = sslcontext.createSSLEngine();
                sslEngine.setUseClientMode(false);
                sslEngine.setEnabledProtocols(new String[] {"TLSv1.2"});
                return new SSLSocketChannel2(channel, sslEngine, exec, key);
            }
        });
    }

    /**
     * Starts the server and waits until it listens.
     *
     * @return the port it listens on
     */
    public int listen() throws InterruptedException {
        start();
        for (int i = 0; i < 100 && getPort() <= 0; i++) {
            Thread.sleep(50);
        }
        if (getPort() <= 0) {
            throw new IllegalStateException("Connector server stand-in did not start listening.");
        }
        return getPort();
    }

    /**
     * What a relying party calls to start a transaction.
     *
     * @param relyingParty name of the relying party, shown to the user
     * @param type LOGIN, SIGN or ORGANISATION_ID
     * @param email the user's e-mail, or null for a transaction a user binds later
     * @param text the text shown to the user (and signed, for SIGN and ORGANISATION_ID)
     * @return the transaction reference
     */
    public synchronized String startTransaction(String relyingParty, MobileTransactionType type, String email,
            String text) {
        final Account user = email == null ? null : accounts.get(email);
        if (email != null && user == null) {
            throw new IllegalArgumentException("Unknown user " + email);
        }
        final Transaction transaction = new Transaction(UUID.randomUUID().toString(), relyingParty, type, text, user,
                System.currentTimeMillis() + TRANSACTION_TTL_MILLIS);
        transactions.put(transaction.reference, transaction);
        return transaction.reference;
    }

    /**
     * What a relying party calls to learn how a transaction ended; null for an unknown reference.
     */
    public synchronized MobileTransactionStatus getTransactionStatus(String reference) {
        final Transaction transaction = transactions.get(reference);
        return transaction == null ? null : transaction.status;
    }

    /**
     * The public key that checks the user's signatures, null before one was generated.
     */
    public synchronized PublicKey getSigningKey(String email) {
        final Account account = accounts.get(email);
        return account == null ? null : account.signingKey;
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        sessions.put(conn, new Session());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOG.error("[ConnectorServer] Error with web socket.", ex);
    }

    /**
     * Closes every connection and waits up to a second for the clients to answer the close, so their
     * threads end, then stops the server.
     */
    @Override
    public void stop() throws IOException, InterruptedException {
        final List<WebSocket> open;
        synchronized (this) {
            open = new ArrayList<>(sessions.keySet());
        }
        for (WebSocket conn : open) {
            conn.close(CloseFrame.GOING_AWAY);
        }
        for (int i = 0; i < 20 && !connections().isEmpty(); i++) {
            Thread.sleep(50);
        }
        super.stop();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String frame) {
        final Session session = sessions.get(conn);
        final MobileEventBean request = jsonService.deserializeFromJson(frame, MobileEventBean.class);
        final MobileEventResponseBean response = new MobileEventResponseBean();
        response.setEventName(request.getEventName());
        try {
            final MobileEvent event = MobileEvent.getMobileEventByEventName(request.getEventName());
            final Object answer = handle(session, event, read(session, event, request.getMessage()));
            response.setMessage(write(session, event, jsonService.serializeToJson(answer)));
            response.setStatus(EventResponseStatus.SUCCESS);
        } catch (Exception ex) {
            final MobileErrorCode code = ex instanceof Refusal ? ((Refusal) ex).code : MobileErrorCode.INTERNAL_ERROR;
            response.setMessage(Base64.getEncoder().encodeToString(code.asJson().getBytes(StandardCharsets.UTF_8)));
            response.setStatus(EventResponseStatus.ERROR);
        }
        conn.send(jsonService.serializeToJson(response));
    }

    private Object handle(Session session, MobileEvent event, Object request) throws Exception {
        if (event.requiresVerifiedUuid() && session.user == null) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        switch (event) {
            case SET_PROTOCOL_VERSION:
                if (ProtocolVersion.getByName(((SetProtocolVersionEventBean) request).getVersion()) == null) {
                    throw new Refusal(MobileErrorCode.INVALID_PROTOCOL_VERSION);
                }
                return new SetProtocolVersionEventResponseBean(System.currentTimeMillis());
            case ESTABLISH_SECURE_CHANNEL:
                return establishSecureChannel(session, ((EstablishSecureChannelEventBean) request).getDhParameters());
            case REGISTER_ACCOUNT:
                return registerAccount(((RegisterAccountEventBean) request).getUserInfo());
            case RESTORE_ACCOUNT:
                return restoreAccount(((RestoreAccountEventBean) request).getUserInfo());
            case GET_TOKEN_PARAM:
                return getTokenParam(session, (GetTokenParamEventBean) request);
            case VERIFY_OTP:
                return verifyOtp(session, (VerifyOtpEventBean) request);
            case APPLY_FOR_EXTENDED:
                return applyForExtended(session, (ApplyForExtendedEventBean) request);
            case GET_TRANSACTIONS:
                return new GetTransactionsEventResponseBean(transactions.values().stream()
                        .filter(transaction -> transaction.user == session.user
                                && transaction.status == MobileTransactionStatus.STARTED)
                        .map(Transaction::toBean).collect(Collectors.toList()));
            case APPROVE_LOGIN_TRANSACTION:
                return approveLoginTransaction(session, (ApproveTransactionEventBean) request);
            case GET_SIGNING_KEY:
                return generateSigningKey(session, (GetSigningKeyEventBean) request);
            case GET_DATA_TO_SIGN_FOR_REFERENCE:
                return new GetDataToSignForReferenceEventResponseBean(pending(session,
                        ((GetDataToSignForReferenceEventBean) request).getReference(), MobileTransactionType.SIGN,
                        MobileTransactionType.ORGANISATION_ID).dataToSign);
            case APPROVE_SIGN_TRANSACTION:
                final ApproveSignTransactionEventBean sign = (ApproveSignTransactionEventBean) request;
                return approveSigned(session, sign.getReference(), sign.getSignature(), MobileTransactionType.SIGN);
            case APPROVE_ORGANISATION_ID_TRANSACTION:
                final ApproveOrganisationIdTransactionEventBean organisationId =
                        (ApproveOrganisationIdTransactionEventBean) request;
                return approveSigned(session, organisationId.getReference(), organisationId.getSignature(),
                        MobileTransactionType.ORGANISATION_ID);
            case CANCEL_TRANSACTION:
                pending(session, ((CancelTransactionEventBean) request).getReference(),
                        MobileTransactionType.values()).status = MobileTransactionStatus.REJECTED;
                return new EmptyMobileResponseBean();
            case BIND_USER_TO_TRANSACTION:
                return bindUserToTransaction(session, ((BindUserToTransactionEventBean) request).getReference());
            default:
                throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
    }

    /**
     * Base64, then decrypted with the session key unless the event travels plain, then the request bean.
     */
    private Object read(Session session, MobileEvent event, String message) throws Refusal {
        try {
            byte[] data = Base64.getDecoder().decode(message);
            if (!travelsPlain(event, event.getRequestType())) {
                data = CryptoUtil.decrypt(data, session.sessionKey);
            }
            return jsonService.deserializeFromJson(new String(data, StandardCharsets.UTF_8), event.getRequestType());
        } catch (Exception ex) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
    }

    private String write(Session session, MobileEvent event, String json) throws GeneralSecurityException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        if (!travelsPlain(event, event.getResponseType())) {
            data = CryptoUtil.encrypt(data, session.sessionKey);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    private static boolean travelsPlain(MobileEvent event, Class beanType) {
        return event == MobileEvent.SET_PROTOCOL_VERSION || event == MobileEvent.ESTABLISH_SECURE_CHANNEL
                || beanType == EmptyMobileRequestBean.class || beanType == EmptyMobileResponseBean.class;
    }

    /**
     * Own DH key pair on the client's parameters, a random variant, session key
     * SHA-256(secret || variant) as in CryptoUtil.
     */
    private EstablishSecureChannelEventResponseBean establishSecureChannel(Session session, byte[] clientKeyBytes)
            throws GeneralSecurityException {
        final DHPublicKey clientKey = (DHPublicKey) KeyFactory.getInstance("DH")
                .generatePublic(new X509EncodedKeySpec(clientKeyBytes));
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(clientKey.getParams());
        final KeyPair keyPair = generator.generateKeyPair();
        final KeyAgreement keyAgreement = KeyAgreement.getInstance("DH");
        keyAgreement.init(keyPair.getPrivate());
        keyAgreement.doPhase(clientKey, true);
        final byte[] variant = new byte[16];
        random.nextBytes(variant);
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(keyAgreement.generateSecret());
        digest.update(variant);
        session.sessionKey = digest.digest();
        return new EstablishSecureChannelEventResponseBean(keyPair.getPublic().getEncoded(), variant);
    }

    private RegisterAccountEventResponseBean registerAccount(String email) throws Refusal {
        if (email == null || !email.contains("@")) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        if (accounts.containsKey(email)) {
            throw new Refusal(MobileErrorCode.EMAIL_ALREADY_EXISTS);
        }
        final Account account = new Account();
        accounts.put(email, account);
        return new RegisterAccountEventResponseBean(account.newRegistrationId());
    }

    private RestoreAccountEventResponseBean restoreAccount(String email) throws Refusal {
        final Account account = email == null ? null : accounts.get(email);
        if (account == null) {
            throw new Refusal(MobileErrorCode.EMAIL_DOES_NOT_EXIST);
        }
        return new RestoreAccountEventResponseBean(account.newRegistrationId());
    }

    /**
     * A new token for the account whose registration id the request repeats; its key goes out
     * encrypted with the session key (and again with the whole payload).
     */
    private GetTokenParamEventResponseBean getTokenParam(Session session, GetTokenParamEventBean request)
            throws Exception {
        final Account account = accounts.get(request.getUserInfo());
        if (account == null || account.registrationId == null
                || !account.registrationId.equals(request.getRegistrationId())) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        final byte[] tokenKey = new byte[32];
        random.nextBytes(tokenKey);
        session.pendingToken = new Token(account, String.format("%010d", random.nextInt(Integer.MAX_VALUE)), tokenKey);
        return new GetTokenParamEventResponseBean(session.pendingToken.serialNumber,
                CryptoUtil.encrypt(tokenKey, session.sessionKey), OCRA_SUITE);
    }

    /**
     * The OTP over the zero challenge with the pin hash sent: the token becomes the account's, the
     * connection is signed in.
     */
    private VerifyOtpEventResponseBean verifyOtp(Session session, VerifyOtpEventBean request) throws Refusal {
        final Token token = session.pendingToken;
        if (token == null || request.getPinHash() == null) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        token.pinHash = Base64.getDecoder().decode(request.getPinHash());
        checkOcra(token, ZERO_CHALLENGE_HEX, request.getResponse());
        token.account.token = token;
        token.account.registrationId = null;
        token.account.signingKey = null;
        session.pendingToken = null;
        session.user = token.account;
        return new VerifyOtpEventResponseBean();
    }

    private EmptyMobileResponseBean applyForExtended(Session session, ApplyForExtendedEventBean request)
            throws Refusal {
        if (isBlank(request.getSsn()) || request.getCountry() == null || isBlank(request.getName())
                || isBlank(request.getSurname()) || request.getDocumentType() == null
                || isBlank(request.getDocumentNumber()) || request.getOnboardingInfoBean() == null
                || request.getDocumentExpiryTimeInMiliseconds() < System.currentTimeMillis()) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        session.user.extendedApplication = request;
        return new EmptyMobileResponseBean();
    }

    private EmptyMobileResponseBean approveLoginTransaction(Session session, ApproveTransactionEventBean request)
            throws Refusal {
        final Transaction transaction = pending(session, request.getReference(), MobileTransactionType.LOGIN);
        checkOcra(session.user.token, ocraService.getHexChallenge(transaction.text), request.getResponse());
        transaction.status = MobileTransactionStatus.APPROVED;
        return new EmptyMobileResponseBean();
    }

    /**
     * The OTP over the zero challenge, then a new RSA key pair: the public key is kept, the PKCS#8
     * private key goes out encrypted with the session key, Base64.
     */
    private GetSigningKeyEventResponseBean generateSigningKey(Session session, GetSigningKeyEventBean request)
            throws Exception {
        checkOcra(session.user.token, ZERO_CHALLENGE_HEX, request.getOcraResponse());
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair keyPair = generator.generateKeyPair();
        session.user.signingKey = keyPair.getPublic();
        return new GetSigningKeyEventResponseBean(Base64.getEncoder().encodeToString(
                CryptoUtil.encrypt(keyPair.getPrivate().getEncoded(), session.sessionKey)));
    }

    private EmptyMobileResponseBean approveSigned(Session session, String reference, byte[] signature,
            MobileTransactionType type) throws Exception {
        final Transaction transaction = pending(session, reference, type);
        final PublicKey signingKey = session.user.signingKey;
        if (signingKey == null || signature == null) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        final Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(signingKey);
        verifier.update(transaction.dataToSign);
        if (!verifier.verify(signature)) {
            throw new Refusal(MobileErrorCode.AUTHENTICATION_FAILED);
        }
        transaction.status = MobileTransactionStatus.APPROVED;
        return new EmptyMobileResponseBean();
    }

    private EmptyMobileResponseBean bindUserToTransaction(Session session, String reference) throws Refusal {
        final Transaction transaction = transactions.get(reference);
        if (transaction == null) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        if (transaction.user != null) {
            throw new Refusal(MobileErrorCode.TRANSACTION_IS_ALREADY_BOUND);
        }
        transaction.user = session.user;
        return new EmptyMobileResponseBean();
    }

    /**
     * The signed-in user's transaction of one of the types, still waiting for an answer.
     */
    private Transaction pending(Session session, String reference, MobileTransactionType... types) throws Refusal {
        final Transaction transaction = transactions.get(reference);
        if (transaction == null || transaction.user != session.user || !Arrays.asList(types).contains(transaction.type)) {
            throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
        if (transaction.status == MobileTransactionStatus.STARTED && transaction.expiryTime < System.currentTimeMillis()) {
            transaction.status = MobileTransactionStatus.EXPIRED;
        }
        switch (transaction.status) {
            case STARTED:
                return transaction;
            case EXPIRED:
                throw new Refusal(MobileErrorCode.TRANSACTION_HAS_EXPIRED);
            case REJECTED:
                throw new Refusal(MobileErrorCode.TRANSACTION_IS_REJECTED);
            default:
                throw new Refusal(MobileErrorCode.VALIDATION_ERROR);
        }
    }

    /**
     * Accepts the response of the token's key and pin hash over the challenge at the current time
     * step or one step either side.
     */
    private void checkOcra(Token token, String challengeHex, String response) throws Refusal {
        final OcraSuiteParameters.DataInput dataInput = OcraSuiteParameters.getInstance(OCRA_SUITE).getDataInput();
        final long step = dataInput.getTimeIncrement() * dataInput.getMultipleTimeIncrement() * 1000L;
        final long now = System.currentTimeMillis();
        for (long time = now - step; time <= now + step; time += step) {
            if (ocraService.generateOCRAResponse(OCRA_SUITE, token.key, challengeHex, time, token.pinHash)
                    .equals(response)) {
                return;
            }
        }
        throw new Refusal(MobileErrorCode.AUTHENTICATION_FAILED);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A request refused with an error code.
     */
    private static final class Refusal extends Exception {
        private final MobileErrorCode code;

        private Refusal(MobileErrorCode code) {
            super(code.getMessage(), null, false, false);
            this.code = code;
        }
    }

    /**
     * What one connection knows: its session key, the token being registered and the signed-in user.
     */
    private static final class Session {
        private byte[] sessionKey;
        private Token pendingToken;
        private Account user;
    }

    private static final class Account {
        private String registrationId;
        private Token token;
        private PublicKey signingKey;
        private ApplyForExtendedEventBean extendedApplication;

        private String newRegistrationId() {
            registrationId = UUID.randomUUID().toString();
            return registrationId;
        }
    }

    private static final class Token {
        private final Account account;
        private final String serialNumber;
        private final byte[] key;
        private byte[] pinHash;

        private Token(Account account, String serialNumber, byte[] key) {
            this.account = account;
            this.serialNumber = serialNumber;
            this.key = key;
        }
    }

    private static final class Transaction {
        private final String reference;
        private final String relyingParty;
        private final MobileTransactionType type;
        private final String text;
        private final byte[] dataToSign;
        private final long expiryTime;
        private Account user;
        private MobileTransactionStatus status = MobileTransactionStatus.STARTED;

        private Transaction(String reference, String relyingParty, MobileTransactionType type, String text,
                Account user, long expiryTime) {
            this.reference = reference;
            this.relyingParty = relyingParty;
            this.type = type;
            this.text = text;
            this.dataToSign = (reference + "\n" + text).getBytes(StandardCharsets.UTF_8);
            this.user = user;
            this.expiryTime = expiryTime;
        }

        private TransactionBean toBean() {
            return new TransactionBean(text, reference, relyingParty, relyingParty, type.getName(), status, type,
                    RegistrationState.BASIC, expiryTime, Collections.emptyList(),
                    type == MobileTransactionType.ORGANISATION_ID ? TransactionContext.ORGANISATIONAL
                            : TransactionContext.PERSONAL);
        }
    }
}
