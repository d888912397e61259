package com.ralvivia.frejaeid.service.commons.vertx.handlers;

import com.ralvivia.frejaeid.commons.enums.HttpServiceAddress;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaCommonOperationRequest;
import com.ralvivia.frejaeid.service.commons.enums.FrejaEidServiceCommonsFlow;

import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.reflections.Reflections;

/**
 * Class used for microservice event bus check on specific instance and service.
 */
public class FrejaEventBusCheckHandler extends FrejaCommonOperationHandler<FrejaCommonOperationRequest> {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaEventBusCheckHandler.class);
    /**
     * List of all event bus addresses of that instance and service.
     */
    private final List<ServiceBusAddress> listOfAddresses = new ArrayList<>();

    /**
     * Basic constructor for event bus check.
     *
     * @param vertx Vertx object that initialized this handler.
     * @param hostname Hostname of instance.
     */
    public FrejaEventBusCheckHandler(Vertx vertx, String hostname) {
        super(vertx, hostname);
        try {
            // Scans every type under this package prefix once per handler instance, at
            // construction time. Scans run one at a time: instances deployed together (-nov) would
            // otherwise close a shared jar under each other's scan.
            final Set<Class<? extends ServiceBusAddress>> classes;
            synchronized (FrejaEventBusCheckHandler.class) {
                classes = new Reflections("com.ralvivia.frejaeid").getSubTypesOf(ServiceBusAddress.class);
            }
            classes.forEach(clazz -> {
                List<Class> listOfImplementedInterfaces = Arrays.asList(clazz.getInterfaces());
                // Only enums are taken, since their constants are the addresses. Enums that also
                // implement HttpServiceAddress are skipped, so HTTP endpoints are not sent event
                // bus checks.
                if (clazz.isEnum() && !listOfImplementedInterfaces.contains(HttpServiceAddress.class)) {
                    ServiceBusAddress[] addresses = clazz.getEnumConstants();
                    listOfAddresses.addAll(Arrays.asList(addresses));
                    LOG.debug("Reflection scanned class {}, the following event bus addresses were found {}", clazz.getName(),
                            Arrays.asList(addresses).stream().map(e -> e.getAddress()).collect(Collectors.toList()));
                }
            });
        } catch (Exception ex) {
            // A failed scan is only logged. The handler is still built and later sends only to the
            // addresses collected before the failure, possibly none.
            LOG.error("Event bus addresses reflection scan failed.", ex);
        }
    }

    @Override
    protected void handleRequest(FrejaCommonOperationRequest request) {
        // One check message is sent to each address without waiting for the others. A failure is
        // logged per address and is never reported back to the requester.
        listOfAddresses.forEach(address -> {
            frejaVertx.sendEventBusCheckMessage(address)
                    .setHandler(handler -> {
                        if (handler.failed()) {
                            LOG.error("Failed sending event bus check message to address {}", address.getAddress(), handler.cause());
                        }
                    });
        });
    }

    @Override
    protected FrejaEidServiceCommonsFlow getLogFlow() {
        return FrejaEidServiceCommonsFlow.EVENT_BUS_ADDRESS_CHECK;
    }

}
