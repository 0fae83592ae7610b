/*
 * Streams queued media packets to an RTMP server through native methods. Producers call
 * enqueuePacket, which fills a timestamp-ordered priority queue. start4 starts a worker thread
 * that connects using the URL from setUrl, then runs sendLoop; sendLoop dequeues packets, drops
 * some under backlog and writes the rest natively. A failed write marks the sender disconnected
 * and posts reconnectTask to a dedicated HandlerThread. After a successful reconnect, the saved
 * key packets are re-queued with fresh timestamps. Events reach the listeners through messages on
 * the constructing thread's looper, and stop shuts all of this down.
 */
package com.ixdatia.recorder.rtmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdatia.recorder.utils.LogUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;

public class TDRecordSender {
    private HandlerThread handlerThread;         // 重连使用的handlerThread
    private volatile boolean connected = false;  // 当前连接状态，true为已连接
    private Thread workerThread;                 // 发包线程
    private boolean closed = false;              // 标志rtmp连接已关闭，用于避免在关闭连接后触发一次错误的重连

    /**
     * The methods run on the looper thread of eventHandler, not on the network thread that raised
     * the event.
     */
    public interface ConnectionListener {
        /**
         * Called when the RTMP URL is set.
         */
        void onUrlSet(TDRecordSender sender);

        /**
         * Called when the RTMP sender successfully connects with the server.
         */
        void onConnected(TDRecordSender sender);

        /**
         * Called when the RTMP stream is opened for sending.
         */
        void onStreamOpened(TDRecordSender sender);

        /**
         * Called when writing a packet took longer than 500 ms, at most once every 3 seconds.
         */
        void onStatsReport(TDRecordSender sender);
    }

    /**
     * type receives one of the RTMP_ERROR_* codes; every error posted in this class passes 0 for
     * errCode and null for errMsg.
     */
    public interface ErrorListener {
        /**
         * Called if a networking error has occured.
         */
        void onError(TDRecordSender sender, int type, int errCode, String errMsg);
    }

    /**
     * bitrate is in bits per second, measured over the last stats interval.
     */
    public interface BitrateListener {
        /**
         * Called periodically to report current bitrate.
         */
        void onBitrate(TDRecordSender sender, int bitrate);
    }

    /**
     * vbit is -1 after sustained congestion, or 1 after a long stable stretch in which the last
     * interval sent more than was queued.
     */
    public interface CongestionListener {
        void onCongestion(TDRecordSender sender, int vbit);
    }

    // 重连通知回调
    public interface ReconnectListener {
        /**
         * 当发生一次重连后回调
         * @param count 重连次数
         * @param success 重连是否成功
         */
        void onReconnect(int count, boolean success);
    }

    /**
     * Reads the listener fields when a message is handled, so a listener set after an event was
     * posted still receives it.
     */
    private class EventHandler2 extends Handler {
        private TDRecordSender sender;

        private EventHandler2(TDRecordSender sender, Looper looper) {
            super(looper);
            this.sender = sender;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RTMP_OPEN_URL:
                    if (connectionListener != null) {
                        connectionListener.onUrlSet(sender);
                    }
                    break;
                case RTMP_CONNECTED:
                    if (connectionListener != null) {
                        connectionListener.onConnected(sender);
                    }
                    break;
                case RTMP_OPENED_STREAM:
                    if (connectionListener != null) {
                        connectionListener.onStreamOpened(sender);
                    }
                    break;
                case RTMP_STAT_REPORT:
                    if (connectionListener != null) {
                        connectionListener.onStatsReport(sender);
                    }
                    break;
                case RTMP_ERROR:
                    Log.e("TDRecordSender", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (errorListener != null) {
                        // msg.arg1 carries the error code and msg.arg2 the extra value from
                        // sendEventMessage; a non-String obj becomes a null message.
                        errorListener.onError(sender, msg.arg1, msg.arg2, (msg.obj instanceof String) ? (String) msg.obj : null);
                    }
                    break;
                case RTMP_BITRATE:
                    if (bitrateListener != null) {
                        bitrateListener.onBitrate(sender, msg.arg1);
                    }
                    break;
                case RTMP_CONGESTION:
                    if (congestionListener != null) {
                        congestionListener.onCongestion(sender, msg.arg1);
                    }
                    break;
                default:
                    Log.e("TDRecordSender", "Unknown message type " + msg.what);
                    break;
            }
        }
    };

