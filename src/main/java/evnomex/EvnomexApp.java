/*
 * Desktop application that chooses, from the number of command-line arguments, between the
 * installer window and the main view. main stores the arguments in a static field before
 * launching, because startup reads them. startup loads XMLSMS.CFG into a shared Config, then
 * either takes SMS credentials from two arguments and writes them to SMS.CFG, or reads them back
 * from SMS.CFG. On shutdown the count of queued messages decides whether a queue file is written
 * or an old one removed, and then the database is shut down.
 */
package evnomex;

import evnomex.db.HSQLDB;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Main class for SMS Application
 * EvnoMexApp
 */
public class EvnomexApp extends SingleFrameApplication {

    private static String[] sysArgs = null;
    /**
     * Built on a path relative to the working directory as soon as the application object exists,
     * before startup runs.
     */
    HSQLDB db = new HSQLDB("./data/sms");
    Config config = null;

    @Override
    protected void startup() {
        // One argument: only --install opens the installer, and any other single argument shows no
        // window. Two arguments are user and password. Any other count, including none, reads the
        // credentials from SMS.CFG, and getConfigData turns automatic send and shutdown off.
        if (sysArgs.length == 1) {
            if (sysArgs[0].equals("--install")) {
                show(new EvnomexInstall());
            }
        } else if (sysArgs.length == 2) {
            if (getConfigData()) {
                show(new EvnomexView(this, db, config));
            }
        } else {
            if (getConfigData()) {
                getSMSAccDetails();
                show(new EvnomexView(this, db, config));
            }
        }
    }

    @Override
    protected void configureWindow(Window root) {
    }

