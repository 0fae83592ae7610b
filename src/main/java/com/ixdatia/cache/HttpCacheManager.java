/*
 * Static holder for a disk-backed HTTP cache and the OkHttp client used to fill it. The client is
 * built lazily and shared. Its application interceptor gives each request an id and reports the
 * outcome to the current CacheListener. Its network interceptor records the local and remote IPs,
 * the final URL and the User-Agent in the same pendingRequests record, which both interceptors
 * find through the request tag. A per-host DNS cache with an optional TTL is cleared when a
 * request fails. init must run before copyCachedFile can succeed, because init supplies the
 * DiskLruCache and the cacheIndex that the copy relies on.
 */
package com.ixdatia.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.ixdatia.cache.index.CacheEntryMeta;
import com.ixdatia.cache.index.CacheFlags;
import com.ixdatia.cache.index.CacheIndex;
import com.ixdatia.cache.util.CacheHostResolver;
import com.ixdatia.cache.util.CacheIoUtils;
import com.ixdatia.cache.util.CacheKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

/**
 * All members are static, so every caller shares one client, one cache set, one listener and one
 * DNS map.
 */
public class HttpCacheManager {
    static volatile boolean diskCacheEnabled = true;
    static volatile boolean memoryCacheEnabled = false;
    static volatile int cacheMode = 0;
    /**
     * 磁盘缓存
     */
    static volatile DiskCache diskCache;
    /**
     * DiskLruCache
     */
    static volatile DiskLruCache diskLruCache;
    /**
     * 缓存索引
     */
    private static volatile CacheIndex cacheIndex;
    /**
     * 使用 OkHttp 实现网络请求
     */
    private static OkHttpClient httpClient;
    /**
     * 缓存监听器
     */
    static volatile CacheListener listener;
    /**
     * 最近一次使用的本地 IP
     */
    private static volatile String lastLocalIp;
    /**
     * 应用上下文，用于系统服务调用（如网络状态、本地 IP 查询）
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    /**
     * 自增请求号，从 1 开始
     */
    private static long requestSeq = 0L;
    /**
     * 生成下一个请求号
     */
    private static synchronized long nextRequestId() {
        // Wraps around instead of going negative: after Long.MAX_VALUE, adding 1 gives a negative
        // value, so the counter restarts at 1 and ids stay positive.
        long next = requestSeq + 1;
        if (next <= 0L) {
            next = 1L;
        }
        requestSeq = next;
        return requestSeq;
    }
    /**
     * 请求模型
     */
    private static final class RequestModel {
        /** 请求的 url */
        String originUrl;
        /** 请求最终使用的 url */
        String finalUrl;
        /** 本地 IP */
        String localIp;
        /** 远程 IP */
        String remoteIp;
        /** 请求使用的 User-Agent */
        String userAgent;

