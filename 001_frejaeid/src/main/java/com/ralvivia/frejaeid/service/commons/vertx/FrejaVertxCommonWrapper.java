package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.service.commons.beans.LogBean;
import com.ralvivia.frejaeid.service.commons.util.LogContext;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.file.FileSystem;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.http.HttpClientResponse;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.shareddata.AsyncMap;
import io.vertx.core.shareddata.SharedData;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailMessage;
import io.vertx.ext.mail.MailResult;
import io.vertx.ext.web.Router;

import java.util.function.BiFunction;

/**
 * This class supports some of {@link Vertx Vertx}'s API. Note that it only
 * supports a very small subset of the complete Vertx API, wrapping the
 * handlers so that the log context is set each time they are called.
 */
public abstract class FrejaVertxCommonWrapper {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaVertxCommonWrapper.class);
    protected final JsonServiceApi jsonService;
    protected final Vertx vertx;
    // in milliseconds
    protected static final int CONNECT_TIMEOUT = 8 * 1000;
    // in milliseconds
    protected static final int READ_TIMEOUT = 20 * 1000;

    protected FrejaVertxCommonWrapper(Vertx vertx, JsonServiceApi jsonService) {
        super();
        this.vertx = vertx;
        this.jsonService = jsonService;
    }

    /**
     * Returns the wrapped Vertx instance.
     *
     * @return the wrapped Vertx instance
     *
     * @see Vertx Vertx
     */
    public Vertx getVertx() {
        return vertx;
    }

    /**
     * Get error code.
     * <p>
     *
     * @param <V>
     *            error enum type
     * @param errorEnumType
     *            error enum type
     * @param code
     *            an error code
     * @return an enum constant corresponding to the given error code, may be
     *         null if no such constant exists
     */
    protected <V extends FrejaReplyErrorCode> V getErrorCode(Class<V> errorEnumType, int code) {
        // Linear scan over all constants. If several constants share a code, the first in
        // declaration order wins; with none matching, null is returned.
        for (V v : errorEnumType.getEnumConstants()) {
            if (v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

    /**
     * Wrapper method for
     * {@link Vertx#executeBlocking(io.vertx.core.Handler, boolean, Handler)
     * Vertx#executeBlocking(Handler, boolean, Handler)} method which will
     * execute a block of code passed as a parameter made out of synchronous API
     * calls on a separate thread which is part of the vertx thread pool. It
     * sets the same log context as the current thread, but the result of the
     * execution is ignored and the calling code can continue it's execution.
     * <p>
     * The blocking code that we want to execute in a separate thread is
     * represented by {@link FrejaBlockingCodeWrapper
     * FrejaBlockingCodeWrapper}. It is similar to {@link Handler Handler} with
     * exception that it may throw an (checked) exception.
     * <p>
     *
     * @param blockingCodeHandler
     *            specify the code that will be executed in a separate thread
     *            from the vertx thread pool
     *            <p>
     *
     * @see Vertx Vertx
     * @see Handler Handler
     * @see FrejaBlockingCodeWrapper FrejaBlockingCodeWrapper
     */
    public void executeBlocking(FrejaBlockingCodeWrapper blockingCodeHandler) {
        // Ordered is false, so repeated calls from the same context may run in parallel. The empty
        // result handler means completion or failure of the blocking code is never reported back
        // to the caller.
        executeBlocking(t -> {
            // Completion is reached only if the blocking code returns normally. If it throws, this
            // line is skipped.
            blockingCodeHandler.executeBlockingCode();
            t.complete();
        }, false, handler -> {
        });
    }

    /**
     * Execute the specified code of blockingCodeHandler periodically in the
     * same log context as the current thread until the periodic timer is
     * canceled with {@link #cancelTimer(long) cancelTimer}.
     * <p>
     *
     * @param delay
     *            the delay between two executions of the periodic timer, in
     *            milliseconds
     * @param blockingCodeHandler
     *            specify the code that has to be executed
     *            <p>
     *
     * @return the timer id to cancel it with
     * @see FrejaBlockingCodeWrapper
     */
    public long executePeriodically(long delay, FrejaBlockingCodeWrapper blockingCodeHandler) {
        // The log context is captured here, on the calling thread, and reused on every firing.
        // Each run logs under the context that was current when the timer was set, not whatever is
        // on the timer thread.
        LogBean logBeanCopy = LogContext.get().makeCopy();
        return vertx.setPeriodic(delay,
                getHandlerWithLogContext(logBeanCopy, timerId -> blockingCodeHandler.executeBlockingCode()));
    }

    /**
     * Execute the specified code of blockingCodeHandler after the specified
     * delay, in none periodic mode.
     * <p>
     *
     * @param delay
     *            the delay before the execution, in milliseconds
     * @param blockingCodeHandler
     *            the code that has to be executed
     *            <p>
     *
     * @see FrejaBlockingCodeWrapper
     */
    public void executeDelayed(long delay, FrejaBlockingCodeWrapper blockingCodeHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The context is captured at scheduling time, as in executePeriodically; the code runs
        // once after the delay.
        vertx.setTimer(delay,
                getHandlerWithLogContext(logBeanCopy, timerId -> blockingCodeHandler.executeBlockingCode()));
    }

    /**
     * Calls {@link Vertx#executeBlocking(io.vertx.core.Handler, boolean,
     * Handler) Vertx#executeBlocking(Handler, boolean, Handler)} and wraps the
     * handlers setting the LogContext each time its called.
     * <p>
     *
     * @param <T>
     * @param blockingCodeHandler
     *            the wrapped blocking code
     * @param ordered
     *            if true then if executeBlocking is called several times on the
     *            same context, the executions for that context will be executed
     *            serially, not in parallel. if false then they will be no
     *            ordering guarantees
     * @param resultHandler
     *            called once the blocking code has been executed
     * @see Vertx#executeBlocking(io.vertx.core.Handler, boolean, Handler)
     *      Vertx#executeBlocking(Handler, boolean, Handler)
     */
    public <T> void executeBlocking(Handler<Future<T>> blockingCodeHandler, boolean ordered,
            Handler<AsyncResult<T>> resultHandler) {
        // One captured bean is shared by the blocking code and the result handler, so both log
        // under the same ids as the caller.
        LogBean logBean = LogContext.get().makeCopy();
        vertx.executeBlocking(getHandlerWithLogContext(logBean, blockingCodeHandler), ordered,
                getHandlerWithLogContext(logBean, resultHandler));
    }

    /**
     * Calls {@link HttpServer#requestHandler(Handler)
     * HttpServer#requestHandler(Handler)} and wraps the
     * handler setting the LogContext each time its called.
     * <p>
     *
     * @param httpServer
     * @param requestHandler
     * @see HttpServer#requestHandler(Handler) HttpServer#requestHandler(Handler)
     */
    public HttpServer setRouterForHttp(HttpServer httpServer, Router requestHandler) {
        // The router runs under a brand-new context per request, with a random session id and
        // request id. Nothing is inherited from the thread that set up the server.
        return httpServer.requestHandler(getHandlerWithLogContext(requestHandler::accept));
    }

    /**
     * Calls
     * {@link HttpServer#websocketHandler(Handler) HttpServer#websocketHandler(Handler)}
     * and wraps the handler setting the LogContext each time its called.
     * <p>
     *
     * @param httpServer
     * @param wsHandler
     * @see HttpServer#websocketHandler(Handler)
     * HttpServer#websocketHandler(Handler)
     */
    public HttpServer setHandlerForWebSocketsEstablish(HttpServer httpServer, Handler<ServerWebSocket> wsHandler) {
        return httpServer.websocketHandler(getHandlerWithLogContext(wsHandler));
    }

    /**
     * Calls {@link ServerWebSocket#closeHandler(Handler)
     * ServerWebSocket#closeHandler(Handler)} and wraps the handler setting the
     * LogContext each time its called.
     * <p>
     *
     * @param socket
     * @param closeHandler
     * @see ServerWebSocket#closeHandler(Handler)
     * ServerWebSocket#closeHandler(Handler)
     */
    public ServerWebSocket setHandlerForWebSocketsClosing(ServerWebSocket socket, Handler<Void> closeHandler) {
        // Captured when the close handler is registered, so the close is logged under the ids of
        // the code that registered it.
        LogBean logBeanCopy = LogContext.get().makeCopy();
        return socket.closeHandler(getHandlerWithLogContext(logBeanCopy, closeHandler));
    }

    /**
     * Set a callback. It is called when a message is received on the
     * connection.
     * <p>
     *
     * @param socket
     * @param handler
     * @see ServerWebSocket#handler(Handler) ServerWebSocket#handler(Handler)
     */
    public ServerWebSocket setHandlerForWebSocketsProcessData(ServerWebSocket socket, Handler<Buffer> handler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // Only the session id is carried over. Each incoming message gets a fresh random request
        // id, so frames on one socket share a session but are traced as separate requests.
        return socket.handler(getHandlerWithLogContext(logBeanCopy.getSessionId(), handler));
    }

    /**
     * Calls {@link SharedData#getClusterWideMap(String, Handler)
     * SharedData#getClusterWideMap(String, Handler)} and wraps the handler
     * setting the LogContext each time its called.
     * <p>
     *
     * @param name
     * @param resultHandler
     * @see SharedData#getClusterWideMap(String, Handler)
     * SharedData#getClusterWideMap(String, Handler)
     */
    public void getClusterWideMapWrapper(String name, final Handler<AsyncResult<AsyncMap<String, String>>> resultHandler) {
        SharedData sharedData = vertx.sharedData();
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // Each lookup of a cluster-wide map captures the caller's context for its result handler.
        sharedData.getClusterWideMap(name, getHandlerWithLogContext(logBeanCopy, resultHandler));
    }

    /**
     * Calls {@link AsyncMap#get(Object, Handler) AsyncMap#get(Object, Handler)}
     * and wraps the handler setting the LogContext each time its called.
     * <p>
     *
     * @param clusterSharedMap
     * @param key
     * @param resultHandler
     * @see AsyncMap#get(Object, Handler) AsyncMap#get(Object, Handler)
     */
    public void getFromSharedMap(AsyncMap<String, String> clusterSharedMap, String key,
            final Handler<AsyncResult<String>> resultHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        clusterSharedMap.get(key, getHandlerWithLogContext(logBeanCopy, resultHandler));
    }

    /**
     * Calls {@link AsyncMap#put(Object, Object, Handler) AsyncMap#put(Object, Object, Handler)}
     * and wraps the handler setting the LogContext each time its called.
     * <p>
     *
     * @param clusterSharedMap
     * @param key
     * @param value
     * @param completionHandler
     * @see AsyncMap#put(Object, Object, Handler) AsyncMap#put(Object, Object, Handler)
     */
    public void putInSharedMap(AsyncMap<String, String> clusterSharedMap, String key, String value,
            Handler<AsyncResult<Void>> completionHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        clusterSharedMap.put(key, value, getHandlerWithLogContext(logBeanCopy, completionHandler));
    }

    /**
     * Calls {@link AsyncMap#put(Object, Object, long, Handler) 
     * AsyncMap#put(Object, Object, long, Handler)} and wraps the handler setting the LogContext each time 
     * its called.
     * <p>
     *
     * @param clusterSharedMap
     * @param key
     * @param value
     * @param entryValidityInMilliseconds
     * @param completionHandler
     * @see AsyncMap#put(Object, Object, long, Handler) AsyncMap#put(Object, Object, long, Handler)
     */
    public void putInSharedMap(AsyncMap<String, String> clusterSharedMap, String key, String value, long entryValidityInMilliseconds,
            Handler<AsyncResult<Void>> completionHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The validity period is in milliseconds and is handed to the map together with the entry.
        clusterSharedMap.put(key, value, entryValidityInMilliseconds, getHandlerWithLogContext(logBeanCopy, completionHandler));
    }

    /**
     * Calls {@link MailClient#sendMail(MailMessage, Handler)
     * MailClient#sendMail(MailMessage, Handler)} and wraps the handler setting
     * the LogContext each time its called.
     * <p>
     *
     * @param mailClient
     * @param message
     * @param resultHandler
     * @return
     * @see MailClient#sendMail(MailMessage, Handler)
     * MailClient#sendMail(MailMessage, Handler)
     */
    public MailClient sendMail(MailClient mailClient, MailMessage message, Handler<AsyncResult<MailResult>> resultHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The result handler runs under the context of the code that sent the mail.
        return mailClient.sendMail(message, getHandlerWithLogContext(logBeanCopy, resultHandler));
    }

    /**
     * Calls {@link FileSystem#readFile(String, Handler) FileSystem#readFile(String, Handler)}
     * and wraps the handler setting the LogContext each time its called.
     * <p>
     *
     * @param fileSystem
     * @param sourcePath
     * @param handler
     * @return
     * @see FileSystem#readFile(String, Handler) FileSystem#readFile(String, Handler)
     */
    public FileSystem readFile(FileSystem fileSystem, String sourcePath, Handler<AsyncResult<Buffer>> handler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The read result handler logs under the caller's context, not that of the file-system
        // thread.
        return fileSystem.readFile(sourcePath, getHandlerWithLogContext(logBeanCopy, handler));
    }

    /**
     * Calls {@link FileSystem#exists(String, Handler) FileSystem#exists(String, Handler)}
     * and wraps the handler setting the LogContext each time its called.
     * <p>
     *
     * @param fileSystem
     * @param sourcePath
     * @param handler
     * @return
     * @see FileSystem#exists(String, Handler) FileSystem#exists(String, Handler)
     */
    public FileSystem existFile(FileSystem fileSystem, String sourcePath, Handler<AsyncResult<Boolean>> handler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        return fileSystem.exists(sourcePath, getHandlerWithLogContext(logBeanCopy, handler));
    }

    /**
     * Creates an FrejaHttpClient, a wrapper class for {@link io.vertx.core.http.HttpClient
     * HttpClient}. User can set a timeout for CONNECTING, but the READ must be
     * done over HttpClientRequest's {@link HttpClientRequest#setTimeout(long)
     * setTimeout} method. Default timeout(8 seconds) will be set for
     * CONNECTING if the method is called with one parameter. Pool-size from
     * {@link HttpClientOptions HttpClientOptions} can be set only over
     * the system property "com.ralvivia.frejaeid.commons.vertx.http-client-pool-size".
     * <p>
     *
     * @param httpClientOptions
     * @param connectTimeout
     * @return
     */
    public FrejaHttpClient createFrejaHttpClient(HttpClientOptions httpClientOptions, int connectTimeout) {
        // This changes the caller's options object in place. The value is in milliseconds.
        httpClientOptions.setConnectTimeout(connectTimeout);

        String HTTP_CLIENT_POOL_SIZE_KEY = "com.ralvivia.frejaeid.commons.vertx.http-client-pool-size";
        String size = System.getProperty(HTTP_CLIENT_POOL_SIZE_KEY);

        if (size != null) {
            // A property value that is not an integer makes this throw NumberFormatException and
            // no client is created. Without the property, the pool size already in the options is
            // kept.
            int maxPoolSize = Integer.parseInt(size);
            httpClientOptions.setMaxPoolSize(maxPoolSize);
        }

        return new FrejaHttpClient(vertx, httpClientOptions);

    }

    /**
     * Creates an FrejaHttpClient, a wrapper class for {@link io.vertx.core.http.HttpClient
     * HttpClient}. An connect-timeout of 8 seconds, 
     * with a pool-size will be set. Pool-size can be set over the system property
     * "com.ralvivia.frejaeid.commons.vertx.http-client-pool-size".
     *
     * @param httpClientOptions
     * @return 
     */
    public FrejaHttpClient createFrejaHttpClient(HttpClientOptions httpClientOptions) {
        // 8 * 1000 = 8000 ms connect timeout.
        return createFrejaHttpClient(httpClientOptions, CONNECT_TIMEOUT);
    }

    /**
     * Send a post http request while setting the LogContext each time its
     * called. A reading timeout of 20 seconds will be set automatically.
     *
     * @param frejaHttpClient
     * @param absoluteUri
     * @param successHandler
     * @param exceptionHandler
     * @return
     */
    public HttpClientRequest httpPost(FrejaHttpClient frejaHttpClient, String absoluteUri,
            final Handler<HttpClientResponse> successHandler,
            final Handler<Throwable> exceptionHandler) {

        // The lambda supplies the HTTP method. The URI, handler wrapping and timeout are all set
        // up in sendHttpRequest.
        return sendHttpRequest(absoluteUri, successHandler, exceptionHandler,
                (absUri, handler) -> frejaHttpClient.getHttpClient().postAbs(absUri, handler));
    }

    /**
     * Send a get http request setting the LogContext each time its called.
     * A reading timeout of 20 seconds will be set automatically.
     *
     * @param frejaHttpClient
     * @param absoluteUri
     * @param successHandler
     * @param exceptionHandler
     * @return
     */
    public HttpClientRequest httpGet(FrejaHttpClient frejaHttpClient, String absoluteUri,
            final Handler<HttpClientResponse> successHandler,
            final Handler<Throwable> exceptionHandler) {

        return sendHttpRequest(absoluteUri, successHandler, exceptionHandler,
                (absUri, handler) -> frejaHttpClient.getHttpClient().getAbs(absUri, handler));
    }

    /**
     * Wrapper method for {@link Vertx#setPeriodic(long, Handler)
     * Vertx#setPeriodic(long, Handler)} method which will execute a block of
     * code passed as a parameter periodically. It sets the same log context as
     * the current thread.
     * <p>
     * The blocking code that we want to execute periodically is represented by
     * {@link FrejaBlockingCodeWrapper FrejaBlockingCodeWrapper}. It is similar
     * to {@link Handler Handler} with exception that it will throw an (checked)
     * exception.
     * <p>
     *
     * @param delay
     *            the delay between two executions of the periodic timer
     * @param blockingCodeHandler
     *            specify the code that has to be executed
     * @return the unique ID of the timer
     */
    public long setPeriodic(long delay, FrejaBlockingCodeWrapper blockingCodeHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The returned id is what cancelTimer needs to stop the periodic execution.
        return vertx.setPeriodic(delay,
                getHandlerWithLogContext(logBeanCopy, timerId -> blockingCodeHandler.executeBlockingCode()));
    }

    /**
     * Wrapper method for {@link Vertx#setPeriodic(long, Handler)
     * Vertx#setPeriodic(long, Handler)} method which will execute a block of
     * code passed as a parameter periodically. It sets the same log context as
     * the current thread.
     * <p>
     * The blocking code that we want to execute periodically is represented by
     * {@link FrejaBlockingCodeWithTimerIdWrapper
     * FrejaBlockingCodeWithTimerIdWrapper}. It is similar to
     * {@link Handler Handler} with exception that it will throw an (checked)
     * exception and it passes as parameter the timer id.
     * <p>
     *
     * @param delay
     *            the delay between two executions of the periodic timer
     * @param blockingCodeWithTimerIdHandler
     *            specify the code that has to be executed
     * @return the unique ID of the timer
     */
    public long setPeriodic(long delay, FrejaBlockingCodeWithTimerIdWrapper blockingCodeWithTimerIdHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        // The firing timer's id is passed to the code, so it can stop its own timer through
        // cancelTimer.
        return vertx.setPeriodic(delay,
                getHandlerWithLogContext(logBeanCopy, timerId -> blockingCodeWithTimerIdHandler.executeBlockingCode(timerId)));
    }

    /**
     * Wrapper method for {@link Vertx#setTimer(long, Handler)
     * Vertx#setTimer(long, Handler)} method which will execute a block of code
     * passed as a parameter at a specific time in the future, after the
     * specified delay, in non periodic mode.
     * <p>
     * The blocking code that we want to execute at a future moment is
     * represented by {@link FrejaBlockingCodeWrapper
     * FrejaBlockingCodeWrapper}. It is similar to {@link Handler Handler} with
     * exception that it will throw an (checked) exception.
     * <p>
     *
     * @param delay
     *            the delay before the execution
     * @param blockingCodeHandler
     *            specify the code that has to be executed
     * @return the unique ID of the timer
     */
    public long setTimer(long delay, FrejaBlockingCodeWrapper blockingCodeHandler) {
        LogBean logBeanCopy = LogContext.get().makeCopy();
        return vertx.setTimer(delay,
                getHandlerWithLogContext(logBeanCopy, timerId -> blockingCodeHandler.executeBlockingCode()));
    }

    /**
     * Cancels the timer with the specified id.
     *
     * @param id
     *            The id of the timer to cancel
     * @return true if the timer was successfully cancelled, or false if the
     *         timer does not exist.
     */
    public boolean cancelTimer(long id) {
        return vertx.cancelTimer(id);
    }

    /**
     * Execute the passed http request by adding all the necessary handlers.
     * <p>
     *
     * @param absoluteUri
     * @param successHandler
     * @param exceptionHandler
     * @param httpRequest
     * @return
     */
    private HttpClientRequest sendHttpRequest(String absoluteUri, final Handler<HttpClientResponse> successHandler,
            final Handler<Throwable> exceptionHandler,
            BiFunction<String, Handler<HttpClientResponse>, HttpClientRequest> httpRequest) {
        LogBean logBeanCopy = LogContext.get().makeCopy();

        // The request is returned without being ended. The caller writes any body and ends it to
        // actually send it.
        HttpClientRequest httpClientRequest = httpRequest.apply(absoluteUri,
                getHandlerWithLogContext(logBeanCopy, successHandler));
        // The failure path uses the same captured bean as the success path, so both outcomes of
        // one request log under the same ids.
        httpClientRequest.exceptionHandler(getHandlerWithLogContext(logBeanCopy, exceptionHandler));
        // Connection-level errors are only logged, under whatever context is on the I/O thread at
        // that moment. They do not reach the caller's exception handler.
        httpClientRequest.connectionHandler(conn -> conn.exceptionHandler(e -> LOG.error("Failed to establish http connection.", e)));
        // 20000 ms. If no response data arrives within this time, the request fails through the
        // exception handler registered above.
        httpClientRequest.setTimeout(READ_TIMEOUT);

        return httpClientRequest;
    }

    /**
     * Wrap a handler such that it sets a new log context each time is called.
     * <p>
     *
     * @param handler
     * @return
     */
    protected <T> Handler<T> getHandlerWithLogContext(final Handler<T> handler) {
        // A fresh random session and request id are generated on every call, not once at wrap
        // time. Two invocations of the same wrapped handler never share ids.
        return t -> {
            LogBean logBean = LogBean.createNewLogBean(LogContext.generateRandomSessionId(),
                    LogContext.generateRandomRequestId(), null, null, null);
            LogContext.set(logBean);
            handler.handle(t);
        };
    }

    /**
     * Wrap a handler such that it sets the received sessionId as part of the
     * log context each time the handler is called.
     * <p>
     *
     * @param sessionId
     * @param handler
     * @return
     */
    protected <T> Handler<T> getHandlerWithLogContext(final String sessionId, final Handler<T> handler) {
        return t -> {
            LogBean logBean = LogBean.createNewLogBean(sessionId, LogContext.generateRandomRequestId(), null, null,
                    null);
            LogContext.set(logBean);
            handler.handle(t);
        };
    }

    /**
     * Wrap a handler such that it sets the received logBean as part of the log
     * context each time the handler is called.
     * <p>
     *
     * @param logBean
     * @param handler
     * @return
     */
    protected <T> Handler<T> getHandlerWithLogContext(LogBean logBean, final Handler<T> handler) {
        return t -> {
            // The context is not restored after the handler returns. It stays on the thread until
            // the next wrapped handler overwrites it.
            LogContext.set(logBean);
            handler.handle(t);
        };
    }

    /**
     * Generates a log bean from all the values existed in the current log bean
     * and makes sure that there are session id and request id, generating them
     * if missing.
     * <p>
     *
     * @return
     * @see LogContext LogContext
     */
    protected LogBean generateLogBean() {
        // Working on a copy leaves the thread's current context unchanged; only the returned bean
        // carries the generated ids.
        LogBean logBean = LogContext.get().makeCopy();
        // An empty string counts as missing, the same as null, and is replaced by a generated id.
        if (logBean.getSessionId() == null || logBean.getSessionId().isEmpty()) {
            logBean.setSessionId(LogContext.generateRandomSessionId());
        }
        if (logBean.getRequestId() == null || logBean.getRequestId().isEmpty()) {
            logBean.setRequestId(LogContext.generateRandomRequestId());
        }
        return logBean;
    }

    /**
     * Fills the logBean from LogContext with values from the header.
     * <p>
     *
     * @param headers
     */
    protected void loadLogBeanFromHeader(MultiMap headers) {
        // This is the live thread context, not a copy, so this method changes what every later log
        // call on this thread sees.
        LogBean logBean = LogContext.get();
        // Cleared first so values left on this thread by an earlier request cannot leak in. Any
        // header that is absent leaves its field cleared rather than keeping an old value.
        logBean.clear();
        populateLogBeanFromHeaders(logBean, headers);
    }

    /**
     * If a header exists in the headers it is set in the logBean.
     * <p>
     *
     * @param logBean
     * @param headers
     */
    private void populateLogBeanFromHeaders(LogBean logBean, MultiMap headers) {
        String sessionId = headers.get(LogContext.SESSION_ID);
        String requestId = headers.get(LogContext.REQUEST_ID);
        String flow = headers.get(LogContext.FLOW);
        String uuid = headers.get(LogContext.UUID);

        // A header is applied only when present. With no headers at all, the bean stays fully
        // cleared.
        if (sessionId != null) {
            logBean.setSessionId(sessionId);
        }
        if (requestId != null) {
            logBean.setRequestId(requestId);
        }
        if (flow != null) {
            logBean.setFlow(flow);
        }
        if (uuid != null) {
            logBean.setUuid(uuid);
        }
    }
}
