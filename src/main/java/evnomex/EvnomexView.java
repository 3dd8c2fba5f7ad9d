/*
 * Builds the main window and ties it to the SMS sender. The constructor stores the database and
 * settings, creates the Swing components, hands them to one MyGUI, and builds a ZendaTec around
 * that MyGUI and a daily log file. The queue count is read once as the window is built. Sending,
 * by button or automatically, runs ZendaTec on a new thread, and ZendaTec reports back through the
 * MyGUI widgets. The Tools menu opens a single reused Database box over the same HSQLDB and starts
 * a RAPS submission from a folder under SMSPATH.
 */
package evnomex;

import evnomex.db.HSQLDB;
import evnomex.submitdata.SubmitRAPSData;

import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.PatternLayout;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import zendatec.ZendaTec;

/**
 * The application's main frame.
 */
public class EvnomexView extends FrameView {

    /**
     * Joins the window's parts in one MyGUI for ZendaTec. The queued field shows the queue as the
     * window opens; with AUTOSEND=1 sending starts at once, and with AUTOSHUT=1 the application
     * exits when it is done.
     */
    public EvnomexView(SingleFrameApplication app, HSQLDB d, Config c) {
        super(app);
        db = d;
        config = c;
        // Must come before the gui setters below, because it creates the components they hand
        // over; called later, those setters would store null.
        initComponents();

        // The MyGUI collects the widgets that ZendaTec is given below, so the sending thread can
        // change the output text, the counters, the queue label and the buttons.
        gui.setOutput(output);
        gui.setSmsQueueTxtField(smsQueueTxtField);
        gui.setSmsTotalTxtField(smsTotalTxtField);
        gui.setQueueBLabel(new JBlinkLabel(queueLabel));
        gui.setSendBtn(sendBtn);
        gui.setExitBtn(exitBtn);

        // If the log file can't be opened, the stack trace is printed and ZendaTec is still built,
        // with a null appender. The pattern writes the date, the level left-aligned in five
        // characters, and the message. The relative path is taken from the working directory, and
        // when the day changes the current file is renamed with a dot and that day's date
        // appended.
        DailyRollingFileAppender appender = null;
        try {
            appender = new DailyRollingFileAppender(new PatternLayout("%d %-5p %m%n"), "./logs/evnomex.log", "'.'yyyy-MM-dd");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built only after the gui holds every widget, since ZendaTec is given this gui.
        zendaTec = new ZendaTec(config, gui, appender);
        // The count is put in the field once here; for example, one waiting row shows as 1.
        smsQueueTxtField.setText(String.valueOf(zendaTec.getSMSQueue(db)));

        // Only the value 1 starts sending. AUTOSHUT is read on this path alone, so it has no
        // effect unless AUTOSEND is 1 too.
        if (config.getAutoSend() == 1) {
            sendSMS(config.getAutoShut() == 1);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        output = new java.awt.TextArea();
        smsQueueLabel = new javax.swing.JLabel();
        smsQueueTxtField = new javax.swing.JTextField();
        smsTotalLabel = new javax.swing.JLabel();
        smsTotalTxtField = new javax.swing.JTextField();
        queueLabel = new javax.swing.JLabel();
        sendBtn = new javax.swing.JButton();
        exitBtn = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        toolsMenu = new javax.swing.JMenu();
        databaseMenuItem = new javax.swing.JMenuItem();
        submitMenuItem = new javax.swing.JMenuItem();

        // Texts come from EvnomexView's resource map under the running EvnomexApp, looked up by
        // the keys below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(evnomex.EvnomexApp.class).getContext().getResourceMap(EvnomexView.class);
        // The tests find components by these names, so renaming one breaks them.
        mainPanel.setName("mainPanel"); // NOI18N

        // Read-only: the area only shows what sending writes to it.
        output.setEditable(false);
        output.setName("output"); // NOI18N

        smsQueueLabel.setText(resourceMap.getString("smsQueueLabel.text")); // NOI18N
        smsQueueLabel.setName("smsQueueLabel"); // NOI18N

        // Both count fields are filled by code and never typed into.
        smsQueueTxtField.setEditable(false);
        smsQueueTxtField.setText(resourceMap.getString("smsQueueTxtField.text")); // NOI18N
        smsQueueTxtField.setName("smsQueueTxtField"); // NOI18N

        smsTotalLabel.setText(resourceMap.getString("smsTotalLabel.text")); // NOI18N
        smsTotalLabel.setName("smsTotalLabel"); // NOI18N

        smsTotalTxtField.setEditable(false);
        smsTotalTxtField.setText(resourceMap.getString("smsTotalTxtField.text")); // NOI18N
        smsTotalTxtField.setName("smsTotalTxtField"); // NOI18N

        queueLabel.setText(resourceMap.getString("queueLabel.text")); // NOI18N
        queueLabel.setName("queueLabel"); // NOI18N

        sendBtn.setText(resourceMap.getString("sendBtn.text")); // NOI18N
        sendBtn.setName("sendBtn"); // NOI18N
        sendBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendBtnActionPerformed(evt);
            }
        });

