/*
 * Runs the program against a local SMS gateway on 8089 that accepts the USER and PASS account, and
 * against a server on 8091 that refuses every message. The tests check the message rows, the
 * window and the dialogs after sending. Each test starts from reset and sets the AUTOSEND and
 * AUTOSHUT switches it needs. Because sending runs off the event thread, the tests wait on labels,
 * dialogs or exits.
 */
package evnomex;

import static evnomex.Driver.*;
import static org.junit.Assert.*;

import gateway.SmsGateway;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.DailyRollingFileAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zendatec.SMSMessage;
import zendatec.ZendaTec;

/** Sending through the gateway stand-in, with it down, from the queue frame, automatically; message status. */
public class SendTest {

    /**
     * Port 8089 is reset's default HOST, and USER and PASS match the account the tests launch
     * with.
     */
    private static HttpServer gateway;

    /** On 8091: answers any call with Status 3 and a message without "Error", in two pieces. */
    private static HttpServer noCredits;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = SmsGateway.start(8089, "USER", "PASS");
        // Bound to the loopback address only; a backlog of 0 takes the system default.
        noCredits = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8091), 0);
        noCredits.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of 0 makes the reply chunked, so the client reads until the stream closes.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n".getBytes());
            out.flush();
            // The 0.3 s pause between the two writes means the reply arrives over more than one
            // read.
            LockSupport.parkNanos(300_000_000L);
            out.write("<soap:Envelope><soap:Body><Result><Status>3</Status><Message>Insufficient credits</Message></Result></soap:Body></soap:Envelope>\r\n".getBytes());
            out.close();
        });
        noCredits.start();
    }

    @AfterClass
    public static void stopGateway() {
        // A delay of 0 closes both servers at once instead of waiting for open exchanges.
        gateway.stop(0);
        noCredits.stop(0);
    }

    private static List<List<Object>> rows() throws Exception {
        // The column order fixes the indexes the tests use: 0 id, 1 status, 2 status text, 3
        // processed time.
        return sql("SELECT \"smso_id\",\"smso_status\",\"smso_statusDesc\",\"smso_dteProcessed\" FROM \"sms_out\" ORDER BY \"smso_id\"");
    }

    private static String label(JFrame frame) {
        return ((JLabel) find(frame, "queueLabel")).getText();
    }

    /** Send, then the status of the messages it sent. */
    @Test
    public void sendMarksEveryRowSentAndTheGatewayKnowsItsStatus() throws Exception {
        // AUTOSEND=0 leaves sending to the button click below.
        reset("AUTOSEND=0", "AUTOSHUT=0");
        insert("0821234567", "Your order is ready", "a.sms");
        insert("+27821234568", "Tom & Jerry <3", "b.sms");
        JFrame frame = launch("USER", "PASS").getMainFrame();
        click(frame, "sendBtn");
        waitFor(() -> "There are no messages in the queue".equals(label(frame)), 30);

        List<List<Object>> rows = rows();
        assertEquals(2, rows.size());
        for (List<Object> row : rows) {
            // Each accepted row ends with status 8, and its status text names its own id and
            // number.
            assertEquals(8, row.get(1));
            assertTrue(String.valueOf(row.get(2)), String.valueOf(row.get(2)).matches("Message " + row.get(0) + " to \\S+ accepted"));
            assertNotNull(row.get(3));
        }
        assertEquals("0", ((JTextField) find(frame, "smsQueueTxtField")).getText());
        assertEquals("2", ((JTextField) find(frame, "smsTotalTxtField")).getText());
        assertTrue(((TextArea) find(frame, "output")).getText().contains("Message:Message " + rows.get(1).get(0) + " to +27821234568 accepted"));
        assertTrue(new String(Files.readAllBytes(new File("logs/evnomex.log").toPath())).contains("Status:8"));

        Config config = new Config();
        config.setHost("localhost:8089");
        config.setSmsUser("USER");
        config.setSmsPass("PASS");
        MyGUI gui = new MyGUI();
        gui.setOutput(new TextArea());
        // A separate ZendaTec outside the window, with an appender that has no file, checks status
        // directly.
        ZendaTec zendaTec = new ZendaTec(config, gui, new DailyRollingFileAppender());
        SMSMessage message = new SMSMessage();
        message.setId((Long) rows.get(1).get(0));
        assertEquals(8, zendaTec.checkSMSStatus(message, null));
        // The gateway's answer comes back with & and < escaped as &amp; and &lt;.
        assertTrue(gui.getOutput().getText(), gui.getOutput().getText().endsWith("accepted: +27821234568 Tom &amp; Jerry &lt;3"));
        // An id the gateway never saw gives 1.
        message.setId(-1);
        assertEquals(1, zendaTec.checkSMSStatus(message, null));
        // The host is changed after the ZendaTec was built, yet the next check reaches 8091 and
        // gets its 3.
        config.setHost("localhost:8091");
        assertEquals(3, zendaTec.checkSMSStatus(message, null));
    }

    @Test
    public void refusalShowsTheGatewaysErrorAndEmptyQueueIsReported() throws Exception {
        reset("AUTOSEND=0", "AUTOSHUT=0");
        // This is not a number, so the gateway refuses it; the row keeps status 0 and the dialog
        // carries the gateway's error.
        insert("not-a-number", "hello", "a.sms");
        EvnomexApp app = launch("USER", "PASS");
        JFrame frame = app.getMainFrame();
        click(frame, "sendBtn");
        String shown = dialog(30);
        assertTrue(shown, shown.startsWith("Error sending messsages!\r\nError: 'not-a-number' is not a mobile number\r\n"));
        // The next click waits until the button is enabled again, which shows the first send has
        // finished.
        waitFor(() -> find(frame, "sendBtn").isEnabled(), 10);
        assertEquals(0, rows().get(0).get(1));

        sql("DELETE FROM \"sms_out\"");
        click(frame, "sendBtn");
        assertEquals("No messages found to send!", dialog(30));

        // The running app's Config is changed in place, so the next send goes to the refusing
        // server without a restart.
        app.config.setHost("localhost:8091");
        insert("0821234567", "hello", "a.sms");
        waitFor(() -> find(frame, "sendBtn").isEnabled(), 10);
        click(frame, "sendBtn");
        shown = dialog(30);
        assertTrue(shown, shown.startsWith("Error sending messsages!\r\nInsufficient credits\r\n"));
    }

    /** The gateway down (about a minute of the program's own retries), then the queue frame's Send once it is up. */
    @Test
    public void gatewayDownQueuesAndTheQueueFrameSendsLater() throws Exception {
        // Nothing listens on 8090, so connecting fails until the server is started below.
        reset("HOST=localhost:8090");
        insert("0821234567", "hello", "a.sms");
        JFrame frame = launch("USER", "PASS").getMainFrame();
        click(frame, "sendBtn");
        assertTrue(dialog(120).startsWith("Error connecting to SMS gateway"));
        QueueFrame[] queue = new QueueFrame[1];
        // The assignment inside the condition stores the found frame; comparing it with null only
        // lets it sit in the boolean.
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof QueueFrame && w.isShowing() && (queue[0] = (QueueFrame) w) != null), 10);
        assertEquals("1", ((JTextField) find(queue[0], "queueTxtField")).getText());
        assertEquals(Color.RED, find(frame, "exitBtn").getBackground());
        waitFor(() -> "You have messages in the queue!".equals(label(frame)), 5);
        assertEquals(0, rows().get(0).get(1));

        HttpServer up = SmsGateway.start(8090, "USER", "PASS");
        try {
            click(queue[0], "sendBtn");
            waitFor(() -> "There are no messages in the queue".equals(label(frame)), 30);
            assertEquals(8, rows().get(0).get(1));
            click(queue[0], "closeBtn");
            assertFalse(queue[0].isShowing());
        } finally {
            // Stopped in finally so port 8090 is free even if an assertion fails.
            up.stop(0);
        }
    }

    @Test
    public void autoSendSendsOnOpeningAndEndsTheProgram() throws Exception {
        reset("AUTOSEND=1", "AUTOSHUT=1");
        insert("0821234567", "hello", "a.sms");
        int before = exits.get();
        // Called directly rather than through launch, which would return once the window shows;
        // this test waits for the exit itself.
        EvnomexApp.main(new String[] {"USER", "PASS"});
        waitFor(() -> exits.get() > before, 30);
        assertEquals(8, rows().get(0).get(1));
        assertFalse(new File(".\\queue.txt").exists());
        // The program's exit path has closed the database by the time the exit is refused.
        assertTrue(EvnomexApp.getApplication().db.isClosed());
    }
}
