/*
 * Installer window that rewrites a program path inside an external DBF configuration file as soon
 * as it is built, then reports the outcome. The rewrite writes a patched temporary copy, backs up
 * the original, deletes it and renames the copy into its place. On failure an error dialog with
 * manual steps is shown and the exit button is clicked, which ends the process. On success the
 * window stays open with its exit button enabled.
 */
package evnomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class EvnomexInstall extends javax.swing.JFrame {
    
    /** Creates new form EvnomexInstall */
    public EvnomexInstall() {
        // The widgets must exist before the rewrite runs, since it updates the status field and
        // toggles the exit button.
        initComponents();
        installStatusTextField.setText("Finalizing installation...");
        readRAPSSMSConfigFile();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        installExitBtn = new javax.swing.JButton();
        installStatusTextField = new javax.swing.JTextField();

        // Closing the window ends the whole process, like the exit button.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(evnomex.EvnomexApp.class).getContext().getResourceMap(EvnomexInstall.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        installExitBtn.setText(resourceMap.getString("installExitBtn.text")); // NOI18N
        installExitBtn.setName("installExitBtn"); // NOI18N
        installExitBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installExitBtnActionPerformed(evt);
            }
        });

        installStatusTextField.setEditable(false);
        installStatusTextField.setText(resourceMap.getString("installStatusTextField.text")); // NOI18N
        installStatusTextField.setName("installStatusTextField"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The exit button sits 161 pixels from the left at a fixed 79-pixel width. The status
        // field starts at 341 pixels beside its label and grows with the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(161, 161, 161)
                        .addComponent(installExitBtn, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(installStatusTextField, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(41, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(installStatusTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(42, 42, 42)
                .addComponent(installExitBtn)
                .addContainerGap())
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void installExitBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_installExitBtnActionPerformed
        System.exit(0);
    }//GEN-LAST:event_installExitBtnActionPerformed
    
    /**
     * The order of steps matters: copy while replacing the old path, close both streams, back up
     * the untouched original, delete it, then rename the temporary file over it. The backup comes
     * before the delete, so the original bytes survive. The rewrite runs only when both the DBF
     * file and the new program exist; otherwise errMsg names what is missing and nothing is
     * written.
     */
    private void readRAPSSMSConfigFile() {
        String sRapsSMSCnfFile = "c:/tvhs/data/VHSSMS.DBF";
        String sTmpCnfFile = "c:/tvhs/data/VHSSMSTMP.DBF";
        String sBkpCnfFile = "c:/tvhs/data/VHSSMSBKP.DBF";
        String rapsSMSInstallPath = "C:\\\\XML SMS\\\\XMLSMS.exe";
        String rapsSMSOldInstallPath = "C:\\\\Program Files\\\\SmsVendor\\\\XML SMS\\\\XMLSMS.exe";
        // Becomes true only after the rename succeeds; the dialog at the end depends on it.
        boolean isInstallOK = false;
        String errMsg = "";
        String installInstructions =
                "\r\nPlease change the SMS Program path by following the steps bellow:\r\n" +
                "1. Open your RAPS application\r\n" +
                "2. Go to Tools Selection\r\n" +
                "3. Go to SMS Sub-System\r\n" +
                "4. Select Maintain SMS Parameters\r\n" +
                "5. Go to the SMS Directories tab\r\n" +
                "6. Change the SMS Pgm field to:C:\\XML SMS\\XMLSMS.exe\r\n" +
                "7. Click Accept";
        
        try {
            Thread.sleep(500);
            // Disabled while files are changed so the button can't end the process midway.
            installExitBtn.setEnabled(false);
            installStatusTextField.setText("Setting RAPS SMS parameters...");
            File fRapsSMSCnfFile = new File(sRapsSMSCnfFile);
            File fRapsTmpCnfFile = new File(sTmpCnfFile);
            if (fRapsSMSCnfFile.exists()) {
                if (new File(rapsSMSInstallPath).exists()) {
                    InputStream in = new FileInputStream(fRapsSMSCnfFile);
                    OutputStream out = new FileOutputStream(fRapsTmpCnfFile);
                    
                    // One chunk holds the whole file, so a path is never split between two reads.
                    byte[] buf = new byte[(int) fRapsSMSCnfFile.length()];
                    // matches needs the whole chunk to fit the pattern. So a chunk is
                    // rewritten only when the full path lies inside it with at least one character
                    // on each side. (?s) lets "." cross the line terminators a DBF holds (its
                    // header ends with 0x0D), and ISO-8859-1 maps each byte to one character and
                    // back, so bytes above 0x7F are written as they were read.
                    String toMatch = "(?s).+" + rapsSMSOldInstallPath + ".+";
                    int len;
                    // With buf sized to the file, the first read fills it and the next returns -1.
                    // An empty file gives a zero-length buf, so read returns 0 and nothing is
                    // written.
                    while ((len = in.read(buf)) > 0) {
                        String str = new String(buf, "ISO-8859-1");
                        if (str.matches(toMatch)) {
                            // pad with spaces so the record keeps its length
                            str = str.replaceAll(rapsSMSOldInstallPath, (rapsSMSInstallPath + "                        "));                        
                            // The doubled backslashes in both strings match or produce one
                            // backslash each. The 45-character old path therefore becomes the
                            // 21-character new path plus 24 spaces, also 45 characters, so buf
                            // keeps its length and the write below covers all of it.
                            buf = str.getBytes("ISO-8859-1");
                        }
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    
                    copyFile(fRapsSMSCnfFile,new File(sBkpCnfFile));
                    
                    fRapsSMSCnfFile.delete();
                    // renameTo reports failure by returning false rather than throwing, so the
                    // result is turned into an IOException that reaches the error dialog.
                    if (!fRapsTmpCnfFile.renameTo(fRapsSMSCnfFile)) {
                        throw new IOException("Could not replace " + sRapsSMSCnfFile + " with " + sTmpCnfFile);
                    }
                    isInstallOK = true;
                    Thread.sleep(500);
                    installStatusTextField.setText("Installation finished.");
                }else{
                    errMsg = "Default RAPS SMS default installation path not found.";
                }
            }else{
                errMsg = "Default RAPS installation path not found!";
            }
        } catch (NullPointerException e) {
            isInstallOK = false;
            errMsg = e.getMessage();
        }catch (IOException e) {
            isInstallOK = false;
            errMsg = e.getMessage();           
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // doClick fires no action on a disabled button, so the button is enabled first and the
        // click then runs System.exit.
        if (!isInstallOK) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    "Installation successful,but could not set up SMS Program path parameters\r\n"+errMsg+installInstructions,
                    "RAPS SMS Installation",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            installExitBtn.setEnabled(true);
            installExitBtn.doClick();
        }
        installExitBtn.setEnabled(true);
    }
    
    /**
     * Copies src to dst in 1 KB chunks, truncating dst, and does nothing when src is missing.
     * Errors appear in a dialog and are not passed back to the caller.
     */
    private void copyFile(File src, File dst) {        
        if (src.exists()) {
            try {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);
                
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "Could not create backup of SMS Configuration:\r\n"+e.getMessage(),
                        "SMS Install",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the window on the event dispatch thread, so the constructor's rewrite and its
        // sleeps run there too.
        java.awt.EventQueue.invokeLater(new Runnable() {
            
            public void run() {
                new EvnomexInstall().setVisible(true);
            }
        });
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton installExitBtn;
    private javax.swing.JTextField installStatusTextField;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
    
}
