/*
 * Runs FileTest.main with no arguments and expects the output captured by errorOutput to mention
 * an exception.
 */
package emas.sign;

import static emas.DialogUser.errorOutput;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileTestTest {

    @Test
    public void failureIsPrinted() throws Exception {
        assertTrue(errorOutput(() -> FileTest.main(new String[0])).contains("Exception"));
    }
}
