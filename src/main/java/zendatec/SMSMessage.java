/*
 * Carries one message's database id, number, text, file name and length; the strings default to
 * empty and the numbers to 0 until set.
 */
package zendatec;

/**
 * One row of sms_out on its way to the SMS gateway.
 */
public class SMSMessage {
    /**
     * ZendaTec's status check looks a message up by this id, as SendTest shows with a sent row's
     * id.
     */
    private long id = 0;

    private String cellno = "";

    private String message = "";

    private String fileName = "";

    private int msgLength = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCellno() {
        return cellno;
    }

    public void setCellno(String cellno) {
        this.cellno = cellno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMsgLength(int msgLength) {
        this.msgLength = msgLength;
    }
}
