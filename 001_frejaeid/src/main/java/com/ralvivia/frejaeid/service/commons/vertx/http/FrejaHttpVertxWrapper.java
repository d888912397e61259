package com.ralvivia.frejaeid.service.commons.vertx.http;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.enums.HttpServiceAddress;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplyErrorHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplySuccessHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;
import com.ralvivia.frejaeid.commons.vertx.FrejaSendMessageWrapper;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.enums.HttpStatusCode;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaRequestHandler;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxCommonWrapper;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.http.HttpClientResponse;
import io.vertx.core.http.HttpConnection;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.web.Router;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a HTTP service wrapper which encapsulates Vertx.
 */
public class FrejaHttpVertxWrapper extends FrejaVertxCommonWrapper {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaHttpVertxWrapper.class);
    private final Router router;
    private int listeningPort;
    private final HttpClient httpClient;

    /**
     * Total attempts including the first: 3 means one send plus at most two resends after
     * connection resets.
     */
    private static final int MAX_NUMBER_OF_HTTP_REQUESTS = 3;
    /**
     * Code passed to getErrorCode for local failures. It is also sent as "code" when an incoming
     * body cannot be deserialized.
     */
    private static final int INTERNAL_ERROR_CODE = 0;

    /**
     * Basic constructor of Freja HTTP Vertx wrapper. Creates router and sets
     * the default connection timeout.
     *
     * @param vertx vertx which should be encapsulated.
     * @param jsonService the service used for serialization and deserialization
     * of messages.
     */
    public FrejaHttpVertxWrapper(Vertx vertx, JsonServiceApi jsonService) {
        super(vertx, jsonService);
        this.router = Router.router(vertx);
        HttpClientOptions httpClientOptions = new HttpClientOptions();

        // Connect timeout in milliseconds. It is separate from the 20-second timeout set on each
        // request.
        httpClientOptions.setConnectTimeout(CONNECT_TIMEOUT);
        // Optional pool size. If unset, the Vert.x default applies; a non-numeric value makes the
        // constructor throw NumberFormatException.
        String size = System.getProperty("com.ralvivia.frejaeid.commons.vertx.http-client-pool-size");
        if (size != null) {
            int maxPoolSize = Integer.parseInt(size);
            httpClientOptions.setMaxPoolSize(maxPoolSize);
        }
        httpClient = vertx.createHttpClient(httpClientOptions);
    }

    /**
     * Initializes HTTP server on specified port.
     *
     * @param port port on which service should be started.
     * @param handler the handler that would be set when HTTP server is created.
     */
    public void startListeningOnPort(int port, Handler<AsyncResult<HttpServer>> handler) {
        this.listeningPort = port;
        HttpServer httpServer = setRouterForHttp(vertx.createHttpServer(), router);
        httpServer.listen(listeningPort, handler);
    }

    /**
     * Sends a message over HTTP using the contents of the given wrapper.
     *
     * @param url URL resource used for sending.
     * @param sendMessageWrapper a wrapper that have to be sent.
     */
    public final void sendMessage(URL url, FrejaSendMessageWrapper sendMessageWrapper) {
        sendMessage(url, sendMessageWrapper.getRequest(), sendMessageWrapper.getResponseType(),
                sendMessageWrapper.getSuccessHandler(), sendMessageWrapper.getErrorType(),
                sendMessageWrapper.getErrorHandler());
    }

    /**
     * Sends a message over HTTP to another service with FrejaRequest object.
     * {@link #sendMessage(java.net.URL, com.ralvivia.frejaeid.commons.vertx.FrejaSendMessageWrapper)
     * } can be used instead.
     *
     * @param url this is a URL which points to a remote server resource
     * @param request sender can wrap the payload into a FrejaRequest object.
     * @param responseType object type used in a sender of the request method to
     * mark what FrejaResponse is expected in the response from receiver.
     * @param replySuccessHandler sender work logic invoked in case of success.
     * @param replyErrorType is the expected enumeration object which is used to
     * reply with FrejaReplyErrorCode in case of failure.
     * @param replyErrorHandler sender work logic invoked in case of failure.
     * Receiver can reply with error.
     */
    public final <T extends HttpServiceAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void sendMessage(
            URL url, U request, Class<V> responseType, FrejaReplySuccessHandler<V> replySuccessHandler,
            Class<Y> replyErrorType, FrejaReplyErrorHandler<Y> replyErrorHandler) {
        sendMessage(url, request, responseType, replySuccessHandler, replyErrorType, replyErrorHandler, MAX_NUMBER_OF_HTTP_REQUESTS);
    }

    private <T extends HttpServiceAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void sendMessage(
            URL url, U request, Class<V> responseType, FrejaReplySuccessHandler<V> replySuccessHandler,
            Class<Y> replyErrorType, FrejaReplyErrorHandler<Y> replyErrorHandler, int remainingAttempts) {
        // attemptsLeft counts the attempts after this one. Starting from 3, a third reset gives
        // attemptsLeft 0 and the error is reported.
        int attemptsLeft = --remainingAttempts;
        // Every attempt builds a new request and a new log bean.
        LogBean logBean = generateLogBean();
        HttpClientRequest httpRequest = createHttpClientRequest(logBean, url, responseType, replySuccessHandler, replyErrorType, replyErrorHandler);

        // Set once this attempt is resent or reported after an I/O error, so the "Connection was
        // closed" that follows it does not fail it again.
        AtomicBoolean handled = new AtomicBoolean();
        httpRequest.exceptionHandler(th -> {
            if (handled.get()) {
                return;
            }
            LOG.error("Failed to send HTTP request to URL {}.", url, th);
            // Only IOExceptions whose message contains "Connection reset" lead to a resend (Java 17
            // reports a reset read as "Connection reset", Java 8 as "Connection reset by peer").
            // Other I/O errors, such as a refused connection, are reported at once.
            if (th instanceof IOException) {
                handled.set(true);
                if (th.getMessage() != null && th.getMessage().contains("Connection reset")) {
                    if (attemptsLeft == 0) {
                        LOG.error("Failed to send second HTTP request to URL {}.", url, th);
                        Y replyErrorCode = getErrorCode(replyErrorType, INTERNAL_ERROR_CODE);
                        replyErrorHandler.handle(replyErrorCode, "Failed to send HTTP request to URL " + url);
                        return;
                    } else {
                        LOG.trace("Resending HTTP request to URL {} due to previous exception.", url);
                        sendMessage(url, request, responseType, replySuccessHandler, replyErrorType, replyErrorHandler, attemptsLeft);
                    }
                } else {
                    Y replyErrorCode = getErrorCode(replyErrorType, INTERNAL_ERROR_CODE);
                    replyErrorHandler.handle(replyErrorCode, "Failed to send HTTP request to URL " + url);
                }
            } else {
                // Failures other than I/O errors are not retried and go straight to the error
                // handler.
                Y replyErrorCode = getErrorCode(replyErrorType, INTERNAL_ERROR_CODE);
                replyErrorHandler.handle(replyErrorCode, "Failed to send HTTP request to URL " + url);
            }
        });

        // Connection-level errors are only logged; callers are informed only through the request's
        // exception handler.
        httpRequest.connectionHandler((HttpConnection conn) -> conn.exceptionHandler((Throwable th) -> LOG.error("HTTP connection is broken.", th)));

        sendHttpRequest(httpRequest, request, logBean);
    }

    private void sendHttpRequest(HttpClientRequest httpRequest, FrejaRequest jsonRequest, LogBean logBean) {
        String jsonRequestString = jsonService.serializeToJson(jsonRequest);
        Buffer bodyBuffer = Buffer.buffer(jsonRequestString);
        // The length comes from the buffer's bytes rather than the string's characters, so
        // multibyte UTF-8 is counted right, e.g. "é" is 1 char but 2 bytes. Vert.x rejects a write
        // that has neither Content-Length nor chunked mode.
        httpRequest.putHeader("Content-Length", Integer.toString(bodyBuffer.length()));
        httpRequest.putHeader("content-type", "application/json");

        // Headers must be in place before write, which starts sending the request.
        populateHeadersWithLogBean(httpRequest, logBean);

        httpRequest.write(bodyBuffer);
        httpRequest.end();
    }

    private <T extends HttpServiceAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> HttpClientRequest createHttpClientRequest(LogBean logBean,
            URL url,
            Class<V> responseType,
            FrejaReplySuccessHandler<V> replySuccessHandler,
            Class<Y> replyErrorType,
            FrejaReplyErrorHandler<Y> replyErrorHandler) {
        HttpClientRequest httpRequest = httpClient.postAbs(url.toString(), (HttpClientResponse httpClientResponse) -> {
            // The response arrives later on an event-loop thread, so the log context is restored
            // from the bean captured when the request was sent.
            LogContext.set(logBean);

            LOG.trace("Response received. Status code: {}", httpClientResponse.statusCode());

            httpClientResponse.bodyHandler((Buffer body) -> {
                LOG.trace("Got body : {}", body.toString());
                byte[] bodyBytes = body.getBytes();
                // 204 means success with no body (null). 200 is deserialized into responseType.
                // Any other status is read as the {"code","message"} body that
                // FrejaHttpReplyMessage.fail writes.
                if (HttpStatusCode.NO_CONTENT.getCode() == httpClientResponse.statusCode()) {
                    replySuccessHandler.handle(null);
                } else if (HttpStatusCode.OK.getCode() == httpClientResponse.statusCode()) {
                    // deserialize rethrows on failure, so an unreadable 200 body goes to the error
                    // handler, not to the success handler.
                    V response;
                    try {
                        response = deserialize(bodyBytes, responseType);
                    } catch (FrejaEidRuntimeException ex) {
                        replyErrorHandler.handle(getErrorCode(replyErrorType, INTERNAL_ERROR_CODE),
                                "Failed to process HTTP response body for URL " + url);
                        return;
                    }
                    replySuccessHandler.handle(response);
                } else {
                    // A body that is not the {"code","message"} JSON, such as a server's own error
                    // page, is an internal error with the status code.
                    InternalHttpError errorResponse;
                    try {
                        errorResponse = jsonService.deserializeFromJson(bodyBytes, InternalHttpError.class);
                    } catch (FrejaEidRuntimeException ex) {
                        errorResponse = new InternalHttpError(INTERNAL_ERROR_CODE,
                                "HTTP status " + httpClientResponse.statusCode() + " from URL " + url);
                    }
                    Y replyErrorCode = getErrorCode(replyErrorType, errorResponse.getCode());
                    replyErrorHandler.handle(replyErrorCode, errorResponse.getMessage());
                }
            });

            httpClientResponse.exceptionHandler(th -> {
                LOG.error("Failed to create HTTP response body.", th);
                Y replyErrorCode = getErrorCode(replyErrorType, INTERNAL_ERROR_CODE);
                replyErrorHandler.handle(replyErrorCode, "Failed to process HTTP response body for URL " + url);
            });
        });
        httpRequest.setTimeout(READ_TIMEOUT);
        return httpRequest;
    }

    /**
     * Custom handling of message consumption by HTTP endpoint.
     *
     * @param address address used for pushing messages between services, is
     * unique.
     * @param requestType object type into which the request body is
     * deserialized.
     * @param handler receiver work logic invoked when a message is sent to
     * the specified address. Receiver can reply set of messages with
     * FrejaReplyMessageApi.
     */
    public <T extends HttpServiceAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode>
            void consumeMessage(T address, Class<U> requestType, FrejaRequestHandler<U, V, Y> handler) {
        // Each address becomes a POST route, e.g. address "status" becomes POST /status.
        router.post("/" + address.getAddress())
                .handler(routingContext -> {
                    // read the log bean from the headers...
                    loadLogBeanFromHeader(routingContext.request().headers());

                    // On body available, create reply message bound to the routing context response.
                    routingContext.request().bodyHandler(data -> {
                        FrejaHttpReplyMessage frejaHttpReplyMessage = new FrejaHttpReplyMessage(routingContext.response());
                        U request = null;
                        String message = data.toString();
                        try {
                            request = jsonService.deserializeFromJson(message, requestType);
                        } catch (Throwable th) {
                            LOG.error("Failed to deserialize value {} into object of type {}", message, requestType.getName(), th);
                            // An undeserializable body gets status 400 with code 0, and the
                            // handler is never invoked. The message repeats the raw body.
                            frejaHttpReplyMessage.fail(INTERNAL_ERROR_CODE, "Failed to deserialize value " + message + " into object of type " + requestType.getName(), null);
                            return;
                        }
                        handler.handle(request, frejaHttpReplyMessage);

                    });
                });
    }

    private void populateHeadersWithLogBean(HttpClientRequest httpRequest, LogBean logBean) {
        // These four headers carry the caller's log context to the receiving service.
        httpRequest.putHeader(LogContext.SESSION_ID, logBean.getSessionId());
        httpRequest.putHeader(LogContext.REQUEST_ID, logBean.getRequestId());
        httpRequest.putHeader(LogContext.FLOW, logBean.getFlow());
        httpRequest.putHeader(LogContext.UUID, logBean.getUuid());
    }

    /**
     * Logs the target type and rethrows, so the failure still reaches the caller.
     */
    private <V> V deserialize(byte[] bodyBytes, Class<V> responseType) {
        try {
            return jsonService.deserializeFromJson(bodyBytes, responseType);
        } catch (FrejaEidRuntimeException ex) {
            LOG.error("failed to deserialize to object {}.", responseType);
            throw ex;
        }
    }

}
