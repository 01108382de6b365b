package net.synero.baselibrary.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ShellUtils runs commands in the host's shell and gives back their exit code and output. */
public class ShellUtilsTest {

    @Test(timeout = 30000)
    public void commandsWithMuchOutputFinish() {
        // about 590 KB on standard output, far more than a pipe holds
        ShellUtils.CommandResult listed = ShellUtils.execCommand("seq 1 100000", false);
        assertEquals(0, listed.exitCode);
        assertTrue(listed.successMsg.endsWith("99999100000"));
        assertEquals("", listed.errorMsg);

        ShellUtils.CommandResult quiet = ShellUtils.execCommands(new String[]{"seq 1 100000"}, false, false);
        assertEquals(0, quiet.exitCode);
        assertNull(quiet.successMsg);

        ShellUtils.CommandResult errors = ShellUtils.execCommand("seq 1 100000 >&2; echo done", false);
        assertEquals("done", errors.successMsg);
        assertTrue(errors.errorMsg.startsWith("12345"));
    }
}