    static {
        // The native methods below can only be called once this library has loaded; loading runs
        // once, when the class is initialised.
        System.loadLibrary("rtmp_jni");
        LogUtils.d("td-record-sdk", "rtmp_jni.so loaded");
    }

    // 使用Object做锁，同步状态相关的操作
    private final Object stateLock = new Object();

    /**
     * Runs on the Timer thread from startStats. It turns the byte counters into rates and posts
     * congestion and bitrate events.
     */
    private class BitrateStatsTask extends TimerTask {
        private long intervalMs;
        private int congestedTicks = 0;
        private int stableTicks = 0;

        private BitrateStatsTask(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            int sentBitrate;
            int addedBitrate;
            int sendRate = 0;
            int lastSumAdded = 0;

            synchronized (statsLock) {
                // Byte counters are read and cleared under statsLock, so no bytes added by
                // sendLoop or enqueuePacket fall between two intervals. Example: 50000 bytes in
                // 1000 ms give 400000 bps.
                sentBitrate = (int) (sentBytes * 8L * 1000L / intervalMs);
                sentBytes = 0;
                addedBitrate = (int) (addedBytes * 8L * 1000L / intervalMs);
                addedBytes = 0;
            }
            if (connected) {
                // Shifts a five-interval window of kbps values; slot 0 holds the newest. The
                // window changes only while connected.
                for (int i = 4; i > 0; i--) {
                    sentBitrates[i] = sentBitrates[i - 1];
                    addBitrates[i] = addBitrates[i - 1];
                }
                sentBitrates[0] = sentBitrate / 1000;
                addBitrates[0] = addedBitrate / 1000;

                // While disconnected both sums stay 0, so the comparisons below see equal sent and
                // queued rates.
                for (int i = 0; i < 5; i++) {
                    sendRate += sentBitrates[i];
                    lastSumAdded += addBitrates[i];
                }
            }

            statTicks++;
            // statTicks lives in the outer class and is never reset, so only the first five ticks
            // after construction skip the congestion check.
            if (statTicks > 5) {
                if (connected) {
                    // Queued more than 10% above sent counts as congested: 1200 queued against
                    // 1000 sent exceeds 1100.
                    if (lastSumAdded > sendRate * 1.1f) {
                        congestedTicks++;
                        stableTicks = 0;
                    } else if (sendRate >= lastSumAdded || (sendRate < lastSumAdded && sendRate > lastSumAdded*0.95f)) {
                        congestedTicks = 0;
                        stableTicks++;
                    } else {
                        congestedTicks = 0;
                        stableTicks = 0;
                    }


                    // Uses only the current interval, in kbps, not the five-slot sums.
                    int diffBitrate = (sentBitrate - addedBitrate) / 1000;

                    // Three consecutive congested ticks post -1 and restart counting, so at most
                    // one signal comes per three ticks.
                    if (congestedTicks >= 3) {
                        congestedTicks = 0;
                        stableTicks = 0;

                        sendEventMessage(RTMP_CONGESTION, -1, 0, null);
                    }

                    // Forty consecutive stable ticks post +1 only if this interval sent more than
                    // it queued. The counters reset either way.
                    if (stableTicks >= 40) {
                        if (diffBitrate > 0) {
                            sendEventMessage(RTMP_CONGESTION, 1, 0, null);
                        }

                        congestedTicks = 0;
                        stableTicks = 0;
                    }
                }
            }



            // Posted on every tick, even while disconnected.
            sendEventMessage(RTMP_BITRATE, sentBitrate, 0, null);
        }
    }

    /**
     * Kept from start4 so that stop can unregister the receiver with the same
     * LocalBroadcastManager.
     */
    private Context context;

    /**
     * Callers treat a negative return from these as failure; for rtmpWrite and rtmpWriteAudio, -1
     * marks a failed write and a positive value a sent packet.
     */
    private native int rtmpInit();

    private native int rtmpUninit();

    private native int rtmpState();

    private native int rtmpSetoutputurl(String url);

    private native int rtmpConnect();

    private native int rtmpClose();

    private native int rtmpOpenStream();

    private native int rtmpWrite(byte[] data, int len);

    private native int rtmpWriteAudio(byte[] data, int len, long timestamp);

    /**
     * Stays null when the constructing thread has no looper and no main looper exists; events are
     * then dropped with a warning.
     */
    private EventHandler2 eventHandler;


    private ErrorListener errorListener;
    private ConnectionListener connectionListener;
    private BitrateListener bitrateListener;
    private CongestionListener congestionListener;
    private ReconnectListener reconnectListener;

