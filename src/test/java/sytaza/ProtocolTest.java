/*
 * Runs socketCommandManager, socketStreamConnection and socketPushApplication over a loopback
 * socket pair. The accepted socket plays the board and writes frames with DataOutputStream: a type
 * byte, then 'S' and a UTF string, 'I' and an int, or 'A' and an int length with its bytes, with
 * 'E' closing the frame. A handler on the manager's logger moves each message into a queue, so a
 * test can wait for text logged by another thread. After each test, the connections, sockets and
 * handler are released so nothing carries over to the next test.
 */
package sytaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command protocol over a real socket, joined as Deployer joins it; the test plays the board.
 */
public class ProtocolTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerSocket server;
    private Socket client;
    private Socket board;
    private final socketCommandManager manager = new socketCommandManager();
    /**
     * Filled from whichever thread logs. poll with a timeout waits for the manager's reader.
     */
    private final BlockingQueue<String> messages = new ArrayBlockingQueue<>(10);
    private final Logger logger = Logger.getLogger(socketCommandManager.class.getName());
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) { messages.add(record.getMessage()); }
        @Override
        public void flush() { }
        @Override
        public void close() { }
    };

    @Before
    public void connect() throws Exception {
        logger.addHandler(handler);
        server = new ServerSocket(0);
        client = new Socket("localhost", server.getLocalPort());
        // The client constructor completes through the backlog before accept, so one thread is
        // enough to connect.
        board = server.accept();
    }

    @After
    public void close() throws Exception {
        manager.closeAll();
        board.close();
        server.close();
        logger.removeHandler(handler);
    }

    private void addConnection() throws IOException {
        // The manager gets the client ends; the test reads and writes the board ends.
        manager.addConnection(new socketStreamConnection(client.getInputStream(), client.getOutputStream()));
    }

    @Test
    public void keepsAnErrorThatArrivesWhileTheApplicationIsWritten() throws Exception {
        File application = temp.newFile("big.bin");
        try (RandomAccessFile file = new RandomAccessFile(application, "rw")) {
            // A 20 MiB file is large enough that its bytes cannot all fit into socket buffers
            // while the board answers after reading only the command and the name.
            file.setLength(20 * 1024 * 1024);
        }
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(board.getInputStream());
                DataOutputStream out = new DataOutputStream(board.getOutputStream());
                in.readByte();
                in.readUTF(); // push_application
                in.readByte();
                in.readUTF(); // the name
                // This error frame is sent while the deployer is still writing the application
                // bytes.
                out.writeByte('S');
                out.writeUTF("push_application_error");
                out.writeByte('S');
                out.writeUTF("no room left");
                out.writeByte('E');
                out.flush();
                // the deployer is still writing: take the rest once the error has been read
                Thread.sleep(500);
                in.transferTo(DataOutputStream.nullOutputStream());
            } catch (Exception e) {
                // the deployer closed the connection
            }
        }).start();

        socketPushApplication pusher = new socketPushApplication(manager, 10000);
        addConnection();
        try {
            pusher.pushApplication("app", application.getPath());
            fail("the board's error was dropped");
        } catch (IOException e) {
            // The IOException must carry the board's text, not a write failure.
            assertEquals("no room left", e.getMessage());
        }
    }

    @Test
    public void logsAnUnknownCommandWithItsValues() throws Exception {
        addConnection();
        DataOutputStream out = new DataOutputStream(board.getOutputStream());
        out.writeByte('S');
        out.writeUTF("board_status");
        // The expected log shows strings quoted and ints bare, separated by commas and in frame
        // order.
        out.writeByte('I');
        out.writeInt(42);
        out.writeByte('S');
        out.writeUTF("ready");
        out.writeByte('I');
        out.writeInt(7);
        out.writeByte('E');
        out.flush();

        assertEquals("Command not managed: board_status(42, \"ready\", 7)", messages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void skipsAStreamLeftInAnAnswer() throws Exception {
        // Only constructed. The answer below holds a three-byte 'A' value, and the board_status
        // log with no values shows those bytes were skipped and the next frame was read from its
        // start.
        new socketPushApplication(manager, 1000);
        addConnection();
        DataOutputStream out = new DataOutputStream(board.getOutputStream());
        out.writeByte('S');
        out.writeUTF("push_application_success");
        out.writeByte('A');
        out.writeInt(3);
        out.write(new byte[] { 1, 2, 3 });
        out.writeByte('E');
        out.writeByte('S');
        out.writeUTF("board_status");
        out.writeByte('E');
        out.flush();

        assertEquals("Command not managed: board_status()", messages.poll(5, TimeUnit.SECONDS));
    }
}
