/*
 * Board stand-in: a plain replacement for the device, not the board's own software.
 * It listens on the port given at its start, serves one connection after another, reads the
 * frames the deployer writes ('S' + a UTF string, 'A' + an int length + the bytes, 'E' ends the
 * frame) and stores each push_application under its name in the folder given at its start.
 *
 * Run it with: java stubs/board/BoardStandIn.java PORT FOLDER
 */
package board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class BoardStandIn {

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(Integer.parseInt(args[0])), Paths.get(args[1]));
    }

    /**
     * Serves the connections one after another until the server socket is closed.
     */
    public static void serve(ServerSocket server, Path folder) {
        System.out.println("Board stand-in listening on port " + server.getLocalPort());
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                List<Object> frame;
                while ((frame = readFrame(in)) != null) {
                    if ("push_application".equals(frame.get(0))) {
                        pushApplication(out, folder, (String) frame.get(1), (byte[]) frame.get(2));
                    }
                }
            } catch (IOException e) {
                // the connection broke off, or the server was closed
            }
        }
    }

    /**
     * Returns the values of the next frame, or null at the end of the connection.
     */
    private static List<Object> readFrame(DataInputStream in) throws IOException {
        List<Object> values = new ArrayList<>();
        int type = in.read();
        if (type == -1) {
            return null;
        }
        while (type != 'E') {
            if (type == 'S') {
                values.add(in.readUTF());
            } else if (type == 'A') {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                values.add(bytes);
            } else {
                throw new IOException("Unknown value type: " + type);
            }
            type = in.readByte();
        }
        return values;
    }

    private static void pushApplication(DataOutputStream out, Path folder, String name, byte[] application)
            throws IOException {
        out.writeByte('S');
        try {
            Files.write(folder.resolve(name), application);
            out.writeUTF("push_application_success");
        } catch (IOException e) {
            out.writeUTF("push_application_error");
            out.writeByte('S');
            out.writeUTF(String.valueOf(e.getMessage()));
        }
        out.writeByte('E');
        out.flush();
    }
}
