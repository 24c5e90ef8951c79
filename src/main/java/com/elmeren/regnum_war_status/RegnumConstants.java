/*
 * Shared constants implemented by the model classes: realm codes, fort indexes within each realm,
 * display names, durations in milliseconds and notification values.
 */
package com.elmeren.regnum_war_status;

public interface RegnumConstants
{
	/**
	 * Fort indexes restart at 0 within each realm, so an index only picks a fort together with a
	 * realm code.
	 */
	public final static int IMPERIA = 0;
	public final static int PINOS = 1;
	public final static int TRELL = 2;
	public final static int SHANA = 0;
	public final static int SAMAL = 1;
	public final static int MENI = 2;
	public final static int EFERIAS = 0;
	public final static int STONE = 1;
	public final static int ALGAROS = 2;
	/**
	 * Realm codes 0 to 2 select the case in the Realm constructor and become each Fort's
	 * realmOwner.
	 */
	public final static int ALSIUS = 0;
	public final static int IGNIS = 1;
	public final static int SYRTIS = 2;
	public final static String FORT_NAME_IMPERIA = "Imperia";
	public final static String FORT_NAME_PINOS = "Pinos";
	public final static String FORT_NAME_TRELL = "Trell";
	public final static String FORT_NAME_SHANA = "Shana";
	public final static String FORT_NAME_SAMAL = "Samal";
	public final static String FORT_NAME_MENIRAH = "Menirah";
	public final static String FORT_NAME_EFERIAS = "Eferias";
	public final static String FORT_NAME_STONE = "Stone";
	public final static String FORT_NAME_ALGAROS = "Algaros";
	public final static String REALM_NAME_ALSIUS = "Alsius";
	public final static String REALM_NAME_IGNIS = "Ignis";
	public final static String REALM_NAME_SYRTIS = "Syrtis";
	/**
	 * Durations are in milliseconds, for example 30 × 60 × 1000 = 1800000.
	 */
	public final static int TIME_BEFORE_DOOR_VULNERABLE = 1800000; // 30 min in ms
	public final static int TIME_TWO_HOUR_DOOR = 7200000; // 2H in ms
	public final static int FORT_REFRESHTIME = 1000; // 1 s in ms
	/**
	 * All three notification constants hold the same value.
	 */
	public final static int NOTIF_ALSIUS = 5466;
	public final static int NOTIF_IGNIS = 5466;
	public final static int NOTIF_SYRTIS = 5466;
}
