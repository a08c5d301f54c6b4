/*
 * Base activity that sets a theme from the device screen type, installs a process-wide handler for
 * uncaught exceptions, and offers shared button handlers and sound playback. The handle* methods
 * take a View, which matches the signature Android uses for click handlers declared in layouts.
 * Each plays the click sound, then starts an activity of this app by class name with
 * FLAG_ACTIVITY_CLEAR_TOP. The crash handler builds a text report, opens ErrorHandler with it and
 * ends the process.
 */
package com.talrero.fbhandheldapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

public class FoundationActivity extends Activity {
	
	@SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		//Set the theme
		int screenType = 0;
		Context context = getApplicationContext();		 
		 // screenType stays 0 if DeviceEnvironment fails, which falls back to the dark theme.
		 try
		 {
			 DeviceEnvironment deviceEnv = new DeviceEnvironment(context);
			 screenType = deviceEnv.getScreenType();
		 }
		 catch (Exception deException){}
		 
		 // Type 0 selects the dark theme, 1 the light theme, and 2 the app's white theme on
		 // Honeycomb and later. Pre-Honeycomb devices get the non-Holo equivalents, and any other
		 // value leaves the theme from the manifest.
		 switch (screenType)
		 {		 
		 case 0:
			 {
				 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				 {setTheme(android.R.style.Theme);}
				 else
				 {setTheme(android.R.style.Theme_Holo);}
				 break;
			 }
		 case 1: 
			 {
				 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				 {setTheme(android.R.style.Theme_Light);}
				 else
				 {setTheme(android.R.style.Theme_Holo_Light);}
				 break;
			 }
		 case 2: 
			 {
				 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				 {setTheme(android.R.style.Theme_Light);}
				 else
				 {setTheme(R.style.AppWhiteTheme);}
				 break;
			 }
		 default:
			 break;
		 }
		 
		 // setTheme has to run before super.onCreate and before any layout is inflated, which is
		 // why the theme is chosen first.
		 super.onCreate(savedInstanceState);
		 	
		 // Replaces the default handler for every thread in the process each time a subclass is
		 // created, so the most recently created activity is the one whose handler launches
		 // ErrorHandler.
		 Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
	}
    public void handleFoundationConfig(View vfoundationConfig) {
    	playButtonSound();
		Intent configActivity = new Intent();
		// If ConfigurationActivity is already in the task, the activities above it are finished
		// instead of a new copy being stacked on top.
		configActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		configActivity.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.ConfigurationActivity");
		startActivity(configActivity);
	}
	
	public void handleFoundationHome(View vhome) {
		playButtonSound();
		Intent homeActivity = new Intent();
		homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeActivity.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LaunchActivity");
		startActivity(homeActivity);
	}
	
	public void handleFoundationLogout(View vlogout){
		playButtonSound();
		Intent logoutActivity = new Intent();
		logoutActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutActivity.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LogOutActivity");
		// LogOutActivity reads this "caller" value to decide between sending a shift user to
		// ShiftActivity and logging out.
		logoutActivity.putExtra("caller", "FoundationActivity");
		startActivity(logoutActivity);		
	}
	/**
	 * Plays on a new thread with its own MediaPlayer, which releases itself in the completion
	 * listener, so each click creates and frees one player.
	 */
	void playButtonSound() {  
        new Thread(){  
        	public void run() 
        	{  
        		MediaPlayer mp = MediaPlayer.create(FoundationActivity.this, R.raw.button_click);      
        		mp.setVolume(1,1);        	  				
        		mp.start();
        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
        			public void onCompletion(MediaPlayer mp) 
        			{  
        				mp.release();  
        			}  
        		});  
        	}  
        }.start();
	}  
	/**
	 * Same as playButtonSound, but plays whichever raw resource id is passed in.
	 */
	void playSound(final int sound) {  
        new Thread(){  
        	public void run() 
        	{  
        		MediaPlayer mp = MediaPlayer.create(FoundationActivity.this, sound);  
        		mp.setVolume(1,1);
        		mp.start();
        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
        			public void onCompletion(MediaPlayer mp) 
        			{  
        				mp.release();  
        			}  
        		});  
        	}  
        }.start();  
	}

	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	    public TopExceptionHandler(Activity app) {
	    	@SuppressWarnings("unused")
			Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	    }
	 
	    /**
	     * The report holds the exception line, its indented stack frames, then the direct cause
	     * and its frames if there is one; causes nested deeper than that are not included.
	     */
	    public void uncaughtException(Thread t, Throwable e) {
	        StackTraceElement[] stackTrace = e.getStackTrace();
	        String report = e.toString()+"\n\n";
	        report += "--------- Stack trace ---------\n\n";
	        for (int i=0; i<stackTrace.length; i++)
	        {
	            report += "    "+stackTrace[i].toString()+"\n";
	        }
	        report += "-------------------------------\n\n";
	 
	        // Append the cause and its stack trace, if there is one
	        report += "--------- Cause ---------\n\n";
	        Throwable cause = e.getCause();
	        if(cause != null)
	        {
	            report += cause.toString() + "\n\n";
		        stackTrace = cause.getStackTrace();
		        for (int i=0; i<stackTrace.length; i++)
		        {
		                report += "    "+stackTrace[i].toString()+"\n";
		        }
	        }
	        report += "-------------------------------\n\n";
	        
	        Log.e("Report ::", report);
	        Intent intent = new Intent(FoundationActivity.this, ErrorHandler.class);
	        // The report travels in the "Error" extra, and System.exit(0) ends the process right
	        // after the start request is made.
	        intent.putExtra("Error", report);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);	
	        System.exit(0);
	    }
	}

}
