package com.ralvivia.frejaeid.client.client.impl;

import com.ralvivia.frejaeid.client.beans.authentication.init.InitiateAuthenticationRequest;
import com.ralvivia.frejaeid.client.beans.general.SslSettings;
import com.ralvivia.frejaeid.client.client.api.AuthenticationClientApi;
import com.ralvivia.frejaeid.client.enums.FrejaEnvironment;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidClientInternalException;
import com.ralvivia.frejaeid.client.exceptions.FrejaEidException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the relying-party client library: calls the API server of an environment over
 * HTTPS with mutual TLS. The request is a form field "email"; the server answers JSON, either
 * {"authRef":"..."} or {"code":N,"message":"..."}.
 */
public class AuthenticationClient implements AuthenticationClientApi {

    public static final String INITIATE_PATH = "/authentication/init";
    public static final String EMAIL_PARAMETER = "email";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final Pattern REFERENCE = Pattern.compile("\"authRef\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*(\\d+)");
    private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*\"([^\"]*)\"");

    private final SslSettings sslSettings;
    private final FrejaEnvironment environment;

    private AuthenticationClient(SslSettings sslSettings, FrejaEnvironment environment) {
        this.sslSettings = sslSettings;
        this.environment = environment;
    }

    public static Builder create(SslSettings sslSettings, FrejaEnvironment environment) {
        return new Builder(sslSettings, environment);
    }

    /**
     * Makes one POST and returns the transaction reference the server made. The server's
     * certificate must chain to the trusted one of the settings and name the host of the URL.
     */
    @Override
    public String initiate(InitiateAuthenticationRequest request) throws FrejaEidClientInternalException, FrejaEidException {
        final String url = environment.getUrl() + INITIATE_PATH;
        HttpsURLConnection connection = null;
        try {
            final URLConnection urlConnection = new URL(url).openConnection();
            if (!(urlConnection instanceof HttpsURLConnection)) {
                throw new FrejaEidClientInternalException("Not an HTTPS address: " + url);
            }
            connection = (HttpsURLConnection) urlConnection;
            connection.setSSLSocketFactory(sslSettings.getSslContext().getSocketFactory());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write((EMAIL_PARAMETER + "=" + URLEncoder.encode(request.getEmail(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            final InputStream inputStream = status == HttpsURLConnection.HTTP_OK ? connection.getInputStream()
                    : connection.getErrorStream();
            final String answer = inputStream == null ? "" : new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            if (status == HttpsURLConnection.HTTP_OK) {
                final Matcher reference = REFERENCE.matcher(answer);
                if (reference.find()) {
                    return reference.group(1);
                }
                throw new FrejaEidClientInternalException("The server's answer holds no reference: " + answer);
            }
            final Matcher code = CODE.matcher(answer);
            if (code.find()) {
                final Matcher message = MESSAGE.matcher(answer);
                throw new FrejaEidException((message.find() ? message.group(1) : "Error") + " (code " + code.group(1) + ")",
                        Integer.parseInt(code.group(1)));
            }
            throw new FrejaEidClientInternalException("The server answered HTTP " + status + ".");
        } catch (IOException ex) {
            throw new FrejaEidClientInternalException("Call to " + url + " failed: " + ex, ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the client for one environment with one set of TLS settings.
     */
    public static class Builder {

        private final SslSettings sslSettings;
        private final FrejaEnvironment environment;

        private Builder(SslSettings sslSettings, FrejaEnvironment environment) {
            this.sslSettings = sslSettings;
            this.environment = environment;
        }

        public AuthenticationClientApi build() {
            return new AuthenticationClient(sslSettings, environment);
        }
    }
}