    // 是否启动自动重连，默认为true
    private boolean autoReconnect = true;
    // 最大重连次数，默认为5次
    private int maxRetries = 5;
    // 两次重连之间的时间间隔，单位毫秒，默认为5秒
    private long retryIntervalMs = 5000;
    private boolean started = false;
    // 已经发起的重连次数，如果连接中断了则该字段表示尝试的重连次数
    private int reconnectCount = 0;

    // -------------------------------------------------------------------------------------------
    // For sending packets to RTMP server using rtmpWrite()
    // -------------------------------------------------------------------------------------------

    // 发送队列，按照时间戳排序
    private PriorityQueue<MediaPacket> sendQueue;
    private final Object queueLock = new Object();
    /**
     * Counts queued video and audio packets; sendLoop uses the counts to decide when to dequeue.
     */
    private PacketStats sendQueueStats = new PacketStats();

    /**
     * Last timestamps queued per type, used to restamp saved key packets after a reconnect and to
     * align video with audio.
     */
    private int lastAudioTsAdded = 0;
    private int lastVideoTsAdded = 0;

    // -------------------------------------------------------------------------------------------
    // Sending statistics
    // -------------------------------------------------------------------------------------------
    private boolean videoResetPending = false; //重新校正发送帧的pts

    private boolean audioResetPending = false;

    // PTS of the last video packet checked for dropping
    private long lastVideoTs;

    // PTS of the last audio packet checked for dropping
    private long lastAudioTs;

    // Time in milliseconds of sending the previous packet
    private long lastSendTime;

    // 最后一个出队发送的视频包时间戳
    private long lastVideoDequeuedTs = 0;

    // 最后一个出队发送的音频包时间戳
    private long lastAudioDequeuedTs = 0;

    // 标记当前视频处于丢帧模式
    private volatile boolean videoDropMode = false;

    // 视频总的丢包次数
    private int videoDropCount = 0;
    // 音频总的丢包次数
    private int audioDropCount = 0;

    // -------------------------------------------------------------------------------------------
    // Statistics and bitrate computation
    // -------------------------------------------------------------------------------------------
    private FpsCounter videoFpsCounter = new FpsCounter();
    private FpsCounter audioFpsCounter = new FpsCounter();

    /**
     * Estimates frames per second over windows longer than 2 s; fps changes only when a window
     * closes. For example, 61 frames over 2030 ms give about 30.05.
     */
    public static class FpsCounter {
        private float fps = 0.0f;
        private int frameCount;
        private long windowStartMs;

        public void recordFrame() {
            // A window opens on the first frame after a reset, so the time between windows is not
            // counted.
            if (frameCount == 0) {
                windowStartMs = System.currentTimeMillis();
            }
            ++frameCount;
            long nowMs = System.currentTimeMillis();
            long diffMs = nowMs - windowStartMs;
            if (diffMs > 2000) {
                fps = (float) frameCount / diffMs * 1000.0f;
                windowStartMs = nowMs;
                frameCount = 0;
            }
        }
    }

    private BitrateStatsTask statsTask;
    private Timer statsTimer;

    // The number of bytes transmitted during the interval for bitrate computation
    private int sentBytes;
    private int addedBytes; //送入到发送队列的byte
    /**
     * Kbps history per stats tick; index 0 is the newest.
     */
    private double sentBitrates[] = new double[5];
    private double addBitrates[] = new double[5];
    private int statTicks = 0;



    /**
     * Time of the last event sent by reportStat; it enforces the 3-second spacing.
     */
    private long lastStatsTime = 0;
    // URL to connect to in case we are not connected
    private String pendingUrl = "";
    // URL used for reconnecting
    private String rtmpUrl;
    /**
     * Replaced on every start4; connect, sendLoop, enqueuePacket and the trimming methods use it,
     * so none of them may run before start4.
     */
    private PacketTracker packetTracker = null;
    /**
     * Set by flushPendingPackets; while true, enqueuePacket discards video packets until one has
     * frameType 5.
     */
    private boolean resyncPending = false;

    /**
     * Resolves the URL's host in its own thread, making at most three attempts, and only logs the
     * first address found.
     */
    private static class DnsResolveTask implements Runnable {
        private String url;

        public DnsResolveTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Uri uri = Uri.parse(url);

            String domain = uri.getHost();
            if (TextUtils.isEmpty(domain)) {
                return;
            }

