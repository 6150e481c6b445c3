// Plain stand-in for the game's server (an outside service), for runs and tests here. Only JDK classes.
// 1. HTTP on 127.0.0.1: serves the files of a folder (GET /a/b.jpg -> folder/a/b.jpg, the query is ignored, 404 when absent).
// 2. Optional relay for the internet mode on 127.0.0.1: seats the devices that join, sends each its play_ message,
//    then passes every message on to the others. Wire format: payload bytes followed by "<X>".
// Run: java stubs/gameserver/GameServer.java <folder> <httpPort> [relayPort players gameType]
// In-process: GameServer s = GameServer.start(folder, httpPort, relayPort, players, gameType); ... s.stop();
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer implements AutoCloseable {
    public static final String USAGE = "usage: GameServer <folder> <httpPort> [relayPort players gameType]";
    private static final int[] SEAT_ORDER = {1, 3, 4, 2};   // the k-th joiner sits in the k-th seat
    private static final int MAX_MESSAGE = 8 << 20;

    private final Path folder;
    private final int players, gameType;
    private final Random random = new Random();
    private final Object lock = new Object();
    private final List<Conn> game = new ArrayList<>();      // devices of the current game, in joining order
    private final Set<Conn> all = new HashSet<>();
    private boolean dealt = false;
    private volatile boolean stopped = false;
    private HttpServer http;
    private ExecutorService httpPool;
    private ServerSocket relay;

    private GameServer(Path folder, int players, int gameType) {
        this.folder = folder;
        this.players = players;
        this.gameType = gameType;
    }

    /** HTTP only. Port 0 picks a free port (see httpPort()). */
    public static GameServer start(String folder, int httpPort) throws IOException {
        return start(folder, httpPort, -1, 2, 0);
    }

    /** HTTP plus relay; relayPort -1 = no relay, 0 = a free port (see relayPort()). players 2..4, gameType 0/1. */
    public static GameServer start(String folder, int httpPort, int relayPort, int players, int gameType) throws IOException {
        if (players < 2 || players > 4) throw new IllegalArgumentException("players must be 2..4");
        Path dir = Paths.get(folder).toAbsolutePath().normalize();
        if (!Files.isDirectory(dir)) throw new IllegalArgumentException("not a folder: " + dir);
        GameServer s = new GameServer(dir, players, gameType);
        try {
            s.startHttp(httpPort);
            if (relayPort >= 0) s.startRelay(relayPort);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** -1 when no relay runs. */
    public int relayPort() {
        return relay == null ? -1 : relay.getLocalPort();
    }

    public void stop() {
        stopped = true;
        closeQuietly(relay);
        List<Conn> conns;
        synchronized (lock) {
            conns = new ArrayList<>(all);
            all.clear();
            game.clear();
            dealt = false;
        }
        for (Conn c : conns) closeQuietly(c.socket);
        if (http != null) http.stop(0);
        if (httpPool != null) httpPool.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 5) {
            System.err.println(USAGE);
            System.exit(2);
        }
        final GameServer s;
        try {
            s = args.length == 5
                ? start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]))
                : start(args[0], Integer.parseInt(args[1]));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            System.exit(2);
            return;
        }
        System.out.println("[http] serving " + s.folder + " on 127.0.0.1:" + s.httpPort());
        if (s.relay != null)
            System.out.println("[relay] on 127.0.0.1:" + s.relayPort() + ", players " + s.players + ", type " + s.gameType);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpPool = Executors.newCachedThreadPool(r -> daemon(r, "gameserver-http"));
        http.setExecutor(httpPool);
        http.createContext("/", this::serve);
        // The dispatcher thread takes the daemon flag of the thread that starts the server.
        Thread t = daemon(http::start, "gameserver-http-start");
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String line = method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            int code = 404;
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            String type = "text/plain; charset=utf-8";
            if (!method.equals("GET") && !method.equals("HEAD")) {
                code = 405;
                body = "method not allowed".getBytes(StandardCharsets.UTF_8);
            } else {
                String p = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
                Path f = folder.resolve(p).normalize();
                if (f.startsWith(folder) && Files.isRegularFile(f)) {
                    code = 200;
                    body = Files.readAllBytes(f);
                    type = contentType(f.getFileName().toString());
                }
            }
            System.out.println("[http] " + line + " " + code);
            ex.getResponseHeaders().set("Content-Type", type);
            boolean noBody = method.equals("HEAD") || body.length == 0;
            ex.sendResponseHeaders(code, noBody ? -1 : body.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- relay ----

    private final class Conn {
        final Socket socket;
        final OutputStream out;
        String name = "";
        int seat = 0;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Sends payload + "<X>"; a failed write is left to this connection's reader to notice. */
        void send(byte[] payload) {
            byte[] framed = Arrays.copyOf(payload, payload.length + 3);
            framed[payload.length] = '<';
            framed[payload.length + 1] = 'X';
            framed[payload.length + 2] = '>';
            synchronized (this) {
                try {
                    out.write(framed);
                    out.flush();
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            }
        }
    }

    private void startRelay(int port) throws IOException {
        relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(this::acceptLoop, "gameserver-relay").start();
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket s;
            try {
                s = relay.accept();
            } catch (IOException e) {
                break;
            }
            try {
                s.setTcpNoDelay(true);
                final Conn c = new Conn(s);
                synchronized (lock) {
                    if (stopped) {
                        closeQuietly(s);
                        break;
                    }
                    all.add(c);
                }
                daemon(() -> handle(c), "gameserver-relay-conn").start();
            } catch (IOException e) {
                closeQuietly(s);
            }
        }
    }

    private void handle(Conn c) {
        try {
            InputStream in = new BufferedInputStream(c.socket.getInputStream());
            byte[] msg = readMessage(in);
            if (msg != null && join(c, new String(msg, StandardCharsets.UTF_8))) {
                while ((msg = readMessage(in)) != null) onMessage(c, msg);
            }
        } catch (IOException e) {
            // connection lost
        }
        leave(c);
    }

    /** One message without its "<X>" end, or null when the connection closes. */
    private static byte[] readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int p2 = -1, p1 = -1, x;
        while ((x = in.read()) >= 0) {
            b.write(x);
            if (p2 == '<' && p1 == 'X' && x == '>') {
                byte[] all = b.toByteArray();
                return Arrays.copyOf(all, all.length - 3);
            }
            if (b.size() > MAX_MESSAGE) throw new IOException("message too long");
            p2 = p1;
            p1 = x;
        }
        return null;
    }

    private boolean join(Conn c, String name) {
        synchronized (lock) {
            if (stopped) return false;
            if (game.size() >= players) {
                System.out.println("[relay] game full, refused " + name);
                return false;
            }
            c.name = name;
            c.seat = SEAT_ORDER[game.size()];
            game.add(c);
            System.out.println("[relay] join seat " + c.seat + " " + name + " (" + game.size() + "/" + players + ")");
            if (game.size() == players) {
                dealt = true;
                deal(game);
            }
        }
        return true;
    }

    /** Holding lock (the play_ messages are small): sends each device its play_K_seed_first_type_players_P1_P2_P3_P4. */
    private void deal(List<Conn> conns) {
        int seed = random.nextInt(Integer.MAX_VALUE);
        String[] table = {"", "", "", ""};
        for (Conn c : conns) table[c.seat - 1] = "1" + c.name;
        String rest = "_" + seed + "_1_" + gameType + "_" + players + "_" + String.join("_", table);
        System.out.println("[relay] deal seed " + seed + " type " + gameType + " players " + players + " seats [" + String.join("|", table) + "]");
        for (Conn c : conns) c.send(("play_" + c.seat + rest).getBytes(StandardCharsets.UTF_8));
    }

    private void onMessage(Conn from, byte[] msg) {
        boolean again = msg.length >= 5 && new String(msg, 0, 5, StandardCharsets.UTF_8).equals("play_");
        List<Conn> targets = new ArrayList<>();
        synchronized (lock) {
            if (!dealt || !game.contains(from)) {
                System.out.println("[relay] ignored a message from " + from.name + " before the deal");
                return;
            }
            if (again) {
                System.out.println("[relay] seat " + from.seat + " asks for a new deal");
                deal(game);
                return;
            }
            for (Conn c : game) {
                if (c != from) targets.add(c);
            }
        }
        for (Conn c : targets) c.send(msg);
    }

    private void leave(Conn c) {
        List<Conn> close = new ArrayList<>();
        close.add(c);
        synchronized (lock) {
            all.remove(c);
            if (game.contains(c)) {
                System.out.println("[relay] disconnect seat " + c.seat + " " + c.name + ": game closed, relay free");
                close.addAll(game);
                all.removeAll(game);
                game.clear();
                dealt = false;
            }
        }
        for (Conn o : close) closeQuietly(o.socket);
    }

    // ---- helpers ----

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
