package evnomex;

import static evnomex.Driver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/** Submit data by FTP (the vendor's host pointed here by config/hosts), and the installer. */
public class SubmitInstallTest {

    @Test
    public void submitDataZipsTheFilesAndUploadsTheZip() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission the user could log in, but any upload would be refused.
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        try {
            reset();
            File submit = new File("submit");
            // listFiles returns null while the folder does not exist, so the loop then runs over
            // an empty array.
            for (File old : submit.listFiles() == null ? new File[0] : submit.listFiles()) {
                old.delete();
            }
            submit.mkdirs();
            Files.write(new File(submit, "sales.txt").toPath(), "sales\r\n".getBytes());
            Files.write(new File(submit, "stock.dat").toPath(), new byte[] {0, 1, (byte) 0xFF, 0x0D});
            JFrame frame = launch("USER", "PASS").getMainFrame();
            click(frame, "submitMenuItem");
            // One file in the FTP home together with a re-enabled Exit button marks the end of the
            // submission, with 30 seconds as the limit.
            waitFor(() -> home.list().length == 1 && find(frame, "exitBtn").isEnabled(), 30);

            Calendar now = Calendar.getInstance();
            String name = home.list()[0];
            // The month is Calendar.MONTH plus one because that field counts from zero, and no
            // part is zero-padded; the last number before .zip has one to five digits.
            assertTrue(name, name.matches("USER\\.submit\\." + now.get(Calendar.YEAR) + "\\." + (now.get(Calendar.MONTH) + 1)
                    + "\\." + now.get(Calendar.DATE) + "\\.\\d{1,5}\\.zip"));
            // Each submitted file is removed from the submit folder after the upload.
            assertEquals(0, submit.list().length);
            Map<String, String> entries = new HashMap<String, String>();
            try (ZipFile zip = new ZipFile(new File(home, name))) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    // Entries are keyed by base name, so any folder prefix inside the zip is
                    // ignored; ISO-8859-1 maps each byte to one char, so binary content such as
                    // 0xFF compares exactly.
                    entries.put(new File(entry.getName()).getName(), new String(zip.getInputStream(entry).readAllBytes(), "ISO-8859-1"));
                }
            }
            assertEquals("sales\r\n", entries.get("sales.txt"));
            assertEquals("\0\1\u00FF\r", entries.get("stock.dat"));

            // The vendor has taken that zip; a later send uploads only its own.
            new File(home, name).delete();
            Thread.sleep(1000);
            Files.write(new File(submit, "later.txt").toPath(), "later".getBytes());
            click(frame, "submitMenuItem");
            waitFor(() -> !new File(submit, "later.txt").exists() && find(frame, "exitBtn").isEnabled(), 30);
            // With the first zip deleted, a single file means the second send uploaded only the
            // new zip and did not resend the earlier one.
            assertEquals(1, home.list().length);
        } finally {
            // Stopping in finally frees port 21 even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void installRewritesTheProgramPathInTheDbf() throws Exception {
        reset();
        String oldPath = "C:\\Program Files\\SmsVendor\\XML SMS\\XMLSMS.exe";
        byte[] dbf = new byte[1500];
        Arrays.fill(dbf, (byte) ' ');
        // Non-space bytes at fixed offsets around the paths must come through unchanged, so the
        // rewrite may touch only the path bytes.
        dbf[0] = 0x03;
        dbf[10] = (byte) 0xC8;
        dbf[64] = (byte) 0xE9;
        dbf[200] = 0x0D;
        System.arraycopy(oldPath.getBytes("ISO-8859-1"), 0, dbf, 300, oldPath.length());
        System.arraycopy(oldPath.getBytes("ISO-8859-1"), 0, dbf, 1000, oldPath.length()); // across byte 1024
        dbf[400] = (byte) 0x85;
        dbf[1499] = 0x1A;
        File data = new File("c:/tvhs/data");
        data.mkdirs();
        Files.write(new File(data, "VHSSMS.DBF").toPath(), dbf);
        Files.write(new File("C:\\\\XML SMS\\\\XMLSMS.exe").toPath(), new byte[0]);

        launch("--install");
        JFrame installer = (JFrame) Arrays.stream(java.awt.Frame.getFrames()).filter(f -> f instanceof EvnomexInstall && f.isShowing()).findFirst().get();
        assertEquals("Installation finished.", ((JTextField) find(installer, "installStatusTextField")).getText());
        byte[] expected = dbf.clone();
        // The new 21-byte path is padded with spaces to the old path's 45 bytes, so the file keeps
        // its length and later bytes keep their offsets.
        System.arraycopy("C:\\XML SMS\\XMLSMS.exe                        ".getBytes("ISO-8859-1"), 0, expected, 300, oldPath.length());
        // Both occurrences are expected to be rewritten identically.
        System.arraycopy(expected, 300, expected, 1000, oldPath.length());
        assertArrayEquals(expected, Files.readAllBytes(new File(data, "VHSSMS.DBF").toPath()));
        // The backup holds the untouched original bytes.
        assertArrayEquals(dbf, Files.readAllBytes(new File(data, "VHSSMSBKP.DBF").toPath()));
        installer.dispose();

        // Without the DBF the installer fails: it shows the manual steps, including the path to
        // enter, and the program exits.
        new File(data, "VHSSMS.DBF").delete();
        int before = exits.get();
        EvnomexApp.main(new String[] {"--install"});
        String shown = dialog(10);
        assertTrue(shown, shown.contains("Default RAPS installation path not found!") && shown.contains("6. Change the SMS Pgm field to:C:\\XML SMS\\XMLSMS.exe"));
        waitFor(() -> exits.get() > before, 10);
    }
}