            int count = 0;
            InetAddress address = null;
            // A success breaks out at once; each exception counts as one attempt, so an unknown
            // host gives up after three.
            while (count<3) {
                try {
                    address = InetAddress.getByName(domain);
                    break;
                } catch (Exception e) {
                    count++;
                }
            }
            if (address != null) {
                LogUtils.d("DNSResultReporter", "uplive_server_ip:" + address.getHostAddress());
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setReconnectListener(ReconnectListener listener) {
        this.reconnectListener = listener;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setRetryIntervalMs(long retryIntervalMs) {
        this.retryIntervalMs = retryIntervalMs;
    }

    /**
     * Reads the size without queueLock, so the value can already be stale when returned.
     */
    public int getQueueSize() {
        return sendQueue.size();
    }

    /**
     * Events go to the calling thread's looper if it has one, otherwise to the main looper. The
     * reconnect HandlerThread starts here and lives until stop.
     */
    public TDRecordSender() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler2(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler2(this, looper);
        } else {
            eventHandler = null;
        }

        // Orders packets by ascending timestamp, so audio and video interleave by time whatever
        // their arrival order.
        sendQueue = new PriorityQueue<MediaPacket>(10, new Comparator<MediaPacket>() {
            @Override
            public int compare(MediaPacket pkt1, MediaPacket pkt2) {
                return (pkt1.timestamp - pkt2.timestamp);
            }
        });

        // 初始化重连线程
        handlerThread = new HandlerThread("rtmp_reconnect");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        rtmpInit();
    }

    /**
     * Registered in start4 for the local "net_work_changed" action only, so system broadcasts
     * never reach it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net_work_changed")) {
                onNetworkChanged();
            }

        }

    };

    // 重连任务
    // FIXME 如果rtmpConnect/rtmpOpenStream阻塞，重连可能会阻塞
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copy, so repeated posts do not stack into several attempts.
            handler.removeCallbacks(reconnectTask);

            // 正在尝试重连直接返回
            if (running) {
                return;
            }

            running = true;

            // 这里加锁主要目的是为了防止stop同时，excute又成功被调用
            synchronized (TDRecordSender.this.stateLock) {
                // 此处需要注意stop方法也会加锁，这里取到锁之后就只要判断当前是否被关闭了，否则才会真正执行重连
                if (closed) {
                    return;
                }

                // 先做重连
                reconnect();
            }

            // Counts attempts since the last success. It is also reset by start4.
            reconnectCount++;
            // 回调重连之后的结果，不管成功还是失败，同时回调当前重连次数
            if (reconnectListener != null) {
                reconnectListener.onReconnect(reconnectCount, connected);
            }

            if (!connected) {
                // 远程连接已经被关闭同时连接还未成功认为本次重连不成功，否则会尝试下一次重连，需要注意开启自动重连才需要检查是否还要继续重连
                if (!closed && autoReconnect) {
                    // 如果已经超过最大重连次数则报错，否则继续尝试重连
                    if (reconnectCount > maxRetries) {
                        sendEventMessage(RTMP_ERROR, RTMP_ERROR_CONNECTION, 0, null);
                    } else {
                        // Retry later
                        handler.postDelayed(reconnectTask, retryIntervalMs);
                    }
                }
            } else {
                // Re-queues the saved key packets so the server receives decoder headers before
                // new frames.
                flushPendingPackets();

                // 连接成功了，清空重连次数
                reconnectCount = 0;

                // 更新最后一次重连时间戳
                lastResetTime = System.currentTimeMillis();
            }

            running = false;
        }
    };

    // 标识是否在重连中
    private volatile boolean running = false;
    // 重连使用的handler
    private Handler handler;
    // 上次重连成功的时间戳
    private long lastResetTime = 0;
    // 用于同步统计信息的锁对象，其中包括字段 sentBytes/addedBytes
    private final Object statsLock = new Object();

    /**
     * Call setUrl first, because connect reads pendingUrl on the worker thread. The call resets
     * the per-session state, creates a fresh tracker, registers the network receiver and starts
     * the worker, which connects and then runs sendLoop until interrupted.
     */
    public void start4(Context context) {
        lastVideoPacket = null;
        lastAudioPacket = null;

        reconnectCount = 0;
        closed = false;

        // A new tracker for each start; it holds no thread or timer, so nothing stops it.
        packetTracker = new PacketTracker(this);
        packetTracker.start();

        lastVideoTsAdded = 0;
        lastAudioTsAdded = 0;

        IntentFilter filter = new IntentFilter("net_work_changed");
        LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver, filter);

        // 记录context
        this.context = context;

        // 启动连接并推送
        synchronized (stateLock) {
            // Created under stateLock, so a concurrent stop either sees this thread and interrupts
            // it or runs before it exists.
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Create a new RTMP session
                        connect();
                        synchronized (stateLock) {
                            // connect does not retry by itself, so a failed first connect is
                            // retried here, unless stop has already set closed.
                            if (!closed && !connected && autoReconnect) {
                                handler.postDelayed(reconnectTask, retryIntervalMs);
                            }
                        }
                        sendLoop();


                    } catch (Exception e) {
                        // An interrupt from stop surfaces here as InterruptedException from a
                        // sleep in sendLoop and ends the thread.
                        Log.e("td-record-sdk", "worker: thread exception. e＝" + e);
                        e.printStackTrace();
                    }
                }
            });
            workerThread.start();
        }
    }

    /**
     * Network packet sending loop, it keeps the packets in order and drops expired packets on a congested network.
     */
    private void sendLoop() throws InterruptedException {
        // sendLoop起来的时候把最后一个视频和音频的时间戳置为0
        lastVideoDequeuedTs = 0;
        lastAudioDequeuedTs = 0;

        // Thread.interrupted clears the flag it reads, so the loop exits on the first interrupt it
        // sees.
        while (!Thread.interrupted()) {
            // Wait for the connection
            // 如果还没有connected的情况下，则一直会等在这里
            while (!connected) {
                // Polls every 10 ms while disconnected; packets keep piling up in the queue
                // meanwhile.
                Thread.sleep(10);
            }

            // 视频队列里多于5个包并且音频队列里多于15个包，或者发送队列多于60个包时，才出队发送
            if ((sendQueueStats.videoCount > 5 && sendQueueStats.audioCount > 15) || (sendQueue.size() > 60))
            {
                MediaPacket packet = null;
                synchronized (queueLock)
                {
                    // The size read above was taken without the lock, so it is checked again here;
                    // an empty queue also zeroes the counters.
                    if (sendQueue.size() <= 0) {
                        sendQueueStats.reset();
                        continue;
                    }
                    packet = sendQueue.remove();
                    sendQueueStats.removePacket(packet);
                }

                // 记录当前视频或音频包时间戳
                if (packet.packetType == 11) {
                    lastVideoDequeuedTs = packet.timestamp;
                } else if (packet.packetType == 12) {
                    lastAudioDequeuedTs = packet.timestamp;
                }

                // Dropped packets are counted but never written, and sendBytes does not include
                // them.
                if (shouldDrop(packet)) {
                    packetTracker.recordDrop(packet);
                    recordDrop(packet);
                    continue;
                }

                // Send the packet
                lastSendTime = System.currentTimeMillis();

                int res = 0;
                // Audio passes its timestamp to the native writer; all other packets go as raw
                // bytes only.
                if (packet.packetType == 12) {
                    res = this.rtmpWriteAudio(packet.data, packet.data.length, packet.timestamp);
                } else {
                    res = this.rtmpWrite(packet.data, packet.data.length);
                }

                // Counted whether or not the write succeeded.
                synchronized (statsLock) {
                    sentBytes = sentBytes + packet.data.length;
                }

                if (res > 0) {
                    packetTracker.recordSend(packet);
                }

                onWriteResult(res, packet.packetType);

            }
            else
            {
                // Not enough packets queued yet, sleep
                Thread.sleep(1);
            }


        }
    }

    /**
     * 根据网络情况确定是否丢帧
     */
    private boolean shouldDrop(MediaPacket packet) {
        boolean drop = false;

        long ts = packet.timestamp;

        if (sendQueue.size() > 150 || (videoDropMode && packet.packetType == 11)) {
            drop = true;
        }

        if (packet.packetType == 11) {
            lastVideoTs = ts;
            // 开始发送I帧或者sps/pps帧时，退出丢帧模式
            if (packet.isIdr() || packet.isSei()) {
                videoDropMode = false;
                drop = false;
            } else {
                if (drop == true) {
                    // 进入丢帧模式, 在退出丢帧模式前所有视频帧都会被丢弃
                    videoDropMode = true;
                }
            }
        } else {
            lastAudioTs = ts;
        }

        return drop;
    }

    /**
     * Only the packet types 11 and 12 are counted.
     */
    private void recordDrop(MediaPacket packet) {
        if (packet.packetType == 11) {
            videoDropCount++;
        } else if (packet.packetType == 12) {
            audioDropCount++;
        }

        LogUtils.d("TDRecordSender", "drop frame !!" + packet.isIdr());
    }

    /**
     * Only exactly -1 counts as failure: it marks the sender disconnected, so sendLoop waits. It
     * schedules a reconnect 1 s later if autoReconnect is set, and posts a write error. Any other
     * value takes the timing branch.
     */
    private void onWriteResult(int res, int type) {
        if (res == -1) {
            // 发送失败，修改连接状态，并尝试重连
            connected = false;
            Log.e("TDRecordSender", "statBitrate send frame failed!");

            // 如果开启自动重连则直接重连
            if (autoReconnect) {
                handler.postDelayed(reconnectTask, 1000l);
            }

            sendEventMessage(RTMP_ERROR, RTMP_ERROR_NATIVE_WRITE, 0, null);
        } else {
            // 计算本次写入耗时
            long duration = System.currentTimeMillis() - lastSendTime;
            // A zero duration is raised to 1 ms.
            if (duration == 0) {
                duration = 1;
            }
            // Check for congestion (e.g. the packet took more than 0.5 sec to write)
            if (duration > 500) {
                reportStat(RTMP_STAT_REPORT);
            }

            sendQueueStats.lastSize += res;
        }
    }

    /**
     * For manual retries only: the call does nothing while autoReconnect is true.
     */
    public void scheduleReconnect(long delay) {
        // 如果允许自动重连则客户端不应该手动调用该接口
        if (autoReconnect) {
            return;
        }

        handler.postDelayed(reconnectTask, delay);
    }

    /**
     * Sends the given event message, at most once every 3 seconds.
     */
    private void reportStat(int type) {
        if (System.currentTimeMillis() - lastStatsTime > 3000) {
            if (eventHandler != null) {
                sendEventMessage(type, 0, 0, null);
                lastStatsTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Drops packets from the queue until a keyframe is found.
     *
     * @param queue Queue to process
     */
    private void dropQueuedFrames(PriorityQueue<MediaPacket> queue) {
        if (queue.size() > 0) {
            MediaPacket packet = queue.remove();
            if (packet.packetType == 11) {
                if (packet.isIdr()) {
                    queue.add(packet);
                } else {
                    // Try again
                    packetTracker.recordDrop(packet);
                    sendQueueStats.removePacket(packet);
                    dropQueuedFrames(queue);
                }
            } else {
                // Try again
                packetTracker.recordDrop(packet);
                sendQueueStats.removePacket(packet);
                dropQueuedFrames(queue);
            }
        }
    }

    private MediaPacket lastVideoPacket;
    private MediaPacket lastAudioPacket;

    /**
     * Drops one head packet, setting aside a saved key packet if it is at the head and dropping
     * the next one instead. If the dropped packet is a video IDR, everything up to the next IDR
     * goes too, so sending resumes at a keyframe.
     */
    private void trimQueue(PriorityQueue<MediaPacket> queue) {
        if (queue.size() > 0) {
            MediaPacket packet = queue.remove();
            MediaPacket heldPacket = null;
            if (packet == lastVideoPacket || packet == lastAudioPacket) {
                heldPacket = packet;
                packet = queue.remove();
            }

            if (packet.packetType == 11) {
                if (packet.isIdr()) {
                    dropQueuedFrames(queue);
                }
            }

            // Put back only after dropQueuedFrames, so the saved key packet survives that sweep.
            if (heldPacket != null) {
                queue.add(heldPacket);
            }
            packetTracker.recordDrop(packet);
            sendQueueStats.removePacket(packet);
        }
    }

    /**
     * Runs after a successful reconnect. It restamps the saved key packets with the last queued
     * timestamps, clears the queue and re-adds them in time order, and sets resyncPending so that
     * video waits for the next keyframe. For example, with video at 4000 and audio at 3980, audio
     * is added first.
     */
    private void flushPendingPackets()
    {
        ArrayList<MediaPacket> flushQueue = new ArrayList<MediaPacket>();

        //
        // Re-adding the last audio/video packets to the queue
        //
        if (lastVideoPacket != null) {
            if (lastVideoPacket.size > 0) {
                lastVideoPacket.timestamp = lastVideoTsAdded;
                flushQueue.add(lastVideoPacket);
            }
        }

        if (lastAudioPacket != null) {
            if (lastAudioPacket.size > 0) {
                lastAudioPacket.timestamp = lastAudioTsAdded;
                flushQueue.add(lastAudioPacket);
            }
        }

        if (flushQueue.size() > 0) {
            Collections.sort(flushQueue, new Comparator<MediaPacket>() {
                public int compare(MediaPacket pkt1, MediaPacket pkt2) {
                    return (pkt1.timestamp - pkt2.timestamp);
                }
            });

            synchronized (queueLock) {
                sendQueue.clear();
                resyncPending = true;
            }

            for (MediaPacket p : flushQueue) {
                packetTracker.touch();

                synchronized (queueLock) {
                    sendQueueStats.addPacket(p);
                    sendQueue.add(p);
                }
            }
        }
    }

    /**
     * Adds a data packet to the transmission queue.
     *
     * @param packet Data packet
     */
    public synchronized void enqueuePacket(MediaPacket packet, int type, boolean keyframe) {
        if (packet == null) {
            return;
        }
        if (packet.size <= 0) {
            return;
        }

        // 开始发送关键帧（sps/pps或者I帧）的时候认为是首帧数据，保存当前包
        if (keyframe == true) {
            if (type != 8) {
                lastVideoPacket = packet;
            } else {
                lastAudioPacket = packet;
            }
        }

        // 发送视频队列跟踪
        packetTracker.touch();

        synchronized (queueLock) {
            // 如果resyncPending为true并且不是关键帧，则不把视频帧加入发送队列
            if (packet.packetType == 11) {
                if (resyncPending) {
                    // 是否是关键帧
                    if (packet.frameType == 5) {
                        resyncPending = false;
                    } else {
                        return;
                    }
                }
            }

            // Drop the queue on overflow
            if (sendQueue.size() > 200) {
                trimQueue(sendQueue);
                reportStat(RTMP_OVERFLOW);
            }

            // 记录最后一次做加入发送队列的音频和视频时间戳
            if (type == 6) {
                // A pending reset restamps this video packet with the last audio timestamp, which
                // realigns the two streams.
                if (videoResetPending) {
                    Log.i("td-record-sdk", "lastAddAudioTs = " + lastAudioTsAdded);
                    Log.i("td-record-sdk", "lastAddVideoTs = " + lastVideoTsAdded);

                    videoResetPending = false;
                    lastVideoTsAdded = lastAudioTsAdded;
                    packet.timestamp = lastVideoTsAdded;
                }

                videoFpsCounter.recordFrame();
                lastVideoTsAdded = packet.timestamp;
            } else if (type == 8) {
                lastAudioTsAdded = packet.timestamp;
            }

            sendQueueStats.addPacket(packet);
            synchronized (statsLock) {
                addedBytes += packet.data.length;
            }

            sendQueue.add(packet);

        }
    }

    /**
     * Runs on the broadcast's delivery thread; it only logs network state and starts no reconnect.
     */
    private synchronized void onNetworkChanged() {
        Log.e("TDRecordSender", "onNetworkChanged .." + NetworkMonitor.hasNetwork());
        String msg = NetworkMonitor.isMobile() ? "mobile true" : "mobile false";
        msg += "..";
        msg += NetworkMonitor.isWifi() ? "wifi true" : "wifi false";
    }

    /**
     * Repeats connect against the URL stored at start, closing the old session first. It is called
     * under stateLock from reconnectTask and posts an event after each step. connected becomes
     * true only when rtmpOpenStream returns exactly 0; a positive result leaves it false without
     * an error.
     */
    private void reconnect() {
        if (connected) {
            return;
        }

        LogUtils.d("TDRecordSender", "reconnecting ...");

        rtmpClose();

        // Set the RTMP url
        if (rtmpSetoutputurl(rtmpUrl) < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp connect failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_INTERNAL, 0, null);
            return;
        }

        sendEventMessage(RTMP_OPEN_URL, 0, 0, null);

        // Connect to the RTMP server
        if (rtmpConnect() < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp connect failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_CONNECTION, 0, null);
            return;
        }
        sendEventMessage(RTMP_CONNECTED, 0, 0, null);


        // Open RTMP stream
        int res = rtmpOpenStream();
        if (res < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp open stream failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_OPENSTREAM, 0, null);
            return;
        }

        sendEventMessage(RTMP_OPENED_STREAM, 0, 0, null);

        // Set connection flag
        connected = res == 0;
    }

    /**
     * Takes effect at the next start4; reconnects keep using the URL captured in rtmpUrl by
     * connect.
     */
    public TDRecordSender setUrl(String url) {
        pendingUrl = url;

        return this;
    }


    /**
     * 销毁当前TDRecordSender
     */
    public void stop() {

        synchronized (stateLock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Close the RTMP session
                    LogUtils.d("TDRecordSender", "close socket start");
                    rtmpClose();
                    LogUtils.d("TDRecordSender", "close socket end");
                    LogUtils.d("TDRecordSender", "native_uninit start");
                    rtmpUninit();
                    LogUtils.d("TDRecordSender", "native_uninit end");
                }
            }, "close_rtmp_sender").start();

            // 将关闭标志置为true，用于阻止之后的重连
            closed = true;

            // 移除重连任务
            handler.removeCallbacks(reconnectTask);

            // 关闭线程
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }

            // 关闭重连handler线程
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            handlerThread = null;
            handler = null;
        }

        // 将正在重连状态取消
        running = false;
        lastVideoPacket = null;
        lastAudioPacket = null;
        sendQueue.clear();
        sendQueueStats.reset();
        MonotonicClock.getInstance().reset();
        connected = false;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
    }

    /**
     * Runs once per start4 on the worker thread, capturing pendingUrl into rtmpUrl for later
     * reconnects. Failures post an error and return, leaving connected false so that the worker
     * schedules a retry. The DNS lookup runs in parallel and only logs.
     */
    private void connect() {
        if (connected) {
            return;
        }
        rtmpUrl = pendingUrl;
        // Set the RTMP url
        if (rtmpSetoutputurl(rtmpUrl) < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp connect failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_INTERNAL, 0, null);
            return;
        }

        try {
            // 主动dns解析
            new Thread(new DnsResolveTask(rtmpUrl)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }


        sendEventMessage(RTMP_OPEN_URL, 0, 0, null);

        // Connect to the RTMP server
        if (rtmpConnect() < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp connect failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_CONNECTION, 0, null);
            return;
        }
        sendEventMessage(RTMP_CONNECTED, 0, 0, null);

        // Open RTMP stream
        int res = rtmpOpenStream();
        if (res < 0) {
            Log.e("TDRecordSender", "reconnect: rtmp open stream failed.");
            sendEventMessage(RTMP_ERROR, RTMP_ERROR_OPENSTREAM, 0, null);
            return;
        }
        sendEventMessage(RTMP_OPENED_STREAM, 0, 0, null);
        // Set connection flag
        connected = res == 0;

        // Called whenever rtmpOpenStream did not fail, even if connected stayed false.
        packetTracker.markAck();
    }



    /**
     * 开启定时统计当前码率并回调
     *
     * @param intervalMs 回调间隔，单位毫秒
     */
    public void startStats(long intervalMs) {
        stopStats();
        Timer timer = new Timer();
        statsTimer = timer;
        statsTask = new BitrateStatsTask(intervalMs);
        timer.schedule(statsTask, intervalMs, intervalMs);
    }

    /**
     * 停止定时统计码率服务
     */
    public void stopStats() {
        if (statsTask != null) {
            statsTask.cancel();
            statsTask = null;
        }
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    public void setErrorListener(ErrorListener mListener) {
        errorListener = mListener;
    }

    public void setConnectionListener(ConnectionListener mListener) {
        connectionListener = mListener;
    }

    public void setBitrateListener(BitrateListener mListener) {
        bitrateListener = mListener;
    }

    public void setCongestionListener(CongestionListener mListener) {
        congestionListener = mListener;
    }

    /**
     * The private modifier applies only to RTMP_OPEN_URL; the others are package-private. Values
     * up to 11 are message types, and the negative ones are error codes sent as arg1 of
     * RTMP_ERROR.
     */
    private
    final static int RTMP_OPEN_URL = 1;
    final static int RTMP_CONNECTED = 2;
    final static int RTMP_OPENED_STREAM = 3;
    final static int RTMP_STAT_REPORT = 4;
    final static int RTMP_BITRATE = 5;
    final static int RTMP_CONGESTION = 6;
    final static int RTMP_OVERFLOW = 11;
    final static int RTMP_ERROR = 100;
    final static int RTMP_ERROR_INTERNAL = -997;
    final static int RTMP_ERROR_CONNECTION = -999;
    final static int RTMP_ERROR_OPENSTREAM = -998;
    final static int RTMP_ERROR_NATIVE_WRITE = -996;



    /**
     * Posts asynchronously, so listeners run later on the looper thread. type becomes msg.what,
     * errCode msg.arg1 and message msg.obj.
     */
    private void sendEventMessage(int type, int errCode, int arg2, Object message) {
        if (eventHandler == null) {
            Log.w("TDRecordSender", "sendEventMessage: not init handler");
            return;
        }

        Message msg = eventHandler.obtainMessage(type, errCode, arg2, message);
        eventHandler.sendMessage(msg);
    }
}
