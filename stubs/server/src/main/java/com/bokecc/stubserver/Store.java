package com.bokecc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data: named collections of JSON records (field names as the app's models read them),
 * relations between users and records (likes, favourites, follows ...), sessions and SMS codes.
 * Seeded from stubserver/seed.json. All methods synchronise on the store.
 */
public final class Store {

    private final Map<String, List<JsonObject>> colls = new LinkedHashMap<>();
    private final Map<String, String> idFields = new HashMap<>();
    private final Map<String, Long> seq = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private JsonObject configs = new JsonObject();

    static Store seeded() {
        Store s = new Store();
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("_ids").entrySet()) {
                s.idFields.put(e.getKey(), e.getValue().getAsString());
            }
            s.configs = root.getAsJsonObject("configs");
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().startsWith("_") || e.getKey().equals("configs")) {
                    continue;
                }
                for (JsonElement o : e.getValue().getAsJsonArray()) {
                    s.insert(e.getKey(), o.getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    public synchronized String idField(String coll) {
        String f = idFields.get(coll);
        return f == null ? "id" : f;
    }

    /** The records of a collection (a copy of the list; records are live). */
    public synchronized List<JsonObject> all(String coll) {
        return new ArrayList<>(colls.computeIfAbsent(coll, k -> new ArrayList<>()));
    }

    public synchronized JsonObject byId(String coll, String id) {
        return find(coll, idField(coll), id);
    }

    public synchronized JsonObject find(String coll, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : colls.computeIfAbsent(coll, k -> new ArrayList<>())) {
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** Adds a record, giving it the next id when it has none; returns it. */
    public synchronized JsonObject insert(String coll, JsonObject o) {
        String f = idField(coll);
        String id = str(o, f);
        long n = seq.getOrDefault(coll, 1000L);
        if (id.isEmpty()) {
            id = String.valueOf(++n);
            o.addProperty(f, id);
        } else {
            try {
                n = Math.max(n, Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not move the sequence
            }
        }
        seq.put(coll, n);
        if (!f.equals("id") && !o.has("id")) {
            o.addProperty("id", id);
        }
        colls.computeIfAbsent(coll, k -> new ArrayList<>()).add(0, o);
        return o;
    }

    public synchronized boolean remove(String coll, String id) {
        JsonObject o = byId(coll, id);
        return o != null && colls.get(coll).remove(o);
    }

    // ---------------------------------------------------------------- relations

    /** Links user {@code uid} to {@code target} under relation {@code rel}; false if already linked. */
    public synchronized boolean link(String rel, String uid, String target) {
        if (linked(rel, uid, target)) {
            return false;
        }
        JsonObject o = new JsonObject();
        o.addProperty("rel", rel);
        o.addProperty("uid", uid);
        o.addProperty("target", target);
        o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        insert("links", o);
        return true;
    }

    public synchronized boolean unlink(String rel, String uid, String target) {
        for (JsonObject o : all("links")) {
            if (rel.equals(str(o, "rel")) && uid.equals(str(o, "uid")) && target.equals(str(o, "target"))) {
                colls.get("links").remove(o);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean linked(String rel, String uid, String target) {
        for (JsonObject o : colls.computeIfAbsent("links", k -> new ArrayList<>())) {
            if (rel.equals(str(o, "rel")) && uid.equals(str(o, "uid")) && target.equals(str(o, "target"))) {
                return true;
            }
        }
        return false;
    }

    /** Targets linked from uid (newest first), or, with {@code reverse}, the uids linked to target. */
    public synchronized List<String> links(String rel, String who, boolean reverse) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : colls.computeIfAbsent("links", k -> new ArrayList<>())) {
            if (rel.equals(str(o, "rel")) && who.equals(str(o, reverse ? "target" : "uid"))) {
                out.add(str(o, reverse ? "uid" : "target"));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- sessions, SMS, configs

    public synchronized String newSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public synchronized String sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void endSessions(String uid) {
        sessions.values().removeIf(uid::equals);
    }

    public synchronized void putSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code is good once: it is used up by a successful check. */
    public synchronized boolean takeSmsCode(String mobile, String code) {
        if (code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    public synchronized JsonElement config(String name) {
        JsonElement e = configs.get(name);
        return e == null ? null : e.deepCopy();
    }

    // ---------------------------------------------------------------- field helpers

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String field) {
        try {
            return (long) Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds {@code delta} to a counter field, keeping the field's kind (string or number). */
    static synchronized long add(JsonObject o, String field, long delta) {
        long v = num(o, field) + delta;
        JsonElement old = o.get(field);
        if (old != null && old.isJsonPrimitive() && ((JsonPrimitive) old).isNumber()) {
            o.addProperty(field, v);
        } else {
            o.addProperty(field, String.valueOf(v));
        }
        return v;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
