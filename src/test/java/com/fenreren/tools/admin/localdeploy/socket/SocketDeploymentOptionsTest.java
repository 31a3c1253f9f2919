/*
 * Checks that Options.parseArguments lets the flags -verbose…, -istSpecialMode and -sanityCheck
 * stand alone, and hands each other option the next argument.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SocketDeploymentOptionsTest {

    @Test
    public void flagsTakeNoValueAndEachOtherOptionItsOwn() {
        SocketDeploymentOptions options = new SocketDeploymentOptions();
        // The host is given as " board " and comes out in toString as "board" after the file and
        // before the port.
        assertTrue(options.parseArguments(new String[] { "-verbosee", "-host", " board ", "-sanityCheck", "-port", "4711",
                "-istSpecialMode", "-name", "app", "-file", "app.bin", "-timeout", "250", "-verbose" }));
        assertTrue(options.sanityCheck);
        assertEquals("app", options.getName());
        assertEquals(250, options.getTimeout());
        assertEquals("app.bin board 4711", options.toString());

        // "-verbosex" does not match -verbose+, so it is handed to parseOption as a valued option
        // and rejected.
        assertFalse(new SocketDeploymentOptions().parseArguments(new String[] { "-verbosex", "1" }));
    }
}
