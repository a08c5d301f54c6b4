/*
 * Hosts the configuration screen as a tab host with two tabs, each running an embedded activity:
 * application settings and facility settings. Before the layout is inflated, it chooses a theme
 * from the stored screen type. Its handlers reload this screen, go to LaunchActivity or open
 * LogOutActivity, and each plays a click sound first.
 */
package com.talrero.fbhandheldapp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

public class ConfigurationActivity extends ActivityGroup
{
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		// Stays 0, which gives the dark theme, when DeviceEnvironment cannot be built or read,
		// because that exception is swallowed. A value outside 0 to 2 matches no case and leaves
		// the theme unchanged.
		int screenType = 0;
		Context context = getApplicationContext();		
		try { 
			DeviceEnvironment devEnv = new DeviceEnvironment(context);
			screenType = devEnv.getScreenType();
			} catch (Exception ex) {} 
		switch (screenType) {
		case 0: 
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				setTheme(android.R.style.Theme);
			else
				setTheme(android.R.style.Theme_Holo);
			break;
		case 1: 
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				setTheme(android.R.style.Theme_Light);
			else
				setTheme(android.R.style.Theme_Holo_Light);
			break;
		case 2: 
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				setTheme(android.R.style.Theme_Light);
			else
				setTheme(R.style.AppWhiteTheme);
			break;
		}
		
		// setTheme must run before super.onCreate and setContentView, or the chosen theme does not
		// apply to the inflated views.
		super.onCreate(savedInstanceState);
		                      
		setContentView(R.layout.configscreen);
		
		TabHost tabHost=(TabHost)findViewById(R.id.tabhost); // The activity TabHost
		tabHost.setup();
		
		// The overload that takes the LocalActivityManager is needed because the tabs' content is
		// given as Intents that start activities inside this group.
		tabHost.setup(this.getLocalActivityManager());
		
		// Reusable TabSpec for each tab
		TabHost.TabSpec spec;
		Intent intent; 

		intent = new Intent().setClass(this, AppConfigurationActivity.class);
		spec = tabHost.newTabSpec("Application").setIndicator(getResources().getString(R.string.ConfigurationAppCaption)).setContent(intent);
		
	     // Initialize a TabSpec for each tab and add it to the TabHost
	    tabHost.addTab(spec);
	    
		intent = new Intent().setClass(this, FacilityConfigurationActivity.class);
		spec = tabHost.newTabSpec("F&B").setIndicator(getResources().getString(R.string.ConfigurationFnBCaption)).setContent(intent);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		tabHost.addTab(spec);
	    
	    // Tab 0, the application settings, is the one shown first.
	    tabHost.setCurrentTab(0); 
	}
	

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	//---Invoked when user selected Foundation Config button----
	public void handleFoundationConfig(View v)
    {
    	playButtonSound();
    	Intent i = new Intent();
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.ConfigurationActivity");
    	startActivity(i);
    }
	
  //---Invoked when user selected home button----
	public void handleFoundationHome(View v)
    {
    	playButtonSound();
    	Intent i = new Intent();
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LaunchActivity");
    	startActivity(i);
    }
	
	
	//---Invoked when user selected Logout button----
	public void handleFoundationLogout(View v)
     {
     	playButtonSound();
     	Intent i = new Intent();
     	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LogOutActivity");
    	// LogOutActivity receives FoundationActivity as the value of its caller extra.
    	i.putExtra("caller", "FoundationActivity");
     	startActivity(i);
     }
	
    //****Playing performed action audio	
	void playButtonSound()
	{
     	// Playback runs on a new thread, and the completion listener releases the player, so each
     	// click creates and frees its own MediaPlayer.
     	new Thread(){
    		public void run(){    			
     	        MediaPlayer mediaButtonClick = MediaPlayer.create(ConfigurationActivity.this,R.raw.button_click); 
    			mediaButtonClick.setVolume(1.0f, 1.0f);
    			mediaButtonClick.start();
    			mediaButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    			{
    	            @Override
    	            public void onCompletion(MediaPlayer mediaPlayer) 
    	            {
    	                mediaPlayer.release();
    	            }
    	          });
    		}
    	}.start();
	 }	
}
