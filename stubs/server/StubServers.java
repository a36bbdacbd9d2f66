/*
 * Stand-in for the outside servers the app talks to, which cannot be had here: one small HTTP
 * (port 80) and HTTPS (port 443) server on 127.0.0.1 that answers by Host header. stubs/hosts,
 * named by -Djdk.net.hosts.file, points every host the app names at it; the HTTPS certificate is
 * made at build time (see pom.xml). Hosts:
 *   api.example                the catalogue API (Catalogue)
 *   auth.example, graph.facebook.com   sign-in and Facebook (SignIn)
 *   support.example            the support form; helpdesk.example records tickets
 *   about.example, articles-test.example   legal-notice and coming-soon pages
 *   assets.musicapp.example    photos: every URL answers stubs/server/photo.png
 * start() is called by the tests and by the start command; a second call is a no-op.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    private static boolean started = false;
    private static volatile boolean unreachable = false;

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> tickets = Collections.synchronizedList(new ArrayList<String>());

    static final Catalogue catalogue = new Catalogue(new File("stubs/server/catalogue.xml"));
    static final SignIn signIn = new SignIn();

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", new Router());
        http.start();

        char[] password = System.getProperty("stubs.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Router());
        https.start();
        started = true;
    }

    /** Every request served, as "METHOD host path?query", oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The bodies of the tickets posted to the help desk. */
    public static List<String> tickets() {
        synchronized (tickets) {
            return new ArrayList<String>(tickets);
        }
    }

    /** Test-only: while true, every request is dropped unanswered, as by a server that is down. */
    public static void setUnreachable(boolean down) {
        unreachable = down;
    }

    /** Test-only: makes the billing config say paid (a premium article with downloads left). */
    public static void setPaid(boolean paid) {
        catalogue.paid = paid;
    }

    /** Test-only: makes the billing config say sponsored by that sponsor, or not when null. */
    public static void setSponsor(String name) {
        catalogue.sponsor = name;
    }

    /** Test-only: the Facebook account a token stands for, as Facebook's log-in would give it. */
    public static void addFacebookUser(String token, String facebookId, String email, String firstName, String lastName) {
        signIn.addFacebookUser(token, facebookId, email, firstName, lastName);
    }

    /** One request: its parts, and the answer the handler gives. */
    static class Call {
        final String method, host, path;
        final Map<String, String> query;
        final String body;
        int status = 200;
        String contentType = "text/xml; charset=utf-8";
        byte[] answer = new byte[0];
        boolean chunked = false;

        Call(String method, String host, String path, Map<String, String> query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String param(String name) {
            String value = query.get(name);
            return value != null ? value : "";
        }

        void answer(int status, String contentType, String text) {
            this.status = status;
            this.contentType = contentType;
            this.answer = text.getBytes(StandardCharsets.UTF_8);
        }

        void xml(String text) {
            answer(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text);
        }

        void json(String text) {
            answer(200, "application/json; charset=utf-8", text);
        }

        void notFound() {
            answer(404, "text/plain; charset=utf-8", "Not found: " + path);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            try {
                // While unreachable, a request is accepted and then closed with no status line, so
                // the client sees the connection drop rather than being refused or timing out as
                // it would with a host that is really down.
                if (unreachable) {
                    return;
                }
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getRawPath();
                String query = exchange.getRequestURI().getRawQuery();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                exchange.getRequestBody().transferTo(body);
                requests.add(method + " " + host + " " + path + (query != null ? "?" + query : ""));

                Call call = new Call(method, host, URLDecoder.decode(path, StandardCharsets.UTF_8), form(query),
                        body.toString(StandardCharsets.UTF_8));
                route(call);
                exchange.getResponseHeaders().set("Content-Type", call.contentType);
                exchange.sendResponseHeaders(call.status, call.answer.length == 0 ? -1 : call.chunked ? 0 : call.answer.length);
                if (call.answer.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(call.answer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        }
    }

    private static void route(Call call) throws Exception {
        switch (call.host) {
            case "api.example":
                catalogue.handle(call);
                break;
            case "auth.example":
            case "graph.facebook.com":
                signIn.handle(call);
                break;
            case "assets.musicapp.example":
                call.status = 200;
                call.contentType = "image/png";
                call.answer = Files.readAllBytes(new File("stubs/server/photo.png").toPath());
                break;
            case "support.example":
                supportForm(call);
                break;
            case "helpdesk.example":
                if (call.method.equals("POST") && call.path.equals("/tickets.xml")) {
                    tickets.add(call.body);
                    call.answer(201, "text/xml; charset=utf-8", "<ticket><id>" + tickets.size() + "</id></ticket>");
                } else {
                    call.notFound();
                }
                break;
            case "about.example":
            case "articles-test.example":
                page(call);
                break;
            default:
                call.notFound();
        }
    }

    private static void supportForm(Call call) {
        if (!call.path.equals("/public/xml/zendesk_form.xml")) {
            call.notFound();
            return;
        }
        call.xml("<fields>\n"
                + "<field id=\"\" name=\"subject\" type=\"System\" required=\"true\"><labelEn>Subject</labelEn><labelFr>Sujet</labelFr><labelAr>الموضوع</labelAr></field>\n"
                + "<field id=\"\" name=\"description\" type=\"System\" required=\"true\"><labelEn>Message</labelEn><labelFr>Message</labelFr><labelAr>الرسالة</labelAr></field>\n"
                + "<field id=\"21\" name=\"email\" type=\"TextCustom\" required=\"true\"><labelEn>E-mail</labelEn><labelFr>E-mail</labelFr><labelAr>البريد الإلكتروني</labelAr></field>\n"
                + "<field id=\"22\" name=\"device\" type=\"TextCustom\" shown=\"false\"><labelEn>Device</labelEn><labelFr>Appareil</labelFr><labelAr>الجهاز</labelAr></field>\n"
                + "</fields>");
    }

    /** The legal notices (/lang/legal/mobile.html) and coming-soon (/lang/articles/commingSoon.html) pages. */
    private static void page(Call call) {
        String[] parts = call.path.split("/");
        String title = call.host.equals("about.example") && call.path.endsWith("/legal/mobile.html") ? "Legal notices"
                : call.host.equals("articles-test.example") && call.path.endsWith("/articles/commingSoon.html") ? "Coming soon" : null;
        if (title == null || parts.length < 2) {
            call.notFound();
            return;
        }
        call.answer(200, "text/html; charset=utf-8", "<html lang=\"" + escape(parts[1]) + "\"><body><h1>" + title
                + "</h1><p>Rana (" + escape(parts[1]) + ")</p></body></html>");
    }
}
