package evnomex.submitdata;

import evnomex.Config;
import evnomex.MyGUI;

import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class SubmitRAPSData implements Runnable{

    private File sDir                                   = null;
    private Thread t                                    = null;
    private MyGUI gui                                   = null;
    private String zipFilename                          = "";
    private Config config                               = null;
    
    public SubmitRAPSData(File submitDir,MyGUI g,Config c) {
        sDir   = submitDir;
        gui    = g;
        config = c;
    }

    /**
     * Starts a thread that zips and sends the files in the submit directory
     */
    public void sendRapsData() {
        t = new Thread(this);
        t.start();
    }

    /**
     * Runs a thread to send data
     * @see Runnable
     */
    @Override
    public void run() {
        //Get date, all of it from one instant
        Calendar now = Calendar.getInstance();
        int dd    = now.get(Calendar.DATE);
        // We add 1 because JAN = 0, FEB = 1..etc
        int mm    = now.get(Calendar.MONTH)+1;
        int yy    = now.get(Calendar.YEAR);
        // Seconds since midnight, so that two sends on one day get two names
        int ss    = now.get(Calendar.HOUR_OF_DAY)*3600 + now.get(Calendar.MINUTE)*60 + now.get(Calendar.SECOND);

        try {
            //NOTE:compress and send

            gui.getExitBtn().setEnabled(false);

            System.out.println("Sending data...");
            if (sDir.isDirectory() ) {
                System.out.println("Compressing data...");
                String[] entries = sDir.list();
                int bytesRead = 0;
                byte[] buffer = new byte[1024*4]; //Create a buffer for reading the files
                zipFilename = config.getSmsUser()+".submit."+yy+"."+mm+"."+dd+"."+ss+".zip";
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(sDir.getCanonicalPath()+"/"+zipFilename));
                for (int i=0; i< entries.length; i++) {
                    File f = new File(sDir,entries[i]);
                    if (!f.isDirectory()) {
                        if (!f.getName().endsWith("zip")){
                            FileInputStream in = new FileInputStream(f); //Stream to read file
                            ZipEntry entry = new ZipEntry(f.getName()); //Make a ZipEntry
                            out.putNextEntry(entry); //Store entry

                            while ((bytesRead=in.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                            in.close();
                            f.delete(); //Delete original file
                        }
                    }
                }
                out.close();


                //Now send
                ftpFiles();
            }
            else {
                System.out.println("not dir!");
            }

            System.out.println("Sending done.");
        } catch(ZipException e) {
            System.out.println("Error creating zip file or file is empty");
        } catch (Exception e) {
            e.printStackTrace();
        }

        gui.getExitBtn().setEnabled(true);
    }

    private void ftpFiles(){
        System.out.println("FTP files.");

        try {
            String host = "ftp.vendor.example";
            String username = "FTP_USERNAME";
            String password = "FTP_PASSWORD";
            FileTransferClient ftp = new FileTransferClient();

            // set remote host
            ftp.setRemoteHost(host);
            ftp.setUserName(username);
            ftp.setPassword(password);

            // open connection
            ftp.connect();
            for(int i=0;i<sDir.list().length;i++){
                String[] fNames = sDir.list();
                File f = new File(sDir.getCanonicalPath()+"/"+fNames[i]);
                if(f.exists() && fNames[i].endsWith("zip")){
                    ftp.uploadFile(f.getCanonicalPath(), f.getName());
                    if (f.delete()) { //Sent, so it is not sent again
                        i--; //the next list holds one file fewer
                    }
                }
            }
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("FTP done.");
    }

    public File getSDir() {
        return sDir;
    }

    public void setSDir(File sDir) {
        this.sDir = sDir;
    }


}