        exitBtn.setText(resourceMap.getString("exitBtn.text")); // NOI18N
        exitBtn.setName("exitBtn"); // NOI18N
        exitBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitBtnActionPerformed(evt);
            }
        });

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // The output area and the queue label stretch from 460 pixels to any width, while the two
        // count fields keep 60 pixels.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(output, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(smsQueueLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(smsQueueTxtField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(smsTotalLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(smsTotalTxtField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addComponent(queueLabel, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(sendBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exitBtn)))
                .addContainerGap())
        );
        // Only the output area grows in height, starting from 220; the queue label stays 20 pixels
        // high.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(output, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(smsQueueLabel)
                    .addComponent(smsQueueTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(smsTotalLabel)
                    .addComponent(smsTotalTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(queueLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sendBtn)
                    .addComponent(exitBtn))
                .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        databaseMenuItem.setText(resourceMap.getString("databaseMenuItem.text")); // NOI18N
        databaseMenuItem.setName("databaseMenuItem"); // NOI18N
        databaseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                databaseMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(databaseMenuItem);

        submitMenuItem.setText(resourceMap.getString("submitMenuItem.text")); // NOI18N
        submitMenuItem.setName("submitMenuItem"); // NOI18N
        submitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(submitMenuItem);

        menuBar.add(toolsMenu);

        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes false, so a send started by hand never ends the program.
     */
    private void sendBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendBtnActionPerformed
        sendSMS(false);
    }//GEN-LAST:event_sendBtnActionPerformed

    private void exitBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitBtnActionPerformed
        // Ends through the framework's Application.exit rather than System.exit, so the
        // framework's shutdown steps run first.
        getApplication().exit();
    }//GEN-LAST:event_exitBtnActionPerformed

    /**
     * The box is made once; its Close only hides it.
     */
    private void databaseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_databaseMenuItemActionPerformed
        if (dbBox == null) {
            JFrame mainFrame = EvnomexApp.getApplication().getMainFrame();
            // Owned by the main frame; DatabaseTest counts that frame's owned windows and expects
            // one after reopening.
            dbBox = new Database(mainFrame, false, db);
            dbBox.setLocationRelativeTo(mainFrame);
        }
        EvnomexApp.getApplication().show(dbBox);
    }//GEN-LAST:event_databaseMenuItemActionPerformed

    private void submitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_submitMenuItemActionPerformed
        // Reads from the submit folder under SMSPATH, for example ./submit for SMSPATH=. It runs
        // on the event thread, so the window does not respond until sendRapsData returns.
        new SubmitRAPSData(new File(config.getSmsPath(), "submit"), gui, config).sendRapsData();
    }//GEN-LAST:event_submitMenuItemActionPerformed

    /**
     * Sending sleeps and retries, so it runs on a thread of its own and not on the event thread.
     */
    private void sendSMS(final boolean exitWhenDone) {
        new Thread(new Runnable() {
            public void run() {
                zendaTec.sendSMSFromDB(db);
                // The exit waits for sendSMSFromDB to return, so with AUTOSHUT the program ends
                // only after the queue has been worked through. SendTest finds the row marked 8
                // once the exit is seen.
                if (exitWhenDone) {
                    getApplication().exit();
                }
            }
        }).start();
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JMenuItem databaseMenuItem;
    private javax.swing.JButton exitBtn;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private java.awt.TextArea output;
    private javax.swing.JLabel queueLabel;
    private javax.swing.JButton sendBtn;
    private javax.swing.JLabel smsQueueLabel;
    private javax.swing.JTextField smsQueueTxtField;
    private javax.swing.JLabel smsTotalLabel;
    private javax.swing.JTextField smsTotalTxtField;
    private javax.swing.JMenuItem submitMenuItem;
    private javax.swing.JMenu toolsMenu;
    // End of variables declaration//GEN-END:variables
    private final MyGUI gui = new MyGUI();
    private ZendaTec zendaTec = null;
    /**
     * Null until the Database menu item is first used.
     */
    private Database dbBox = null;
    private HSQLDB db = null;
    private Config config = null;
}
