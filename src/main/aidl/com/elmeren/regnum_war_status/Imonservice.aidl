package com.elmeren.regnum_war_status;

import android.graphics.Bitmap;
import com.elmeren.regnum_war_status.Realm;

// Interface of monservice, bound by Regnum_war_status.
interface Imonservice {
	List<Realm> getRealmArray();
	Bitmap getMapBitmap();
	long getServiceCountdownValue();
	void recharge_monservice(String serveur);
	Bitmap ranking_pic(in Bitmap test);
}
