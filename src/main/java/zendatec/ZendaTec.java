/*
 * Sends queued SMS rows from an HSQLDB table to a SOAP web service over HTTP and shows progress in
 * the shared MyGUI. sendSMSFromDB is the entry point: it probes the gateway through
 * isConnectionOK, which retries checkHTTPConnection and opens the queue window if every retry
 * fails. It then loads each row with status 0 and hands the list to sendToZendaTec. That method
 * posts one SendSMS envelope per message with retries, reads Status and Message from the reply
 * through getStringBetween, marks successes in the database and stops at the first message that
 * does not succeed. checkSMSStatus posts a MessageStatus request for one id and returns the parsed
 * status.
 */
package zendatec;

import evnomex.EvnomexApp;
import evnomex.Config;
import evnomex.MyGUI;
import evnomex.QueueFrame;
import evnomex.RetryWait;
import evnomex.db.HSQLDB;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * No thread is started anywhere in this class; RetryWait.run() is called directly, so each wait
 * and each connect timeout blocks whichever thread called the public methods.
 */
public class ZendaTec {

    /**
     * Check HTTP connection to check if we can connect to SMS gateway
     *
     * @return boolean isOk
     */
    private boolean checkHTTPConnection() {
    	logger.log(Level.INFO, "Checking HTTP Webservice connection to:" + config.getHost() + "/GatewaySMS/SMSService.asmx");
        //Check if HTTP connection is ok by opening an output stream to our webservice
        boolean isOK = false;
        HttpURLConnection connection = null;
        try {
        	
            // The endpoint is rebuilt from Config on every call, so a host set through setConfig
            // is used from the next probe on.
            String server = "http://" + config.getHost() + "/GatewaySMS/SMSService.asmx";
            URL u = new URL(server);
            URLConnection uc = u.openConnection();
            connection = (HttpURLConnection) uc;
            connection.setConnectTimeout(30 * 1000);  // set timeout to 30 second -should be enough
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", "http://nux.co.za/webservices/SendSMS");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            // getOutputStream makes HttpURLConnection open the connection, but no body is written
            // and no reply is read, so true only means the host accepted a connection within 30
            // seconds.
            OutputStream out = connection.getOutputStream();

            //if we get here, then we can send
            isOK = true;
            out.close();
        } catch (IOException e) {
        	// Any IOException, including a connect timeout or an unknown host, turns into a false
        	// result rather than propagating.
        	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());
            isOK = false;

        } //end catch

