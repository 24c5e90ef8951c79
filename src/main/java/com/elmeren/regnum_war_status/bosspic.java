/*
 * Shows respawn pictures for six bosses by downloading each GIF and placing it in its own
 * ImageView. onCreate looks up nine image views but fills only the first six. It calls boss_pic
 * once per URL in order, so each download finishes before the next starts and before onCreate
 * returns.
 */
package com.elmeren.regnum_war_status;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class bosspic extends Activity {
	
	ImageView Boss_View1, Boss_View2, Boss_View3, Boss_View4, Boss_View5, Boss_View6, Boss_View7, Boss_View8, Boss_View9;
	/**
	 * Holds only the bitmap from the latest call; each boss_pic call overwrites it.
	 */
	Bitmap bmImg;
	 public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         // Must come before setContentView, or Android refuses the feature request.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.bosspic);
         
         Boss_View1 = (ImageView) findViewById(R.id.bossview1);
         Boss_View2 = (ImageView) findViewById(R.id.bossview2);
         Boss_View3 = (ImageView) findViewById(R.id.bossview3);
         Boss_View4 = (ImageView) findViewById(R.id.bossview4);
         Boss_View5 = (ImageView) findViewById(R.id.bossview5);
         Boss_View6 = (ImageView) findViewById(R.id.bossview6);
         Boss_View7 = (ImageView) findViewById(R.id.bossview7);
         Boss_View8 = (ImageView) findViewById(R.id.bossview8);
         Boss_View9 = (ImageView) findViewById(R.id.bossview9);
         boss_pic("http://regnum-fans.de/images/respawn-DaenRha.gif", Boss_View1);
         boss_pic("http://regnum-fans.de/images/respawn-Evendim.gif", Boss_View2);
         boss_pic("http://regnum-fans.de/images/respawn-Tenax.gif", Boss_View3);
         boss_pic("http://regnum-fans.de/images/respawn-Thorkul.gif", Boss_View4);
         boss_pic("http://regnum-fans.de/images/respawn-Vesper.gif", Boss_View5);
         boss_pic("http://regnum-fans.de/images/respawn-Alasthor.gif", Boss_View6);
	 }
	 /**
	  * Downloads and decodes one image on the calling thread and shows it in bossView, which must
	  * be an ImageView or the cast fails. An I/O error only prints a stack trace and leaves the
	  * view unchanged.
	  */
	 void boss_pic(String boss_url, View bossView) {
		 URL myFileUrl =null;          
         try {
         myFileUrl= new URL(boss_url);
         } catch (MalformedURLException e) {
         e.printStackTrace();
         }
         try {
         HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
         // Input is already on by default for HttpURLConnection; this call only states it.
         conn.setDoInput(true);
         conn.connect();
         InputStream is = conn.getInputStream();
         // decodeStream returns null when the bytes are not a readable image, and setting null
         // then clears the view instead of leaving it unchanged.
         bmImg = BitmapFactory.decodeStream(is);
         ((ImageView) bossView).setImageBitmap(bmImg);
         // Closing the stream and disconnecting happen only when every step before them succeeds.
         is.close();
         conn.disconnect();
         } catch (IOException e) {
         e.printStackTrace();
         }
	 }
}
