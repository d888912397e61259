/*
 * Drives the client side of the mobile event protocol over a WebSocket, for example to take an
 * account through registration, extended application and transaction approval. Each operation
 * serializes a request bean to JSON and encrypts it with the session key, unless it is a setup
 * event or an empty request. It then sends the request and polls a single volatile slot that the
 * socket callbacks fill with the latest non-notification message, and decrypts the reply by the
 * same rule. Calls must follow an order: openSecureConnection agrees the protocol version, which
 * records the server clock offset, and then derives the session key by Diffie-Hellman;
 * registration then builds the token state that later OTP generation and signing read. Replies are
 * matched to requests only by event name through that one slot, so only one request may be
 * outstanding at a time.
 */
package com.ralvivia.frejaeid.mobileclient.clients.impl;

import com.ralvivia.frejaeid.commons.beans.Ssn;
import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.mobileclient.ResponseStatus;
import com.ralvivia.frejaeid.mobileclient.beans.TokenBean;
import com.ralvivia.frejaeid.mobileclient.clients.api.MobileClientApi;
import com.ralvivia.frejaeid.mobileclient.crypto.OcraService;
import com.ralvivia.frejaeid.mobileclient.exception.ConnectionTimeoutException;
import com.ralvivia.frejaeid.mobileclient.exception.MobileClientException;
import com.ralvivia.frejaeid.mobileclient.util.CryptoUtil;
import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileRequestBean;
import com.ralvivia.frejaeid.mobilecommons.beans.EmptyMobileResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.MobileEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.account.RegisterAccountEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.extended.ApplyForExtendedEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.extended.OnboardingInfo;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetSigningKeyEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.GetTokenParamEventResponseBean;
import com.ralvivia.frejaeid.mobilecommons.beans.registration.token.VerifyOtpEventBean;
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
import com.ralvivia.frejaeid.mobilecommons.enums.Country;
import com.ralvivia.frejaeid.mobilecommons.enums.DocumentType;
import com.ralvivia.frejaeid.mobilecommons.enums.EventResponseStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileEvent;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileOs;
import com.ralvivia.frejaeid.mobilecommons.enums.ProtocolVersion;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.bind.DatatypeConverter;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Web-socket client used for communicating with Connector Server
 * 
 *
 */
public class MobileClient implements MobileClientApi {

	private final static FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(MobileClient.class);

	/**
	 * Resolved once at class load and sent by openSecureConnection as the first event on every new
	 * connection.
	 */
	private final static String PROTOCOL_VERSION = ProtocolVersion.getLatestProtocolVersion();

	/**
	 * Shared Diffie-Hellman secret in encoded form, null until establishSecureChannel succeeds.
	 * sendEvent, processResponse and the token and key decryption steps all use it, so they need
	 * the secure channel first.
	 */
	private byte[] sessionKey;

	/**
	 * Server clock minus local clock in milliseconds. setProtocolVersion sets it on success;
	 * otherwise it stays at 0. getServerTime adds it to the local clock for the OCRA time input.
	 */
	private long serverTimeDifference;

	private final String serverUrl;

	/**
	 * Written by the socket's callback thread and polled by openConnection, hence volatile; it is
	 * true only between onOpen and a later onClose or onError.
	 */
	private volatile boolean establishedWebSocketConnection;

	/**
	 * Single-slot mailbox: onMessage overwrites it and getLastReceivedMessage takes and clears it,
	 * so a second reply that arrives before the first is read replaces the first.
	 */
	private volatile String lastReceivedMessage;

	/**
	 * Replaced on each connection attempt in openConnection; sendEvent and the close methods use
	 * whichever instance was created last.
	 */
	private WebSocketClient webSocketClient;

	private final JsonServiceApi jsonService;

	/**
	 * Null until getTokenParamAndVerifyOtp runs. The approve and sign paths dereference it, and
	 * signTransaction caches the signing key in it.
	 */
	private TokenBean tokenBean;

	private final OcraService ocraService;

	/**
	 * Set only by the keystore constructor for wss URLs; when it is null, createWebSocketClient
	 * leaves the socket factory unchanged.
	 */
	private SSLContext sslContext;