    @Override
    protected void shutdown() {
        System.out.println("Exit, shutdown db...");
        int q = 0;
        try {
            // A count above zero rewrites the queue file from unsent rows, exactly zero removes a
            // leftover queue file, and a negative count leaves the file as it is.
            q = db.getSMSQueue();
            if (q > 0) {
                createQueueFile();
            } else if (q == 0) {
                if (new File(config.getSmsPath() + "\\queue.txt").exists()) {
                    new File(config.getSmsPath() + "\\queue.txt").delete();
                }
            }
            if (!db.isClosed()) {
                db.shutdown();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of EvnomexApp
     */
    public static EvnomexApp getApplication() {
        return Application.getInstance(EvnomexApp.class);
    }

    /**
     * Writes one line per file name that still has rows with status 0: the name, its row count and
     * today's date, separated by tabs. With two such rows named a and one named b, the lines are
     * a, 2, date and b, 1, date. The file is truncated first, so with no such rows it ends up
     * empty.
     */
    private void createQueueFile() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date =dateFormat.format(new Date());

        String queuePath = config.getSmsPath() + "\\queue.txt";

        PrintStream queueFile;
        try {
            queueFile = new PrintStream(new FileOutputStream(queuePath, false));
            try {
                ResultSet rs = db.query("SELECT \"smso_fileName\",count(*) FROM \"sms_out\" WHERE \"smso_status\"=0 GROUP BY \"smso_fileName\"");
                boolean hasRec = rs.next();
                if (hasRec) {
                    do {
                        queueFile.println(rs.getString(1) + "\t" + rs.getInt(2) + "\t" + date);
                    } while (rs.next());
                }
                rs.close();
            } finally {
                queueFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Config from XMLSMS.CFG, preferring the copy in the working directory over
     * ./config. It returns false when the file can't be opened or a number fails to parse, and
     * settings read before the failure stay in config. The credential step after the read runs in
     * either case.
     */
    private boolean getConfigData() {
        boolean isOK = false;
        config = new Config();
        if (sysArgs.length == 2) {
            config.setSmsUser(sysArgs[0]);
            config.setSmsPass(sysArgs[1]);
        }
        String cfgPath = "";
        if (new File("XMLSMS.CFG").exists()) {
            cfgPath = "XMLSMS.CFG";
        } else {
            cfgPath = "./config/XMLSMS.CFG";
        }
        try {
            FileInputStream fstream = new FileInputStream(cfgPath);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = "";
            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                if (strLine.endsWith(";")) {

                    strLine = strLine.substring(0, strLine.length() - 1);
                }
                // Each value is the text after the first = with any trailing semicolon dropped, so
                // AUTOSEND=1; gives 1. A line with no = yields the whole line, since indexOf
                // returns -1 and the substring starts at 0. HOST is tested with its =, so a
                // HOSTPORT line skips it and reaches the HOSTPORT branch.
                if (strLine.startsWith("SMSPATH")) {
                    config.setSmsPath(strLine.substring(strLine.indexOf("=") + 1));
                } else if (strLine.startsWith("HOST=")) {
                    config.setHost(strLine.substring(strLine.indexOf("=") + 1));
                } else if (strLine.startsWith("HOSTPORT")) {
                    config.setHostPort(strLine.substring(strLine.indexOf("=") + 1));
                } else if (strLine.startsWith("AUTOSEND")) {
                    config.setAutoSend(Integer.parseInt(strLine.substring(strLine.indexOf("=") + 1)));
                } else if (strLine.startsWith("AUTOSHUT")) {
                    config.setAutoShut(Integer.parseInt(strLine.substring(strLine.indexOf("=") + 1)));
                } else if (strLine.startsWith("DELETESMS")) {
                    config.setDeleteSMS(Integer.parseInt(strLine.substring(strLine.indexOf("=") + 1)));
                } else if (strLine.startsWith("LOGGING")) {
                    config.setEnableLogging(Integer.parseInt(strLine.substring(strLine.indexOf("=") + 1)));
                }

            }
            isOK = true;

            in.close();
        } catch (Exception e) {
            //Catch exception if any
            e.printStackTrace();
            isOK = false;
        }
        // With two arguments the credentials are saved and the file's AUTOSEND and AUTOSHUT values
        // are kept; otherwise both are forced to 0.
        if (sysArgs.length == 2) {
            createSMSAccDetails();
        }else{
            config.setAutoSend(0);
            config.setAutoShut(0);
        }
        return isOK;
    }

    /**
     * Overwrites SMS.CFG in the working directory with SMSUSER= and SMSPASS= lines. It then shows
     * an error dialog and exits when the user name is empty. The file is written before that
     * check, so an empty user still leaves a file behind.
     */
    private void createSMSAccDetails() {
        String cfgPath = "SMS.CFG";

        PrintStream cfgFile;

        try {
            cfgFile = new PrintStream(new FileOutputStream(cfgPath, false));
            try {
                if (config != null) {

                        cfgFile.println("SMSUSER=" + config.getSmsUser());
                        cfgFile.println("SMSPASS=" + config.getSmsPass());
                } else {
                    cfgFile.println("SMSUSER=");
                    cfgFile.println("SMSPASS=");
                }

            } finally {
                cfgFile.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (config == null) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    "Invalid SMS user account details!",
                    "SMS Account",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            exit();
        } else {
            if (config.getSmsUser().length() == 0) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "Invalid SMS user account details!",
                        "SMS Account",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                exit();
            }
        }
    }

    /**
     * Reads SMSUSER and SMSPASS from SMS.CFG, preferring the working-directory copy, and keeps any
     * trailing semicolons in the values. If the file can't be read, createSMSAccDetails writes one
     * from the credentials config holds at that point.
     */
    private void getSMSAccDetails() {
        String cfgPath = "";
        if (new File("SMS.CFG").exists()) {
            cfgPath = "SMS.CFG";
        } else {
            cfgPath = "./config/SMS.CFG";
        }
        try {
            FileInputStream fstream = new FileInputStream(cfgPath);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = "";
            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                if (strLine.startsWith("SMSUSER")) {
                    config.setSmsUser(strLine.substring(strLine.indexOf("=") + 1));
                } else if (strLine.startsWith("SMSPASS")) {
                    config.setSmsPass(strLine.substring(strLine.indexOf("=") + 1));
                }

            }

            in.close();
        } catch (Exception e) {
            createSMSAccDetails();
        }

        if (config.getSmsUser().length() == 0) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    "Invalid SMS user account details!",
                    "SMS Account",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            exit();
        }
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // Stored before launch because startup reads sysArgs.
        sysArgs = args;
        launch(EvnomexApp.class, args);
    }
}
