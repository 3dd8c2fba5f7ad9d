/*
 * Stand-in for edtFTPj's FileTransferClient, which Maven Central does not serve (it has edtFTPj
 * only at 1.5.3). It holds just the members that evnomex.submitdata.SubmitRAPSData calls and hands
 * the work on to edtFTPj 1.5.3's FTPClient: passive mode, binary uploads.
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;

public class FileTransferClient {

    private final FTPClient ftp = new FTPClient();

    private String userName = "";

    private String password = "";

    public void setRemoteHost(String remoteHost) throws IOException, FTPException {
        ftp.setRemoteHost(remoteHost);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void connect() throws IOException, FTPException {
        ftp.setConnectMode(FTPConnectMode.PASV);
        ftp.connect();
        ftp.login(userName, password);
        ftp.setType(FTPTransferType.BINARY);
    }

    public void uploadFile(String localFileName, String remoteFileName) throws IOException, FTPException {
        ftp.put(localFileName, remoteFileName);
    }

    public void disconnect() throws IOException, FTPException {
        ftp.quit();
    }
}
