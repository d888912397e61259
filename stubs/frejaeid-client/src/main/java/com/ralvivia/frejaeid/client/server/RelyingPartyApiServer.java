package com.ralvivia.frejaeid.client.server;

import com.ralvivia.frejaeid.client.client.impl.AuthenticationClient;
import com.ralvivia.frejaeid.client.enums.FrejaEidErrorCode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the relying-party API server, for trying the connection test of the SSL
 * certificate tool on this machine. It listens on localhost only, demands a client certificate
 * chained to its CA (else the handshake fails), answers a client whose certificate subject it does
 * not know with UNKNOWN_RELYING_PARTY, and gives a known one a new random transaction reference,
 * kept in memory with the e-mail.
 *
 * Arguments: port serverKey.pem serverCertificate.pem ca.pem [relying party subject ...]. The RSA
 * key is PKCS#8 PEM ("BEGIN PRIVATE KEY"), the certificate file may hold the server's chain.
 */
public class RelyingPartyApiServer {

    private static final String USAGE = "Arguments: <port> <server key PEM (PKCS#8)> <server certificate PEM> "
            + "<trusted CA PEM> [relying party certificate subject ...]";
    private static final char[] IN_MEMORY_PASSWORD = "stand-in".toCharArray();
    private static final int REFERENCE_BYTES = 24;
    private static final String KEY_BEGIN = "-----BEGIN PRIVATE KEY-----";
    private static final String KEY_END = "-----END PRIVATE KEY-----";

    private final HttpsServer server;
    private final Set<X500Principal> relyingParties = new HashSet<>();
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private RelyingPartyApiServer(HttpsServer server, Collection<String> relyingPartySubjects) {
        this.server = server;
        for (String subject : relyingPartySubjects) {
            relyingParties.add(new X500Principal(subject));
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        if (args.length < 4) {
            System.err.println(USAGE);
            System.exit(1);
        }
        final RelyingPartyApiServer apiServer = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]),
                Paths.get(args[3]), Arrays.asList(args).subList(4, args.length));
        System.out.println("Relying-party API stand-in on https://localhost:" + apiServer.getPort()
                + ", known relying parties: " + apiServer.relyingParties);
    }

    /**
     * Starts the server on localhost; port 0 takes a free port (see getPort).
     */
    public static RelyingPartyApiServer start(int port, Path keyFile, Path certificateFile, Path caFile,
            Collection<String> relyingPartySubjects) throws IOException, GeneralSecurityException {
        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        final KeyStore keystore = KeyStore.getInstance("PKCS12");
        keystore.load(null, null);
        try (InputStream certificates = Files.newInputStream(certificateFile)) {
            keystore.setKeyEntry("server", readPrivateKey(keyFile), IN_MEMORY_PASSWORD,
                    certificateFactory.generateCertificates(certificates).toArray(new Certificate[0]));
        }
        final KeyStore truststore = KeyStore.getInstance("PKCS12");
        truststore.load(null, null);
        try (InputStream caCertificates = Files.newInputStream(caFile)) {
            int index = 0;
            for (Certificate certificate : certificateFactory.generateCertificates(caCertificates)) {
                truststore.setCertificateEntry("ca" + index++, certificate);
            }
        }
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keystore, IN_MEMORY_PASSWORD);
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        final HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters parameters) {
                final SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
                sslParameters.setNeedClientAuth(true);
                parameters.setSSLParameters(sslParameters);
            }
        });
        final RelyingPartyApiServer apiServer = new RelyingPartyApiServer(httpsServer, relyingPartySubjects);
        httpsServer.createContext(AuthenticationClient.INITIATE_PATH, exchange -> apiServer.initiate((HttpsExchange) exchange));
        httpsServer.start();
        return apiServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void initiate(HttpsExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{}");
                return;
            }
            final X509Certificate client = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];
            final X500Principal subject = client.getSubjectX500Principal();
            if (!relyingParties.contains(subject)) {
                System.out.println("Unknown relying party: " + subject);
                answerError(exchange, FrejaEidErrorCode.UNKNOWN_RELYING_PARTY);
                return;
            }
            final String email = readEmail(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                answerError(exchange, FrejaEidErrorCode.INVALID_REQUEST);
                return;
            }
            final byte[] referenceBytes = new byte[REFERENCE_BYTES];
            random.nextBytes(referenceBytes);
            final String reference = Base64.getUrlEncoder().withoutPadding().encodeToString(referenceBytes);
            transactions.put(reference, email);
            System.out.println("Authentication " + reference + " for " + email + " started by " + subject);
            answer(exchange, 200, "{\"authRef\":\"" + reference + "\"}");
        }
    }

    private static String readEmail(String formBody) {
        for (String field : formBody.split("&")) {
            final String[] nameAndValue = field.split("=", 2);
            if (nameAndValue.length == 2 && AuthenticationClient.EMAIL_PARAMETER.equals(nameAndValue[0])) {
                return URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answerError(HttpsExchange exchange, FrejaEidErrorCode errorCode) throws IOException {
        answer(exchange, 400, "{\"code\":" + errorCode.getCode() + ",\"message\":\"" + errorCode.getMessage() + "\"}");
    }

    private static void answer(HttpsExchange exchange, int status, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    private static PrivateKey readPrivateKey(Path keyFile) throws IOException, GeneralSecurityException {
        final String pem = Files.readString(keyFile);
        final int begin = pem.indexOf(KEY_BEGIN);
        final int end = pem.indexOf(KEY_END);
        if (begin < 0 || end < begin) {
            throw new GeneralSecurityException(keyFile + " holds no PKCS#8 key (" + KEY_BEGIN + ").");
        }
        final String base64 = pem.substring(begin + KEY_BEGIN.length(), end);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
    }
}
