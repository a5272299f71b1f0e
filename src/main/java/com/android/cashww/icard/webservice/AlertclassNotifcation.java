/*
 * Shows a message from the "msg" intent extra on a screen with no title bar, stripping a known
 * marker from it. Pressing OK opens NoticesActivity and closes this screen.
 */
package com.android.cashww.icard.webservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.cashww.icard.NoticesActivity;

import org.branoren.cashww.cashicard.R;

public class AlertclassNotifcation extends Activity implements OnClickListener{
    
	
	 TextView joinNowText;
	 
	 Button ok;
	 
	 String message;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.joinnownotifcation);
		
		joinNowText=(TextView)findViewById(R.id.jointxt);
		ok=(Button)findViewById(R.id.okbtn);
		
		ok.setOnClickListener(this);
		
		// Null when the extra is missing; contains then throws, the catch swallows it, and the
		// layout's own text stays.
		message = getIntent().getStringExtra("msg");
		
		try
		{
		
		if(message.contains("joinnowsuggestion@"))
		{
			
			joinNowText.setText(message.replace("joinnowsuggestion@", ""));
		}
		
		// Both checks run, so a message with both markers shows the second result, which is also
		// trimmed.
		if(message.contains("joinnowcontacted@"))
		{
			joinNowText.setText(message.replace("joinnowcontacted@", "").trim());
		}
		
		}catch(Exception e){}
	}

    
	@Override
	public void onClick(View v) 
	{
		
		if(v==ok)
		{
         Intent i= new Intent(getApplicationContext(),NoticesActivity.class);
         startActivity(i);
		 finish();
		}
		
	}

}
