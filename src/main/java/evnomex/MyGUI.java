/*
 * Holds references to the widgets of a queue window, plus a flag for whether a file is being sent,
 * through plain getters and setters with no logic of their own.
 */
package evnomex;

import java.awt.TextArea;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class MyGUI {
    /**
     * An AWT TextArea rather than a Swing component, unlike the other widget fields.
     */
    private TextArea output = null;

    /**
     * Each widget field stays null until its setter runs, and each getter returns whatever was set
     * last, null included.
     */
    private JTextField smsQueueTxtField = null;

    private JTextField smsTotalTxtField = null;

    private JFrame queueFrame = null;

    private JButton exitBtn = null;

    private JButton testBtn = null;

    private JButton sendBtn = null;

    /**
     * Typed as the blinking label subclass, so callers can reach its blink color setter.
     */
    private JBlinkLabel queueBLabel = null;

    /**
     * Starts false and changes only through setFileSending.
     */
    private boolean fileSending = false;

    public TextArea getOutput() {
        return output;
    }

    public void setOutput(TextArea output) {
        this.output = output;
    }

    public JTextField getSmsQueueTxtField() {
        return smsQueueTxtField;
    }

    public void setSmsQueueTxtField(JTextField smsQueueTxtField) {
        this.smsQueueTxtField = smsQueueTxtField;
    }

    public JTextField getSmsTotalTxtField() {
        return smsTotalTxtField;
    }

    public void setSmsTotalTxtField(JTextField smsTotalTxtField) {
        this.smsTotalTxtField = smsTotalTxtField;
    }

    public JFrame getQueueFrame() {
        return queueFrame;
    }

    public void setQueueFrame(JFrame queueFrame) {
        this.queueFrame = queueFrame;
    }

    public JButton getExitBtn() {
        return exitBtn;
    }

    public void setExitBtn(JButton exitBtn) {
        this.exitBtn = exitBtn;
    }

    public JButton getTestBtn() {
        return testBtn;
    }

    public void setTestBtn(JButton testBtn) {
        this.testBtn = testBtn;
    }

    public JButton getSendBtn() {
        return sendBtn;
    }

    public void setSendBtn(JButton sendBtn) {
        this.sendBtn = sendBtn;
    }

    public JBlinkLabel getQueueBLabel() {
        return queueBLabel;
    }

    public void setQueueBLabel(JBlinkLabel queueBLabel) {
        this.queueBLabel = queueBLabel;
    }

    public boolean isFileSending() {
        return fileSending;
    }

    public void setFileSending(boolean fileSending) {
        this.fileSending = fileSending;
    }
}
