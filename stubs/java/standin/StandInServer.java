// Stand-in for the outside web hosts the app talks to (file downloads, the Youdao translation API that
// online.java calls, the essay site that zw.java pages through): a small HTTP server on this machine,
// answering from its own few entries, not the real hosts. Start: StandInServer.start(8090), or its main().
// /files/<name> serves stubs/www/<name>.
// /fanyi?q=<text> answers in Youdao's openapi JSON shape (errorCode, query, translation, basic); a text it
//   has no entry for gets errorCode "0" with no sections (an empty answer), an empty text errorCode "30".
// /zw/?page=<n> lists essays, PAGE_SIZE a page, in a <div class="content-list"><ul><li> list
//   (a = title and link, p = summary, span = date); a page past the end has an empty list.
// /zw/essay?id=<n> is the essay itself.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    public static final int PORT = 8090;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File("stubs/www", exchange.getRequestURI().getPath().substring("/files/".length()));
                if (file.isFile() && !file.getName().startsWith(".")) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/fanyi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Only q is read, and any key or other parameter is ignored, whereas Youdao's API
                // checks the key and answers with an error code for a bad one.
                String q = query(exchange).get("q");
                q = q == null ? "" : q.trim();
                StringBuilder json = new StringBuilder("{\"errorCode\":\"" + (q.isEmpty() ? "30" : "0") + "\",\"query\":" + quote(q));
                for (String[] entry : DICTIONARY) {
                    boolean english = entry[0].equalsIgnoreCase(q);
                    if (!english && !entry[2].equals(q)) continue;
                    json.append(",\"translation\":[").append(quote(english ? entry[2] : entry[0])).append("]");
                    if (english && !entry[1].isEmpty()) {
                        // Unlike Youdao's answer, basic here has no "us-phonetic", and
                        // "uk-phonetic" is always the same string as "phonetic". Only an English
                        // entry with a phonetic gets a basic section, so a phrase or a Chinese
                        // query gets the translation alone.
                        json.append(",\"basic\":{\"phonetic\":").append(quote(entry[1])).append(",\"uk-phonetic\":")
                                .append(quote(entry[1])).append(",\"explains\":[");
                        String[] explains = entry[3].split("\\|");
                        for (int i = 0; i < explains.length; i++) json.append(i > 0 ? "," : "").append(quote(explains[i]));
                        json.append("]}");
                    }
                    break;
                }
                json.append("}");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, json.toString().getBytes("UTF-8"));
            }
        });
        server.createContext("/zw/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/zw/essay?id=";
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                int status = 200;
                try {
                    if (exchange.getRequestURI().getPath().equals("/zw/essay")) {
                        String[] essay = ESSAYS[Integer.parseInt(query.get("id")) - 1];
                        html.append("<h1>").append(essay[0]).append("</h1><p>").append(essay[3]).append("</p>");
                    } else {
                        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
                        html.append("<div class=\"content-list\"><ul>");
                        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(ESSAYS.length, page * PAGE_SIZE); i++) {
                            html.append("<li><a href=\"").append(site).append(i + 1).append("\">").append(ESSAYS[i][0]).append("</a><p>")
                                    .append(ESSAYS[i][1]).append("</p><span>").append(ESSAYS[i][2]).append("</span></li>");
                        }
                        html.append("</ul></div>");
                    }
                } catch (RuntimeException e) {
                    status = 404;
                    html.append("not found");
                }
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, status, html.append("</body></html>").toString().getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    // word, phonetic, translation, explanations split by |; a phrase has no phonetic and no explanations
    static final String[][] DICTIONARY = {
            {"apple", "ˈæpl", "苹果", "n. 苹果；苹果树"},
            {"abandon", "əˈbændən", "放弃", "v. 放弃；抛弃|n. 放任"},
            {"give up", "", "放弃；投降", ""},
            {"good morning", "", "早上好", ""},
    };
    // title, summary, date, text
    static final String[][] ESSAYS = {
            {"My Dream", "谈谈我的梦想", "2026-09-01", "I dream of becoming a doctor, so I study hard every day."},
            {"A Letter to a Friend", "给朋友的一封信", "2026-09-03", "Dear Tom, I am writing to tell you about my new school."},
            {"Protect the Environment", "保护环境，从我做起", "2026-09-05", "We should plant more trees and save water."},
            {"My Summer Holiday", "暑假生活", "2026-09-07", "During the summer holiday I visited my grandparents."},
            {"Reading Makes Me Happy", "读书使我快乐", "2026-09-09", "Books open a window to the world for me."},
            {"How to Learn English Well", "如何学好英语", "2026-09-11", "Practice every day and never give up."},
            {"The Person I Admire", "我敬佩的人", "2026-09-13", "My mother is the person I admire most."},
    };
    static final int PAGE_SIZE = 3;

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
