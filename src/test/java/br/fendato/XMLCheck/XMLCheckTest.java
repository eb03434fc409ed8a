/*
 * Tests run the XMLCheck command line in-process and capture what its main method prints to
 * standard output. They check the reports for well-formed and malformed files, and for DTD, XML
 * Schema and RELAX NG validation, against fixed messages. Input files are paths under the test
 * resources directory. The no-argument case runs in a separate JVM so that it can read the exit
 * status and standard error.
 */
package br.fendato.XMLCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class XMLCheckTest {
    private static final String DIR = "src/test/resources/";
    private static final String FINISHED = "Parse/validation finished";

    /**
     * Swaps System.out for a buffer and restores it in finally, even if main throws, so later
     * tests print normally. The output is trimmed so that exact matches against the finished
     * message ignore a trailing newline.
     */
    private static String run(final String... args) throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            XMLCheck.main(args);
        }
        finally {
            System.setOut(out);
        }
        return buffer.toString().trim();
    }

    @Test
    public void wellFormedness() throws Exception {
        assertEquals(FINISHED, run(DIR + "ok.xml"));
        final String out = run(DIR + "bad.xml");
        assertTrue(out, out.startsWith("Fatal error:") && out.contains("Line number: 2"));
    }

    @Test
    public void dtdValidation() throws Exception {
        final String out = run(DIR + "invalid.xml", "--validate");
        assertTrue(out, out.startsWith("Error:")
                && out.contains("Element type \"c\" must be declared."));
        // Without --validate the same invalid file passes, so DTD errors are reported only when
        // validation is requested.
        assertEquals(FINISHED, run(DIR + "invalid.xml"));
    }

    @Test
    public void schemaValidation() throws Exception {
        final String out = run(DIR + "invalid.xml", "--validate", "--Schema=" + DIR + "f.xsd");
        assertTrue(out, out.contains("cvc-attribute.3") && out.contains("cvc-complex-type.4")
                && out.contains("cvc-complex-type.2.4.d"));
        assertEquals(FINISHED, run(DIR + "ok.xml", "--validate", "--Schema=" + DIR + "f.xsd"));
    }

    @Test
    public void schemaValidationInNamespace() throws Exception {
        assertEquals(FINISHED, run(DIR + "ns.xml", "--validate", "--Schema=" + DIR + "ns.xsd"));
    }

    @Test
    public void relaxNGValidation() throws Exception {
        final String out = run(DIR + "invalid.xml", "--validate", "--relaxNG=" + DIR + "f.rng");
        assertTrue(out, out.startsWith("Error:")
                && out.contains("value of attribute \"id\" is invalid")
                && out.contains("element \"b\" missing required attribute \"n\"")
                && out.contains("element \"c\" not allowed"));
        assertEquals(FINISHED, run(DIR + "ok.xml", "--validate", "--relaxNG=" + DIR + "f.rng"));
    }

    @Test
    public void helpWithoutArguments() throws Exception {
        // A child process is the only way to observe the exit status. It loads classes from
        // target/classes, so they must be compiled first.
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", XMLCheck.class.getName()).start();
        // Standard error is read to the end before waitFor, so the child cannot block on a full
        // pipe.
        final String err = new String(process.getErrorStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(err, err.startsWith("usage: XMLCheck <xmlFile> <options>"));
    }
}
