package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MikroTik router (a device, not rebuilt): a small RouterOS API server on
 * 127.0.0.1 that speaks the API as me.legrange:mikrotik does. Words are length-prefixed, a
 * sentence ends with an empty word, and every reply echoes the command's .tag. Each menu path is a
 * table of rows with .id values *1, *2, ...: print (its where filters all ANDed), add (the new id
 * in =ret=), set and remove (by numbers or .id). /login checks the user and password given at
 * start. Tables start from stubs/router-seed.txt.
 *
 * Run on its own: java -cp target/test-classes stubs.RouterOsStandIn [port [user [password]]]
 */
public final class RouterOsStandIn implements Closeable {
    public static final String SEED = "stubs/router-seed.txt";

    private final ServerSocket server;
    private final String user;
    private final String password;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> lastIds = new LinkedHashMap<>();
    private final List<Socket> clients = new ArrayList<>();
    /** While true, sentences are read and never answered, as by a router that hangs. */
    public volatile boolean silent;

    public RouterOsStandIn(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        for (String line : Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].startsWith("/")) {
                tables.computeIfAbsent(words[0], path -> new ArrayList<>());
                if (words.length > 1) {
                    add(words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "RouterOS stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8728;
        String user = args.length > 1 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "admin";
        new RouterOsStandIn(port, user, password);
        System.out.println("RouterOS stand-in on 127.0.0.1:" + port + " (user " + user + ")");
        Thread.currentThread().join();
    }

    /** Adds a row given as attribute=value words and returns its .id. */
    public synchronized String add(String path, String... attributes) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String attribute : attributes) {
            int eq = attribute.indexOf('=');
            row.put(attribute.substring(0, eq), attribute.substring(eq + 1));
        }
        return insert(path, row);
    }

