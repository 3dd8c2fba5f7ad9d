/*
 * Holds the program's settings as plain values, with a getter and setter for most of them. Other
 * classes fill it and then read it, and nothing here checks what is stored. The int settings act
 * as switches: EvnomexView compares AUTOSEND and AUTOSHUT against 1, so 0 or any other number
 * means off.
 */
package evnomex;

/**
 * Settings read from XMLSMS.CFG and the SMS account from SMS.CFG or the command line. The strings
 * start empty and the numbers at 0 until their setters are called.
 */
public class Config {
    private String smsUser = "";

    private String smsPass = "";

    private String smsPath = "";

    /**
     * Host and port as one string, such as localhost:8089 in the tests. A change made after
     * ZendaTec is built is seen by its next status check, as SendTest shows.
     */
    private String host = "";

    private String hostPort = "";

    private int autoSend = 0;

    private int autoShut = 0;

    private int deleteSMS = 0;

    private int enableLogging = 0;

    public String getSmsUser() {
        return smsUser;
    }

    public void setSmsUser(String smsUser) {
        this.smsUser = smsUser;
    }

    public String getSmsPass() {
        return smsPass;
    }

    public void setSmsPass(String smsPass) {
        this.smsPass = smsPass;
    }

    public String getSmsPath() {
        return smsPath;
    }

    public void setSmsPath(String smsPath) {
        this.smsPath = smsPath;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public int getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(int autoSend) {
        this.autoSend = autoSend;
    }

    public int getAutoShut() {
        return autoShut;
    }

    public void setAutoShut(int autoShut) {
        this.autoShut = autoShut;
    }

    public void setDeleteSMS(int deleteSMS) {
        this.deleteSMS = deleteSMS;
    }

    public int getEnableLogging() {
        return enableLogging;
    }

    public void setEnableLogging(int enableLogging) {
        this.enableLogging = enableLogging;
    }
}
