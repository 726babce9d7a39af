package com.ixlevia.photostudio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import app.core.Lib;

public class FileLog {

	/**
	 * Called on every log write, so the logs directory is recreated if it was deleted. The mkdirs
	 * result is ignored; a missing directory shows up as an exception in log().
	 */
	private static File logFile() {
		File dir = new File(getLogDirectory());
		dir.mkdirs();
		return new File(dir, "log.txt");
	}

	public static String getLogDirectory() {
   		return FileIOTools.getDataDirSafe(Lib.getAppContext()) + File.separator + "logs";
   	}
	
	public static void log(Exception e) {
		log(null, e);
	}
	
	/**
	 * Appends the message and the stack trace of the exception to logs/log.txt in the data directory
	 * @param message - user specified message, may be null
	 * @param e - exception caught
	 */
	public static void log(String message, Exception e) {
		PrintStream ps = null;
		FileOutputStream fos = null;
		try {
			if (DebugFlags.enabled) System.out.println("::::log: " + e); 
			File file = logFile();
			// Append mode keeps earlier entries in the file.
			fos = new FileOutputStream(file, true);
			ps = new PrintStream(fos, true);
			if (message != null) ps.write((message + "\n").getBytes("UTF-8"));
			e.printStackTrace(ps);
		} catch (Exception ex) {
			if (DebugFlags.enabled) System.out.println("::::File Log error: " + ex);
		} finally {
			// Closing the PrintStream also closes fos. fos is closed separately for when the
			// PrintStream was never created.
			if (ps != null) ps.close();
			FileIOTools.close(fos);
		}
	}


}
