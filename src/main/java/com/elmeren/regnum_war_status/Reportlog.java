/*
 * Fetches and lists the boss death reports for the saved server over the last logday days.
 * onCreate reads both preferences, sets the title and calls reception(). reception() posts them,
 * reads the whole reply as ISO-8859-1 text, parses it as a JSON array and appends one line per
 * entry to Boss_Tv. Each entry's time goes through En_GMT, which reuses the shared calendrier and
 * d fields.
 */
package com.elmeren.regnum_war_status;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.elmeren.regnum_war_status.Class.Prefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reportlog extends Activity{
	TextView Titre_Tv, Boss_Tv;
	InputStream is;
	JSONObject json_data;
	String serveur = "", logday = "", user_json, serveur_json, boss_json, temps_json;
	Date d;
	Calendar  calendrierGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	Calendar calendrier = Calendar.getInstance();
	SharedPreferences preferences;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.reportloglayout);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		serveur = Prefs.getServeur(this);
		// Kept as a string and sent as is; it is "7" when the preference is unset.
		logday = preference.getString("logday_pref", "7");
		Boss_Tv = (TextView) findViewById(R.id.boss_tv);
		Titre_Tv = (TextView) findViewById(R.id.titre_report);
		Titre_Tv.setText("Report log from the last "+logday+" days:");
		
        reception();
	}
	void reception() {    	
    	
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	String result = "";
    	nameValuePairs.add(new BasicNameValuePair("serv", serveur));
    	nameValuePairs.add(new BasicNameValuePair("day", logday));
    	 try
    	{
    	    HttpClient httpclient = new DefaultHttpClient();
    	    HttpPost httppost = new HttpPost("http://www.war-status.example/war.php");
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    	    is = httpclient.execute(httppost).getEntity().getContent();
    	}
    	catch(Exception e)
    	{
    	        Log.e("log_tag", "Error in http connection "+e.toString());
    	        Boss_Tv.append("exception1="+e.toString()+"\n");
    	}
    	//convert response to string
    	try{
    	        // Reads with an 8-char buffer and rejoins the lines with "\n". If the POST failed,
    	        // is is still null, so the read throws, the exception is caught here, and result
    	        // stays empty.
    	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
    	        StringBuilder sb = new StringBuilder();
    	        String line = null;
    	        while ((line = reader.readLine()) != null)
    	        {
    	                sb.append(line + "\n");
    	        }
    	        is.close();
    	        result=sb.toString();
    	}
    	catch(Exception e)
    	{
    	        Log.e("log_tag", "Error converting result "+e.toString());
    	        Boss_Tv.append("exception2="+e.toString()+"\n");
    	}
    	
    	//parse json data
    	try{
    	        // An empty or non-array result throws JSONException, so after any earlier failure
    	        // the view ends up showing only "No data found". A missing key in any entry throws
    	        // too, and setText then replaces the lines already appended.
    	        JSONArray jArray = new JSONArray(result);
    	        for(int i=0;i<jArray.length();i++)
    	        {
    	                 json_data = jArray.getJSONObject(i);
    	                 // The trailing space lands just before the newline in the displayed line.
    	                 user_json = json_data.getString("user")+" ";
    	                 serveur_json = json_data.getString("serveur");
    	                 boss_json = json_data.getString("boss");
    	                 temps_json = En_GMT(json_data.getString("temps"));
    	                 Boss_Tv.append(boss_json +" was dead on "+temps_json+", reported by "+user_json+"\n");
    	                // Logs the raw GMT time next to the entry id; getInt("id") means each
    	                // entry also needs a numeric id field.
    	                Log.i("log_tag","id: "+json_data.getInt("id")+", user: "+json_data.getString("user")+
    	                                ", boss: "+json_data.getString("boss")+
    	                                ", temps: "+json_data.getString("temps")+
    	                                ", serveur: "+json_data.getString("serveur"));
    	        }
    	}
    	catch(JSONException e){
    	        Log.e("log_tag", "Error parsing data "+e.toString());
    	        Boss_Tv.setText("No data found\n");
    	}
    } 
	 
	 /**
	  * Reads the text as wall time in the default zone, adds that zone's standard and DST offsets
	  * for that moment, and formats it back in the same zone, so the net effect moves a GMT time
	  * to local. At +1 h with no DST, "12:30:00" becomes "13:30:00"; with DST active it becomes
	  * "14:30:00", and 23:30:00 rolls into the next day.
	  */
	 public String En_GMT(String enGMT)
	 {
		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		 try {
			 // If parsing fails, d keeps the value from the previous call.
			 d = dateFormat.parse(enGMT);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		 calendrier.setTime(d);
	        /* Ajout de l'offset du time zone au nombre de milliseconde de départ
	         * (heure, minute, seconde, ... depuis le 1-1-1970) */
	        d = new Date(calendrier.getTimeInMillis() + calendrier.get(Calendar.ZONE_OFFSET) + calendrier.get(Calendar.DST_OFFSET));
	 	    return dateFormat.format(d);
	 }
}
