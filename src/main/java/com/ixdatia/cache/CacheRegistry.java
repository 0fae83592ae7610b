package com.ixdatia.cache;

import android.net.Uri;
import android.util.Log;

import com.ixdatia.cache.index.CacheEntryMeta;
import com.ixdatia.cache.index.CacheIndex;
import com.ixdatia.cache.util.CacheIoUtils;
import com.ixdatia.cache.util.CacheKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The local caching proxy for the players. prepare() starts it on 127.0.0.1; getProxyUrl gives
 * the proxy address of a resource. A request is answered from the key's cached bytes in the
 * DiskLruCache and, past them, from the origin (through HttpCacheManager's client), the origin's
 * bytes being appended to the cached file; the index keeps each key's full length.
 */
public class CacheRegistry {
    private static final String TAG = "CacheRegistry";
    private static final CacheRegistry INSTANCE = new CacheRegistry();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final Pattern CONTENT_RANGE_TOTAL = Pattern.compile("/(\\d+)");

    private volatile DiskLruCache diskLruCache;
    private volatile CacheIndex cacheIndex;
    private ServerSocket serverSocket;
    private ExecutorService pool;

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    public void setDiskLruCache(DiskLruCache diskLruCache) {
        this.diskLruCache = diskLruCache;
    }

    public void setCacheIndex(CacheIndex cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    /**
     * Starts the proxy once; without a cache (HttpCacheManager.init not done) it stays off.
     */
    public synchronized void prepare() {
        if (serverSocket != null || diskLruCache == null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.e(TAG, "proxy not started", e);
            return;
        }
        pool = Executors.newCachedThreadPool();
        final ServerSocket server = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "td-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The proxy address of url, cached under key; url itself while the proxy is off or url is not
     * cacheable. Only the DiskLruCache backs the proxy, so forDisk and restartOnCompleted change
     * nothing here.
     */
    public String getProxyUrl(boolean forDisk, boolean restartOnCompleted, String key, String url) {
        ServerSocket server = serverSocket;
        if (server == null || !CacheIoUtils.isCacheable(url)) {
            return url;
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/?key=" + Uri.encode(key) + "&url=" + Uri.encode(url);
    }

    /**
     * Deletes the cached files (the index follows through the cache's listener).
     */
    public void clear() {
        DiskLruCache cache = diskLruCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Opens url from byte position from on; the response must be closed by the caller.
     */
    static Response openOrigin(String url, long from, long to) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (from > 0 || to >= 0) {
            builder.header("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
        }
        return CacheIndexRegistry.getInstance().originClient().newCall(builder.build()).execute();
    }

    /**
     * The full length of the resource an origin response belongs to; -1 when it does not say.
     */
    static long totalLength(Response response, long from) {
        String contentRange = response.header("Content-Range");
        if (response.code() == 206 && contentRange != null) {
            Matcher m = CONTENT_RANGE_TOTAL.matcher(contentRange);
            return m.find() ? Long.parseLong(m.group(1)) : -1;
        }
        long length = response.body() == null ? -1 : response.body().contentLength();
        return length < 0 ? -1 : (response.code() == 206 ? from + length : length);
    }

    /**
     * Copies the origin's body into the key's file (appending at its end) and to out, if given,
     * stopping after max bytes when max >= 0.
     */
    static void pipe(Response origin, long from, File file, OutputStream out, long max) throws IOException {
        InputStream in = origin.body().byteStream();
        if (origin.code() == 200 && from > 0) {
            long skipped = 0;
            while (skipped < from) {
                long n = in.skip(from - skipped);
                if (n <= 0) {
                    throw new IOException("origin body ends before " + from);
                }
                skipped += n;
            }
        }
        boolean append = file.length() == from;
        try (FileOutputStream fileOut = append ? new FileOutputStream(file, true) : null) {
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int len;
            while ((max < 0 || done < max) && (len = in.read(buffer, 0, max < 0 ? buffer.length : (int) Math.min(buffer.length, max - done))) != -1) {
                if (fileOut != null) {
                    fileOut.write(buffer, 0, len);
                }
                if (out != null) {
                    out.write(buffer, 0, len);
                }
                done += len;
            }
        }
    }

    private void serve(Socket socket) {
        String cacheKey = null;
        Response origin = null;
        DiskLruCache cache = diskLruCache;
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long start = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range:")) {
                    Matcher m = RANGE.matcher(line);
                    if (m.find()) {
                        start = Long.parseLong(m.group(1));
                    }
                }
            }
            if (requestLine == null || cache == null || cacheIndex == null) {
                return;
            }
            Uri uri = Uri.parse("http://127.0.0.1" + requestLine.split(" ")[1]);
            String url = uri.getQueryParameter("url");
            cacheKey = CacheKeys.toKey(uri.getQueryParameter("key"));
            cache.acquire(cacheKey);
            File file = cache.edit(cacheKey);
            CacheEntryMeta meta = cacheIndex.get(cacheKey, 0);
            long total = meta == null ? -1 : meta.length;
            long cached = file.length();
            long originFrom = Math.max(start, cached);
            origin = null;
            if (total < 0 || originFrom < total) {
                origin = openOrigin(url, originFrom, -1);
                if (origin.code() >= 400) {
                    origin.close();
                    s.getOutputStream().write(("HTTP/1.1 " + origin.code() + " Origin Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    return;
                }
                long originTotal = totalLength(origin, originFrom);
                if (total < 0 && originTotal >= 0) {
                    total = originTotal;
                    cacheIndex.put(cacheKey, 0, total);
                }
            }
            OutputStream out = s.getOutputStream();
            StringBuilder header = new StringBuilder();
            if (start > 0) {
                header.append("HTTP/1.1 206 Partial Content\r\n");
                if (total >= 0) {
                    header.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
                }
            } else {
                header.append("HTTP/1.1 200 OK\r\n");
            }
            if (total >= 0) {
                header.append("Content-Length: ").append(total - start).append("\r\n");
            }
            header.append("Accept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n");
            out.write(header.toString().getBytes("UTF-8"));
            if (start < cached) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    raf.seek(start);
                    byte[] buffer = new byte[16 * 1024];
                    long left = cached - start;
                    int len;
                    while (left > 0 && (len = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        out.write(buffer, 0, len);
                        left -= len;
                    }
                }
            }
            if (origin != null) {
                try (Response r = origin) {
                    pipe(r, originFrom, file, out, -1);
                }
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "proxy request ended: " + e);
        } finally {
            if (origin != null) {
                origin.close();
            }
            if (cacheKey != null && cache != null) {
                cache.commit(cacheKey);
                cache.release(cacheKey);
            }
        }
    }
}
