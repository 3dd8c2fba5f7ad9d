/*
 * Shows how many messages wait and lets the user send them again. The count is read from the
 * database through ZendaTec each time the frame is made visible. Send runs ZendaTec's database
 * send on a new thread. Close, or the window's close box, only hides the frame so it can be shown
 * again.
 */
package evnomex;

import evnomex.db.HSQLDB;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import zendatec.ZendaTec;

/**
 * Window opened when the SMS gateway can't be reached: it shows the queue and sends it again.
 */
public class QueueFrame extends javax.swing.JFrame {

    /**
     * Nothing is shown or counted here; the queue field stays empty until the first
     * setVisible(true).
     */
    public QueueFrame(HSQLDB d, ZendaTec z, MyGUI g) {
        db = d;
        zendaTec = z;
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        queueLabel = new javax.swing.JLabel();
        queueTxtField = new javax.swing.JTextField();
        sendBtn = new javax.swing.JButton();
        closeBtn = new javax.swing.JButton();

        // Hiding instead of disposing keeps this frame for reuse, matching the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(evnomex.EvnomexApp.class).getContext().getResourceMap(QueueFrame.class);
        // The title and button texts are looked up in QueueFrame's own resource map.
        setTitle(resourceMap.getString("queueFrame.title")); // NOI18N
        setName("queueFrame"); // NOI18N

        queueLabel.setText(resourceMap.getString("queueLabel.text")); // NOI18N
        queueLabel.setName("queueLabel"); // NOI18N

        queueTxtField.setEditable(false);
        queueTxtField.setName("queueTxtField"); // NOI18N

        sendBtn.setText(resourceMap.getString("sendBtn.text")); // NOI18N
        sendBtn.setName("sendBtn"); // NOI18N
        sendBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendBtnActionPerformed(evt);
            }
        });

        closeBtn.setText(resourceMap.getString("closeBtn.text")); // NOI18N
        closeBtn.setName("closeBtn"); // NOI18N
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and its 60-pixel field sit above the two buttons. Only the trailing gaps grow,
        // so a wider or taller frame adds space without stretching the controls.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(queueLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(queueTxtField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(sendBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeBtn)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(queueLabel)
                    .addComponent(queueTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sendBtn)
                    .addComponent(closeBtn))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the frame to the preferred sizes laid out above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The queue is read again each time the frame is shown.
     */
    @Override
    public void setVisible(boolean b) {
        // Counting only on show keeps hiding free of database work; with one waiting row the field
        // shows 1.
        if (b) {
            queueTxtField.setText(String.valueOf(zendaTec.getSMSQueue(db)));
        }
        // The text is set first so the frame's first paint already carries the new count.
        super.setVisible(b);
    }

    /**
     * Sending sleeps and retries, so it runs on a thread of its own and not on the event thread.
     */
    private void sendBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendBtnActionPerformed
        // This handler does not change the field; its count is read again the next time the frame
        // is shown.
        new Thread(new Runnable() {
            public void run() {
                zendaTec.sendSMSFromDB(db);
            }
        }).start();
    }//GEN-LAST:event_sendBtnActionPerformed

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        // Same effect as the close box: the frame and its references stay for the next show.
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton closeBtn;
    private javax.swing.JLabel queueLabel;
    private javax.swing.JTextField queueTxtField;
    private javax.swing.JButton sendBtn;
    // End of variables declaration//GEN-END:variables
    private HSQLDB db = null;
    private ZendaTec zendaTec = null;
}
