// Stand-in for Facebook's servers (no SDK class of this name): an in-memory graph loaded from the
// JSON file named by the system property facebook.graph (default stubs/graph.json).
package com.facebook;

import android.os.Bundle;
import com.facebook.model.GraphObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Graph {
    private static Graph graph;
    private static String loadedPath;
    private final String me;
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final JSONArray friends;
    private final List<JSONObject> posts;
    private int seq;

    private Graph(JSONObject root) throws JSONException {
        long now = now();
        me = root.getString("me");
        for (JSONObject p : objs(root.optJSONArray("profiles"))) profiles.put(p.getString("id"), p);
        friends = list(root, "friends");
        posts = objs(root.optJSONArray("posts"));
        for (JSONObject p : posts) {
            // Times are computed when the file loads, each age seconds before that moment, so
            // posts always look that recent. The real service keeps fixed creation times.
            p.put("t", now - p.optLong("age"));
            for (JSONObject c : objs(p.optJSONArray("comments"))) c.put("t", now - c.optLong("age"));
        }
    }

    /** The graph of the file the property names now, (re)loaded when that name changes. */
    static synchronized Graph get() {
        String path = System.getProperty("facebook.graph", "stubs/graph.json");
        if (graph == null || !path.equals(loadedPath)) {
            try {
                graph = new Graph(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load graph " + path + ": " + e, e);
            }
            loadedPath = path;
        }
        return graph;
    }

    static Response run(Request r) {
        try {
            return new Response(new GraphObject(get().answer(r)) {}, null);
        } catch (Exception e) {
            String m = e.getMessage();
            return new Response(null, new FacebookRequestError(m != null ? m : e.toString()));
        }
    }

    private JSONObject answer(Request r) throws JSONException {
        Session s = r.session;
        // Any opened session is accepted; unlike the real service, no access token is checked.
        if (s == null || !s.getState().isOpened()) throw fail("(#2500) An active access token must be used");
        String path = String.valueOf(r.graphPath).replaceFirst("^/", "");
        String[] part = path.split("/");
        Bundle b = r.parameters != null ? r.parameters : new Bundle();
        HttpMethod m = r.httpMethod;
        if (m == HttpMethod.POST || m == HttpMethod.DELETE) {
            if (!s.getPermissions().contains("publish_stream"))
                throw fail("(#200) The user hasn't authorized the application to perform this action");
            if (part.length == 2 && part[1].equals("likes")) {
                JSONObject o = find(part[0], true);
                if (o == null) throw unknown(part[0]);
                JSONArray likes = list(o, "likes");
                int i = indexOf(likes, me);
                if (i >= 0) likes.remove(i);
                if (m == HttpMethod.POST) likes.put(me);
                return new JSONObject().put("success", true);
            }
            boolean feed = part.length == 2 && part[1].equals("feed") && id(part[0]).equals(me);
            if (m == HttpMethod.POST && (feed || part.length == 2 && part[1].equals("comments"))) {
                JSONObject post = feed ? null : find(part[0], false);
                if (!feed && post == null) throw unknown(part[0]);
                String msg = b.getString("message");
                if (msg == null || msg.trim().isEmpty()) throw fail("(#100) Missing message or attachment");
                String id;
                // New posts and comments exist only in memory and are lost when the graph is
                // reloaded; nothing is written back to the file.
                do id = (feed ? me : part[0]) + "_" + ++seq; while (find(id, true) != null);
                JSONObject o = new JSONObject().put("id", id).put("t", now());
                if (feed) posts.add(0, o.put("actor", me).put("message", msg).put("type", 46));
                else list(post, "comments").put(o.put("from", me).put("text", msg));
                return new JSONObject().put("id", id);
            }
        } else if (path.equals("fql")) {
            return fql(b.getString("q"));
        } else if (path.equals("me/friends")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < friends.length(); i++) {
                JSONObject p = profiles.get(friends.optString(i));
                if (p != null) data.put(person(p));
            }
            return new JSONObject().put("data", data);
        } else if (part.length == 1) {
            JSONObject p = profiles.get(id(path));
            if (p == null) throw unknown(path);
            return person(p);
        }
        throw fail("(#2500) Unsupported request: " + m + " " + r.graphPath);
    }

    /**
     * Unlike real FQL, only a few query shapes are recognised, by pattern: stream rows bounded by
     * created_time, the comments of one post_id, and profile or user rows for ids taken from an
     * earlier named result. Selected fields, other WHERE terms and LIMIT are ignored.
     */
    private JSONObject fql(String q) throws JSONException {
        if (q == null) throw fail("(#601) Parser error: no query (parameter q)");
        JSONObject queries = new JSONObject(q);
        Map<String, JSONArray> done = new HashMap<>();
        JSONArray data = new JSONArray();
        for (Iterator<String> it = queries.keys(); it.hasNext(); ) {
            String name = it.next(), text = queries.getString(name);
            Matcher f = match(text, "FROM (\\w+)");
            String from = f != null ? f.group(1).toLowerCase(Locale.ROOT) : "";
            JSONArray rows = new JSONArray();
            if (from.equals("stream")) {
                f = match(text, "created_time <= (\\d+)");
                long until = f != null ? Long.parseLong(f.group(1)) : Long.MAX_VALUE;
                f = match(text, "created_time > (\\d+)");
                long since = f != null ? Long.parseLong(f.group(1)) : Long.MIN_VALUE;
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject p : posts) if (p.getLong("t") > since && p.getLong("t") <= until) found.add(p);
                found.sort(Comparator.comparingLong(p -> -p.optLong("t")));
                for (JSONObject p : found) rows.put(postRow(p));
            } else if (from.equals("comment")) {
                f = match(text, "post_id\\s*=\\s*'([^']*)'");
                JSONObject p = f != null ? find(f.group(1), false) : null;
                List<JSONObject> found = objs(p != null ? p.optJSONArray("comments") : null);
                found.sort(Comparator.comparingLong(c -> c.optLong("t")));
                for (JSONObject c : found) {
                    JSONArray likes = list(c, "likes");
                    rows.put(new JSONObject().put("id", c.optString("id")).put("fromid", c.optString("from")).put("text", c.optString("text"))
                            .put("time", c.getLong("t")).put("likes", likes.length()).put("user_likes", indexOf(likes, me) >= 0));
                }
            } else if (from.equals("profile") || from.equals("user")) {
                f = match(text, "SELECT (\\w+) FROM #(\\w+)");
                JSONArray src = f != null ? done.get(f.group(2)) : null;
                if (src == null) throw fail("(#601) Parser error: no earlier result named in: " + text);
                Set<String> ids = new LinkedHashSet<>();
                for (JSONObject row : objs(src)) ids.add(row.optString(f.group(1)));
                for (String id : ids) {
                    JSONObject p = profiles.get(id);
                    if (p == null) continue;
                    String type = p.optString("type", "user");
                    if (from.equals("profile")) rows.put(new JSONObject().put("id", id).put("name", p.optString("name")).put("type", type));
                    else if (type.equals("user")) rows.put(new JSONObject().put("uid", id).put("name", p.optString("name")).put("sex", p.optString("sex")));
                }
            } else {
                throw fail("(#601) Parser error: unsupported query: " + text);
            }
            done.put(name, rows);
            data.put(new JSONObject().put("name", name).put("fql_result_set", rows));
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject postRow(JSONObject p) throws JSONException {
        JSONObject att = p.optJSONObject("attachment");
        JSONArray media = new JSONArray(), likes = list(p, "likes");
        for (JSONObject m : objs(att != null ? att.optJSONArray("media") : null))
            media.put(new JSONObject().put("href", m.optString("href")).put("type", m.optString("type"))
                    .put("src", m.optString("src")).put("alt", m.optString("alt")));
        return new JSONObject().put("post_id", p.getString("id")).put("actor_id", p.optString("actor"))
                .put("message", p.optString("message")).put("created_time", p.getLong("t")).put("type", p.optInt("type", 46))
                .put("comments", new JSONObject().put("count", list(p, "comments").length()))
                .put("likes", new JSONObject().put("count", likes.length()).put("user_likes", indexOf(likes, me) >= 0))
                .put("attachment", new JSONObject().put("media", media).put("name", att != null ? att.optString("name") : ""));
    }

    /** The post with this id, or with comments too, the comment. */
    private JSONObject find(String id, boolean comments) {
        for (JSONObject p : posts) {
            if (id.equals(p.optString("id"))) return p;
            if (comments) for (JSONObject c : objs(p.optJSONArray("comments"))) if (id.equals(c.optString("id"))) return c;
        }
        return null;
    }

    private JSONObject person(JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.getString("id")).put("name", p.optString("name")).put("gender", p.opt("sex"));
    }

    private String id(String id) {
        return id.equals("me") ? me : id;
    }

    private int indexOf(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (v.equals(a.optString(i))) return i;
        return -1;
    }

    private static JSONArray list(JSONObject o, String key) throws JSONException {
        if (o.optJSONArray(key) == null) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    private static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static Matcher match(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static IllegalArgumentException fail(String message) {
        return new IllegalArgumentException(message);
    }

    private static IllegalArgumentException unknown(String id) {
        return fail("(#803) Some of the aliases you requested do not exist: " + id);
    }
}
