/*
 * Stand-in for the file-transfer server that gtp-client talks to (the real one can't be had).
 * It only stores and serves bytes under a root folder; the transfer rules live in the native
 * stand-in stubs/jgtp_client.c. Started as: java stubs/GtpStubServer.java PORT ROOT USER PASSWORD
 * (PORT 0 takes a free port; the port taken is printed on the first line).
 *
 * Protocol: one request line of tab-separated fields, one reply line "OK [n]" (then n bytes or n
 * lines) or "ERR message". Requests: LOGIN user pass, PUT path w|a length + bytes, SIZE path,
 * GET path offset, LIST dir 0|1, DEL path, BYE.
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GtpStubServer {
    private final Path root;
    private final String user;
    private final String password;

    GtpStubServer(Path root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /**
     * Listens on 127.0.0.1:PORT and serves each connection in a thread of its own.
     */
    public static void main(String[] args) throws IOException {
        GtpStubServer stub = new GtpStubServer(Path.of(args[1]).toAbsolutePath(), args[2], args[3]);
        Files.createDirectories(stub.root);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
          InetAddress.getLoopbackAddress());
        System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> stub.serve(socket)).start();
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
             OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            boolean loggedIn = false;
            String line;
            while ((line = readLine(in)) != null) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("LOGIN")) {
                    loggedIn = f.length == 3 && f[1].equals(user) && f[2].equals(password);
                    reply(out, loggedIn ? "OK" : "ERR login refused: wrong user or password");
                } else if (!loggedIn) {
                    reply(out, "ERR not logged in");
                } else if (f[0].equals("BYE")) {
                    reply(out, "OK");
                    out.flush();
                    return;
                } else {
                    handle(f, in, out);
                }
                out.flush();
            }
        } catch (IOException e) {
            // The client went away; nothing to answer.
        }
    }

    private void handle(String[] f, InputStream in, OutputStream out) throws IOException {
        try {
            Path path = root.resolve(f[1].replaceFirst("^/+", "")).normalize();
            switch (f[0]) {
                case "PUT": {
                    byte[] data = in.readNBytes(Integer.parseInt(f[3]));
                    Files.createDirectories(path.getParent());
                    Files.write(path, data, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                      f[2].equals("a") ? StandardOpenOption.APPEND
                        : StandardOpenOption.TRUNCATE_EXISTING);
                    reply(out, "OK");
                    break;
                }
                case "SIZE":
                    if (!Files.isRegularFile(path)) {
                        throw new NoSuchFileException(f[1]);
                    }
                    reply(out, "OK " + Files.size(path));
                    break;
                case "GET": {
                    byte[] data = Files.readAllBytes(path);
                    int offset = (int) Math.min(Long.parseLong(f[2]), data.length);
                    reply(out, "OK " + (data.length - offset));
                    out.write(data, offset, data.length - offset);
                    break;
                }
                case "LIST": {
                    if (!Files.isDirectory(path)) {
                        throw new NoSuchFileException(f[1]);
                    }
                    List<String> names;
                    try (Stream<Path> walk = Files.walk(path, f[2].equals("0") ? 1 : Integer.MAX_VALUE)) {
                        names = walk.filter(Files::isRegularFile).map(p -> path.relativize(p).toString())
                          .sorted().collect(Collectors.toList());
                    }
                    reply(out, "OK " + names.size());
                    for (String name : names) {
                        reply(out, name);
                    }
                    break;
                }
                case "DEL":
                    Files.delete(path);
                    reply(out, "OK");
                    break;
                default:
                    reply(out, "ERR unknown request: " + f[0]);
            }
        } catch (NoSuchFileException e) {
            reply(out, "ERR no such file: " + f[1]);
        } catch (IOException | RuntimeException e) {
            reply(out, "ERR " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
