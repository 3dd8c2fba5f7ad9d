/*
 * Dialog for inspecting and changing the sms_out table through the HSQLDB handle given to its
 * constructor. Four buttons drive it: one prints the table to standard output, one deletes all its
 * rows, one hides the dialog, and one runs the text area's contents as an update statement. Every
 * SQL handler works on the shared db field. Errors go only to standard error as stack traces, so
 * nothing in the dialog shows a failure.
 */
package evnomex;

import evnomex.db.HSQLDB;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Small class to sort out the Database
 */
public class Database extends javax.swing.JDialog {

    /**
     * The handle is stored before initComponents builds the widgets, so it is already set when any
     * button can fire; modal decides whether the dialog blocks input to parent while shown.
     */
    public Database(java.awt.Frame parent, boolean modal,HSQLDB d) {
        super(parent, modal);
        db = d;
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dbShowBtn = new javax.swing.JButton();
        dbDelBtn = new javax.swing.JButton();
        closeBtn = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        dbSQLTextArea = new javax.swing.JTextArea();
        dbUpdBtn = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog, unlike the close button, which
        // only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title and button labels come from the resource map the application framework keeps
        // for this class, looked up by the keys passed to getString below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(evnomex.EvnomexApp.class).getContext().getResourceMap(Database.class);
        setTitle(resourceMap.getString("dbBox.title")); // NOI18N
        setName("dbBox"); // NOI18N
        setResizable(false);

        dbShowBtn.setText(resourceMap.getString("dbShowBtn.text")); // NOI18N
        dbShowBtn.setName("dbShowBtn"); // NOI18N
        dbShowBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbShowBtnActionPerformed(evt);
            }
        });

        dbDelBtn.setText(resourceMap.getString("dbDelBtn.text")); // NOI18N
        dbDelBtn.setName("dbDelBtn"); // NOI18N
        dbDelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbDelBtnActionPerformed(evt);
            }
        });

        closeBtn.setText(resourceMap.getString("closeBtn.text")); // NOI18N
        closeBtn.setName("closeBtn"); // NOI18N
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        dbSQLTextArea.setColumns(20);
        dbSQLTextArea.setRows(5);
        dbSQLTextArea.setName("dbSQLTextArea"); // NOI18N
        jScrollPane1.setViewportView(dbSQLTextArea);

        dbUpdBtn.setText(resourceMap.getString("dbUpdBtn.text")); // NOI18N
        dbUpdBtn.setName("dbUpdBtn"); // NOI18N
        dbUpdBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbUpdBtnActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The three left buttons share one column as wide as the widest of them, because the group
        // is not resizable and each button may stretch to it; the text area is fixed at 321 pixels
        // and the update button sits to its right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(closeBtn, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dbShowBtn, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dbDelBtn, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 321, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dbUpdBtn)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the button column, the text area and the update button start at the same top
        // edge, with the buttons stacked as show, delete, close.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dbUpdBtn)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dbShowBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dbDelBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeBtn)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Prints the whole sms_out table as tab-separated text: a header of column labels, then one
     * line per row. For a table with 2 columns and 3 rows, four lines are printed, each ending in
     * a tab before the line break. SQL nulls print as the word null through string concatenation.
     */
    private void dbShowBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbShowBtnActionPerformed
        int columnCount ;
        try {
            // The quoted name makes HSQLDB match the table name exactly, as lower-case sms_out.
            ResultSet rs = db.query("SELECT * FROM \"sms_out\"");
            int rowCount = 0;
            columnCount = 0;
            // The first next() is taken before the loop so that an empty result prints the message
            // below instead of nothing.
            boolean hasRecords = rs.next();
            if (hasRecords) {
                do {
                    // rowCount counts printed rows, so the header and the column count are read once,
                    // on the first row.
                    if(rowCount == 0){
                        columnCount = rs.getMetaData().getColumnCount();
                        // JDBC columns are numbered from 1, so the loop runs from 1 to
                        // columnCount inclusive.
                        for (int col = 1; col < columnCount+1; col++) {
                            System.out.print(rs.getMetaData().getColumnLabel(col)+"\t");
                        }
                        System.out.println("");
                    }
                    for (int col = 1; col < columnCount+1; col++) {
                        System.out.print(rs.getObject(col)+"\t");
                    }
                    System.out.println("");
                    rowCount++;
                } while (rs.next());
            } else {
                System.out.println("No Records found!");
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }//GEN-LAST:event_dbShowBtnActionPerformed

    /**
     * Deletes every row of sms_out without confirmation. The message prints only when the delete
     * did not throw.
     */
    private void dbDelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbDelBtnActionPerformed
        try {
             db.update("DELETE FROM \"sms_out\"");
             System.out.println("All Records Deleted!");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }//GEN-LAST:event_dbDelBtnActionPerformed

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        // hide the box rather than dispose.
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed

    /**
     * Passes whatever the text area holds to db.update unchanged. Only an empty area is skipped,
     * so text made only of spaces still reaches the database. The text stays in the area, so
     * pressing the button again runs the same statement again.
     */
    private void dbUpdBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbUpdBtnActionPerformed
        if(dbSQLTextArea.getText().length() > 0){
            try {
                String query = dbSQLTextArea.getText();
                db.update(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_dbUpdBtnActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton closeBtn;
    private javax.swing.JButton dbDelBtn;
    /**
     * Holds the statement that the update button submits.
     */
    private javax.swing.JTextArea dbSQLTextArea;
    private javax.swing.JButton dbShowBtn;
    private javax.swing.JButton dbUpdBtn;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
    HSQLDB db =  null;
}