        return isOK;
    }

    /**
     * Check if we can send or not
     *
     * @return boolean isOK
     */
    private boolean isConnectionOK(HSQLDB db) {
        // retryCount and didRetry stay 0/false when the first probe passes, which is how the
        // checks after the loop tell that case apart.
        int retryCount = 0;
        boolean isConnOK = checkHTTPConnection();
        boolean retryIsOK = false;
        boolean didRetry = false;

        //Try resending
        if (!isConnOK) {
            // While retrying, the send button stays disabled and exit is enabled, so the user can
            // quit but not start a second send.
            gui.getSendBtn().setEnabled(false);
            gui.getExitBtn().setEnabled(true);

            // Runs only after the first probe fails: up to six further probes, each after
            // RetryWait(10), leaving early on the first success.
            do {
                gui.getOutput().append("\r\nError connecting to SMS Gateway, will retry... " + (retryCount + 1));

                //wait and re-try
                RetryWait rWait = new RetryWait(10);
                rWait.run();
                retryCount++;
                retryIsOK = checkHTTPConnection();
                didRetry = true;
            } while ((retryIsOK != true) && (retryCount < 6));
        } //end if

        // Three outcomes: the first probe passed (neither branch runs and true is returned), a
        // retry passed (true), or all six retries failed (retryCount is 6, so false and the user
        // is warned). retryCount can only reach 6 when every retry failed, because the loop exits
        // on success.
        if ((retryIsOK == true) && (didRetry == true)) {
        	logger.log(Level.INFO, "Retry is OK, send message");
            isConnOK = true;
        } else if (retryCount >= 6) {
            isConnOK = false;

            //report error
            logger.log(Level.WARN, "ERROR CONNECTING TO SMS GATEWAY, CHECK INTERNET CONNECTION!");
            JOptionPane.showMessageDialog(null, "Error connecting to SMS gateway, please check your internet connection\r\n" +
                    "All messages submitted will be queued to be send later, please do not submit the same messages again",
                    "Connection Error",
                    JOptionPane.ERROR_MESSAGE);

            //Show queue window
            if(gui.getQueueFrame() == null){
            	// The queue window is created once and reused on later failures; it is given the
            	// database and this instance.
            	JFrame mainFrame = EvnomexApp.getApplication().getMainFrame();
            	gui.setQueueFrame(new QueueFrame(db,this,gui));
            	gui.getQueueFrame().setLocationRelativeTo(mainFrame);
            }

            EvnomexApp.getApplication().show(gui.getQueueFrame());
            
            //Set exit button
            gui.getExitBtn().setContentAreaFilled(false);
            gui.getExitBtn().setOpaque(true);
            gui.getExitBtn().setBackground(Color.RED);
            
            gui.getQueueBLabel().setText("You have messages in the queue!");
            gui.getQueueBLabel().setBlinkColor(Color.RED);
        } //end if

        return isConnOK;
    }

    public int getSMSQueue(HSQLDB db){
    	logger.log(Level.INFO, "Getting SMS Queue");
    	//get queue
        int q = 0;
        try {
            // count(*) yields one row, so the loop keeps that single value. On SQLException 0 is
            // returned, which sendToZendaTec then treats as an empty queue.
            ResultSet rs = db.query("SELECT count(*) FROM \"sms_out\" WHERE \"smso_status\"=0");//only get messages that haven't been processed
            while (rs.next()) {
                q = rs.getInt(1);
            }
            rs.close();
        } catch (SQLException e) {
        	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());
            e.printStackTrace();
        }
    	return q;
    }
    /**
     * Send all unprocessed SMS from DB
     */
    public void sendSMSFromDB(HSQLDB db) {
        // Both buttons stay disabled until a later step re-enables them; on the failed-connection
        // path only exit is re-enabled here and send stays disabled.
        gui.getSendBtn().setEnabled(false);
        gui.getExitBtn().setEnabled(false);
        gui.getOutput().append("\r\nSending Messages...");

        //Check if we can connect first
        boolean isConnOK = isConnectionOK(db); //important!!

        //if connection is OK, retrieve the messages from DB and send them
        if (isConnOK) {
            // The list stays empty when no rows match or the query fails, and sendToZendaTec is
            // still called then: its loop is skipped, but the queue refresh and send-button
            // re-enable still run.
            List<SMSMessage> lSMS = new ArrayList<SMSMessage>();
            logger.log(Level.INFO, "HTTP connection is OK");
            //first query database, get the SMS's to send
            try {
                ResultSet rs = db.query("SELECT \"smso_id\",\"smso_cell\",\"smso_msg\",\"smso_fileName\" FROM \"sms_out\" WHERE \"smso_status\"=0");//only get messages that haven't been processed
                // This first rs.next() already moves onto row one, so the do-while reads that row
                // before advancing again.
                if (!rs.next()) {
                    gui.getOutput().append("\r\nNo messages found in database to send!");
                    JOptionPane.showMessageDialog(null, "No messages found to send!", "Send SMS", JOptionPane.INFORMATION_MESSAGE);
                    logger.log(Level.INFO, "No messages found in database to send!");
                } else {
                    do {
                        SMSMessage m = new SMSMessage();
                        m.setId(rs.getLong(1));
                        m.setCellno(rs.getString(2));
                        m.setMessage(rs.getString(3));
                        m.setFileName(rs.getString(4));
                        // The length is taken from the unescaped text, before sendToZendaTec
                        // rewrites the message.
                        m.setMsgLength(m.getMessage().length());

                        lSMS.add(m);
                    } while (rs.next());
                    rs.close();
                    logger.log(Level.INFO, "Found " + lSMS.size() + " messages");       
                    // Both fields start at the list size; sendToZendaTec reads the total back from
                    // the GUI field and counts the queue field down as messages succeed.
                    gui.getSmsQueueTxtField().setText(String.valueOf(lSMS.size()));
                    gui.getSmsTotalTxtField().setText(String.valueOf(lSMS.size()));
                }
            } catch (SQLException e) {
            	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());
            }

            //Now send sms's
            sendToZendaTec(lSMS, db);
        } else {
        	logger.log(Level.INFO, "ERROR IN CONNECTING TO SMS GATEWAY");
            gui.getExitBtn().setEnabled(true);
        } //end if
    }

    /**
     * Loop through all SMS and send to WebService
     *
     * @param lSMS - list of sms
     */
    private void sendToZendaTec(List<SMSMessage> lSMS, HSQLDB db) {
        // Set by any failed attempt and cleared only by a status 8 reply, so at the end of each
        // message it tells whether that message ended without success.
        boolean isSendOK = false;
        boolean hasErrAfterSending = false;
        int sentCount = 0; //number of messages sent ok
        String server = "http://" + config.getHost() + "/GatewaySMS/SMSService.asmx";
        
        for (SMSMessage m : lSMS) {
            int retry = 0;
            //NOTE: wait for 1 second
            RetryWait pauseWait = new RetryWait(1);
            pauseWait.run();

            //Escape characters that are special in XML
            String tmp = m.getMessage();
            // The ampersand is replaced first so the ampersands inside &lt; and &gt; are not
            // escaped a second time; "a<b & c" becomes "a&lt;b &amp; c". The escaped text is
            // stored back on the message once, outside the retry loop.
            tmp = tmp.replaceAll("&", "&amp;");
            tmp = tmp.replaceAll("<", "&lt;");
            tmp = tmp.replaceAll(">", "&gt;");
            m.setMessage(tmp);

            //Get response
            String response = "";

            HttpURLConnection connection = null;
            OutputStream out = null;

            // Read per message from the GUI field that sendSMSFromDB filled with the list size.
            int total = Integer.parseInt(gui.getSmsTotalTxtField().getText());
            
            // retry is incremented at the top and the loop repeats while unsent and retry <= 5, so
            // retry runs 1..6, giving at most six attempts; after the sixth failure retry is 6,
            // which the retry > 5 branch below detects.
            do {
            	boolean canGetResponse = false;
                retry++;//inc retry
                try {
                    gui.getOutput().append("\r\nSending message to - " + m.getCellno());
                    logger.log(Level.INFO, "Sending message - " + m.getCellno());

                    
                    // Get date and time
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Date and time come from the local clock and are joined with a T into
                    // ToSendDate.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    String date = dateFormat.format(new Date());
                    String time = timeFormat.format(new Date());

                    // Now send using webservice
                    URL u = new URL(server);                    
                    
                    logger.log(Level.DEBUG, "Opending connection");
                    URLConnection uc = u.openConnection();
                    uc.setConnectTimeout(20 * 1000);  // set timeout to 20 second
                    connection = (HttpURLConnection) uc;
                    connection.setConnectTimeout(20 * 1000);  // set timeout to 20 second
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("SOAPAction", "http://nux.co.za/webservices/SendSMS");
                    connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

                    // The same connection and stream are kept in the outer variables so the reply
                    // can be read from them after this try block ends.
                    out = connection.getOutputStream();
                    Writer wout = new OutputStreamWriter(out);

                    wout.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
                    wout.write("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
                    wout.write("\t<soap:Body>\r\n");
                    wout.write("\t\t<SendSMS xmlns=\"http://nux.co.za/webservices/\">\r\n");
                    wout.write("\t\t\t<message>\r\n");
                    // Customer id and sender name are fixed literals; only SenderEMail and
                    // Password come from the fields copied out of Config, and Seq_No carries the
                    // database row id.
                    wout.write("\t\t\t\t<CustomerID>1234</CustomerID>\r\n");
                    wout.write("\t\t\t\t<SenderName>blockbusters</SenderName>\r\n");
                    wout.write("\t\t\t\t<SenderEMail>" + wsUsername + "</SenderEMail>\r\n");
                    wout.write("\t\t\t\t<SenderID></SenderID>\r\n");
                    wout.write("\t\t\t\t<SMSCID></SMSCID>\r\n");
                    wout.write("\t\t\t\t<Password>" + wsPassword + "</Password>\r\n");
                    wout.write("\t\t\t\t<Recipient>\r\n");
                    wout.write("\t\t\t\t\t<Name></Name>\r\n");
                    wout.write("\t\t\t\t\t<Mobile>" + m.getCellno() + "</Mobile>\r\n");
                    wout.write("\t\t\t\t\t<Seq_No>" + m.getId() + "</Seq_No>\r\n");
                    wout.write("\t\t\t\t</Recipient>\r\n");
                    wout.write("\t\t\t\t<Type>0</Type>\r\n");
                    wout.write("\t\t\t\t<DataEncoding>A</DataEncoding>\r\n");
                    wout.write("\t\t\t\t<DataClass></DataClass>\r\n");
                    wout.write("\t\t\t\t<ToSendDate>" + date + "T" + time + "</ToSendDate>\r\n");
                    wout.write("\t\t\t\t<DataHeader></DataHeader>\r\n");
                    wout.write("\t\t\t\t<Data>" + m.getMessage() + "</Data>\r\n");
                    wout.write("\t\t\t\t<TTL>6</TTL>\r\n");
                    wout.write("\t\t\t\t<AppName>RAPSSMS</AppName>\r\n");
                    wout.write("\t\t\t\t<AppVersion>2.0.1</AppVersion>\r\n");
                    wout.write("\t\t\t\t<AppBuild></AppBuild>\r\n");
                    wout.write("\t\t\t</message>\r\n");
                    wout.write("\t\t</SendSMS>\r\n");
                    wout.write("  </soap:Body>\r\n");
                    wout.write("</soap:Envelope>\r\n");

                    wout.flush();
                    wout.close();
                    
                    // Reached only when the whole envelope was written, so write failures and
                    // reply failures are handled in separate branches below.
                    canGetResponse = true;
                } catch (IOException e) {
                	canGetResponse = false;
                	logger.log(Level.WARN, "ERROR COMPOSING MESSAGE!");
                	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());   
                }
                

                //////////////////////////////////////////////////////////////
				// Parse XML from Web Service(WS)
				//////////////////////////////////////////////////////////////
				if (canGetResponse) {
					//reset
					isSendOK = false;
					
					try {
						// Get response
						logger.log(Level.DEBUG, "Writing data and Getting response");
						// getInputStream sends the request and waits for the reply;
						// HttpURLConnection throws IOException for an HTTP error status, so
						// isSendOK is true only when a reply body is readable, not yet when the
						// gateway accepted the message.
						BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						isSendOK = true;

						response = "";
						String line;
						while ((line = buffReader.readLine()) != null) {
							// Lines are joined with no separator, which is enough for the tag
							// search done afterwards.
							response += line;// Read to the end, however the reply arrives
						}

						out.close();// close when reading done.

					} catch (IOException e) {
						logger.log(Level.ERROR, "!!EXCEPTION!!", e.fillInStackTrace());
						// A failed read counts as an error for this message and waits
						// RetryWait(10) before the next attempt.
						hasErrAfterSending = true;

						logger.log(Level.WARN, "ERROR SENDING OR GETTING REPONSE FORM GATEWAY!");
						gui.getOutput().append("\r\nError sending message, will retry... " + (retry + 1) + " of 7");
						isSendOK = false;

						// NOTE: wait for 10 seconds
						RetryWait retryWait = new RetryWait(10);
						retryWait.run();
					}
					// end try-reading response
				}else{
					// A failed write is handled like a failed read: error flagged, then
					// RetryWait(10) before the next attempt.
					hasErrAfterSending = true;

					logger.log(Level.WARN, "ERROR SENDING OR GETTING REPONSE FORM GATEWAY!");
					gui.getOutput().append("\r\nError sending message, will retry... " + (retry + 1) + " of 7");
					isSendOK = false;

					// NOTE: wait for 10 seconds
					RetryWait retryWait = new RetryWait(10);
					retryWait.run();
				}
                
            } while ((isSendOK == false) && (retry <= 5));

            //update DB
            if (isSendOK == true) {
                //response
                String errDesc = "";
                // The gateway's verdict is the first Status tag in the joined reply; isSendOK only
                // recorded that some reply arrived.
                int status = Integer.parseInt(getStringBetween("<Status>", "</Status>", response));
                String statusDesc = getStringBetween("<Message>", "</Message>", response);
                logger.log(Level.INFO, "Status:" + status);
                logger.log(Level.INFO, "StatusDesc:" + statusDesc);
                gui.getOutput().append("\r\nMessage:" + statusDesc);

                // Only status 8 counts as sent. With total 5 and two earlier successes, the queue
                // field shows 5 - 2 - 1 = 2, then sentCount becomes 3.
                if (status == 8) {//we sent ok ...
                	gui.getSmsQueueTxtField().setText(String.valueOf((total-sentCount)-1));
                    sentCount++;
                    hasErrAfterSending = false;
                    try {                        
                        // Setting the row's status removes it from the status 0 queue; single
                        // quotes in the description are doubled for the SQL literal. If the update
                        // fails it is only logged and the row keeps status 0, so a later send
                        // picks it up again.
                        db.update("UPDATE \"sms_out\" SET \"smso_dteProcessed\"=now()," +
                                    "\"smso_status\"=" + status + "," +
                                    "\"smso_statusDesc\"='" + statusDesc.replace("'", "''") + "' " +
                                    "WHERE \"smso_id\"=" + m.getId());
                    } catch (SQLException e) {
                    	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());
                    }

                    isSendOK = true; //we sent ok
                } else {
                    //NOTE: we got an error, show it to the user
                    errDesc = statusDesc.substring(Math.max(0, statusDesc.indexOf("Error")));//get error, or the whole message without one
                    logger.log(Level.INFO, "Error sending message:" + errDesc);
                    JOptionPane.showMessageDialog(null, "Error sending messsages!\r\n" + errDesc + "\r\n" +
                            "Please contact Example Support on 000 000 0000 for more details", "SMS Sending", JOptionPane.ERROR_MESSAGE);

                    hasErrAfterSending = true;
                }//end if
            } else if (retry > 5) {
            	// Reached after six attempts with no readable reply; the same warning and queue
            	// window are shown as when the connection probe fails.
            	logger.log(Level.INFO, "Could not send message.");
            	logger.log(Level.WARN, "ERROR CONNECTING TO SMS GATEWAY, CHECK INTERNET CONNECTION!");
                JOptionPane.showMessageDialog(null, "Error connecting to SMS gateway, please check your internet connection\r\n" +
                        "All messages submitted will be queued to be send later, please do not submit the same messages again",
                        "Connection Error",
                        JOptionPane.ERROR_MESSAGE);              
                
                hasErrAfterSending = true;
                
                //Show queue window
                if(gui.getQueueFrame() == null){
                	JFrame mainFrame = EvnomexApp.getApplication().getMainFrame();
                	gui.setQueueFrame(new QueueFrame(db,this,gui));
                	gui.getQueueFrame().setLocationRelativeTo(mainFrame);
                }
                
                EvnomexApp.getApplication().show(gui.getQueueFrame());
                
                //Set exit button
                gui.getExitBtn().setContentAreaFilled(false);
                gui.getExitBtn().setOpaque(true);
                gui.getExitBtn().setBackground(Color.RED);
                
                gui.getQueueBLabel().setText("You have messages in the queue!");
                gui.getQueueBLabel().setBlinkColor(Color.RED);
            }//end if

            //exit for loop if we encounter an error again.
            if(hasErrAfterSending == true){
                // Stops at the first message that did not end with status 8; later messages keep
                // status 0 and stay queued.
                break;
            }
        }//end for

        logger.log(Level.INFO, "Sending all messages done.");

        //get queue
        int q = getSMSQueue(db);
        // The queue is recounted from the database rather than taken from sentCount; only an empty
        // queue resets the red button and label, otherwise they keep their state.
        if(q == 0){
        	//Set exit button
            gui.getExitBtn().setContentAreaFilled(true);
            gui.getExitBtn().setOpaque(true);
            gui.getExitBtn().setBackground(new Color(240, 240, 240));
            
            gui.getQueueBLabel().setText("There are no messages in the queue");
            gui.getQueueBLabel().setBlinkColor(Color.GREEN);
            gui.getSmsQueueTxtField().setText("0");
        }
        gui.getSendBtn().setEnabled(true);

        //Enable exit button if sending files is complete
        if(!gui.isFileSending()){
            gui.getExitBtn().setEnabled(true);
        }
    }

    /**
     * Posts a MessageStatus request for one message id, which SendSMS sent as Seq_No, and returns
     * the gateway's Status; 0 is returned when writing or reading fails.
     */
    public int checkSMSStatus(SMSMessage message,HSQLDB db){
    	int status = 0;
        logger.log(Level.INFO, "Checking status of message:" + message.getId());
        String response = "";

        // Send and get response
        HttpURLConnection connection = null;
        OutputStream out = null;


        try {           
            
        	String server = "http://" + config.getHost() + "/GatewaySMS/SMSService.asmx";
            URL u = new URL(server);       
                   
        	logger.log(Level.DEBUG, "Opending connection");
            URLConnection uc = u.openConnection();
            connection = (HttpURLConnection) uc;
            connection.setConnectTimeout(20 * 1000);  // set timeout to 20 second
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", "http://nux.co.za/webservices/MessageStatus");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            out = connection.getOutputStream();
            Writer wout = new OutputStreamWriter(out);

            wout.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            wout.write("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
            wout.write("\t<soap:Body>\r\n");
            wout.write("\t\t<MessageStatus xmlns=\"http://nux.co.za/webservices/\">\r\n");
            wout.write("\t\t\t<eMail>" + wsUsername + "</eMail>\r\n");
            wout.write("\t\t\t<appName>RAPSSMS</appName>\r\n");
            wout.write("\t\t\t<Password>" + wsPassword + "</Password>\r\n");
            wout.write("\t\t\t<Seq_Nos>\r\n");
            // One id per call, though the envelope wraps it in a Seq_Nos list.
            wout.write("\t\t\t\t<long>" + message.getId() + "</long>\r\n");
            wout.write("\t\t\t</Seq_Nos>\r\n");
            wout.write("\t\t</MessageStatus>\r\n");
            wout.write("  </soap:Body>\r\n");
            wout.write("</soap:Envelope>\r\n");

            wout.flush();
            logger.log(Level.DEBUG, "Writing data");
            wout.close();
        } catch (IOException e) {
        	logger.log(Level.WARN, "ERROR GETTING STATUS!");
        	logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());                
        }


        // The reply is read in its own try block, so a write failure above is only logged and
        // reading is still attempted.
        try {
            // Get response
        	logger.log(Level.DEBUG, "Getting response");
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            response = "";
            String line;
            while ((line = buffReader.readLine()) != null) {
                response += line;
            }

            // The status is parsed from the first Status tag of the joined reply; the database is
            // not updated here, only the GUI output and the return value.
            status = Integer.parseInt(getStringBetween("<Status>", "</Status>", response));
            String statusDesc = getStringBetween("<Message>", "</Message>", response);
            logger.log(Level.INFO, "Status:" + status);
            logger.log(Level.INFO, "StatusDesc:" + statusDesc);
            gui.getOutput().append("\r\nMessage:" + statusDesc);
            out.close();
        } catch (IOException e) {
            logger.log(Level.WARN, "ERROR GETTING STATUS REPONSE FORM GATEWAY!");
            logger.log(Level.ERROR, "!!EXCEPTION!!",e.fillInStackTrace());
        } //end try-reading response  
    	
        return status;
    }
    
    /**
     * Get a string between start and end tags from string
     *
     * @param start
     * @param end
     * @param s
     * @return String
     */
    private String getStringBetween(String start, String end, String s) {
        // Both indexes are first occurrences in the whole string. For "<Status>8</Status>", the
        // start index is 0, the tag length is 8 and the end index is 9, so substring(8, 9) gives
        // "8".
        String between = "";
        int iOfStart = s.indexOf(start);
        int iOfEnd = s.indexOf(end);

        // If either tag is missing, the empty string is returned.
        if (iOfStart != -1 && iOfEnd != -1) {
            between = s.substring((iOfStart + start.length()), iOfEnd);
        }
        return between;
    }

    //class variables
    private MyGUI gui = null;
    private Config config = null;

    //ws details
    private String wsUsername = "";
    private String wsPassword = "";
    private Logger logger;
    
    /**
     * Constructor
     */
    public ZendaTec(Config config, MyGUI gui,DailyRollingFileAppender appender) {
        // Credentials are copied once, so a later setConfig changes the host but not these values.
        this.wsUsername = config.getSmsUser();
        this.wsPassword = config.getSmsPass();

        this.config = config;
        this.gui = gui;
        
        // log4j returns one shared logger per name, so the appender and level set here apply to
        // that class-wide logger.
        this.logger = Logger.getLogger(ZendaTec.class.getName());
        logger.addAppender(appender);
        //turn logging on/off from config
        if(this.config.getEnableLogging() == 1){
        	// An enableLogging value of 1 logs every level; any other value turns this logger off.
        	logger.setLevel(Level.ALL);
        }else{
        	logger.setLevel(Level.OFF);
        }
    }

    public String getWsUsername() {
        return wsUsername;
    }

    public void setWsUsername(String wsUsername) {
        this.wsUsername = wsUsername;
    }

    public String getWsPassword() {
        return wsPassword;
    }

    public void setWsPassword(String wsPassword) {
        this.wsPassword = wsPassword;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Only the host used in endpoint URLs follows the new Config; credentials and the logging
     * level keep their constructor values.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public MyGUI getGui() {
        return gui;
    }

    public void setGui(MyGUI gui) {
        this.gui = gui;
    }
}
