/*
 * Loads example/build.xml into an Ant Project whose user properties port, file and name point at
 * BoardStandIn on a free port and at a three-byte application. Each test runs one target with
 * System.out and System.err captured in output. It then checks the build's failure message and the
 * printed text. The ErrorTaskContainer tests check that a declared kind and category must match
 * the error the deploy reports. They also check that an error that is declared but never reported
 * fails the build.
 */
package com.fenreren.tools.admin.localdeploy.socket.ant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import board.BoardStandIn;
import sytaza.ErrorTaskContainer;

/**
 * Runs the targets of example/build.xml in Ant against the board stand-in.
 */
public class SocketDeploymentTaskTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerSocket board;
    private File boardFolder;
    private Project project;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void startBoard() throws Exception {
        boardFolder = temp.newFolder("board");
        board = new ServerSocket(0);
        new Thread(() -> BoardStandIn.serve(board, boardFolder.toPath())).start();
        File application = temp.newFile("app.bin");
        Files.write(application.toPath(), new byte[] { 4, 5, 6 });

        project = new Project();
        project.init();
        // These are user properties, which the build file's own property tasks cannot override.
        // Tests may still reset them before a target runs.
        project.setUserProperty("port", "" + board.getLocalPort());
        project.setUserProperty("file", application.getPath());
        project.setUserProperty("name", "app");
        ProjectHelper.configureProject(project, new File("example/build.xml"));
    }

    @After
    public void stopBoard() throws Exception {
        board.close();
    }

    /**
     * Runs the target and returns the message of the build's failure, null when it succeeds.
     */
    private String execute(String target) {
        // The original streams are restored in finally, so later tests and JUnit print to the
        // console again even when the target throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream capture = new PrintStream(output, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            project.executeTarget(target);
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    public void deploysTheApplication() throws Exception {
        assertEquals(null, execute("deploy"));
        assertArrayEquals(new byte[] { 4, 5, 6 }, Files.readAllBytes(new File(boardFolder, "app").toPath()));
    }

    @Test
    public void failsWhenNothingListens() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            project.setUserProperty("port", "" + closed.getLocalPort());
        }
        // "Terminated with errors" is the build failure the task raises after reporting the M1
        // error.
        assertEquals("Terminated with errors", execute("deploy"));
        assertTrue(output.toString(), output.toString().contains("[M1] - Cannot open a connection to the board: ["));
    }

    @Test
    public void containerTakesTheExpectedError() {
        // The container expects kind 5 and absorbs the M5 error, so the target succeeds while the
        // message is still printed.
        assertEquals(null, execute("expect-missing-name"));
        assertTrue(output.toString(), output.toString().contains("[M5] - The application name is not set."));
    }

    @Test
    public void containerRejectsAnotherKind() {
        // With kind set to 1, the container rejects the actual kind 5.
        project.setUserProperty("kind", "1");
        assertTrue(execute("expect-missing-name").endsWith("Invalid Error Kind (5, expected 1)"));
    }

    @Test
    public void containerRejectsADeployThatReportsNothing() {
        // The deploy reports no error, so the container's declared error is left over and the
        // build fails.
        assertTrue(execute("expect-error").endsWith("Too many declared expected errors"));
    }

    @Test
    public void containerWithoutCategoryRejectsTheError() {
        // Built without the build file: the container has a kind but no category, so the reported
        // ERROR category does not match null.
        SocketDeploymentTask task = new SocketDeploymentTask();
        ErrorTaskContainer container = new ErrorTaskContainer();
        container.setKind(5);
        task.addConfiguredErrorTaskContainer(container);
        try {
            task.execute();
            fail("the error was taken without a category");
        } catch (RuntimeException e) {
            assertEquals("Invalid Error Category (ERROR, expected null)", e.getMessage());
        }
    }

    @Test
    public void sanityCheckPrintsTheStackTrace() {
        // The build still fails, but the captured output also holds the NullPointerException's
        // stack trace.
        assertEquals("Terminated with errors", execute("sanity-check"));
        assertTrue(output.toString(), output.toString().contains("java.lang.NullPointerException\n\tat "));
    }
}