        @Override
        public String toString() {
            return "RequestModel{" +
                    "originUrl='" + originUrl + '\'' +
                    ", finalUrl='" + finalUrl + '\'' +
                    ", localIp='" + localIp + '\'' +
                    ", remoteIp='" + remoteIp + '\'' +
                    ", userAgent='" + userAgent + '\'' +
                    '}';
        }
    }
    /**
     * 记录每个请求的信息，请求结束后移除。
     */
    private static final Map<Long, RequestModel> pendingRequests = new ConcurrentHashMap<>();
    /**
     * 对外暴露设置监听器的入口
     */
    public static void setListener(CacheListener listener) {
        HttpCacheManager.listener = listener;
    }
    /**
     * 对外暴露设置 diskCache 开关的入口
     */
    public static void setDiskCacheEnabled(boolean diskCacheEnabled) {
        HttpCacheManager.diskCacheEnabled = diskCacheEnabled;
    }
    /**
     * 对外暴露设置 memoryCache 开关的入口
     */
    public static void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        HttpCacheManager.memoryCacheEnabled = memoryCacheEnabled;
    }
    /**
     * 获取 OkHttpClient，首次调用时创建
     */
    public static synchronized OkHttpClient getHttpClient() {
        // Built once under the class lock, and later calls return the same client. The
        // interceptors read listener, dnsTtl and lastLocalIp on each call, so later changes to
        // those still take effect.
        if (null == httpClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 仅使用 HTTP/1.1
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

            // Connect, read and write timeouts are each 10 seconds.
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            // 自定义 DNS 解析：为域名解析增加内存级 TTL 缓存
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // TTL 时长，0 为禁用
                    final long ttlMs = dnsTtl;
                    final boolean enableTtl = ttlMs > 0;
                    // 1) 如有缓存且未过期，直接复用
                    if (enableTtl) {
                        Pair<List<InetAddress>, Long> entry = dnsCache.get(hostname);
                        // Reuses an entry only while its age is below the TTL. For example, with a
                        // TTL of 30000 ms, an entry stored at 1000 ms is reused at 20000 ms (age
                        // 19000) but not at 31000 ms (age 30000).
                        if (entry != null && entry.first != null
                                && (SystemClock.elapsedRealtime() - entry.second) < ttlMs) {
                            return entry.first;
                        }
                    }
                    // 2) 否则走系统解析
                    List<InetAddress> inetAddresses = Dns.SYSTEM.lookup(hostname);
                    // 3) 写入缓存
                    if (enableTtl && inetAddresses != null) {
                        dnsCache.put(hostname, Pair.create(inetAddresses, SystemClock.elapsedRealtime()));
                    }
                    return inetAddresses;
                }
            });
            // 应用级拦截事件动作
            builder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The listener is read once, so the same instance gets the finish callback
                    // even if setListener runs during the request.
                    CacheListener localListener = HttpCacheManager.listener;
                    Request.Builder newRequest = request.newBuilder();
                    // 若未显式设置，使用 identity
                    String acceptEncoding = request.header("Accept-Encoding");
                    // Adds identity only when the header is absent or empty, and keeps any value
                    // the caller set. Because the header is now present, OkHttp does not add its
                    // own gzip request, so bodies arrive uncompressed unless the caller asked
                    // otherwise.
                    if (TextUtils.isEmpty(acceptEncoding)) {
                        newRequest.header("Accept-Encoding", "identity");
                    }
                    // A Long tag and a record exist only while a listener is set. Without one, the
                    // finally block finds no tag and reports nothing.
                    if ((null != localListener)) {
                        long requestId = nextRequestId();
                        RequestModel model = new RequestModel();
                        model.originUrl = request.url().toString();
                        newRequest.tag(requestId);
                        pendingRequests.put(requestId, model);
                    }
                    Request builtRequest = newRequest.build();
                    long startTime = System.currentTimeMillis();
                    Response response = null;
                    IOException exception = null;
                    try {
                        response = chain.proceed(builtRequest);
                    } catch (IOException e) {
                        exception = e;
                        // 发生异常时清理 DNS 缓存
                        evictDnsEntry(builtRequest, response, exception);
                        throw e;
                    } finally {
                        long endTime = System.currentTimeMillis();
                        RequestModel model;
                        // Removing the record here, after success or failure, frees it exactly
                        // once. The network interceptor has already filled in its fields during
                        // chain.proceed.
                        if (null != builtRequest.tag() && null != (model = pendingRequests.remove(builtRequest.tag())) && (null != localListener)) {
                            boolean finalValue = CacheFlags.isEnabled(1);
                            IOException finalException = exception;
                            // -1 stands for no response, either because an exception was thrown or
                            // because proceed returned nothing.
                            int code = null == response ? -1 : response.code();
                            final JSONObject extra;
                            // Only a 416 (range not satisfiable) gets extra data: the Range that
                            // was sent, the URLs, the User-Agent and the server's Content-Range. A
                            // failure while building it is ignored, and whatever was added is
                            // still sent.
                            if (416 == code) {
                                JSONObject temp = new JSONObject();
                                try {
                                    // 1) 请求范围（Range）
                                    temp.put("Range", builtRequest.header("Range"));
                                    temp.put("Origin-Url", model.originUrl);
                                    temp.put("Final-Url", model.finalUrl);
                                    temp.put("User-Agent", model.userAgent);
                                    // 2) 真实文件长度（Content-Range: bytes a-b/长度）
                                    temp.put("Content-Range", response.header("Content-Range"));
                                } catch (Throwable e) {
                                    // ignore
                                } finally {
                                    extra = temp;
                                }
                            } else {
                                extra = null;
                            }
                            int finalCode = code;
                            // The callbacks run through CacheIoUtils.post, not on the calling
                            // OkHttp thread, so every value they use is first copied into a final
                            // local.
                            CacheIoUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != extra) {
                                        localListener.onExtraInfo(extra);
                                    }
                                    localListener.onRequestFinished(finalValue, finalException, finalCode, startTime, endTime,
                                            model.localIp, model.remoteIp, model.originUrl, model.finalUrl);
                                }
                            });
                        }
                        // Runs on success too. evictDnsEntry still drops the host when the
                        // response is missing or its status is outside 200–399.
                        evictDnsEntry(builtRequest, response, null);
                    }
                    return response;
                }
            });
            // 网络事件的拦截动作
            builder.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder newRequest = request.newBuilder();
                    // 统一设置 User-Agent（若上游未设置），并记录
                    String ua = request.header("User-Agent");
                    if (TextUtils.isEmpty(ua)) {
                        ua = CacheIoUtils.getDefaultUserAgent();
                    }
                    // The header is always set, so the User-Agent stored in the record matches
                    // what was sent.
                    newRequest.header("User-Agent", ua);
                    Request builtRequest = newRequest.build();
                    Response response = null;
                    try {
                        response = chain.proceed(builtRequest);
                    } catch (IOException e) {
                        evictDnsEntry(builtRequest, response, e);
                        throw e;
                    } finally {
                        RequestModel model;
                        final Connection connection;
                        // Uses get rather than remove, because the application interceptor still
                        // needs the record to report it and will remove it afterwards.
                        if (((null != builtRequest.tag() && null != (model = pendingRequests.get(builtRequest.tag()))) &&
                                (null != (connection = chain.connection())))) {
                            Socket socket = connection.socket();
                            if (null != socket) {
                                // 尝试获取本机 IP 地址
                                String localIp = null;
                                InetAddress localAddr = socket.getLocalAddress();
                                if (localAddr != null && !localAddr.isAnyLocalAddress()) {
                                    localIp = localAddr.getHostAddress();
                                }
                                String remoteIp = null;
                                InetAddress remoteAddr = socket.getInetAddress();
                                if (remoteAddr != null) {
                                    remoteIp = remoteAddr.getHostAddress();
                                }
                                // 本地 IP 没有则退回最近记录的本地 IP，再退回系统查询
                                if (TextUtils.isEmpty(localIp)) {
                                    // The fallback order is the socket address, then the last IP
                                    // recorded by any request, then a system query through
                                    // appContext, which is null until init runs.
                                    localIp = lastLocalIp;
                                    if (TextUtils.isEmpty(localIp)) {
                                        localIp = CacheHostResolver.getLocalIp(appContext);
                                    }
                                }
                                if (!TextUtils.isEmpty(localIp)) {
                                    lastLocalIp = localIp; // 记录最近一次使用的本地 IP
                                }
                                // 远程 IP 没有则退回路由地址
                                if (TextUtils.isEmpty(remoteIp)) {
                                    // If the socket gives no peer address, the route's resolved
                                    // socket address is used.
                                    Route route = connection.route();
                                    InetSocketAddress socketAddress = null == route ? null : route.socketAddress();
                                    InetAddress rAddr = null == socketAddress ? null : socketAddress.getAddress();
                                    if (rAddr != null) {
                                        remoteIp = rAddr.getHostAddress();
                                    }
                                }
                                model.localIp = localIp;
                                model.remoteIp = remoteIp;
                                model.finalUrl = builtRequest.url().toString();
                                model.userAgent = ua;
                            }
                        }
                        evictDnsEntry(builtRequest, response, null);
                    }
                    return response;
                }
            });
            httpClient = builder.build();
        }
        return httpClient;
    }
    // TTL 时长，为 0 时表示禁用 DNS 缓存
    private static volatile long dnsTtl = 0L;
    /**
     * DNS 缓存：hostname -> [list, timestamp(elapsedRealtime)]
     */
    private static final Map<String, Pair<List<InetAddress>, Long>> dnsCache = new ConcurrentHashMap<>();
    /**
     * Drops the cached DNS entry when there is an exception, no response, or a status below 200 or
     * of 400 or above. For example, 404 or 500 evicts, while 200 and 304 keep the entry. The key
     * is the request's Host header, so a request without that header removes nothing.
     */
    private static void evictDnsEntry(Request request, Response response, IOException exception) {
        // 请求失败或者状态码不在 200-399 之间，移除 DNS 域名缓存
        if (null == response || response.code() >= 400 || response.code() < 200 || null != exception) {
            String host = null == request ? null : request.header("Host");
            if (null != host) {
                dnsCache.remove(host);
            }
        }
    }
    /**
     * 初始化，需传入 DiskLruCache 和 Context
     */
    public static void init(DiskLruCache diskLruCache, Context context) {
        if ((null == diskLruCache) || (null == context)) {
            throw new IllegalArgumentException("DiskLruCache and Context " + "can't be null !!!");
        }
        // 保存应用上下文，供网络状态和本地 IP 查询使用
        appContext = context.getApplicationContext();
        // Only the first DiskLruCache is kept, and later calls leave the cache, index and
        // registries unchanged.
        if (null != HttpCacheManager.diskLruCache) {
            return;
        }
        /**
         * DiskCache 和 DiskLruCache 不能使用相同的目录
         */
        if (null != diskCache && (diskCache.directory.getAbsolutePath().equals(diskLruCache.directory.getAbsolutePath()))) {
            throw new IllegalArgumentException("DiskLruCache 和 " + "DiskCache 不能使用相同的目录");
        }
        HttpCacheManager.diskLruCache = diskLruCache;
        // 创建索引
        cacheIndex = CacheIndex.getInstance(context);
        // Keeps the index in step with evictions: keys removed in a batch are dropped from
        // cacheIndex, while single-key removals leave the index as it is.
        HttpCacheManager.diskLruCache.setOnSingleChooseListener(new DiskLruCache.OnSingleChooseListener() {
            @Override
            public void onKeyRemoved(String key) {
                //do nothing
            }

            @Override
            public void onKeysRemoved(Set<String> keys) {
                cacheIndex.remove(keys, 0);
            }
        });
        // Both registries receive the same DiskLruCache and CacheIndex instances.
        CacheRegistry registry = CacheRegistry.getInstance();
        registry.setDiskLruCache(diskLruCache);
        registry.setCacheIndex(cacheIndex);
        // 注册到 CacheIndexRegistry
        CacheIndexRegistry cacheIndexRegistry = CacheIndexRegistry.getInstance();
        // 注册 DiskLruCache
        cacheIndexRegistry.setDiskLruCache(diskLruCache);
        // 注册 CacheIndex
        cacheIndexRegistry.setCacheIndex(cacheIndex);
    }
    // 拦截器开关
    public static volatile boolean interceptEnabled = true;
    /**
     * 当前网络是否可用
     */
    public static boolean isNetworkAvailable() {
        // Returns false before init, because appContext is still null.
        if (null != appContext) {
            ConnectivityManager mgr =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            return null == info ? false : info.isAvailable();
        }
        return false;
    }
    public static boolean copyCachedFile(String cacheKeyOrUrl, String targetFilePath) {
        // Defaults to the DiskLruCache-backed session.
        return copyCachedFile(false, cacheKeyOrUrl, targetFilePath);
    }
    public static boolean copyCachedFile(boolean forDisk, String cacheKeyOrUrl, String targetFilePath) {
        // With forDisk set, the DiskCache session is used. Copying fails when that cache or the
        // index has not been set up.
        UserSession session = forDisk ? diskCache : diskLruCache;
        if (TextUtils.isEmpty(cacheKeyOrUrl) || TextUtils.isEmpty(targetFilePath) || null == session || null == cacheIndex) {
            return false;
        }
        File targetFile = new File(targetFilePath);
        // Refuses to overwrite an existing file, so the caller must delete the target first.
        if (targetFile.exists()) {
            return false;
        }
        // A relative path with no parent yields null and is rejected. A missing parent directory
        // is created, and a parent that exists but is not a directory is rejected.
        File targetDir = targetFile.getParentFile();
        if (null == targetDir) {
            return false;
        } else if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                return false;
            }
        } else {
            if (!targetDir.isDirectory()) {
                return false;
            }
        }

        // Accepts either a ready cache key or a URL, and normalises both through CacheKeys.toKey
        // before the index and file lookups.
        String cacheKey = CacheKeys.toKey(cacheKeyOrUrl);
        CacheEntryMeta meta = cacheIndex.get(cacheKey, CacheFlags.cacheType(forDisk));
        if (null == meta) {
            return false;
        }
        File sourceFile = session.getFile(cacheKey);
        // The file length must equal the length recorded in the index, so an entry whose size does
        // not match its metadata is not copied.
        if (null == sourceFile || !sourceFile.exists() || sourceFile.length() != meta.length) {
            return false;
        }
        // The entry is held from here until the finally block releases it, even if the copy fails.
        session.acquire(cacheKey);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[2 * 1024];
            int len;
            // Copies in 2 KB chunks and stops when read returns -1 at end of file.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // If the target was opened, it is closed and then deleted so no partial copy is left
            // behind. Closing it again in finally is harmless.
            if (null != fos) {
                CacheIoUtils.closeQuietly(fos);
                targetFile.delete();
            }
        } finally {
            CacheIoUtils.closeQuietly(fis);
            CacheIoUtils.closeQuietly(fos);
            // Released on every exit path after acquire, balancing the acquire call once per copy.
            session.release(cacheKey);
        }
        return false;
    }
}
