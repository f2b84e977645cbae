/* Stand-in for the push server that com.soldanor.ls_client talks to (not available): the line protocol that package's own files speak, over HTTP on a loopback port. */
package com.alvobex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * Push server stand-in. create_session.txt opens a session: its answer ("OK", SessionId and
 * KeepaliveMillis headers, a blank line) stays open as the session's stream, which gets a PROBE line
 * every keepalive. control.txt takes one request per body line (LS_op add, delete, destroy) and
 * answers each with OK, ERROR lines, or SYNC ERROR for an unknown session. An added table gets,
 * if asked, a snapshot of every item ("table,pos|v1|v2...", then "table,pos,EOS"); after that, on
 * each tick of the PriceTable, every item whose values moved gets an update with its unchanged
 * fields left empty; a DISTINCT table instead gets the events publish() sends (the broker's
 * account changes). destroy and stop() end streams with END.
 */
public final class PushServerStub {
    static final long DEFAULT_KEEPALIVE_MILLIS = 5000;

    private final PriceTable prices;
    private final long tickMillis;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final AtomicInteger lastSession = new AtomicInteger();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService handlers;
    private ScheduledExecutorService timer;

    public PushServerStub(PriceTable prices, long tickMillis) {
        this.prices = prices;
        this.tickMillis = tickMillis;
    }

