package com.bokecc.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Files the server hands out, made at start: a one-second MP4 (one JPEG frame in an ISO-BMFF
 * container), PNG pictures, a one-second silent MP3, the web pages under stubserver/web, and
 * whatever the app uploads. Served under /files/... with byte ranges for players and downloaders.
 */
final class Media {

    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final byte[] mp4;
    private final byte[] previewMp4;
    private final byte[] mp3;
    private final Store store;
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    Media(Store store) {
        this.store = store;
        this.mp4 = makeMp4(jpeg(64, 36, new Color(0x3c, 0x8d, 0xbc)), 64, 36);
        this.previewMp4 = makeMp4(jpeg(64, 36, new Color(0xbc, 0x3c, 0x8d)), 64, 36);
        this.mp3 = makeMp3(38);
        makeTemplatePackages();
    }

    /**
     * Each photo-video template's package (video, mask, data, audio), made at start; the app names a
     * downloaded package by the md5 of its bytes, so the record's theme_url is /files/zip/MD5.zip.
     */
    private void makeTemplatePackages() {
        for (com.google.gson.JsonObject t : store.all("templates")) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
                    String data = "{\"id\":\"" + Store.str(t, "id") + "\",\"photos\":" + Store.str(t, "max_num") + "}";
                    String[] names = {"video.mp4", "mask.mp4", "data.json", "audio.aac"};
                    byte[][] files = {mp4, mp4, data.getBytes(StandardCharsets.UTF_8), mp3};
                    for (int i = 0; i < names.length; i++) {
                        z.putNextEntry(new java.util.zip.ZipEntry(names[i]));
                        z.write(files[i]);
                        z.closeEntry();
                    }
                }
                byte[] zip = b.toByteArray();
                String md5 = Api.md5(new String(zip, StandardCharsets.ISO_8859_1));
                packages.put(md5 + ".zip", zip);
                t.addProperty("theme_url", "/files/zip/" + md5 + ".zip");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void putUpload(String key, byte[] data) {
        uploads.put(key, data);
    }

    byte[] upload(String key) {
        return uploads.get(key);
    }

