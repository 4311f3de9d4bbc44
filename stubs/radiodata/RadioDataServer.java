/* Stand-in for the radio-data server (radio-data.example, not to be had here); named in README.md. */
package radiodata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves radio-data.example from the .tsv files beside it, on 127.0.0.1: the version and the geo answer, the
 * countries and stations as JSON, each station's endless stream (16,000 bytes a second, with ICY metadata carrying
 * its title when asked for with "Icy-MetaData: 1") and its Shoutcast 7.html status page. Clients reach it through
 * the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port).
 */
public final class RadioDataServer {
    static final String HOST = "radio-data.example";
    static final int BYTES_PER_SECOND = 16000;
    static final int META_INTERVAL = 4000;
    private static final long LONGEST_STREAM_MS = 10 * 60 * 1000;

    private final HttpServer server;
    private final List<String[]> countries = read("countries.tsv");
    private final List<String[]> stations = read("stations.tsv");
    private final String[] version = read("version.tsv").get(0);

    public RadioDataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "radio-data");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts the server on the port given by -Dradiodata.port (8089 unless set). */
    public static void main(String[] args) throws IOException {
        RadioDataServer server = new RadioDataServer(Integer.getInteger("radiodata.port", 8089));
        server.start();
        System.out.println("radio-data stand-in on 127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static List<String[]> read(String name) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RadioDataServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                if (!line.isEmpty()) rows.add(line.split("\t", -1));
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + name, e);
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (!HOST.equals(host)) {
                send(exchange, 404, "text/plain", "unknown host " + host);
            } else if (path.equals("/geo/")) {
                send(exchange, 200, "application/json", "{\"version\": " + version[0] + ", \"country\": " + quote(version[1]) + "}");
            } else if (path.equals("/streams/istreamversion.php")) {
                send(exchange, 200, "application/json", "{\"version\": " + version[0] + "}");
            } else if (path.equals("/streams/istreamcountries.php")) {
                StringBuilder json = new StringBuilder();
                for (String[] country : countries)
                    json.append(json.length() == 0 ? "[" : ",").append("{\"id\": ").append(country[0]).append(", \"name\": ").append(quote(country[1])).append("}");
                send(exchange, 200, "application/json", json.append("]").toString());
            } else if (path.equals("/streams/istreamchannels.php")) {
                StringBuilder json = new StringBuilder();
                for (String[] station : stations)
                    json.append(json.length() == 0 ? "[" : ",").append("{\"id\": ").append(station[0]).append(", \"name\": ").append(quote(station[1]))
                            .append(", \"url\": ").append(quote(station[3])).append(", \"country_id\": ").append(station[2]).append("}");
                send(exchange, 200, "application/json", json.append("]").toString());
            } else if (path.startsWith("/stations/")) {
                String[] parts = path.substring("/stations/".length()).split("/");
                String[] station = null;
                for (String[] row : stations) if (row[0].equals(parts[0])) station = row;
                // The 7.html body gives fixed figures ahead of the title: 1 current listener,
                // status 1, 1 peak, 100 maximum, 1 unique and 128 kbps. A Shoutcast server reports
                // its live counts in these places instead.
                if (station == null) send(exchange, 404, "text/plain", "no station " + parts[0]);
                else if (parts.length > 1 && parts[1].equals("7.html"))
                    send(exchange, 200, "text/html", "<html><body>1,1,1,100,1,128," + station[4] + "</body></html>");
                else stream(exchange, station[4]);
            } else {
                send(exchange, 404, "text/plain", "not found " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * Audio bytes at a steady rate until the client goes; with "Icy-MetaData: 1" and a title, a metadata block
     * follows every META_INTERVAL audio bytes.
     */
    private static void stream(HttpExchange exchange, String title) throws IOException {
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")) && !title.isEmpty();
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (metadata) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        exchange.sendResponseHeaders(200, 0);
        byte[] block = metadataBlock(title);
        OutputStream out = exchange.getResponseBody();
        long end = System.currentTimeMillis() + LONGEST_STREAM_MS;
        int sent = 0;
        try {
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < BYTES_PER_SECOND / 10; i++) {
                    // The audio is a counting pattern of bytes 0 to 127, so no byte ever reaches
                    // the 0xFF that starts an MPEG frame. A decoder therefore gets no playable
                    // sound, even though the stream is labelled audio/mpeg.
                    out.write(sent++ & 0x7f);
                    if (metadata && sent % META_INTERVAL == 0) out.write(block);
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        }
    }

    /** The length byte (in 16-byte units), then StreamTitle='...'; padded with zeros. */
    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
