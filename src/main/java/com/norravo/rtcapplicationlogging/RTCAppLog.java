package com.norravo.rtcapplicationlogging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.norravo.loggingutils.AppLogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class RTCAppLog {

	// ----------------------------------------------------------------------------
	// member variables
	// ----------------------------------------------------------------------------
	private File fLogFile;										// File instance, for basic log actions (create, clear, see last modified date...)
	/**
	 * This value is static and set only by the second constructor. Loggers made by the first
	 * constructor have no base name and never roll.
	 */
	static private long iMaxFileSize;							// Maximum size of log file
	private String sLogFileBaseName;							// Log file base name
	private String sLogFilePath;								// Log file path
	public static String deviceID;								// Device ID
	public StringBuilder log_string = new StringBuilder();	// A string builder used to build the logging string in memory
	private String sLogFileExtension = ".csv";					// Log file extension
	private String sLogFile;									// Log file name
	private String sMountCommand;								// Used to remount the system to allow write access to new partition
	private boolean partitionMounted = false;					// Boolean value to check if partition is mounted
	public static AppLogUtils utils;
	private Boolean bStatus;
	private static Context appContext;
	public RTCAppLog(Context context, String mountCommand, String LogFile) {
		// Initialize variables
		sMountCommand = mountCommand;	
		sLogFile = LogFile;
		partitionMounted = true;
		utils = new AppLogUtils(context);
		appContext = context;
	}
	
	private static int iNextLogIndex;
	public static String sPackageName;
	
	public RTCAppLog(Context context, String mountCommand, String LogFile, String connectionType, int maxFileSize){
		appContext = context;
		
		iMaxFileSize = maxFileSize;
		utils = new AppLogUtils(context);
		
		sPackageName = context.getPackageName();
		sLogFilePath = Environment.getExternalStorageDirectory().getPath()+"/logfiles/"+sPackageName+"/";
		
		File logDirectory = new File(sLogFilePath);
		if (!logDirectory.exists())
			bStatus = logDirectory.mkdirs();
		
		// The device ID must be set before the file name is built and before createLogFile,
		// because both the name and the header contain it.
		getDeviceId(connectionType);
		sLogFileBaseName = sLogFilePath+"/"+LogFile+"_"+deviceID;
		sLogFile = sLogFileBaseName+sLogFileExtension;
		
		createLogFile(sLogFile);
		
		// The count is taken after the current log file is created, so it includes that file. For
		// example, in an empty directory it is 1, and the first rollover renames the file to
		// base_1.csv.
		String[] sLogFiles = logDirectory.list();
		iNextLogIndex = sLogFiles == null ? 0 : sLogFiles.length;
		
		sMountCommand = mountCommand;	
		partitionMounted = true;
	}
	 
	private void createLogFile(String file){
		File logFile = new File(file);
        if(!logFile.exists()) {
        	try {
        		logFile.createNewFile();							
        	} catch (IOException e) {
        			e.printStackTrace();
        	}
        	// The file is made readable and writable by all users, not only the owner.
        	logFile.setWritable(true,false);
			logFile.setReadable(true,false);
			// The header lines only go into the in-memory buffer. They reach the file on the next
			// AppendToLogFile call.
			appendToLog(",Log file created");
			
			String sLogFileHeader;
			sLogFileHeader = ",Device ID = "+deviceID;
			appendToLog(sLogFileHeader);
			
			try {
				sLogFileHeader = ", Package Name: "+appContext.getPackageName();
				sLogFileHeader = sLogFileHeader
						+ ", SW Version: "+appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			appendToLog(sLogFileHeader+"\n*************************************\n\n");
        }
	}
	
	private static void getDeviceId(String connectionType){
		String MacAddress="";
        if(connectionType.equalsIgnoreCase("wifi")){
        	// Wi-Fi is switched on first so that getWifiInfo can return connection details.
        	if(!utils.isWifiEnabled())
        		utils.setWifiEnabled(true);
        	
        	WifiInfo connectionInfo = utils.getWifiInfo();
        	// Since Android 6 every device reports the placeholder MAC 02:00:00:00:00:00, so that
        	// one gives way to ANDROID_ID too.
        	if(connectionInfo != null && !"02:00:00:00:00:00".equals(connectionInfo.getMacAddress())){
        		MacAddress = connectionInfo.getMacAddress();
        		deviceID = MacAddress.replace(":", "");
        	}
        	else
        		deviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID); 	
        }
        else if(connectionType.equalsIgnoreCase("ethernet")){
        	try {
        		// A colon-separated MAC address is 17 characters long, so this drops the trailing
        		// newline. Removing the colons leaves 12 hex digits.
        		MacAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        		MacAddress=MacAddress.replace(":", "");
        		deviceID = MacAddress;
			} catch (IOException e) {
				e.printStackTrace();
			} 
        	if(MacAddress == "")
        		deviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
        }
        else 
        	deviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
		
	private static String loadFileAsString(String filename) throws IOException {
	      final int BUFLEN=1000;
	      BufferedReader in =
	          new BufferedReader(new FileReader(filename)); // Buffer the input
	      StringBuffer sb = new StringBuffer(BUFLEN); // Holds the contents of the file

	      char[] buffer = new char[1024];
	      int read;

	      // Read raw chunks with read(char[]) as readLine() would drop the line terminators.
	      while ((read = in.read(buffer)) != -1) {
	          sb.append(String.valueOf(buffer, 0, read));
	      }

	      in.close();
	      return sb.toString();
	   }
	
	private static String getCurrentDateTime() {
    	CharSequence sDateTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
    	return sDateTime.toString();
    }
	 	 
	// ----------------------------------------------------------------------------
	// method for appending information to the log string builder
	// ----------------------------------------------------------------------------
	public void appendToLog(String sLogString) {
		// There is no separator after the timestamp. Messages start with a comma, so the timestamp
		// becomes the first CSV column.
		String sline = getCurrentDateTime()+sLogString;
		log_string.append(sline);
		log_string.append("\n");
	}
	
	public void clearLogBuffer(){
		log_string.setLength(0);		
	}
	
	// ----------------------------------------------------------------------------
	// method for mounting the partition allowing to write to the log file
	// ----------------------------------------------------------------------------
	private void MountLogFilePartition() {
		try {
			Process process = null;
			DataOutputStream os = null;
									
			// Go to root shell
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(sMountCommand);
			os.writeBytes("exit\n");
			os.flush();
						
			// Partition successfully mounted
			partitionMounted = true;		
			
		} catch (Exception e) { 
		}
	}
	
	private void rollingAppender(long iFileSize){
		// The file rolls only when its size is strictly greater than the maximum. It can therefore
		// exceed the limit by up to one flushed buffer.
		if(sLogFileBaseName != null && iFileSize > iMaxFileSize){
			
			String sRenamedFile = sLogFileBaseName+"_"+iNextLogIndex+sLogFileExtension;
			File fRenamedFile = new File(sRenamedFile);
			fLogFile.renameTo(fRenamedFile);
			iNextLogIndex = iNextLogIndex+1;
			
			// The new file is created under the fixed name, and its header is queued in the buffer
			// for the next flush.
			createLogFile(sLogFile);
		}
	}
	
	// ----------------------------------------------------------------------------
	// method for appending the log information to the log file (if partition is flagged as mounted)
	// ----------------------------------------------------------------------------
	public void AppendToLogFile()
    {		
		// When this flag is false, nothing is written. Both constructors set it to true.
		if(partitionMounted)
        {
            try
            {    	    		    			
                // This field is reassigned on every flush, and rollingAppender renames whatever
                // file it points to.
                fLogFile = new File(sLogFile);

                if(!fLogFile.exists()) // check if file exists
                {
                    fLogFile.createNewFile();
                    fLogFile.setWritable(true,false);
					fLogFile.setReadable(true,false);
                }
                
                BufferedWriter bw; 

                // Get existing file stream to append to existing file	    								
                bw = new BufferedWriter(new FileWriter(fLogFile, true));
                
                // Append log string and line feed to file
                try {
                    bw.append(log_string.toString());
                    bw.newLine();
                } finally {
                    // The buffer is cleared only after a successful write and close. If any write
                    // step throws, the text stays in the buffer and is written again on the next call.
                    bw.close();
                }

                // Log saved in log file
                Log.i("RTCAppLog","Log buffer appended to log file");
                
                // Clear separate log buffer once appending to log file is complete
                clearLogBuffer();
                
                // Calling roling appender
                
                long iLogFilesize = fLogFile.length();    	    
        	    rollingAppender(iLogFilesize);
            }            
            catch(Exception e){
            	Log.e("RTCAppLog","Could not write to log file.", e);
            }
        }   
    }
}
