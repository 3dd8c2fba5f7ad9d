/*
 * Drives the program through its start-up and exit paths and checks what it leaves on disk and on
 * screen. Each test first calls reset, sometimes with config lines, then starts the program
 * through launch or through EvnomexApp.main. The refusal cases watch the shared exits counter
 * because the program ends itself there instead of opening its main window.
 */
package evnomex;

import static evnomex.Driver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/** Starting with and without an account, and exiting with and without a queue. */
public class StartTest {

    @Test
    public void startWithAccountWritesSmsCfgAndOpensMainWindow() throws Exception {
        reset("AUTOSEND=0", "AUTOSHUT=0");
        EvnomexApp app = launch("USER", "PASS");
        // The two account arguments are written to SMS.CFG as exactly these two lines, user first.
        assertEquals(Arrays.asList("SMSUSER=USER", "SMSPASS=PASS"), Files.readAllLines(new File("SMS.CFG").toPath()));
        assertTrue(app.getMainFrame().isShowing());
        assertEquals("Send", ((javax.swing.JButton) find(app.getMainFrame(), "sendBtn")).getText());
        assertNotNull(find(app.getMainFrame(), "submitMenuItem"));
    }

    @Test
    public void emptyUserIsRefusedAndTheProgramEnds() throws Exception {
        reset();
        // Taking the counter before starting lets the wait below see an exit caused by this run,
        // not by an earlier test.
        int before = exits.get();
        EvnomexApp.main(new String[] {"", "PASS"});
        // An empty user alone is enough to be refused, even with a password given.
        assertEquals("Invalid SMS user account details!", dialog(10));
        waitFor(() -> exits.get() > before, 10);
        assertFalse(EvnomexApp.getApplication().getMainFrame().isShowing());
    }

    @Test
    public void plainStartWithoutSmsCfgWritesAnEmptyOneAndEnds() throws Exception {
        reset();
        int before = exits.get();
        EvnomexApp.main(new String[0]);
        assertEquals("Invalid SMS user account details!", dialog(10));
        waitFor(() -> exits.get() > before, 10);
        // With no arguments and no SMS.CFG, a file with both keys and empty values is still
        // written before the refusal.
        assertEquals(Arrays.asList("SMSUSER=", "SMSPASS="), Files.readAllLines(new File("SMS.CFG").toPath()));
    }

    /** A plain start then Exit: the queue shows on opening; Exit writes queue.txt, and removes it when empty. */
    @Test
    public void plainStartShowsQueueAndExitWritesThenRemovesQueueFile() throws Exception {
        reset("AUTOSEND=1", "AUTOSHUT=1");
        Files.write(new File("SMS.CFG").toPath(), Arrays.asList("SMSUSER=USER", "SMSPASS=PASS"));
        insert("0821234567", "one", "a.sms");
        insert("0821234568", "two", "a.sms");
        insert("0821234569", "three", "b.sms");
        EvnomexApp app = launch();
        JFrame frame = app.getMainFrame();
        // Three queued rows, two under a.sms and one under b.sms, show as the count 3.
        assertEquals("3", ((JTextField) find(frame, "smsQueueTxtField")).getText());

        int before = exits.get();
        click(frame, "exitBtn");
        waitFor(() -> exits.get() > before, 10);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // queue.txt gets one tab-separated line per file name, holding the name, its row count and
        // today's date, with a.sms before b.sms.
        assertEquals(Arrays.asList("a.sms\t2\t" + date, "b.sms\t1\t" + date), Files.readAllLines(new File(".\\queue.txt").toPath()));
        assertTrue(app.db.isClosed());

        reset();
        Files.write(new File("SMS.CFG").toPath(), Arrays.asList("SMSUSER=USER", "SMSPASS=PASS"));
        // A leftover queue.txt, with nothing queued now, is deleted on Exit.
        Files.write(new File(".\\queue.txt").toPath(), Arrays.asList("old"));
        app = launch();
        click(app.getMainFrame(), "exitBtn");
        waitFor(() -> !new File(".\\queue.txt").exists(), 10);
    }
}