    /** Serves plain HTTP on the given loopback port (0: a free one). */
    public void start(int port) throws IOException {
        start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), null);
    }

    /** Serves on one more address (each call adds one; all share the sessions and the ticks), over TLS if tls is not null. */
    public synchronized void start(InetSocketAddress address, SSLContext tls) throws IOException {
        HttpServer server;
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/soldanor/create_session.txt", this::createSession);
        server.createContext("/soldanor/control.txt", this::control);
        if (handlers == null) {
            handlers = Executors.newCachedThreadPool(daemon("push stand-in"));
            timer = Executors.newSingleThreadScheduledExecutor(daemon("push stand-in timer"));
            timer.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        }
        server.setExecutor(handlers);
        server.start();
        servers.add(server);
    }

    public synchronized void stop() {
        for (Session session : sessions.values()) {
            session.end();
        }
        timer.shutdownNow();
        for (HttpServer server : servers) {
            server.stop(0);
        }
        handlers.shutdownNow();
    }

    public String getUrl() {
        return (servers.get(0) instanceof HttpsServer ? "https" : "http") + "://localhost:" + servers.get(0).getAddress().getPort();
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Sends one event (values by field name) to every DISTINCT table holding the item, e.g. the broker's account changes. */
    public void publish(String item, Map<String, String> values) {
        for (Session session : sessions.values()) {
            session.event(item, values);
        }
    }

    private void tick() {
        prices.tick();
        for (Session session : sessions.values()) {
            session.publishAll();
        }
    }

    private void createSession(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestBody()).get(0);
        long keepalive = params.containsKey("LS_keepalive_millis")
                ? Long.parseLong(params.get("LS_keepalive_millis")) : DEFAULT_KEEPALIVE_MILLIS;
        final Session session = new Session("S" + lastSession.incrementAndGet(), exchange.getResponseBody());
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        session.send("OK\r\nSessionId:" + session.id + "\r\nKeepaliveMillis:" + keepalive + "\r\n");
        sessions.put(session.id, session);
        session.probes = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                session.send("PROBE");
            }
        }, keepalive, keepalive, TimeUnit.MILLISECONDS);
        try {
            session.ended.await();
        } catch (InterruptedException e) {
            session.end();
        }
        exchange.close();
    }

    private void control(HttpExchange exchange) throws IOException {
        StringBuilder answers = new StringBuilder();
        for (Map<String, String> request : parse(exchange.getRequestBody())) {
            answers.append(answer(request));
        }
        RestServerStub.reply(exchange, 200, answers.toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private String answer(Map<String, String> request) {
        Session session = sessions.get(String.valueOf(request.get("LS_session")));
        if (session == null) {
            return "SYNC ERROR\r\n";
        }
        String op = request.get("LS_op");
        if ("add".equals(op)) {
            session.add(new Table(request.get("LS_table"), split(request.get("LS_id")),
                    split(request.get("LS_schema")), "DISTINCT".equals(request.get("LS_mode"))), request.containsKey("LS_Snapshot"));
        } else if ("delete".equals(op)) {
            for (int i = 1; request.containsKey("LS_table" + i); i++) {
                session.remove(request.get("LS_table" + i));
            }
        } else if ("destroy".equals(op)) {
            session.end();
        } else {
            return "ERROR\r\n1\r\nUnsupported operation " + op + "\r\n";
        }
        return "OK\r\n";
    }

    private static String[] split(String names) {
        return names == null ? new String[0] : names.trim().split(" +");
    }

    /** Each body line is one form-encoded request. */
    private static List<Map<String, String>> parse(InputStream body) throws IOException {
        List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
        for (String line : RestServerStub.readText(body).split("\r\n")) {
            requests.add(RestServerStub.decodeQuery(line));
        }
        return requests;
    }

    /** A value as a stream line carries it: # for null, $ for empty, odd characters as backslash-u escapes. */
    private static String encode(String value) {
        if (value == null) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        if (value.isEmpty() || value.charAt(0) == '$' || value.charAt(0) == '#') {
            sb.append('$');
        }
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c > 0x7e || c == '|' || c == '\\') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final class Table {
        final String code;
        final String[] items;
        final String[] fields;
        final String[][] sent;
        /** DISTINCT: events sent by publish(), not prices */
        final boolean events;

        Table(String code, String[] items, String[] fields, boolean events) {
            this.code = code;
            this.events = events;
            this.items = items;
            this.fields = fields;
            this.sent = new String[items.length][fields.length];
        }
    }

    private final class Session {
        final String id;
        final CountDownLatch ended = new CountDownLatch(1);
        final Map<String, Table> tables = new LinkedHashMap<String, Table>();
        ScheduledFuture<?> probes;
        private OutputStream stream;

        Session(String id, OutputStream stream) {
            this.id = id;
            this.stream = stream;
        }

        /** Writes one line (or lines) to the stream; a stream that fails ends the session. */
        synchronized void send(String line) {
            if (stream == null) {
                return;
            }
            try {
                stream.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                stream.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void add(Table table, boolean snapshot) {
            tables.put(table.code, table);
            if (table.events) {
                return;
            }
            if (snapshot) {
                publish(table, true);
            } else {
                for (int i = 0; i < table.items.length; i++) {
                    for (int f = 0; f < table.fields.length; f++) {
                        table.sent[i][f] = prices.field(table.items[i], table.fields[f]);
                    }
                }
            }
        }

        synchronized void remove(String code) {
            tables.remove(code);
        }

        synchronized void publishAll() {
            for (Table table : tables.values()) {
                if (!table.events) {
                    publish(table, false);
                }
            }
        }

        synchronized void event(String item, Map<String, String> values) {
            for (Table table : tables.values()) {
                for (int i = 0; table.events && i < table.items.length; i++) {
                    if (table.items[i].equals(item)) {
                        StringBuilder line = new StringBuilder(table.code).append(',').append(i + 1);
                        for (String field : table.fields) {
                            line.append('|').append(encode(values.get(field)));
                        }
                        send(line.toString());
                    }
                }
            }
        }

        /** A snapshot sends every value and EOS; an update only items that moved. */
        private void publish(Table table, boolean snapshot) {
            for (int i = 0; i < table.items.length; i++) {
                StringBuilder line = new StringBuilder(table.code).append(',').append(i + 1);
                boolean changed = false;
                for (int f = 0; f < table.fields.length; f++) {
                    String value = prices.field(table.items[i], table.fields[f]);
                    line.append('|');
                    if (snapshot || (value == null ? table.sent[i][f] != null : !value.equals(table.sent[i][f]))) {
                        changed = true;
                        table.sent[i][f] = value;
                        line.append(encode(value));
                    }
                }
                if (changed) {
                    send(line.toString());
                }
                if (snapshot) {
                    send(table.code + "," + (i + 1) + ",EOS");
                }
            }
        }

        synchronized void end() {
            send("END");
            close();
        }

        private synchronized void close() {
            stream = null;
            tables.clear();
            sessions.remove(id);
            if (probes != null) {
                probes.cancel(false);
            }
            ended.countDown();
        }
    }
}
