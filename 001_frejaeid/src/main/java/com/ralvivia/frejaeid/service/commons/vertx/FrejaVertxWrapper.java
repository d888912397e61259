package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.beans.EmptyFrejaRequest;
import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;
import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.vertx.FrejaPublishMessageWrapper;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplyErrorHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplySuccessHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;
import com.ralvivia.frejaeid.commons.vertx.FrejaSendMessageWrapper;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaStatusCheckResponse;
import com.ralvivia.frejaeid.service.commons.enums.CommonOperationsBusAddress;
import com.ralvivia.frejaeid.service.commons.service.api.StatusCheckApi;
import com.ralvivia.frejaeid.service.commons.service.info.api.MicroserviceInfoServiceApi;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.api.SharedMapServiceApi;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.impl.SharedMapService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.handlers.FrejaStatusCheckHandler;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.eventbus.ReplyException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Event bus helper that adds log context headers, event bus probes, one resend on missing handlers
 * and big data replies through the shared map.
 */
public class FrejaVertxWrapper extends FrejaVertxCommonWrapper {
    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaVertxWrapper.class);

    /**
     * Failure code sent back when a request cannot be deserialized. It is also used to look up the
     * fallback error code for unknown failure codes.
     */
    protected static final int INTERNAL_ERROR_CODE = 0;
    /**
     * Applied only to getBigData sends (5 minutes = 300000 ms). Other sends keep the
     * DeliveryOptions default timeout.
     */
    private static final long BIG_DATA_EVENT_BUS_TIMEOUT = TimeUnit.MINUTES.toMillis(5);
    private static final String EVENT_BUS_CHECK = "eventBusCheck";

    /**
     * Addresses listed here are never probed by sendEventBusCheckMessage; the check reports
     * success for them.
     */
    private static final List<ServiceBusAddress> EVENT_BUS_CHECK_ADDRESSES_BLACKLIST =
            Arrays.asList(CommonOperationsBusAddress.STATUS_CHECK);

    private final SharedMapServiceApi sharedMapService;
    private final MicroserviceInfoServiceApi microserviceNameService;

    /**
     * Constructor for FrejaVertxWrapper.
     *
     * @param vertx
     *            vertx instance
     * @param jsonService
     *            object mapper
     */
    public FrejaVertxWrapper(Vertx vertx, JsonServiceApi jsonService) {
        super(vertx, jsonService);
        // Uses a default microservice name source; the other constructor lets callers supply one.
        this.microserviceNameService = new MicroserviceInfoService();
        this.sharedMapService = new SharedMapService(vertx.sharedData());
    }

    /**
     * Constructor for FrejaVertxWrapper with a given microservice name service.
     *
     * @param vertx
     *            vertx instance
     * @param jsonService
     *            object mapper
     * @param microserviceNameService
     *            microservice name service
     */
    public FrejaVertxWrapper(Vertx vertx, JsonServiceApi jsonService, MicroserviceInfoServiceApi microserviceNameService) {
        super(vertx, jsonService);
        this.microserviceNameService = microserviceNameService;
        this.sharedMapService = new SharedMapService(vertx.sharedData());
    }

    /**
     * Sends request to specified event bus address and listens for response with
     * specified type and handles it.
     * <p>
     *
     * @param sendMessageWrapper
     *            the send message wrapper
     */
    public final void sendMessage(FrejaSendMessageWrapper sendMessageWrapper) {
        sendMessage(sendMessageWrapper.getAddress(), sendMessageWrapper.getRequest(),
                sendMessageWrapper.getResponseType(), sendMessageWrapper.getSuccessHandler(),
                sendMessageWrapper.getErrorType(), sendMessageWrapper.getErrorHandler());
    }

    /**
     * Sends request to the specified event bus address from which it will be
     * delivered to all qualifying handlers.
     * <p>
     *
     * @param publishMessageWrapper
     *            the publish message wrapper
     */
    public final void publishMessage(FrejaPublishMessageWrapper publishMessageWrapper) {
        DeliveryOptions options = new DeliveryOptions();
        // A publish carries the log headers like a send, but gets no reply, no timeout change and
        // no retry.
        populateHeadersWithLogBean(options, generateLogBean());

        String jsonRequest = jsonService.serializeToJson(publishMessageWrapper.getRequest());
        vertx.eventBus().publish(publishMessageWrapper.getAddress().getAddress(), jsonRequest, options);
    }

    /**
     * Sends request to specified event bus address and listens for response with
     * specified type and handles it.
     * <p>
     * The response is read from the shared map, and a longer send timeout is used.
     *
     * @param sendMessageWrapper
     *            the send message wrapper
     */
    public final void getBigData(FrejaSendMessageWrapper sendMessageWrapper) {
        getBigData(sendMessageWrapper.getAddress(), sendMessageWrapper.getRequest(), sendMessageWrapper.getResponseType(),
                sendMessageWrapper.getSuccessHandler(), sendMessageWrapper.getErrorType(),
                sendMessageWrapper.getErrorHandler());
    }

    /**
     * Probes an address with an empty request marked by the eventBusCheck header. The future
     * completes once any consumer replies and fails if the send fails.
     */
    public <T extends ServiceBusAddress> Future<Void> sendEventBusCheckMessage(T address) {
        Future<Void> future = Future.future();

        if (EVENT_BUS_CHECK_ADDRESSES_BLACKLIST.contains(address)) {
            // checks are not sent to blacklisted addresses; respond with success
            // to avoid false positive errors
            future.complete();
            return future;
        }

        LogBean logBean = generateLogBean();
        DeliveryOptions options = new DeliveryOptions();
        // Consumers registered through this class look only for this header's presence. They reply
        // with an empty body without deserializing or calling the handler.
        options.addHeader(EVENT_BUS_CHECK, EVENT_BUS_CHECK);
        populateHeadersWithLogBean(options, logBean);

        String jsonRequest = jsonService.serializeToJson(EmptyFrejaRequest.INSTANCE);

        vertx.eventBus().send(address.getAddress(), jsonRequest, options, event -> {
            // The reply callback runs later, so the sender's log context is set again here. Log
            // lines then carry the same ids as the send.
            LogContext.set(logBean);

            if (event.succeeded()) {
                LOG.debug("Successfully checked event bus address: {}", address.getAddress());
                future.complete();
            } else {
                future.fail(new FrejaEidException("Failed to send event bus check message. ", event.cause()));
            }
        });
        return future;
    }

    public final <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void sendMessage(
            T address, U request, Class<V> responseType, FrejaReplySuccessHandler<V> replySuccessHandler,
            Class<Y> replyErrorType, FrejaReplyErrorHandler<Y> replyErrorHandler) {
        // Ordinary sends keep the default timeout and take the reply from the message body.
        sendMessage(false, address, request, responseType, replySuccessHandler, replyErrorType, replyErrorHandler);
    }

    public final <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void getBigData(
            T address, U request, Class<V> responseType,
            FrejaReplySuccessHandler<V> replySuccessHandler, Class<Y> replyErrorType,
            FrejaReplyErrorHandler<Y> replyErrorHandler) {
        // Same path as sendMessage, but with the long timeout and the reply read from the shared
        // map.
        sendMessage(true, address, request, responseType, replySuccessHandler, replyErrorType, replyErrorHandler);
    }

    private <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void sendMessage(
            boolean bigMessage, T address, U request, Class<V> responseType,
            FrejaReplySuccessHandler<V> replySuccessHandler, Class<Y> replyErrorType,
            FrejaReplyErrorHandler<Y> replyErrorHandler) {
        LogBean logBean = generateLogBean();
        DeliveryOptions options = new DeliveryOptions();
        if (bigMessage) {
            options.setSendTimeout(BIG_DATA_EVENT_BUS_TIMEOUT);
        }
        populateHeadersWithLogBean(options, logBean);

        String jsonRequest = jsonService.serializeToJson(request);
        // The first attempt passes retry as true and the resend passes false, so a request is sent
        // at most twice. The resend reuses the already serialized JSON, the options and the log
        // bean.
        sendMessage(bigMessage, logBean, options, address, jsonRequest, responseType, replySuccessHandler,
                replyErrorType, replyErrorHandler, true);
    }

    private <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void sendMessage(
            boolean bigMessage, LogBean logBean, DeliveryOptions options, T address,
            String jsonRequest, Class<V> responseType, FrejaReplySuccessHandler<V> replySuccessHandler,
            Class<Y> replyErrorType, FrejaReplyErrorHandler<Y> replyErrorHandler, boolean retry) {

        vertx.eventBus().<String>send(address.getAddress(), jsonRequest, options, event -> {
            LogContext.set(logBean);

            if (event.succeeded()) {
                Future<String> message = Future.future();

                // A normal reply carries the JSON in its body. For big data the reply body is
                // the key under which the payload is taken from the shared map.
                if (!bigMessage) {
                    message.complete(event.result().body());
                } else {
                    message = sharedMapService.remove(event.result().body());
                }

                // The JSON, whether from the reply body or the shared map, is turned into
                // responseType before the success handler is called; a missing payload is an
                // internal error.
                message.setHandler(messageResult -> {
                    if (messageResult.failed() || messageResult.result() == null) {
                        replyErrorHandler.handle(getErrorCode(replyErrorType, INTERNAL_ERROR_CODE),
                                messageResult.failed() ? messageResult.cause().getMessage() : "No big data found for address " + address.getAddress());
                        return;
                    }
                    V response =
                            jsonService.deserializeFromJson(messageResult.result(), responseType);
                    replySuccessHandler.handle(response);
                });
            } else {
                boolean callRetry = false;
                // Vert.x send failures (timeout, no handlers, recipient failure) arrive as
                // ReplyException, which is what this cast relies on.
                ReplyException rex = (ReplyException) event.cause();
                // Maps the bus failure code onto the caller's error enum; null means the code is
                // not part of that enum.
                Y errorCode = getErrorCode(replyErrorType, rex.failureCode());

                if (errorCode == null) {
                    LOG.error("Received unknown error code. Error code received is {}, message received is {}.",
                            rex.failureCode(), rex.getMessage());
                    // Unknown codes are reported to the caller as whatever replyErrorType maps to
                    // INTERNAL_ERROR_CODE.
                    errorCode = getErrorCode(replyErrorType, INTERNAL_ERROR_CODE);

                    // No handlers for the event bus address, try to send the message once more
                    if (rex.failureCode() == -1 && rex.getMessage().contains("No handlers for address ") && retry) {
                        LOG.error("Retry sending message after error ", rex.getCause());
                        callRetry = true;
                    }
                }

                if (callRetry) {
                    // The resend happens at once, without a delay.
                    sendMessage(bigMessage, logBean, options, address, jsonRequest, responseType, replySuccessHandler,
                            replyErrorType, replyErrorHandler, false);
                } else {
                    replyErrorHandler.handle(errorCode, rex.getMessage());
                }
            }
        });
    }

    /**
     * Listens on the specified event bus address to receive messages
     *
     * @param address
     *            the address to listen for messages, always a request
     * @param requestType
     *            the type of incoming requests that will be handled
     * @param handler
     *            the handler which will be called when a request is received
     */
    public <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void consumeMessage(
            T address, Class<U> requestType, FrejaRequestHandler<U, V, Y> handler) {
        vertx.eventBus().<String>consumer(address.getAddress(), messageHandler -> {
            loadLogBeanFromHeader(messageHandler.headers());
            // Probes must be answered before deserializing, since their body is an empty request
            // that need not match requestType.
            if (checkIfEventBusCheckMessageIsReceivedAndReplied(messageHandler)) {
                return;
            }

            String message = messageHandler.body();
            U request = null;
            try {
                request = jsonService.deserializeFromJson(message, requestType);
            } catch (Throwable th) {
                LOG.error("Failed to deserialize value {} into object of type {}", message,
                        requestType.getName(), th);
                // The sender has no error mapping for this failure beyond INTERNAL_ERROR_CODE, so
                // it will see the internal error code.
                messageHandler.fail(INTERNAL_ERROR_CODE,
                        "Failed to deserialize value " + message + " into object of type " + requestType.getName());
                return;
            }

            handler.handle(request, new FrejaReplyMessage<V, Y>(messageHandler));
        });
    }

    /**
     * Listens on the specified event bus address to receive messages
     *
     * @param address
     *            the address to listen for messages, always a request
     * @param requestType
     *            the type of incoming requests that will be handled
     * @param handler
     *            the publish request handler which will be called when a request is received
     */
    public <T extends ServiceBusAddress, U extends FrejaRequest> void consumePublishedMessage(
            T address, Class<U> requestType, FrejaPublishRequestHandler<U> handler) {
        vertx.eventBus().<String>consumer(address.getAddress(), messageHandler -> {
            loadLogBeanFromHeader(messageHandler.headers());
            if (checkIfEventBusCheckMessageIsReceivedAndReplied(messageHandler)) {
                return;
            }

            String message = messageHandler.body();
            U request = null;
            try {
                request = jsonService.deserializeFromJson(message, requestType);
            } catch (Throwable th) {
                LOG.error("Failed to deserialize value {} into object of type {}", message,
                        requestType.getName(), th);
                // Published messages have no reply path, so a body that cannot be deserialized is
                // only logged and dropped.
                return;
            }
            handler.handle(request);
        });
    }

    /**
     * Listens on the specified event bus address to receive big data messages
     *
     * @param address
     *            the address to listen for messages, always a request
     * @param requestType
     *            the type of incoming requests that will be handled
     * @param handler
     *            the handler which will be called when a request is received
     */
    public <T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> void consumeGetBigData(
            T address, Class<U> requestType, FrejaRequestHandler<U, V, Y> handler) {
        vertx.eventBus().<String>consumer(address.getAddress(), messageHandler -> {
            loadLogBeanFromHeader(messageHandler.headers());
            if (checkIfEventBusCheckMessageIsReceivedAndReplied(messageHandler)) {
                return;
            }

            String message = messageHandler.body();
            U request = null;
            try {
                request = jsonService.deserializeFromJson(message, requestType);
            } catch (Throwable th) {
                LOG.error("Failed to deserialize value {} into object of type {}", message,
                        requestType.getName(), th);
                messageHandler.fail(INTERNAL_ERROR_CODE,
                        "Failed to deserialize value " + message + " into object of type " + requestType.getName());
                return;
            }

            // Unlike consumeMessage, the reply message gets vertx and the address, which big data
            // replies are tied to.
            handler.handle(request, new FrejaReplyMessage<V, Y>(messageHandler, vertx, address));
        });
    }

    /**
     * Registers a status check handler for this microservice.
     *
     * @param hostname
     *            the hostname for the machine this microservice is running on
     * @param requestType
     *            the type of incoming requests that will be handled
     * @param statusCheck
     *            the status check api for this microservice
     * @param <T>
     *            request type
     * @return the message consumer
     */
    final <T extends FrejaRequest> MessageConsumer registerStatusCheckHandler(String hostname,
            Class<T> requestType, StatusCheckApi<T> statusCheck) {
        // Each instance listens on its own address, formed as STATUS_CHECK address + "/" +
        // hostname + "/" + microservice name, for example "<status>/host1/svcA".
        StringBuilder builder = new StringBuilder(CommonOperationsBusAddress.STATUS_CHECK.getAddress());
        builder.append("/");
        builder.append(hostname);
        builder.append("/");
        builder.append(microserviceNameService.getMicroserviceName());
        String address = builder.toString();

        return vertx.eventBus().<String>consumer(address, messageHandler -> {
            loadLogBeanFromHeader(messageHandler.headers());
            String message = messageHandler.body();
            // The status check consumer does not look for the eventBusCheck header and does not
            // catch deserialization errors.
            T request = jsonService.deserializeFromJson(message, requestType);

            FrejaReplyMessage<FrejaStatusCheckResponse, FrejaReplyErrorCode> frejaReplyMessage =
                    new FrejaReplyMessage<>(messageHandler);

            // A new status check handler is created for every incoming status request.
            FrejaStatusCheckHandler frejaStatusCheckHandler = new FrejaStatusCheckHandler(vertx, statusCheck);
            frejaStatusCheckHandler.handleStatusCheck(request, frejaReplyMessage);
        });
    }

    private void populateHeadersWithLogBean(DeliveryOptions options, LogBean logBean) {
        // These four headers carry the log context across the bus; consumers restore it with
        // loadLogBeanFromHeader.
        options.addHeader(LogContext.SESSION_ID, logBean.getSessionId());
        options.addHeader(LogContext.REQUEST_ID, logBean.getRequestId());
        options.addHeader(LogContext.FLOW, logBean.getFlow());
        options.addHeader(LogContext.UUID, logBean.getUuid());
    }

    private boolean checkIfEventBusCheckMessageIsReceivedAndReplied(Message<String> messageHandler) {
        String eventBusCheckHeader = messageHandler.headers().get(EVENT_BUS_CHECK);
        if (eventBusCheckHeader != null) {
            // The probing side only checks that the send succeeded, so an empty body is enough.
            messageHandler.reply("");
            return true;
        }
        return false;
    }
}
