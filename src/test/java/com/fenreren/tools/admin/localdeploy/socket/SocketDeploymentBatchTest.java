/*
 * Launches SocketDeploymentBatch as its own java process and checks its exit code and its merged
 * standard output and error. Before each test, BoardStandIn is started on a free port and stores
 * what it receives in a temporary board folder, and a five-byte app.bin is written. After each
 * test the server socket is closed, which ends the serve loop. The expected exit codes are 0 after
 * a deploy, 1 after a reported error, usage or an uncaught exception, and 255 after an internal
 * failure.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import board.BoardStandIn;

/**
 * Runs the command line as a user does, in its own JVM, against the board stand-in.
 */
public class SocketDeploymentBatchTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerSocket board;
    private File boardFolder;
    private String port;
    private File application;
    private String output;

    @Before
    public void startBoard() throws Exception {
        boardFolder = temp.newFolder("board");
        // Port 0 asks the system for any free port. The number is read back and passed on as the
        // -port text.
        board = new ServerSocket(0);
        port = String.valueOf(board.getLocalPort());
        // serve blocks in accept until the socket is closed in stopBoard, so it needs its own
        // thread or the test would hang.
        new Thread(() -> BoardStandIn.serve(board, boardFolder.toPath())).start();
        application = temp.newFile("app.bin");
        // The bytes include 0 and 255, so the byte-for-byte comparison in the deploy test checks
        // more than plain text.
        Files.write(application.toPath(), new byte[] { 1, 2, 3, 0, (byte) 255 });
    }

    @After
    public void stopBoard() throws Exception {
        board.close();
    }

    /**
     * Builds the command from the running java.home with target/classes as the classpath, so the
     * classes must be compiled first. All output is read before waitFor, which keeps the child
     * from blocking on a full pipe.
     */
    private int run(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", SocketDeploymentBatch.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    public void deploysEachApplicationUnderItsName() throws Exception {
        File other = temp.newFile("other.txt");
        Files.write(other.toPath(), "second".getBytes());

        // Passing output as the assertion message shows what the process printed when the exit
        // code differs.
        assertEquals(output, 0, run("-host", "localhost", "-port", port, "-name", "first", "-file", application.getPath()));
        assertEquals(output, 0, run("-host", "localhost", "-port", port, "-name", "second", "-file", other.getPath(), "-verbose"));

        // Both deploys used the same server, which shows it takes one connection after another and
        // stores each file under its -name.
        assertArrayEquals(Files.readAllBytes(application.toPath()), Files.readAllBytes(new File(boardFolder, "first").toPath()));
        assertEquals("second", new String(Files.readAllBytes(new File(boardFolder, "second").toPath())));
    }

    @Test
    public void reportsTheBoardError() throws Exception {
        assertEquals(1, run("-host", "localhost", "-port", port, "-name", "missing/app", "-file", application.getPath()));
        String expected = "[M3] - Board error: [" + new File(boardFolder, "missing/app").getPath() + "].";
        assertTrue(output, output.contains("1 : ERROR :\n" + expected));
    }

    @Test
    public void reportsABoardThatNeverAnswers() throws Exception {
        // The listener never calls accept, yet the connection still succeeds through the backlog,
        // so the board never answers and the 1000 ms timeout must expire.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals(1, run("-host", "localhost", "-port", "" + silent.getLocalPort(), "-name", "app",
                    "-file", application.getPath(), "-timeout", "1000"));
        }
        assertTrue(output, output.contains("[M3] - Board error: [Board response timeout--1000ms]."));
    }

    @Test
    public void reportsARefusedConnection() throws Exception {
        // Opening and closing a server socket gives a port with no listener, so the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = "" + closed.getLocalPort();
        }
        assertEquals(1, run("-host", "localhost", "-port", port, "-name", "app", "-file", application.getPath()));
        assertTrue(output, output.contains("[M1] - Cannot open a connection to the board: [Connection refused]."));
    }

    @Test
    public void reportsAMissingFile() throws Exception {
        String missing = new File(temp.getRoot(), "none.bin").getPath();
        assertEquals(1, run("-host", "localhost", "-port", port, "-name", "app", "-file", missing));
        assertTrue(output, output.contains("[M2] - Cannot open file: [" + missing));
    }

    /**
     * The expected exception comes from accept after 200 ms. It is thrown only if the batch,
     * lacking -name, never connected; a pending connection would be accepted and the test would
     * fail.
     */
    @Test(expected = SocketTimeoutException.class)
    public void reportsAMissingNameWithoutConnecting() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            assertEquals(1, run("-host", "localhost", "-port", "" + listener.getLocalPort(), "-file", application.getPath()));
            assertTrue(output, output.contains("[M5] - The application name is not set."));
            listener.setSoTimeout(200);
            listener.accept();
        }
    }

    @Test
    public void printsUsageForAnUnknownOptionOrAMissingValue() throws Exception {
        // -board is unknown, so parsing fails and usage is printed. In the second run, -port is
        // last and has no value.
        assertEquals(1, run("-host", "localhost", "-board", "x"));
        assertTrue(output, output.startsWith("Socket Deployment - 1.0.0 - (c)"));
        assertTrue(output, output.contains("-verbose[e....e]"));

        assertEquals(1, run("-name", "app", "-port"));
        assertTrue(output, output.startsWith("Socket Deployment - 1.0.0 - (c)"));
    }

    @Test
    public void turnsAFailureInsideDeployIntoALimitError() throws Exception {
        // Without -file, deploy fails inside and the whole output is the M0 line with exit code
        // 255. With -sanityCheck, the same failure escapes as an uncaught NullPointerException,
        // for which the JVM exits with 1.
        assertEquals(255, run("-host", "localhost", "-port", port, "-name", "app"));
        assertEquals("[M0] - Internal limits reached (-1).\n", output);

        assertEquals(1, run("-host", "localhost", "-port", port, "-name", "app", "-sanityCheck"));
        assertTrue(output, output.contains("Exception in thread \"main\" java.lang.NullPointerException"));
    }
}
