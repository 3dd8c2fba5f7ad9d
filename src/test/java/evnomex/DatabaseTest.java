/*
 * Drives the Database box as a user would. One row is inserted and the main window is launched.
 * The box, opened from the Tools menu, runs a typed UPDATE, prints the table on Show, empties it
 * on Delete, and hides on Close.
 */
package evnomex;

import static evnomex.Driver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/** The Database box opened from the main window's menu, through its own buttons. */
public class DatabaseTest {

    @Test
    public void updateShowDeleteAndClose() throws Exception {
        // There is no AUTOSEND setting, so the row is not sent when the window opens.
        reset();
        insert("0821234567", "hello", "a.sms");
        JFrame frame = launch("USER", "PASS").getMainFrame();
        click(frame, "databaseMenuItem");
        JDialog box = (JDialog) frame.getOwnedWindows()[0];
        assertTrue(box instanceof Database && box.isShowing());

        JTextArea sql = find(box, "dbSQLTextArea");
        // Typed on the event thread and waited for, so the text is in place before the button is
        // clicked.
        EventQueue.invokeAndWait(() -> sql.setText("UPDATE \"sms_out\" SET \"smso_msg\"='typed' WHERE \"smso_cell\"='0821234567'"));
        click(box, "dbUpdBtn");
        String shown = show(box);
        // Show prints a tab-separated header, then each row with its id first; unset columns print
        // as null and the status stays 0.
        assertTrue(shown, shown.startsWith("smso_id\tsmso_cell\tsmso_msg\tsmso_fileName\tsmso_status\tsmso_statusDesc\tsmso_dteProcessed\t"));
        assertTrue(shown, shown.contains("\t0821234567\ttyped\ta.sms\t0\tnull\tnull\t"));

        click(box, "dbDelBtn");
        assertEquals(0, sql("SELECT * FROM \"sms_out\"").size());
        assertEquals("No Records found!", show(box).trim());

        click(box, "closeBtn");
        assertFalse(box.isShowing());
        click(frame, "databaseMenuItem");
        assertTrue(box.isShowing());
        // Reopening showed the same hidden box rather than a second one.
        assertEquals(1, frame.getOwnedWindows().length);
    }

    /** What the Show button prints to standard output. */
    private static String show(JDialog box) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The click waits on the event thread, so all of Show's output is captured before standard
        // output is put back in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            click(box, "dbShowBtn");
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
