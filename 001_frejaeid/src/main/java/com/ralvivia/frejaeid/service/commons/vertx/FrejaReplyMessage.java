/*
 * Answers an event-bus request for a handler. A response is serialized to JSON and sent as the
 * reply; for large payloads it is stored in the Vert.x shared map and only the key is sent back.
 * Errors become message failures that carry the error code's number.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.api.SharedMapServiceApi;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.impl.SharedMapService;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;

import java.util.UUID;

public class FrejaReplyMessage<T extends FrejaResponse, U extends FrejaReplyErrorCode> implements FrejaReplyMessageApi<T, U> {

    /**
     * Failure code sent when storing a large response in the shared map fails.
     */
    private static final int INTERNAL_ERROR_CODE = 0;
    private final JsonServiceApi jsonService = new JsonService();
    private final Message<String> messageHandler;
    /**
     * sharedMapService and address are set only by the three-argument constructor, which
     * replyWithBigData needs.
     */
    private SharedMapServiceApi sharedMapService;
    private ServiceBusAddress address;

    public FrejaReplyMessage(Message<String> messageHandler) {
        this.messageHandler = messageHandler;
    }

    public FrejaReplyMessage(Message<String> messageHandler, Vertx vertx, ServiceBusAddress address) {
        this(messageHandler);
        this.sharedMapService = new SharedMapService(vertx.sharedData());
        this.address = address;
    }

    @Override
    public void reply(T frejaResponse) {
        String response = jsonService.serializeToJson(frejaResponse);
        this.messageHandler.reply(response);
    }

    @Override
    public void replyWithBigData(T frejaResponse) {
        // The JSON goes into the shared map under a key of its own, the bus address and a random
        // UUID, and the reply tells the requester that key.
        String key = address.getAddress() + "/" + UUID.randomUUID();
        sharedMapService.put(key, jsonService.serializeToJson(frejaResponse)).setHandler(result -> {
            if (result.succeeded()) {
                messageHandler.reply(key);
            } else {
                // A failed store ends the request with code 0 and the cause's message; no key is
                // sent.
                messageHandler.fail(INTERNAL_ERROR_CODE, result.cause().getMessage());
            }
        });
    }

    @Override
    public void fail(U errorCode, String message) {
        this.messageHandler.fail(errorCode.getCode(), message);
    }

    @Override
    public void fail(U errorCode, String message, String causedByMessage) {
        // The two texts are joined by one space: "Bad input" and "null id" become "Bad input null
        // id".
        this.messageHandler.fail(errorCode.getCode(), message + " " + causedByMessage);
    }
}
