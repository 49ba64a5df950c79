/*
 * Client side of a handwriting-recognition service that talks to a server through a Client.
 * connect opens the link and waits on sessionLatch for a session; points build strokes, and
 * strokes build the ink. recognize sends a copy of the ink with a new request id and blocks on
 * that id's own latch. The message listener stores each response in maps keyed by id and releases
 * only the next expected id, so callers finish in id order. Completed results go to a queue that
 * getRecognizedResult drains; session state is shared between caller threads and the listener.
 */
package com.cylazo.service.hwr.serverbased.client;

import com.cylazo.service.hwr.common.OnConnectionChangedListener;
import com.cylazo.service.hwr.common.utils.Converter;
import com.cylazo.service.hwr.common.utils.DebugLog;
import com.cylazo.service.hwr.packet.DhwrOrientation;
import com.cylazo.service.hwr.packet.DhwrOrientation.Orientation;
import com.cylazo.service.hwr.packet.DhwrPacketData;
import com.cylazo.service.hwr.packet.DhwrPacketData.DhwrCommandType;
import com.cylazo.service.hwr.packet.DhwrPoint;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrInk;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrStroke;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult.DhwrResult;
import com.cylazo.service.hwr.packet.DhwrServerData.DhwrErrorCode;
import com.cylazo.service.hwr.packet.DhwrServerStatus;
import com.cylazo.service.hwr.packet.DhwrSessionRequestSet;
import com.cylazo.service.hwr.packet.DhwrSessionResponseSet;
import com.cylazo.service.hwr.packet.DhwrSetting;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerBasedHwr implements IOpenAPIHwr, IServerBasedHwr {
    public static final String LOG_TAG = "SDHWR";
    /**
     * Default wait in milliseconds for the server's session reply in sendAndAwaitSession;
     * setRequestSessionTimeout falls back to it for non-positive values.
     */
    public static final long DEFAULT_REQUEST_SESSION_TIMEOUT_MILLISECONDS = 2500;
    private static final int DEFAULT_TIMEOUT_MILLISECONDS = 2500;
    private static final String DEFAULT_MODEL_NAME = "test";

    /**
     * Set from the server's reply when a session is granted and cleared to null when it is
     * terminated; sent with every recognize packet and with the terminate packet.
     */
    UUID session;
    String availableLanguage = "";

    protected int mSavedPort = -1;
    protected String mSavedHost = null;
    protected String mSavedKey = null;
    protected String mModelName = null;

    /**
     * Non-null only while requestSession or terminateSession is waiting; the listener counts it
     * down on a session or terminate reply, so the listener checks it for null first.
     */
    CountDownLatch sessionLatch = null;

    /**
     * The request id counter is int type. So the max number is Integer.MAX_VALUE. And min number is Integer.MIN_VALUE.
     */

    private AtomicInteger requestIdCounter = new AtomicInteger(Integer.MIN_VALUE);

    /**
     * Id of the last request that was collected or timed out. It starts at MIN_VALUE because the
     * counter's first incrementAndGet yields MIN_VALUE + 1, which is then the expected next id.
     */
    int lastReturnedId = Integer.MIN_VALUE;
    /**
     * Raw maps keyed by the boxed request id: pending latches, successful DhwrResult objects, and
     * the DhwrErrorCode of every response received.
     */
    final ConcurrentHashMap recognizeLatches = new ConcurrentHashMap();
    final ConcurrentHashMap recognizeResults = new ConcurrentHashMap();
    final ConcurrentHashMap recognizeErrorCodes = new ConcurrentHashMap();

    /**
     * Filled by collectRecognizeResult and drained one item at a time by getRecognizedResult.
     */
    private final BlockingQueue<DhwrRecognizeResult.DhwrResult> resultQueue =
            new LinkedBlockingQueue<DhwrRecognizeResult.DhwrResult>();


    /**
     * Becomes SESSION only when the listener gets a successful session reply, CONNECTED after a
     * terminate reply, and DISCONNECTED after a transport exception.
     */
    protected DhwrServerStatus server = DhwrServerStatus.DISCONNECTED;
    private int recognizeTimeout = DEFAULT_TIMEOUT_MILLISECONDS;
    private long requestSessionTimeout = DEFAULT_REQUEST_SESSION_TIMEOUT_MILLISECONDS;

    protected final DhwrInk mInkData;
    protected DhwrStroke mStroke;
    protected DhwrSetting mSetting;

    protected Client client;
    protected OnConnectionChangedListener listener = new OnConnectionChangedListener();
    /**
     * Dispatches server packets by command type; it is the only code that stores recognize
     * responses, sets or clears the session, and counts down sessionLatch.
     */
    protected MessageListener mListener = new MessageListener() {

        @Override
        public void messageRecieved(Object message) {
            DhwrPacketData recieveMessage = (DhwrPacketData) message;

            switch (recieveMessage.commandType) {
                case RESULT_REQUEST_SESSION:
                    DhwrSessionResponseSet responseSession = (DhwrSessionResponseSet) recieveMessage.data;

                    DebugLog.printLog(DebugLog.LogLevel.DEBUG, "RESULT_REQUEST_SESSION acknowledged : " + responseSession.errorCode.name());

                    // On failure the session and status stay unchanged, so a caller that waited in
                    // connect sees hasSession() false and disconnects.
                    if (responseSession.errorCode == DhwrErrorCode.SUCCESS) {
                        session = responseSession.session;
                        availableLanguage = responseSession.availableLanguage;
                        server = DhwrServerStatus.SESSION;
                        listener.onSessionCreated();
                    } else {
                        listener.onSessionFailed(Converter.convertErrorCode(responseSession.errorCode));
                        DebugLog.printLog(DebugLog.LogLevel.ERROR, "REQUEST_SESSION fail : " + responseSession.errorCode.name());
                    }
                    // Counted down on success and on failure alike, so the waiting requestSession
                    // returns at once instead of running out its timeout.
                    if (sessionLatch != null) {
                        sessionLatch.countDown();
                    }
                    break;

                case RESULT_RECOGNIZE:
                    final DhwrRecognizeResult recognizeResult = (DhwrRecognizeResult) recieveMessage.data;
                    DebugLog.printLog(DebugLog.LogLevel.DEBUG, "SEND_USER_DATA acknowledged : "
                            + recognizeResult.errorCode.name() + "{" + Integer.toHexString(recieveMessage.requestId) + "}, [" + Integer.toHexString(lastReturnedId) + "]");
                    // A missing latch means the caller already timed out and removed it, so the
                    // late response is dropped without being stored.
                    CountDownLatch latch = (CountDownLatch) recognizeLatches.get(recieveMessage.requestId);
                    if (latch == null) {
                        DebugLog.printLog(DebugLog.LogLevel.WARN, "already TIME OUTTED requestId : " + Integer.toHexString(recieveMessage.requestId));
                        break;
                    }
                    // The error code is stored for every response, even on success, because
                    // hasPendingRequest treats an id as answered when it has an error code.
                    if (recognizeResult.errorCode == DhwrErrorCode.SUCCESS) {
                        recognizeResults.put(recieveMessage.requestId, recognizeResult.result);
                        recognizeErrorCodes.put(recieveMessage.requestId, recognizeResult.errorCode);
                    } else {
                        recognizeErrorCodes.put(recieveMessage.requestId, recognizeResult.errorCode);
                    }
                    // The latch is released here only when this response is next in order. For
                    // example, with lastReturnedId 5, a response for 7 is stored but waits; once
                    // id 6 is collected or times out, releaseLatch(6) frees 7.
                    if (isExpectedNextId(recieveMessage.requestId)) {
                        recognizeLatches.remove(recieveMessage.requestId);
                        latch.countDown();
                    }

                    break;

                // Terminating returns the status to CONNECTED, not DISCONNECTED, because the
                // transport link is still open.
                case RESULT_TERMINATE_SESSION:
                    session = null;
                    availableLanguage ="";
                    server = DhwrServerStatus.CONNECTED;
                    listener.onSessionTerminated();
                    if (sessionLatch != null) {
                        sessionLatch.countDown();
                    }
                    break;
            }
        }

        @Override
        public void exceptionCaught(final Throwable e) {
            DebugLog.printLog(DebugLog.LogLevel.ERROR, "exception Caught : " + e.getClass().getName());
            for (StackTraceElement element : e.getStackTrace()) {
                DebugLog.printLog(DebugLog.LogLevel.ERROR, "" + element);
            }
            // Listeners hear onDisconnected only if a live link was actually closed, but the
            // status below becomes DISCONNECTED in every case.
            if (client.isConnected()) {
                client.disconnect();
                listener.onDisconnected();
            }
            server = DhwrServerStatus.DISCONNECTED;

        }
    };


    /**
     * Compares ids with wraparound in mind. With lastReturnedId 5, id 3 counts as older; id -3
     * does not, because a negative id against a positive last id is taken as having wrapped past
     * MAX_VALUE.
     */
    protected boolean isOlderThanReturnedId(int requestId) {
        return requestId < lastReturnedId && (requestId >= 0 || lastReturnedId <= 0);
    }

    /**
     * True only for the id right after the last collected one, so a response arriving early is
     * held until its predecessor is done.
     */
    private boolean isExpectedNextId(int requestId) {
        return requestId == nextRequestId(lastReturnedId);
    }

    /**
     * Registers mListener on the client right away, so every reply from this client reaches this
     * object's maps and status.
     */
    public ServerBasedHwr(String host, int port, String key, String modelName, Client client) {
        mSavedHost = host;
        mSavedPort = port;
        mSavedKey = key;

        // A null model name is replaced by the default so the session request always carries a
        // model name.
        if (modelName == null) {
            mModelName = DEFAULT_MODEL_NAME;
        } else {
            mModelName = modelName;
        }
        mInkData = new DhwrInk();
        mStroke = new DhwrStroke();
        mSetting = new DhwrSetting();
        this.client = client;
        this.client.setMsgCallback(mListener);
    }

    public ServerBasedHwr(String host, int port, String modelName, Client client) {
        this(host, port, "", modelName, client);
    }

    public void setKey(String key) {
        mSavedKey = key;
    }

    /**
     * Opens the link, then requests a session with the saved key and blocks up to the session
     * timeout. If no session was granted, it disconnects at once. The returned status is whatever
     * the listener left in server, SESSION on success.
     */
    public DhwrServerStatus connect() {
        if (client.connect(mSavedHost, mSavedPort)) {
            listener.onConnected();
        }

        if (client.isConnected()) {
            requestSession(mSavedKey);
            if (!hasSession()) {
                disconnect();
            }
        }
        return server;
    }

    @Override
    public DhwrServerStatus connectServer() {
        // Opens the transport only; it neither requests a session nor changes the server field.
        return client.connect(mSavedHost, mSavedPort) ? DhwrServerStatus.CONNECTED : DhwrServerStatus.DISCONNECTED;
    }

    /**
     * Returns after the listener's reply or after the timeout; callers check hasSession() to learn
     * which happened.
     */
    protected void requestSession(String key) {
        DhwrPacketData requestSession = new DhwrPacketData();
        DhwrSessionRequestSet session = new DhwrSessionRequestSet();
        session.key = key;
        session.modelName = mModelName;
        requestSession.data = session;
        requestSession.commandType = DhwrCommandType.REQUEST_SESSION;
        sendAndAwaitSession(requestSession);
    }

    /**
     * Rebuilds the language list from the first mHwrLanguageArrayCount rows, taking each row's
     * elements 0 and 1 as a pair; rows beyond the count are ignored.
     */
    public void setAttribute(int msec, int mHwrLanguageArray[][], int mHwrLanguageArrayCount, int mHwrMaxCandidate, String charset) {
        mSetting.clearLanguage();
        for (int i = 0; i < mHwrLanguageArrayCount; i++) {
            mSetting.addLanguage(mHwrLanguageArray[i][0], mHwrLanguageArray[i][1]);
        }
        mSetting.setMaxCandidate(mHwrMaxCandidate);
        // With a null or empty charset, setUserCharSet is not called.
        if (charset != null && charset.length() > 0) {
            mSetting.setUserCharSet(charset);
        }

    }

    /**
     * Replaces the setting object itself; later setCoordinate calls change this new object.
     */
    public void setAttribute(DhwrSetting setting) {
        mSetting = setting;
    }

    public void addPoint(int x, int y) {
        mStroke.add(new DhwrPoint(x, y));
    }

    /**
     * The stroke is cloned before being cleared, so the ink keeps its own copy and the reused
     * mStroke can start the next stroke empty.
     */
    public void endStroke() {
        mInkData.add((DhwrStroke) mStroke.clone());
        mStroke.clear();
    }

    @Override
    public DhwrErrorCode recognize() {
        // Fails fast without a session or with empty ink, so no request id is used up and nothing
        // is sent.
        if (!hasSession())
            return DhwrErrorCode.SESSION_FAIL;
        if (mInkData.isEmpty())
            return DhwrErrorCode.NO_RESULT;

        // Ids come from an atomic counter, so concurrent callers get distinct, increasing ids that
        // wrap from MAX_VALUE to MIN_VALUE, just as nextRequestId does.
        int requestId = requestIdCounter.incrementAndGet();
        if (sendAndAwaitRecognize(requestId, createRecognizePacket(requestId))) {
            return collectRecognizeResult(requestId);
        } else {
            handleRecognizeTimeout(requestId);
            return DhwrErrorCode.CONNECTION_TIMEOUT;
        }
    }

    private void handleRecognizeTimeout(int requestId) {
        DebugLog.printLog(DebugLog.LogLevel.WARN, "recognize TIMEOUT : " + Integer.toHexString(requestId));
        // The latch is removed first, so a response arriving later finds no latch and is dropped
        // by the listener.
        recognizeLatches.remove(requestId);
        synchronized (this) {
            // A timed-out id counts as returned, so a later request already answered can be
            // released rather than waiting on this one.
            lastReturnedId = requestId;
            releaseLatch(requestId);
        }
    }

    /**
     * Returns true only when the latch was counted down within the recognize timeout; an interrupt
     * also returns false and is treated as a timeout.
     */
    private boolean sendAndAwaitRecognize(int requestId, DhwrPacketData packet) {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is registered before the packet is sent, so even a very fast response finds it
        // in the map.
        synchronized (this) {
            recognizeLatches.put(requestId, latch);
        }
        DebugLog.printLog(DebugLog.LogLevel.DEBUG, "[" + Thread.currentThread().getId() + "]recognize requestId : " + Integer.toHexString(requestId));

        client.sendMessageToServer(packet);

        boolean recognized = false;
        try {
            recognized = latch.await(getRecognizeTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
        return recognized;
    }

    private DhwrErrorCode collectRecognizeResult(int requestId) {
        DhwrErrorCode errorCode = (DhwrErrorCode) recognizeErrorCodes.get(requestId);
        // A SUCCESS code without a stored result is reported as NO_RESULT, and other error codes
        // are returned as received.
        if (errorCode == DhwrErrorCode.SUCCESS) {
            DhwrRecognizeResult.DhwrResult result = (DhwrRecognizeResult.DhwrResult) recognizeResults.get(requestId);
            if (result != null) {
                resultQueue.offer(result);
            } else {
                errorCode = DhwrErrorCode.NO_RESULT;
            }
        }
        // The entries for this id are removed so the maps do not grow with each request.
        recognizeResults.remove(requestId);
        recognizeErrorCodes.remove(requestId);
        // Updating lastReturnedId and releasing the next latch happen under the same lock that
        // sendAndAwaitRecognize uses to register latches.
        synchronized (this) {
            lastReturnedId = requestId;
            releaseLatch(requestId);
        }
        return errorCode;
    }

    /**
     * Frees the next id's waiter only if its response has already arrived. Otherwise the listener
     * frees it later, because that id is then the expected next one.
     */
    private void releaseLatch(int requestId) {
        int nextId = nextRequestId(requestId);
        if (hasPendingRequest(nextId)) {
            CountDownLatch nextLatch = (CountDownLatch) recognizeLatches.get(nextId);
            if (nextLatch != null) {
                recognizeLatches.remove(nextId);
                nextLatch.countDown();
            }
        }
    }

    private DhwrPacketData createRecognizePacket(int requestId) {
        DhwrPacketData packet = new DhwrPacketData();
        packet.commandType = DhwrCommandType.SEND_RECOGNIZE_DATA;
        packet.data = buildRecognizeInformation();
        packet.requestId = requestId;
        return packet;
    }

    private DhwrRecognizeInformation buildRecognizeInformation() {
        DhwrRecognizeInformation recognizeInfo = new DhwrRecognizeInformation();
        // The ink is cloned, so strokes added or cleared after the send do not change the packet;
        // the setting is passed by reference.
        recognizeInfo.ink = (DhwrInk) mInkData.clone();
        recognizeInfo.session = session;
        recognizeInfo.setting = mSetting;
        return recognizeInfo;
    }

    /**
     * Every response puts an entry in recognizeErrorCodes, so an id that received just an
     * error code counts as pending here too.
     */
    private boolean hasPendingRequest(int requestId) {
        return recognizeErrorCodes.get(requestId) != null;
    }

    private int nextRequestId(int requestId) {
        // Wraps like int overflow: the id after MAX_VALUE is MIN_VALUE.
        return requestId == Integer.MAX_VALUE ? Integer.MIN_VALUE : requestId + 1;
    }

    public void inkClear() {
        mInkData.clear();
    }

    /**
     * Ends any session before closing the link, then reports the client's own view of the status
     * rather than the server field.
     */
    public DhwrServerStatus disconnect() {
        if (hasSession()) {
            terminateSession();
        }
        if (client.disconnect()) {
            listener.onDisconnected();
        }

        return client.serverStatus();
    }

    public DhwrServerStatus disconnectServer() {
        // Reports DISCONNECTED only when the client says the disconnect succeeded; it leaves the
        // session and the server field alone.
        return client.disconnect() ? DhwrServerStatus.DISCONNECTED : DhwrServerStatus.CONNECTED;
    }

    /**
     * Waits at most a fixed 1000 ms for the terminate reply; the listener clears the session and
     * sets CONNECTED when that reply comes.
     */
    private void terminateSession() {
        DebugLog.printLog(DebugLog.LogLevel.DEBUG, "terminateSession");
        final DhwrPacketData terminate = new DhwrPacketData();
        terminate.commandType = DhwrCommandType.TERMINATE_SESSION;
        terminate.data = session;
        sessionLatch = new CountDownLatch(1);
        client.sendMessageToServer(terminate);
        try {
            sessionLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.printLog(DebugLog.LogLevel.ERROR, e.getMessage());
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        sessionLatch = null;
    }

    public DhwrResult getRecognizedResult() {
        // Returns null when no result is queued; each result is handed out once, in the order
        // collected.
        return resultQueue.poll();
    }

    /**
     * True only while the status is SESSION, which only the listener sets after a successful
     * session reply.
     */
    public boolean hasSession() {
        if (server == DhwrServerStatus.SESSION) {
            return true;
        } else {
            return false;
        }
    }

    public void destroy() {
        client.destory();
    }

    public void setLogEnable() {
        DebugLog.setLogEnable(true);
    }

    public void setLogDisable() {
        DebugLog.setLogEnable(false);
    }

    public void setLogLevel(DebugLog.LogLevel level) {
        DebugLog.setLogLevel(level);
    }

    /**
     * Replaces the default listener that connect, disconnect and the message listener notify.
     */
    public void setOnConnectionChangedListener(OnConnectionChangedListener listener) {
        this.listener = listener;
    }

    public void setWritingArea(int mHwrWA_Left, int mHwrWA_Top, int mHwrWA_Right, int mHwrWA_Bottom, int aspectRatio) {
        if (!hasSession()) {
            return;
        }
    }

    /**
     * A fresh latch is made before sending so the listener can count down the reply even if it
     * arrives right away; it is reset to null afterwards.
     */
    private void sendAndAwaitSession(DhwrPacketData requestSession) {
        sessionLatch = new CountDownLatch(1);
        client.sendMessageToServer(requestSession);
        try {
            sessionLatch.await(getRequestSessionTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.printLog(DebugLog.LogLevel.ERROR, e.getMessage());
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        sessionLatch = null;
    }

    /**
     * Sets the axis.
     *
     * @param aAxisID VALUE is the following. 0, 1, 2, 3
     */
    public void setCoordinate(int aAxisID) {

        if (!hasSession()) {
            return;
        }

        Orientation x = Orientation.INCREASING;
        Orientation y = Orientation.INCREASING;

        // Axis id 1 reverses x, 2 reverses y, 3 reverses both; 0 and any other value keep both
        // increasing.
        switch (aAxisID) {
            case 1:
                x = Orientation.DECREASING;
                break;
            case 2:
                y = Orientation.DECREASING;
                break;
            case 3:
                x = Orientation.DECREASING;
                y = Orientation.DECREASING;
                break;
            default:
                x = Orientation.INCREASING;
                y = Orientation.INCREASING;
                break;
        }
        mSetting.setOrientation(new DhwrOrientation(x, y));
    }

    /**
     * An empty string until a session is granted, and again after it is terminated.
     */
    public String availableLanguageList() {
        return availableLanguage;
    }

    /**
     * The final ink object is emptied and refilled rather than replaced, so everything holding
     * mInkData sees the new strokes.
     */
    public void putInkData(DhwrInk data) {
        mInkData.clear();
        mInkData.addAll(data);

    }

    /**
     * Registers the listener on the new client so its replies update this object.
     */
    public void setHWRClient(Client client) {
        this.client = client;
        this.client.setMsgCallback(mListener);
    }

    @Override
    public DhwrErrorCode recognizeOpenAPI() {
        // Unlike recognize, this path needs no session, only non-empty ink; it differs only in the
        // command type it sends.
        if (mInkData.isEmpty())
            return DhwrErrorCode.NO_RESULT;

        int requestId = requestIdCounter.incrementAndGet();
        if (sendAndAwaitRecognize(requestId, createRecognizeOpenApiPacket(requestId))) {
            return collectRecognizeResult(requestId);
        } else {
            handleRecognizeTimeout(requestId);
            return DhwrErrorCode.CONNECTION_TIMEOUT;
        }
    }

    private DhwrPacketData createRecognizeOpenApiPacket(int requestId) {
        DhwrPacketData packet = new DhwrPacketData();
        packet.commandType = DhwrCommandType.SEND_RECOGNIZE_DATA_OF_RESTAPI;
        packet.data = buildRecognizeInformation();
        packet.requestId = requestId;
        return packet;
    }

    public int getRecognizeTimeout() {
        return recognizeTimeout;
    }

    public void setRecognizeTimeout(int recognizeTimeout) {
        // A zero or negative value falls back to the default; for example, setRecognizeTimeout(0)
        // stores 2500 ms.
        if (recognizeTimeout <= 0 || recognizeTimeout > Integer.MAX_VALUE) {
            recognizeTimeout = DEFAULT_TIMEOUT_MILLISECONDS;
        }

        this.recognizeTimeout = recognizeTimeout;
    }

    /**
     * @return request session timout (ms)
     */
    public long getRequestSessionTimeout() {
        return requestSessionTimeout;
    }

    /**
     * @param requestSessionTimeout (ms)
     */
    public void setRequestSessionTimeout(long requestSessionTimeout) {
        // A zero or negative value is replaced by the 2500 ms default before it is stored.
        if (requestSessionTimeout <= 0 || requestSessionTimeout > Long.MAX_VALUE) {
            requestSessionTimeout = DEFAULT_REQUEST_SESSION_TIMEOUT_MILLISECONDS;
        }

        this.requestSessionTimeout = requestSessionTimeout;
    }
}
