/*
 * Shows a crash screen whose text view reads "App Got Crashed" followed by the Error string extra
 * of the intent that started it.
 */
package com.talrero.fbhandheldapp;

import android.os.Bundle;
import android.widget.TextView;

public class ErrorHandler extends FoundationActivity{

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.errorhandler);
        
       
        TextView tv = (TextView)findViewById(R.id.TextView02);
       
    	tv.setText("App Got Crashed "+getIntent().getExtras().getString("Error").toString());
    }
    
	
}
