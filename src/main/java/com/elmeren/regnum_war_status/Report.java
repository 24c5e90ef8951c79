/*
 * Records the moment a boss dies and posts it as a report. The current local and GMT times are
 * captured when the activity object is built. onCreate turns them into display strings, reads the
 * saved server and user name, and wires the views. Picking one of three radio buttons stores the
 * boss name in Dragon and reveals the OK button. OK calls envoie(), which sends user, boss, GMT
 * time and server as a form POST, and the screen closes only if that succeeds.
 */
package com.elmeren.regnum_war_status;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmeren.regnum_war_status.Class.Prefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Report extends Activity {
	TextView Time_report, Serveur_report, User_report;
	RadioButton Evendim_report, Thorkul_report, DaenRha_report;
	Button Ok_report, Cancel_report;
	/**
	 * Both calendars are created with the object, so the times shown and sent are those of opening
	 * the screen, not of pressing OK. Offset 0 with no daylight rules makes this one plain GMT.
	 */
	Calendar  calendrierGMT = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	Calendar calendrier = Calendar.getInstance();
	/**
	 * Dragon stays empty until a boss radio button is clicked, and envoie() sends whatever it
	 * holds.
	 */
	String serveur_pref = "", username_pref = "", Dragon = "";
	Date now, nowGMT;
	
	String tempsGMT;
	/**
	 * Built from the default-zone calendar at construction. MONTH is zero-based, hence the +1, and
	 * no field is padded, so nine hours, five minutes and seven seconds reads 9:5:7; the lenient
	 * parse in onCreate still accepts that form.
	 */
	String tempsLocal = calendrier.get(Calendar.YEAR)+"-"+(calendrier.get(Calendar.MONTH)+1)+"-"+calendrier.get(Calendar.DAY_OF_MONTH)+" "+calendrier.get(Calendar.HOUR_OF_DAY)+":"+calendrier.get(Calendar.MINUTE)+":"+calendrier.get(Calendar.SECOND);
	 View.OnClickListener Evendim_click = new View.OnClickListener() {
	        public void onClick(View v) {
	        	Dragon = "Evendim";
	        	// Every boss choice makes the OK button visible.
	        	Ok_report.setVisibility(View.VISIBLE);
	        	
	        }
	    };
	 View.OnClickListener Thorkul_click = new View.OnClickListener() {
	        public void onClick(View v) {
	        	Dragon = "Thorkul";
	        	Ok_report.setVisibility(View.VISIBLE);

	        }
	    };
	 View.OnClickListener DaenRha_click = new View.OnClickListener() {
	        public void onClick(View v) {
	        	Dragon = "DaenRha";	
	        	Ok_report.setVisibility(View.VISIBLE);

	        }
	    };
	    View.OnClickListener start_report = new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The post runs inside this click handler. The screen closes only once it is
	        	// posted; on a failure it stays open with the error on the OK button.
	        	if (envoie()) {
	        		finish();
	        	}
	        }
	    };
	    View.OnClickListener cancel_report = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    };
	    
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.reportlayout);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			// On a ParseException, now stays null and only a stack trace is printed; the screen
			// still opens.
			now = dateFormat.parse(tempsLocal);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
				
		// Same layout as tempsLocal, but read from the GMT calendar. This string, not tempsLocal, is
		// what envoie() sends as rep_temps.
		tempsGMT = calendrierGMT.get(Calendar.YEAR)+"-"+(calendrierGMT.get(Calendar.MONTH)+1)+"-"+calendrierGMT.get(Calendar.DAY_OF_MONTH)+" "+calendrierGMT.get(Calendar.HOUR_OF_DAY)+":"+calendrierGMT.get(Calendar.MINUTE)+":"+calendrierGMT.get(Calendar.SECOND);
		


        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        serveur_pref = Prefs.getServeur(this);
        // Falls back to "unknow" when no user name has been saved, and that text is what gets
        // shown and posted.
        username_pref = preference.getString("username", "unknow");
	        
			User_report = (TextView) findViewById(R.id.user_report);
			Time_report = (TextView) findViewById(R.id.time_report);
			Serveur_report = (TextView) findViewById(R.id.server_report);	
			Evendim_report = (RadioButton) findViewById(R.id.Evendim_radio);
			Thorkul_report = (RadioButton) findViewById(R.id.Thorkul_radio);
			DaenRha_report = (RadioButton) findViewById(R.id.DaenRha_radio);
			Evendim_report.setOnClickListener(Evendim_click);
			Thorkul_report.setOnClickListener(Thorkul_click);
			DaenRha_report.setOnClickListener(DaenRha_click);
			Ok_report = (Button) findViewById(R.id.ok_report);
			Ok_report.setOnClickListener(start_report);
			Cancel_report = (Button) findViewById(R.id.cancel_report);
			Cancel_report.setOnClickListener(cancel_report);

			User_report.setText("User name reporting: "+username_pref);
			Time_report.setText("Dead time local: "+tempsLocal+"\n");
			Time_report.append("Dead time gmt: "+tempsGMT);
			Serveur_report.setText("Server where the boss is dead: "+serveur_pref);
			
	}
	/**
	 * Builds the four form fields from values set in onCreate and by the radio clicks, posts them,
	 * and ignores the response body. Any exception, from the network or the encoding, is caught:
	 * its text replaces the OK label, it is logged, and false keeps the screen open so OK can be
	 * pressed again.
	 */
	boolean envoie() {
		
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("rep_user", username_pref));
	    nameValuePairs.add(new BasicNameValuePair("rep_boss", Dragon));
	    nameValuePairs.add(new BasicNameValuePair("rep_temps", tempsGMT));
	    nameValuePairs.add(new BasicNameValuePair("rep_serveur", serveur_pref));
	    try
	    {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost("http://www.war-status.example/war.php");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        //Execute HTTP Post Request
	        httpclient.execute(httppost);
	        // This label is shown on success; the caller finishes the activity right after.
	        Ok_report.setText("posté");
	        return true;
	    }
	    catch(Exception e)
	    {
	    	Ok_report.setText(e.toString());
	        Log.e("log_tag", "Error in http connection "+e.toString());
	        return false;
	    }
	}
	/**
	 * Shifts an instant back by the default zone's raw offset, then also by its DST savings when
	 * both the shifted instant and the further-shifted one fall in daylight time. With raw
	 * +3600000 ms and DST 3600000 ms, a summer input comes back 7200000 ms earlier and a winter
	 * one 3600000 ms earlier.
	 */
	private Date ConvertToGmt(java.util.Date date) {
		 TimeZone tz = TimeZone.getDefault();
		                 Date ret = new Date( date.getTime() - tz.getRawOffset() );

		 // if we are now in DST, back off by the delta.  Note that we are checking the GMT time, this is the trick.
		 if ( tz.inDaylightTime( ret ))
		 {
		 Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );

		 // check to make sure we have not crossed back into standard time
		 if ( tz.inDaylightTime( dstDate ))
		 {
		 ret = dstDate;
		 }
		 }

		 return ret;
		}
}
