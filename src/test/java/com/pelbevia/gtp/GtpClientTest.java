package com.pelbevia.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through GtpClient against the stand-in server, which this class starts on
 * 127.0.0.1 and a free port, with the folder root as the server's files.
 */
@Timeout(60)
class GtpClientTest {
    private static final String HOST = "127.0.0.1";

    @TempDir
    static Path root;

    private static Process server;

    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
          "stubs/GtpStubServer.java", "0", root.toString(), "user", "secret")
          .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(),
          StandardCharsets.UTF_8)).readLine();
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    private static GtpClient loggedIn() throws GtpException {
        GtpClient client = new GtpClient();
        client.gtp_Login(HOST, port, "user", "secret", 60);
        return client;
    }

    @Test
    void loginOpensSession() throws Exception {
        GtpClient client = new GtpClient();
        assertEquals(0, client.gtp_Login(HOST, port, "user", "secret", -1));
        assertEquals(0, client.getGtpErrNo());
        client.gtp_Logout();
    }

    @Test
    void loginChecksArgumentsInOrderBeforeAnyNativeCall() {
        GtpClient client = new GtpClient();
        String[] messages = {"IP is invalid!", "Username is invalid!", "Password is invalid!",
            "Port must be betwen 1025 and 65500!", "IP is invalid!", "Username is too long!",
            "Password is too long!", "Timeout is invalid!"};
        Executable[] calls = {
            () -> client.gtp_Login(null, 0, null, null, 0),
            () -> client.gtp_Login(HOST, 0, null, null, 0),
            () -> client.gtp_Login(HOST, 0, "user", null, 0),
            () -> client.gtp_Login("host", 1023, "user", "secret", 0),
            () -> client.gtp_Login("localhost", 1024, "u".repeat(65), "secret", 0),
            () -> client.gtp_Login(HOST, 1024, "u".repeat(65), "p".repeat(17), 0),
            () -> client.gtp_Login(HOST, 1024, "u".repeat(64), "p".repeat(17), 0),
            () -> client.gtp_Login(HOST, 1024, "user", "secret", 30)};
        for (int i = 0; i < calls.length; i++) {
            GtpException e = assertThrows(GtpException.class, calls[i]);
            assertEquals(messages[i], e.getMessage());
            assertEquals(0, e.getGtpErrno());
        }
    }

    @Test
    void refusedLoginIsReadBack() {
        GtpClient client = new GtpClient();
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_Login(HOST + " ", port, "user", "wrong", 60));
        assertEquals("login refused: wrong user or password", e.getGtpErrorCause());
        assertEquals(e.getGtpErrorCause(), e.getMessage());
        assertNotEquals(0, e.getGtpErrno());
        assertEquals(e.getGtpErrno(), client.getGtpErrNo());
        assertEquals(e.getGtpErrorCause(), client.getGtpErrStr());
        assertEquals(0, client.getGtpsysErrNo());
        assertEquals(0, e.getTlqExpno() + client.getTlqExpno() + client.getTlqsysExpno()
          + client.getUserRetCode());
        assertNull(client.getTlqcause());
        assertTrue(e.toString().endsWith(":gtpsyserr:0,gtperrno:" + e.getGtpErrno() + ":"
          + e.getGtpErrorCause() + ",tlqsyserr:0,tlqerrno:0:null"));
    }

    @Test
    void failedConnectCarriesSystemErrno() throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        GtpClient client = new GtpClient();
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_Login(HOST, closedPort, "user", "secret", 60));
        assertNotEquals(0, e.getGtpSysErrNo());
        assertEquals(e.getGtpSysErrNo(), client.getGtpsysErrNo());
    }

    @Test
    void logoutEndsSession() throws Exception {
        GtpClient client = loggedIn();
        assertEquals(0, client.gtp_Logout());
        assertEquals(0, client.gtp_Logout());
    }
}