    /** Serves /files/video/*.mp4, /files/img/*.png|jpg, /files/mp3/*.mp3, /files/up/KEY, /files/apk/*.apk. */
    StubServer.Res serve(StubServer.Req req, String base) throws IOException {
        String p = req.path.substring("/files/".length());
        byte[] data;
        String type;
        if (p.startsWith("video/preview/")) {
            data = previewMp4;
            type = "video/mp4";
        } else if (p.startsWith("video/")) {
            data = mp4;
            type = "video/mp4";
        } else if (p.startsWith("img/")) {
            data = png(p);
            type = "image/png";
        } else if (p.startsWith("mp3/")) {
            data = mp3;
            type = "audio/mpeg";
        } else if (p.startsWith("up/")) {
            data = uploads.get(p.substring(3));
            type = "application/octet-stream";
        } else if (p.startsWith("zip/") && packages.containsKey(p.substring(4))) {
            data = packages.get(p.substring(4));
            type = "application/zip";
        } else if (p.startsWith("zip/") || p.startsWith("apk/")) {
            data = ("stand-in package " + p).getBytes(StandardCharsets.UTF_8);
            type = "application/octet-stream";
            if (p.startsWith("apk/")) {
                try {
                    Thread.sleep(800); // an app package comes from a download host, not at once
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            data = null;
            type = null;
        }
        if (data == null) {
            return StubServer.Res.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return ranged(req, data, type);
    }

    /** The MD5 (hex) of the MP4 a files/video/... path serves (a title template's files are named by it). */
    String videoMd5(String path) {
        return Api.md5(new String(path.startsWith("video/preview/") ? previewMp4 : mp4, StandardCharsets.ISO_8859_1));
    }

    /** Serves a page from stubserver/web with {BASE} replaced by the server's base URL. */
    StubServer.Res page(String name, String base) throws IOException {
        if (!name.matches("[a-z0-9_]+\\.html")) {
            return StubServer.Res.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = Media.class.getResourceAsStream("/stubserver/web/" + name)) {
            if (in == null) {
                return StubServer.Res.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            String html = new String(StubServer.readAll(in), StandardCharsets.UTF_8).replace("{BASE}", base);
            return StubServer.Res.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StubServer.Res ranged(StubServer.Req req, byte[] data, String type) {
        String range = req.header("Range");
        StubServer.Res r;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            int end = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1]));
            if (start >= data.length || start > end) {
                r = StubServer.Res.of(416, type, new byte[0]);
                r.headers.put("Content-Range", "bytes */" + data.length);
                return r;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            r = StubServer.Res.of(206, type, part);
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            r = StubServer.Res.of(200, type, data);
        }
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    // ---------------------------------------------------------------- generated media

    private static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.setColor(new Color(~h & 0xffffff));
        g.fillOval(55, 20, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] jpeg(int w, int h, Color c) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MPEG-1 Layer III frames at 128 kbit/s, 44.1 kHz, with empty (silent) main data. */
    private static byte[] makeMp3(int frames) {
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            int o = f * 417;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x90;
            out[o + 3] = (byte) 0x64;
        }
        return out;
    }

    /** An ISO-BMFF file with one video track holding a single one-second JPEG sample. */
    private static byte[] makeMp4(byte[] frame, int w, int h) {
        try {
            byte[] ftyp = box("ftyp", cat(ascii("isom"), u32(512), ascii("isom"), ascii("iso2"), ascii("mp41")));
            byte[] moov = moov(frame.length, 0, w, h);
            int offset = ftyp.length + moov.length + 8;
            moov = moov(frame.length, offset, w, h);
            return cat(ftyp, moov, box("mdat", frame));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] moov(int sampleSize, int offset, int w, int h) throws IOException {
        byte[] matrix = cat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] mvhd = full("mvhd", 0, 0, cat(u32(0), u32(0), u32(1000), u32(1000), u32(0x00010000), u16(0x0100),
                new byte[10], matrix, new byte[24], u32(2)));
        byte[] tkhd = full("tkhd", 0, 3, cat(u32(0), u32(0), u32(1), u32(0), u32(1000), new byte[8], u16(0), u16(0),
                u16(0), u16(0), matrix, u32(w << 16), u32(h << 16)));
        byte[] mdhd = full("mdhd", 0, 0, cat(u32(0), u32(0), u32(1000), u32(1000), u16(0x55c4), u16(0)));
        byte[] hdlr = full("hdlr", 0, 0, cat(u32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")));
        byte[] vmhd = full("vmhd", 0, 1, new byte[8]);
        byte[] dinf = box("dinf", full("dref", 0, 0, cat(u32(1), full("url ", 0, 1, new byte[0]))));
        byte[] name = new byte[32];
        byte[] entry = box("jpeg", cat(new byte[6], u16(1), u16(0), u16(0), new byte[12], u16(w), u16(h),
                u32(0x00480000), u32(0x00480000), u32(0), u16(1), name, u16(0x18), u16(0xffff)));
        byte[] stbl = box("stbl", cat(full("stsd", 0, 0, cat(u32(1), entry)),
                full("stts", 0, 0, cat(u32(1), u32(1), u32(1000))),
                full("stsc", 0, 0, cat(u32(1), u32(1), u32(1), u32(1))),
                full("stsz", 0, 0, cat(u32(0), u32(1), u32(sampleSize))),
                full("stco", 0, 0, cat(u32(1), u32(offset)))));
        byte[] minf = box("minf", cat(vmhd, dinf, stbl));
        byte[] trak = box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
        return box("moov", cat(mvhd, trak));
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        return cat(u32(8 + payload.length), ascii(type), payload);
    }

    private static byte[] full(String type, int version, int flags, byte[] payload) throws IOException {
        return box(type, cat(u32((version << 24) | flags), payload));
    }

    private static byte[] u32(int v) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeInt(v);
        return b.toByteArray();
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }
}
