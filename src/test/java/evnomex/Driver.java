package evnomex;

import evnomex.db.HSQLDB;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Test helper: runs EvnomexApp in this JVM as main() does, in the tests' working directory, and
 * acts as its user. System.exit is refused and counted; a dialog the test expects is closed.
 */
final class Driver {

    static final AtomicInteger exits = new AtomicInteger();

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                if (Arrays.stream(stack).noneMatch(f -> f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit"))
                        || Arrays.stream(stack).noneMatch(f -> f.getClassName().matches("(org\\.jdesktop\\.application\\.|evnomex\\.EvnomexInstall).*"))) {
                    return; // not an exit, or the test runner's own
                }
                exits.incrementAndGet();
                throw new SecurityException("System.exit(" + status + ") kept from the test JVM");
            }
        });
    }

    private Driver() {
    }

    /** Clears what an earlier test left: windows, SMS.CFG, queue file, rows. Writes XMLSMS.CFG. */
    static void reset(String... settings) throws Exception {
        // On the event thread: one that the EDT disposes meanwhile (the shared owner of the
        // option panes) would drop a dispose posted from here, and that post waits forever.
        EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        new File("SMS.CFG").delete();
        new File(".\\queue.txt").delete();
        List<String> cfg = new ArrayList<String>(Arrays.asList("SMSPATH=.", "HOST=localhost:8089", "LOGGING=1"));
        cfg.addAll(Arrays.asList(settings));
        Files.write(new File("XMLSMS.CFG").toPath(), cfg);
        new HSQLDB("./data/sms");
        sql("DELETE FROM \"sms_out\"");
    }

    /** Starts the program as main does; returns once startup has shown its window or ended. */
    static EvnomexApp launch(String... args) throws Exception {
        int before = exits.get();
        EvnomexApp.main(args);
        waitFor(() -> exits.get() > before || Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing), 20);
        return EvnomexApp.getApplication();
    }

    /** Runs a statement with parameters on the program's database; returns the rows of a query. */
    static List<List<Object>> sql(String statement, Object... params) throws Exception {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:./data/sms", "SA", "");
             PreparedStatement st = c.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            if (st.execute()) {
                ResultSet rs = st.getResultSet();
                while (rs.next()) {
                    List<Object> row = new ArrayList<Object>();
                    for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
                        row.add(rs.getObject(col));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static void insert(String cell, String msg, String fileName) throws Exception {
        sql("INSERT INTO \"sms_out\" (\"smso_cell\",\"smso_msg\",\"smso_fileName\") VALUES (?,?,?)", cell, msg, fileName);
    }

    /** Waits for a message dialog, closes it as its OK button does and returns its message. */
    static String dialog(int seconds) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    return true;
                }
            }
            return false;
        }, seconds);
        // As a user, not at once: a dialog shown off the event thread and closed before its show()
        // has entered its wait would leave that thread waiting.
        Thread.sleep(300);
        EventQueue.invokeAndWait(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        return String.valueOf(pane[0].getMessage());
    }

    /** The component of that name in the container, menus included; null when there is none. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container c, String name) {
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Container c, String name) throws Exception {
        AbstractButton button = find(c, name);
        try {
            EventQueue.invokeAndWait(() -> button.doClick());
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof SecurityException)) { // not a refused exit
                throw e;
            }
        }
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            Thread.sleep(100);
        }
    }
}