    /** A copy of a table's rows, or null for a menu path the router lacks. */
    public synchronized List<Map<String, String>> rows(String path) {
        List<Map<String, String>> table = tables.get(path);
        if (table == null) {
            return null;
        }
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    private String insert(String path, Map<String, String> attributes) {
        int id = lastIds.merge(path, 1, Integer::sum);
        Map<String, String> row = new LinkedHashMap<>();
        row.put(".id", "*" + Integer.toHexString(id).toUpperCase());
        row.putAll(attributes);
        tables.get(path).add(row);
        return row.get(".id");
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread session = new Thread(() -> serve(client), "RouterOS stand-in session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        boolean loggedIn = false;
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                List<String> sentence = readSentence(in);
                if (silent || sentence.isEmpty()) {
                    continue;
                }
                // A sentence that does not start with a command is answered "no such command".
                String command = sentence.get(0).startsWith("/") ? sentence.get(0) : "/";
                String tag = null;
                Map<String, String> params = new LinkedHashMap<>();
                List<String[]> queries = new ArrayList<>();
                for (String word : sentence) {
                    if (word.startsWith(".tag=")) {
                        tag = word.substring(5);
                    } else if (word.startsWith("=") && word.indexOf('=', 1) > 0) {
                        int eq = word.indexOf('=', 1);
                        params.put(word.substring(1, eq), word.substring(eq + 1));
                    } else if (word.startsWith("?") && word.indexOf('=') > 0) {
                        // "where" operators (?#&, ?#|, ?#!) are not kept: every filter must hold.
                        int eq = word.indexOf('=');
                        queries.add(new String[]{word.substring(1, eq), word.substring(eq + 1)});
                    }
                }
                List<List<String>> reply = new ArrayList<>();
                String error;
                if (command.equals("/login")) {
                    loggedIn = user.equals(params.get("name")) && password.equals(params.get("password"));
                    error = loggedIn ? null : "invalid user name or password (6)";
                    reply.add(new ArrayList<>(List.of("!done")));
                } else if (!loggedIn) {
                    error = "not logged in";
                } else {
                    error = execute(command, params, queries, reply);
                }
                if (error != null) {
                    reply.clear();
                    reply.add(new ArrayList<>(List.of("!trap", "=message=" + error)));
                    reply.add(new ArrayList<>(List.of("!done")));
                }
                for (List<String> answer : reply) {
                    if (tag != null) {
                        answer.add(".tag=" + tag);
                    }
                    writeSentence(out, answer);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
        }
    }

    /** Runs one menu command; returns the error message, or null with the reply filled. */
    private synchronized String execute(String command, Map<String, String> params, List<String[]> queries,
                                        List<List<String>> reply) {
        int slash = command.lastIndexOf('/');
        List<Map<String, String>> table = tables.get(command.substring(0, slash));
        String verb = command.substring(slash + 1);
        if (table == null) {
            return "no such command";
        }
        List<String> done = new ArrayList<>(List.of("!done"));
        switch (verb) {
            // Parameters are ignored here, so a =.proplist= word returns every attribute, unlike
            // RouterOS, which returns only the listed ones.
            case "print":
                for (Map<String, String> row : table) {
                    boolean matches = true;
                    // A query word without '=', RouterOS's ?name presence test, never reaches
                    // queries, so it filters nothing here, whereas RouterOS keeps only rows that
                    // have the attribute.
                    for (String[] query : queries) {
                        matches &= query[1].equals(row.get(query[0]));
                    }
                    if (matches) {
                        List<String> re = new ArrayList<>(List.of("!re"));
                        row.forEach((key, value) -> re.add("=" + key + "=" + value));
                        reply.add(re);
                    }
                }
                break;
            case "add":
                params.keySet().removeIf(key -> key.startsWith("."));
                done.add("=ret=" + insert(command.substring(0, slash), params));
                break;
            case "set":
            case "remove":
                String ids = params.containsKey("numbers") ? params.remove("numbers") : params.remove(".id");
                if (ids == null) {
                    return "no such item";
                }
                for (String id : ids.split(",")) {
                    Map<String, String> row = null;
                    for (Map<String, String> candidate : table) {
                        if (candidate.get(".id").equals(id)) {
                            row = candidate;
                        }
                    }
                    if (row == null) {
                        return "no such item";
                    }
                    if (verb.equals("set")) {
                        row.putAll(params);
                    } else {
                        table.remove(row);
                    }
                }
                break;
            // Verbs beyond these four, such as enable or disable, get "no such command" here,
            // though RouterOS accepts them on menus like /ip/hotspot/user.
            default:
                return "no such command";
        }
        reply.add(done);
        return null;
    }

    private static List<String> readSentence(InputStream in) throws IOException {
        List<String> words = new ArrayList<>();
        while (true) {
            int length = readLength(in);
            if (length == 0) {
                return words;
            }
            byte[] word = in.readNBytes(length);
            if (word.length < length) {
                throw new EOFException();
            }
            words.add(new String(word, StandardCharsets.UTF_8));
        }
    }

    private static int readLength(InputStream in) throws IOException {
        int first = read(in);
        int extra;
        int value;
        if ((first & 0x80) == 0) {
            return first;
        } else if ((first & 0xC0) == 0x80) {
            extra = 1;
            value = first & 0x3F;
        } else if ((first & 0xE0) == 0xC0) {
            extra = 2;
            value = first & 0x1F;
        } else if ((first & 0xF0) == 0xE0) {
            extra = 3;
            value = first & 0x0F;
        } else {
            extra = 4;
            value = 0;
        }
        for (int i = 0; i < extra; i++) {
            value = (value << 8) | read(in);
        }
        return value;
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static void writeSentence(OutputStream out, List<String> words) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (String word : words) {
            byte[] bytes = word.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            if (length < 0x80) {
                buffer.write(length);
            } else if (length < 0x4000) {
                buffer.write((length >> 8) | 0x80);
                buffer.write(length);
            } else {
                buffer.write((length >> 16) | 0xC0);
                buffer.write(length >> 8);
                buffer.write(length);
            }
            buffer.write(bytes);
        }
        buffer.write(0);
        out.write(buffer.toByteArray());
    }
}
