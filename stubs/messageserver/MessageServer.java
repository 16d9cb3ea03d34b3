// Stand-in for the app's message servers (api.messages.example, files.example, archive.example), which
// can't be had here: serves the posts stored in data/<lang>.json on 127.0.0.1 in the shapes the app parses.
package messageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths, each under http://127.0.0.1:port/:
 * api/TYPE/LANG/ID (MessageService: a post of TYPE dars, dua or date as a JSON array read by index,
 * 1 title, 2 body, 3 media, 5 version, 9 id; nmbr/LANG/1 is the Hijri anchor record, 1 its number,
 * 2 the id of its date post, 3 the anchor "month year dd/MM/yyyy offset"),
 * api/TYPE/LANG (the versions of TYPE's posts by id, written "[1,2,]": the app cuts "[" and "]", and
 * its split drops the empty last field),
 * files/message-LANG-ID.json and archive/message-LANG-ID.json (the older services: {Title, Message, Url},
 * the ID-th entry of "messages"). Anything else is 404.
 */
public class MessageServer {
    private static final Pattern FILE = Pattern.compile("(files|archive)/message-(\\w+)-(\\d+)\\.json");
    private final HttpServer http;
    private final File data;

    public MessageServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL of one server: "api", "files" or "archive". */
    public String url(String server) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + server + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = answer(ex.getRequestURI().getPath().substring(1));
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path) throws Exception {
        Matcher m = FILE.matcher(path);
        if (m.matches()) {
            return load(m.group(2)).getJSONArray("messages").getJSONObject(Integer.parseInt(m.group(3)) - 1).toString();
        }
        String[] p = path.split("/");
        if (!p[0].equals("api") || p.length < 3 || p.length > 4) return null;
        JSONObject lang = load(p[2]);
        if (p[1].equals("nmbr")) {
            JSONObject n = lang.getJSONObject("nmbr");
            return p.length == 4 && p[3].equals("1") ? row(n.get("number"), n.get("date"), n.get("anchor"), null, 1) : null;
        }
        JSONArray posts = lang.getJSONArray(p[1]);
        StringBuilder versions = new StringBuilder("[");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (p.length == 4 && post.getInt("id") == Integer.parseInt(p[3])) {
                return row(post.get("title"), post.get("body"), post.opt("media"), post.get("ver"), post.get("id"));
            }
            versions.append(post.get("ver")).append(',');
        }
        return p.length == 3 ? versions.append(']').toString() : null;
    }

    private static String row(Object title, Object body, Object media, Object ver, Object id) throws Exception {
        Object[] r = new Object[10];
        r[1] = title; r[2] = body; r[3] = media; r[5] = ver; r[9] = id;
        JSONArray a = new JSONArray();
        for (Object o : r) a.put(o == null ? JSONObject.NULL : o);
        return a.toString();
    }

    private JSONObject load(String lang) throws Exception {
        File f = new File(data, lang + ".json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** stubs/messageserver/data, looked for above the working directory and the class path entries. */
    public static File findData() {
        String where = System.getProperty("user.dir") + File.pathSeparator + System.getProperty("java.class.path");
        for (String p : where.split(File.pathSeparator)) {
            for (File f = new File(p).getAbsoluteFile(); f != null; f = f.getParentFile()) {
                File d = new File(f, "stubs/messageserver/data");
                if (d.isDirectory()) return d;
            }
        }
        throw new IllegalStateException("stubs/messageserver/data not found");
    }

    /** By hand (the android-all jar gives org.json): java -cp ...:android-all.jar messageserver.MessageServer [dataDir] */
    public static void main(String[] args) throws Exception {
        MessageServer s = new MessageServer(args.length > 0 ? new File(args[0]) : findData());
        System.out.println(s.url("api") + "  " + s.url("files") + "  " + s.url("archive") + "  (Ctrl-C stops)");
    }
}