	/**
	 * Fixed challenge passed to OCRA for the verify-OTP step and the signing-key request, where no
	 * transaction text is involved.
	 */
	private static final String ZERO_CHALLENGE_HEX = "0000000000000000000000000000000000000000000000000000000000000000";
	/**
	 * Fixed given name and surname placed in every applyForExtended request.
	 */
	private static final String NAME = "Name";
	private static final String SURNAME = "Surname";

	/**
	 * Leaves sslContext null, so no keystore-based factory is installed on sockets created through
	 * this constructor.
	 */
	public MobileClient(String serverUrl) throws FrejaEidException {
		this.serverUrl = serverUrl;
		jsonService = JsonServiceFactory.getJsonService();
		ocraService = new OcraService();
	}

	/**
	 * Creates new instance of {@code MobileClient} class using keystore for https client in order to connect with
	 * Connector Server.
	 * 
	 * @param serverUrl
	 *        server URL (ws or wss)
	 * @param keystorePath
	 *        path where client keystore is located
	 * @param keystorePass
	 *        keystore password
	 * @throws FrejaEidException
	 */
	public MobileClient(String serverUrl, String keystorePath, String keystorePass) throws FrejaEidException {
		// Delegates first so that serverUrl, jsonService and ocraService are set even when the
		// early return below skips the keystore.
		this(serverUrl);

		// Plain ws URLs need no keystore; the path and password are then never read.
		if (!serverUrl.startsWith("wss")) {
			return;
		}

		// The stream is closed by try-with-resources after loading. The same keystore and password
		// feed both the key and trust managers in createSSLContext, and any failure, including one
		// thrown by createSSLContext, is rewrapped with a single message.
		try (InputStream inputStream = new FileInputStream(keystorePath)) {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(inputStream, keystorePass.toCharArray());
			createSSLContext(keyStore, keystorePass);
		} catch (MobileClientException | IOException | KeyStoreException | NoSuchAlgorithmException
				| CertificateException ex) {
			throw new MobileClientException("Failed to initiate SSL context with keystore!", ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void openSecureConnection() {
		// Order matters: the socket must be open before any send, and the protocol version reply
		// sets serverTimeDifference. establishSecureChannel must run last because only it sets
		// sessionKey, which every later encrypted event needs.
		openConnection();
		setProtocolVersion(PROTOCOL_VERSION);
		establishSecureChannel();
	}

	private void openConnection() {
		// Reset so that a flag left true from an earlier connection does not end the wait loop
		// before the new socket opens.
		establishedWebSocketConnection = false;
		try {
			// we check in 3 sec if connection was established. if not, try to initialise fully new webSocketClient.
			// After 15sec of trying.. we throw exception
			long currentTime = System.currentTimeMillis();
			// Each pass sleeps 3000 ms, so at most five clients are created: passes start near 0,
			// 3, 6, 9 and 12 seconds, and after the fifth sleep the elapsed time is at least 15000
			// ms.
			while (!establishedWebSocketConnection && (System.currentTimeMillis() - currentTime) < (15 * 1000)) {
				webSocketClient = createWebSocketClient();
				webSocketClient.connect();
				Thread.sleep(3000);
			}
			// Reached when no attempt's onOpen left the flag true by the end of the loop.
			if (!establishedWebSocketConnection) {
				throw new MobileClientException("[MobileClient] Could not initialize mobile client");
			}
		} catch (URISyntaxException | InterruptedException ex) {
			// A malformed serverUrl and an interruption during a sleep are wrapped with the same
			// message as the timeout.
			throw new MobileClientException("[MobileClient] Could not initialize mobile client", ex);
		}
	}

	/**
	 * Sent unencrypted (see sendEvent) because no session key exists yet. Only a SUCCESS reply
	 * updates the clock offset, and the reply is returned either way.
	 */
	private MobileEventResponseBean setProtocolVersion(String version) {
		try {
			SetProtocolVersionEventBean setProtocolVersionBean = new SetProtocolVersionEventBean(version);
			sendEvent(MobileEvent.SET_PROTOCOL_VERSION, setProtocolVersionBean);

			MobileEventResponseBean resEvent = processResponse(MobileEvent.SET_PROTOCOL_VERSION);
			if (resEvent.getStatus() == EventResponseStatus.SUCCESS) {
				SetProtocolVersionEventResponseBean setProtocolVersionRes = jsonService.deserializeFromJson(
						resEvent.getMessage(),
						SetProtocolVersionEventResponseBean.class);
				// If the server reports 1,000,500 ms while the local clock reads 1,000,000 ms, the
				// offset is +500, and getServerTime later returns local time plus 500.
				serverTimeDifference = setProtocolVersionRes.getServerTimeInMilliseconds()
						- System.currentTimeMillis();
				LOG.debug("serverTimeDifference {}", serverTimeDifference);
			}
			return resEvent;
		} catch (FrejaEidRuntimeException ex) {
			// Only FrejaEidRuntimeException is wrapped here; other runtime exceptions propagate as
			// thrown.
			throw new MobileClientException("Error for the event: setProtocolVersion.", ex);
		}
	}

	/**
	 * Sends the client's Diffie-Hellman public key. CryptoUtil then derives the shared secret from
	 * the server's parameters and variant, and the secret's encoded bytes become sessionKey.
	 */
	private MobileEventResponseBean establishSecureChannel() {
		try {
			EstablishSecureChannelEventBean bean = new EstablishSecureChannelEventBean(CryptoUtil.getDHPublicKey());
			sendEvent(MobileEvent.ESTABLISH_SECURE_CHANNEL, bean);

			MobileEventResponseBean mobileEventResponseBean = processResponse(MobileEvent.ESTABLISH_SECURE_CHANNEL);

			// On a non-SUCCESS reply, sessionKey keeps its previous value (null on a first
			// connection), yet the reply is still returned without error.
			if (mobileEventResponseBean.getStatus() == EventResponseStatus.SUCCESS) {
				EstablishSecureChannelEventResponseBean establishSecureChannelEventResponseBean = jsonService
						.deserializeFromJson(
								mobileEventResponseBean.getMessage(),
								EstablishSecureChannelEventResponseBean.class);
				sessionKey = CryptoUtil.generateDHSharedSecret(
						establishSecureChannelEventResponseBean.getDhParameters(),
						establishSecureChannelEventResponseBean.getVariant()).getEncoded();
			}
			return mobileEventResponseBean;
		} catch (Throwable ex) {
			// Catches Throwable, so even Errors and failures while waiting for the reply surface
			// as MobileClientException.
			throw new MobileClientException("Error for the event: establishSecureChannel.", ex);
		}
	}

	/**
	 * Only the send is inside the try. A timeout or event mismatch from processResponse reaches
	 * the caller unwrapped, unlike in the other event helpers.
	 */
	private MobileEventResponseBean getTokenParam(String registrationId, String email) {
		GetTokenParamEventBean getTokenParamEventBean = new GetTokenParamEventBean(email, UserInfoType.EMAIL,
				registrationId);
		try {
			sendEvent(MobileEvent.GET_TOKEN_PARAM, getTokenParamEventBean);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: getTokenParam.", ex);
		}
		return processResponse(MobileEvent.GET_TOKEN_PARAM);
	}

	/**
	 * The PIN hash travels base64-encoded. The whole exchange, including the wait for the reply,
	 * is wrapped in one MobileClientException.
	 */
	private MobileEventResponseBean verifyOtp(String otp, String pinHashBase64, String androidPushNotificationRegId,
			MobileOs mobileOs,
			LanguageCode languageCode, String mobileDescription) {
		try {
			VerifyOtpEventBean verifyOtpEventBean = new VerifyOtpEventBean(otp, pinHashBase64,
					androidPushNotificationRegId, mobileOs,
					languageCode, mobileDescription);
			sendEvent(MobileEvent.VERIFY_OTP, verifyOtpEventBean);
			return processResponse(MobileEvent.VERIFY_OTP);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: verifyOtp.", ex);
		}
	}

	private MobileEventResponseBean sendEventApplyForExtended(
			ApplyForExtendedEventBean applyForExtendedEventBean) {

		try {
			sendEvent(MobileEvent.APPLY_FOR_EXTENDED, applyForExtendedEventBean);
			return processResponse(MobileEvent.APPLY_FOR_EXTENDED);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: applyForExtended.", ex);
		}
	}

	/**
	 * Public, unlike the other helpers. Its request type is EmptyMobileRequestBean, so sendEvent
	 * sends it unencrypted; the reply is decrypted unless the event's response type is empty.
	 */
	public MobileEventResponseBean getTransactions() {
		EmptyMobileRequestBean getTransactionEventBean = new EmptyMobileRequestBean();
		try {
			sendEvent(MobileEvent.GET_TRANSACTIONS, getTransactionEventBean);
			return processResponse(MobileEvent.GET_TRANSACTIONS);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: getTransactions.", ex);
		}
	}

	private MobileEventResponseBean approveLoginTransaction(String transactionReference, String otp) {
		try {
			ApproveTransactionEventBean approveTransactionEventBean = new ApproveTransactionEventBean(
					transactionReference,
					otp);
			sendEvent(MobileEvent.APPROVE_LOGIN_TRANSACTION, approveTransactionEventBean);
			return processResponse(MobileEvent.APPROVE_LOGIN_TRANSACTION);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: approveLoginTransaction.", ex);
		}
	}

	/**
	 * The argument is an OCRA response computed by signTransaction; the reply carries the private
	 * key encrypted under sessionKey.
	 */
	private MobileEventResponseBean getSigningKey(String ocraResponse) {
		try {
			sendEvent(MobileEvent.GET_SIGNING_KEY, new GetSigningKeyEventBean(ocraResponse));
			return processResponse(MobileEvent.GET_SIGNING_KEY);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: getPrivateKey.", ex);
		}
	}

	private MobileEventResponseBean getDataToSignForReference(String transactionReference) {
		try {
			GetDataToSignForReferenceEventBean getDataToSignForReferenceEventBean = new GetDataToSignForReferenceEventBean(
					transactionReference);
			sendEvent(MobileEvent.GET_DATA_TO_SIGN_FOR_REFERENCE, getDataToSignForReferenceEventBean);
			return processResponse(MobileEvent.GET_DATA_TO_SIGN_FOR_REFERENCE);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: getDataToSignForReference.", ex);
		}
	}

	/**
	 * The signature comes from signTransaction, computed over the data the server returned for the
	 * same reference.
	 */
	private MobileEventResponseBean approveSignTransaction(String transactionReference, byte[] signature) {
		try {
			ApproveSignTransactionEventBean approveSignTransactionEventBean = new ApproveSignTransactionEventBean(
					transactionReference, signature);
			sendEvent(MobileEvent.APPROVE_SIGN_TRANSACTION, approveSignTransactionEventBean);
			return processResponse(MobileEvent.APPROVE_SIGN_TRANSACTION);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: approveSignTransaction.", ex);
		}
	}

	private MobileEventResponseBean approveOrganisationIdTransaction(String transactionReference, byte[] signature) {
		try {
			ApproveOrganisationIdTransactionEventBean approveOrganisationIdTransactionEventBean = new ApproveOrganisationIdTransactionEventBean(
					transactionReference, signature);
			sendEvent(MobileEvent.APPROVE_ORGANISATION_ID_TRANSACTION, approveOrganisationIdTransactionEventBean);
			return processResponse(MobileEvent.APPROVE_ORGANISATION_ID_TRANSACTION);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: approveOrganisationIdTransaction.", ex);
		}
	}

	private MobileEventResponseBean cancelTransaction(String transactionReference) {
		try {
			CancelTransactionEventBean cancelTransactionEventBean = new CancelTransactionEventBean(transactionReference);
			sendEvent(MobileEvent.CANCEL_TRANSACTION, cancelTransactionEventBean);
			return processResponse(MobileEvent.CANCEL_TRANSACTION);
		} catch (Exception ex) {
			throw new MobileClientException("Error for the event: cancelTransaction.", ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public MobileEventResponseBean registerAccount(String email, UserInfoType userInfoType, LanguageCode languageCode) {
		// No try here, so failures from sending or waiting propagate as thrown. restoreAccount
		// below sends the same bean type under a different event.
		RegisterAccountEventBean registerAccountEventBean = new RegisterAccountEventBean(email, userInfoType,
				languageCode);
		sendEvent(MobileEvent.REGISTER_ACCOUNT, registerAccountEventBean);
		return processResponse(MobileEvent.REGISTER_ACCOUNT);
	}

	/** {@inheritDoc} */
	@Override
	public MobileEventResponseBean restoreAccount(String email, UserInfoType userInfoType, LanguageCode languageCode) {
		RegisterAccountEventBean registerAccountEventBean = new RegisterAccountEventBean(email, userInfoType,
				languageCode);
		sendEvent(MobileEvent.RESTORE_ACCOUNT, registerAccountEventBean);
		return processResponse(MobileEvent.RESTORE_ACCOUNT);
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus registerToBasicLevelWithAutomaticMailConfirmation(String email) throws Exception {
		// Opens a fresh secure connection itself, so the session key and clock offset used by the
		// token step come from this call.
		openSecureConnection();

		MobileEventResponseBean registerAccountMobileResponseBean = registerAccount(email, UserInfoType.EMAIL,
				LanguageCode.EN);
		// processResponse has already decrypted the message, so plain JSON deserialization yields
		// the registration id needed next.
		RegisterAccountEventResponseBean registerAccountEventResponseBean = jsonService.deserializeFromJson(
				registerAccountMobileResponseBean.getMessage(), RegisterAccountEventResponseBean.class);

		Thread.sleep(3 * 1000);

		return getTokenParamAndVerifyOtp(registerAccountEventResponseBean, email);

	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus getTokenParamAndVerifyOtp(RegisterAccountEventResponseBean registerAccountEventResponseBean,
			String email) throws Exception {
		// Relies on sessionKey from the secure channel, because the token key arrives encrypted
		// under it.
		MobileEventResponseBean getTokenParamMobileResponseBean = getTokenParam(
				registerAccountEventResponseBean.getRegistrationId(), email);
		GetTokenParamEventResponseBean getTokenParamEventResponseBean = jsonService.deserializeFromJson(
				getTokenParamMobileResponseBean.getMessage(), GetTokenParamEventResponseBean.class);

		String serialNumber = getTokenParamEventResponseBean.getSerialNumber();
		String ocraSuite = getTokenParamEventResponseBean.getOcraSuite();
		byte[] tokenKey = CryptoUtil.decrypt(getTokenParamEventResponseBean.getTokenKey(), sessionKey);
		// The PIN hash depends on the token serial number, so it can only be computed after the
		// token parameters arrive.
		byte[] pinHashBytes = CryptoUtil.calculatePinHash(serialNumber, "123456");
		// Stored in the field because approveAuthenticationTransaction and signTransaction later
		// read the suite, key and PIN hash from it.
		tokenBean = new TokenBean(ocraSuite, tokenKey, pinHashBytes);

		// getServerTime supplies the time input, so the OTP depends on the offset recorded by
		// setProtocolVersion on this connection.
		String otp = ocraService.generateOCRAResponse(tokenBean.getOcraSuite(), tokenBean.getTokenKey(),
				ZERO_CHALLENGE_HEX, getServerTime(), tokenBean.getPinHashBytes());
		String pinHashBase64 = DatatypeConverter.printBase64Binary(pinHashBytes);

		// The push registration id and description are empty, and the OS and language are fixed;
		// any non-SUCCESS reply becomes ResponseStatus.ERROR.
		return parseResponseStatus(verifyOtp(otp, pinHashBase64, "", MobileOs.IOS, LanguageCode.EN, ""));

	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus applyForExtended(Ssn ssn, DocumentType documentType, String documentNumber) {
		// Country is looked up from the Ssn's country code, and the timestamp argument is one
		// minute after now. The template and photo fields are the bytes of fixed strings, and one
		// argument is null.
		ApplyForExtendedEventBean applyForExtendedEventBean = new ApplyForExtendedEventBean(ssn.getSsn(),
				Country.getByCountryCode(ssn.getCountry()), NAME, SURNAME,
				documentType, documentNumber, (System.currentTimeMillis() + 60 * 1000), "faceTemplate".getBytes(),
				"avatarPhoto".getBytes(), "livenessPhoto".getBytes(), "documentPhoto".getBytes(), null,
				new OnboardingInfo(true));
		return parseResponseStatus(sendEventApplyForExtended(applyForExtendedEventBean));
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus approveAuthenticationTransaction(String transactionReference) {
		MobileEventResponseBean getTransactionsMobileResponseBean = getTransactions();
		GetTransactionsEventResponseBean getTransactionsEventResponseBean = jsonService.deserializeFromJson(
				getTransactionsMobileResponseBean.getMessage(), GetTransactionsEventResponseBean.class);

		// The challenge is the text of the listed transaction with this reference; an unlisted
		// reference gives an empty text, and the server refuses the reference.
		String challengeText = getTransactionsEventResponseBean.getTransactions().stream()
				.filter(transaction -> transactionReference.equals(transaction.getReference()))
				.map(transaction -> transaction.getText()).findFirst().orElse("");
		// The text is turned into a hex challenge, so the same OCRA computation used at
		// registration is here bound to this transaction.
		String challengeHex = ocraService.getHexChallenge(challengeText);

		// Requires the tokenBean built by getTokenParamAndVerifyOtp on this same client instance.
		String otp = ocraService.generateOCRAResponse(tokenBean.getOcraSuite(), tokenBean.getTokenKey(), challengeHex,
				getServerTime(),
				tokenBean.getPinHashBytes());
		return parseResponseStatus(approveLoginTransaction(transactionReference, otp));
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus approveSignTransaction(String transactionReference) throws Exception {
		// signTransaction runs first, fetching the signing key if needed and signing the
		// server-supplied data; its result is then sent as the approval.
		return parseResponseStatus(
				approveSignTransaction(transactionReference, signTransaction(transactionReference)));
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus approveAddOrganisationIdTransaction(String transactionReference) throws Exception {
		return parseResponseStatus(approveOrganisationIdTransaction(transactionReference,
				signTransaction(transactionReference)));
	}

	/**
	 * The transaction list is requested and its reply discarded; only the round trip happens.
	 */
	private byte[] signTransaction(String transactionReference) throws Exception {
		getTransactions();
		// The signing key is fetched once per tokenBean and then cached, so later signatures skip
		// the OTP and the key request.
		if (tokenBean.getPrivateKey() == null) {
			String otp = ocraService.generateOCRAResponse(tokenBean.getOcraSuite(), tokenBean.getTokenKey(),
					ZERO_CHALLENGE_HEX,
					getServerTime(), tokenBean.getPinHashBytes());

			MobileEventResponseBean getSigningKeyMobileResponseBean = getSigningKey(otp);
			GetSigningKeyEventResponseBean getSigningKeyEventResponseBean = jsonService.deserializeFromJson(
					getSigningKeyMobileResponseBean
							.getMessage(),
					GetSigningKeyEventResponseBean.class);
			// The PKCS#8 key arrives base64-encoded and encrypted under sessionKey, so it must be
			// extracted with the session key of the connection that fetched it.
			PrivateKey privateKey = CryptoUtil.extractPrivateKey(
					getSigningKeyEventResponseBean.getPkcs8PrivateKeyBase64(),
					sessionKey);
			tokenBean.setPrivateKey(privateKey);
		}

		MobileEventResponseBean getDataToSignForReferenceMobileResponseBean = getDataToSignForReference(
				transactionReference);
		GetDataToSignForReferenceEventResponseBean getDataToSignForReferenceEventResponseBean = jsonService
				.deserializeFromJson(
						getDataToSignForReferenceMobileResponseBean
								.getMessage(),
						GetDataToSignForReferenceEventResponseBean.class);

		// The signed bytes are exactly what the server returned for this reference, not the
		// reference string itself.
		return CryptoUtil.sign(getDataToSignForReferenceEventResponseBean.getDataToSign(),
				tokenBean.getPrivateKey());
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus declineTransaction(String transactionReference) {
		// As in signTransaction, the transaction list is requested first and its reply discarded
		// before cancelling.
		getTransactions();
		return parseResponseStatus(cancelTransaction(transactionReference));
	}

	/** {@inheritDoc} */
	@Override
	public ResponseStatus bindUserToTransaction(String transactionReference) {
		// Unlike most event helpers, errors from sending and waiting here are not wrapped.
		BindUserToTransactionEventBean bindUserToTransactionEventBean = new BindUserToTransactionEventBean(
				transactionReference);
		sendEvent(MobileEvent.BIND_USER_TO_TRANSACTION, bindUserToTransactionEventBean);
		return parseResponseStatus(processResponse(MobileEvent.BIND_USER_TO_TRANSACTION));
	}

	@Override
	public void closeConnection() {
		// Does nothing when no socket was ever created; close below has the same effect.
		if (webSocketClient != null) {
			webSocketClient.close();
		}
	}

	private ResponseStatus parseResponseStatus(MobileEventResponseBean bean) {
		// Any status other than SUCCESS, including null, maps to ERROR.
		return bean.getStatus() == EventResponseStatus.SUCCESS ? ResponseStatus.SUCCESS : ResponseStatus.ERROR;
	}

	/**
	 * Built anew for each connection attempt. Its callbacks run on the socket library's thread and
	 * reach this object only through the two volatile fields.
	 */
	private WebSocketClient createWebSocketClient() throws URISyntaxException {
		WebSocketClient webSocketClient = new WebSocketClient(new URI(serverUrl)) {

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				LOG.debug("[MobileClient] Opened connection");
				establishedWebSocketConnection = true;
			}

			@Override
			public void onMessage(String message) {
				LOG.debug("[MobileClient] Received message " + message);
				// A message containing the notification event name anywhere in its text is only
				// logged, so it never displaces a pending reply in lastReceivedMessage.
				if (!message.contains(MobileEvent.NOTIFY_MOBILE_FOR_EVENT_UPDATE.getEventName())) {
					lastReceivedMessage = message;
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				LOG.debug("[MobileClient] Closed connection");
				establishedWebSocketConnection = false;
			}

			@Override
			public void onError(Exception ex) {
				LOG.error("[MobileClient] Error with web socket.", ex);
				// Clearing the flag here lets openConnection keep retrying after a failed attempt.
				establishedWebSocketConnection = false;
			}
		};

		// We set SSLContext for webSocketClient
		if (sslContext != null) {
			// Applies the keystore-based context, so wss connections present the keystore's key
			// material and trust its certificates.
			webSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
		}

		return webSocketClient;
	}

	private long getServerTime() {
		// Local time shifted by the offset from setProtocolVersion; without a successful reply the
		// offset is 0, and this is plain local time.
		return System.currentTimeMillis() + serverTimeDifference;
	}

	/**
	 * Uses two layers of JSON. The bean becomes UTF-8 JSON, optionally encrypted, then base64
	 * inside the envelope's message; the envelope itself is then serialized and sent as text.
	 */
	private void sendEvent(MobileEvent mobileEvent, Object bean) {
		byte[] data = jsonService.serializeToJson(bean).getBytes(StandardCharsets.UTF_8);
		MobileEventBean mobileEventBean = new MobileEventBean();
		mobileEventBean.setEventName(mobileEvent.getEventName());

		// These two events come before the session key or produce it, so they cannot be encrypted;
		// processResponse exempts the same two events from decryption.
		if (mobileEvent == MobileEvent.SET_PROTOCOL_VERSION || mobileEvent == MobileEvent.ESTABLISH_SECURE_CHANNEL
				|| mobileEvent.getRequestType() == EmptyMobileRequestBean.class) {
			// Session setup events and empty requests are sent unencrypted
		} else {
			try {
				data = CryptoUtil.encrypt(data, sessionKey);
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
					| InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
				throw new MobileClientException(ex);
			}
		}
		mobileEventBean.setMessage(DatatypeConverter.printBase64Binary(data));
		// Requires an open socket from openConnection; processResponse then waits for the reply.
		webSocketClient.send(jsonService.serializeToJson(mobileEventBean));
	}

	private MobileEventResponseBean processResponse(MobileEvent expectedEvent) {
		// Event names are compared after decoding. A reply for another event, such as a stale
		// message left in the slot, raises a plain RuntimeException rather than
		// MobileClientException.
		MobileEventResponseBean res = processResponse(getLastReceivedMessage(expectedEvent));
		MobileEvent event = MobileEvent.getMobileEventByEventName(res.getEventName());
		if (event != expectedEvent) {
			throw new RuntimeException("expected event:" + expectedEvent + " got event:" + event);
		}
		return res;
	}

	private MobileEventResponseBean processResponse(String webSocketMessage) throws MobileClientException {
		MobileEventResponseBean mobileEventResponseBean = jsonService.deserializeFromJson(webSocketMessage,
				MobileEventResponseBean.class);
		MobileEvent mobileEvent = MobileEvent.getMobileEventByEventName(mobileEventResponseBean.getEventName());
		String message = mobileEventResponseBean.getMessage();
		// Decoded to text first so that unencrypted and error replies are readable. Only
		// successful replies for events outside the setup and empty-response set are then
		// decrypted from the original base64.
		message = new String(DatatypeConverter.parseBase64Binary(message), StandardCharsets.UTF_8);

		try {
			// Error replies are never decrypted, so their message stays the decoded plaintext.
			if (mobileEventResponseBean.getStatus() == EventResponseStatus.SUCCESS
					&& !(mobileEvent == MobileEvent.SET_PROTOCOL_VERSION
							|| mobileEvent == MobileEvent.ESTABLISH_SECURE_CHANNEL
							|| mobileEvent.getResponseType() == EmptyMobileResponseBean.class)) {
				byte[] encryptedData = DatatypeConverter.parseBase64Binary(mobileEventResponseBean.getMessage());
				byte[] decryptedData = CryptoUtil.decrypt(encryptedData, sessionKey);
				message = new String(decryptedData, StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			throw new MobileClientException("Proccessing response failed", ex);
		}

		LOG.debug("got message {}", message);
		mobileEventResponseBean.setMessage(message);
		return mobileEventResponseBean;
	}

	private String getLastReceivedMessage(MobileEvent expectedEvent) {
		long currentTime = System.currentTimeMillis();
		// Polls every 500 ms, so a reply may be noticed up to half a second late, and about 40
		// polls happen before the timeout.
		int maxWaitingTimeMillisec = 20000;
		try {
			while (lastReceivedMessage == null
					&& System.currentTimeMillis() - currentTime < maxWaitingTimeMillisec) {
				Thread.sleep(500);
			}
		} catch (InterruptedException ex) {
			throw new MobileClientException("Thread sleep failed.", ex);
		}

		// The slot is cleared when taken, so the next call waits for a new message instead of
		// reusing this one.
		if (lastReceivedMessage != null) {
			String response = lastReceivedMessage;
			lastReceivedMessage = null;
			return response;
		} else {
			// 20000 / 1000 gives the 20 shown in the message.
			String errorMsg = "Timed out after " + maxWaitingTimeMillisec / 1000
					+ "sec not getting a response from server for mobile event: " + expectedEvent;
			LOG.error(errorMsg);
			throw new ConnectionTimeoutException(expectedEvent, errorMsg);
		}
	}

	/**
	 * Closes underlaying classes which implements the Closeable.
	 */
	@Override
	public void close() throws Exception {
		// Same effect as closeConnection.
		if (webSocketClient != null) {
			webSocketClient.close();
		}
	}

	/**
	 * The keystore serves both as the client's key material and as its trust store. The field is
	 * assigned only after init succeeds, so a failure leaves sslContext null.
	 */
	private void createSSLContext(KeyStore keyStore, String keystorePass) throws MobileClientException {
		SSLContext sslContext;
		try {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, keystorePass.toCharArray());

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);

			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
			this.sslContext = sslContext;
		} catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException ex) {
			throw new MobileClientException("Failed to create SSL context! ", ex);
		}
	}
}
