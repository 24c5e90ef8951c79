/*
 * Small static helpers: a realm code to a display color, a millisecond duration to a compact h/m/s
 * string, and a server name to its numeric index.
 */
package com.elmeren.regnum_war_status.Class;

import android.graphics.Color;

import com.elmeren.regnum_war_status.RegnumConstants;

public class Tool implements RegnumConstants{

	public static int testcouleur(int owner){
		int color = 0;
		// Owners matching no case give 0, a fully transparent color.
		switch (owner){
		case ALSIUS:
			color = Color.BLUE;
			break;
		case IGNIS:
			color = Color.RED;
			break;
		case SYRTIS:
			color = Color.GREEN;
			break;
		}
		return color;
	}
	
	public static String formatTime(long millis){
		
		String output;
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds %= 60;
		minutes %= 60;
		// Hours also wrap at 60, so 61 hours shows as 01h.
		hours %= 60;
		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		// pad to two digits
		if(seconds < 10){
			secondsD = "0" + seconds;
		}
		if(minutes < 10){
			minutesD = "0" + minutes;
		}
		if(hours < 10){
			hoursD = "0" + hours;
		}

		output = "";

		// Leading zero units are dropped: 5000 gives 05s, 65000 gives 01m05s, and 3605000 gives
		// 01h00m05s, because minutes print whenever hours do.
		if(!hoursD.equals("00")){
			output += hoursD+"h";
		}

		if(!(hoursD.equals("00")&&minutesD.equals("00"))){
			output += minutesD+"m";
		}

		output += secondsD +"s";
		return output;
	}

	public static int getServerIndexFromString(String serverName){
		int server = 0;

		// Ra and any unrecognised name map to 0; a null name throws NullPointerException.
		if(!serverName.equals("Ra")){
			if(serverName.equals("Haven")){
				server = 1;
			}
			if(serverName.equals("Valhalla")){
				server = 2;
			}
			if(serverName.equals("Nemon")){
				server = 3;
			}
			if(serverName.equals("Piranha")){
				server = 4;
			}
		}
		return server;
	}
}
