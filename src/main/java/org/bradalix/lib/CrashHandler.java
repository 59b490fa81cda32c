package org.bradalix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.hnrc.jsxw.banma.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

 /**
  * Singleton installed as the default handler. On a crash it collects device info and sends the
  * report on a second thread. It blocks until the report is done and then kills the process.
  */
 public class CrashHandler implements Thread.UncaughtExceptionHandler
 {
	 /**
	  * Volatile because ReportThread clears it while the crashing thread polls it.
	  */
	 private volatile static boolean sendingReport = false;
	 // use the only one instance
	 private static CrashHandler instance = new CrashHandler();
	 // Context reference
	 private Context appContext;
	 // system default UncaughtException handler
	 private Thread.UncaughtExceptionHandler defaultHandler;
	 private Map deviceInfo = new HashMap();
	 private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	 /**
	  * Note: private constructor
	  */
	 private CrashHandler() {
	 }

	 /**
	  * Get the only one instance
	  *
	  * @return only one CrashHandler
	  */
	 public static CrashHandler getInstance()
	 {
	  return instance;
	 }

	 /**
	  * handle the crash exception
	  *
	  * @param crashException
	  *            the captured exception
	  * @return true: the exception is fed in CrashHandler false: the exception
	  *         is not fed in CrashHandler
	  */
	 private boolean handleException(Throwable crashException)
	 {
	  // A null throwable is the only case passed on to the previous handler.
	  if (crashException == null)
	   return false;
	  
	  // Collect the device info
	  collectDeviceInfo(appContext);

	  sendCrashReport(crashException);
	  
	  return true;
	 }
	 
	 /**
	  * send the crash report to the bug server and wait until it is done
	  *
	  * @param crashException
	  *            the captured exception
	  */
	 private String sendCrashReport(Throwable crashException) 
	 {
		 StringBuffer stackText = new StringBuffer();
		 StringBuffer deviceText = new StringBuffer();
		 // One key=value line per entry. HashMap order is unspecified, so line order may differ
		 // between reports.
		 for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) 
		 {
			 deviceText.append(entry.getKey() + "=" + entry.getValue() + "\n");
		 } // end for

		 StringWriter stackWriter = new StringWriter();
		 PrintWriter pw = new PrintWriter(stackWriter);
		 crashException.printStackTrace(pw);
		 for (Throwable e = crashException.getCause(); e != null; e = e.getCause())
		 {
		   e.printStackTrace(pw);
		 }
		 pw.close();
		 String stack = stackWriter.toString();
		 long stackHash = HashUtil.hashString(stack);
		 stackText.append(stack);

		 Log.d("xgame-log", "CrashHandler:" + stack);

		 // Set before the thread starts, so the wait loop in uncaughtException cannot see a stale
		 // false.
		 sendingReport = true;

		 Thread reportThread = new ReportThread(stackText, deviceText, stackHash);          
		 reportThread.start();
		 // Polls until the thread ends. An interrupted sleep is logged and polling goes on.
		 while (reportThread.isAlive())
		 {
		  try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Log.e("xgame-log", e.toString());
		}
		 }
		 
		 return null;
	 }
	 
	 /**
	  * collect the device info
	  *
	  * @param ctx
	  */
	 public void collectDeviceInfo(Context ctx)
	 {
	  try 
	  {
	   PackageManager pm = ctx.getPackageManager();
	   PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
	   if (pi != null) {
	    // A null versionName is stored as the text "null".
	    String versionName = pi.versionName == null ? "null" : pi.versionName;
	    String versionCode = pi.versionCode + "";
	    deviceInfo.put("versionName", versionName);
	    deviceInfo.put("versionCode", versionCode);
	   } // end if	   
	  } catch (Exception e) {
		  Log.e("xgame-log", "an error occured when collect package info", e);
	  } // end try .. catch

	  // Reads every declared field of Build. A field whose value is null throws on toString, and
	  // it is skipped with a log entry.
	  Field[] fields = Build.class.getDeclaredFields();
	  for (Field field : fields) {
	   try {
	    field.setAccessible(true);
		
	    deviceInfo.put(field.getName(), field.get(null).toString());
	   } catch (Exception e) {
		   Log.e("xgame-log", "an error occured when collect crash info", e);
	   } // end try .. catch
	  } // end for
	 } // end func

	 /**
	  * init the CrashHandler
	  *
	  * @param ctx
	  */
	 public void init(Context ctx) 
	 {
		 appContext = ctx;
		 // Keeps the previous handler. It is used only when handleException returns false.
		 defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		 Thread.setDefaultUncaughtExceptionHandler(this);
	 }

	 @Override
     public void uncaughtException(Thread thread, Throwable ex) 
	 {
	  if (!handleException(ex) && defaultHandler != null) {
	   // give up the processing to system default handler
	   defaultHandler.uncaughtException(thread, ex);
	   
	  }
	  else 
	  {
	   try 
	   {
	    // wait until the report thread has finished
	    while(sendingReport)
	    	Thread.sleep(100);
	   	   	 	
	   } 
	   catch (InterruptedException e) 
	   {
		Log.e("xgame-log", "error : ", e);
	   }
	   
 	   // make the process killed by system
       android.os.Process.killProcess(android.os.Process.myPid());
       // Runs only if killProcess has not already ended the process.
       System.exit(1);
	  } // end if . . else
	 }

	 private class ReportThread extends Thread
	 {
		 private StringBuffer deviceText;
		 private StringBuffer stackText;
		 private long stackHash;
		 public ReportThread(StringBuffer stackText, StringBuffer deviceText, long stackHash)
		 {
			 this.deviceText = deviceText;
			 this.stackText = stackText;
			 this.stackHash = stackHash;
		 }

		 @Override
		 public void run() 
		 {
			 try 
			 {
				 Log.i("xgame-log", "CrashHandler.SocketThread begin");		 
				
				 // Nothing is sent unless EvtHelper.nativeRegistered is true, and the thread then
				 // simply ends.
				 if(EvtHelper.nativeRegistered)
					 EvtHelper.nativeSendErrorRpt(appContext.getResources().getString(R.string.BugServerAddr), 
						 appContext.getResources().getInteger(com.sq.data.R.layout.layout_auth_permission), stackHash, deviceText.toString(), stackText.toString());
				 
				 Log.i("xgame-log", "CrashHandler.SocketThread end");
			 } 
			 catch (Exception e) 
			 {	  
				 Log.i("xgame-log", "CrashHandler.SocketThread Exception");	 
				 Log.e("xgame-log", e.toString());
			 }

			 // Cleared after the try, so a failed send still releases the waiting crash thread.
			 sendingReport = false;
		 }
	 }
}
 // end class
