/*
 * Models one realm's war state: its three forts, gate flags, timers and a danger score. The int
 * constructor fills in the forts and name by realm code. The Parcel constructor and writeToParcel
 * carry the whole state, forts included, in one fixed field order.
 */
package com.elmeren.regnum_war_status;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Realm implements RegnumConstants, Parcelable
{
	public ArrayList<Fort> fortArray = new ArrayList<Fort>();
	public String realmName = "";
	/**
	 * A realm code from RegnumConstants; the constructor uses it to pick which forts and name to
	 * fill in.
	 */
	public int realm = 0; // Alsius, Ignis or Syrtis
	public int dangerFactor = 0;
	public boolean isNotifSend = false;
	public boolean isFortsStateBad = false;
	public boolean isGateOpen = false;
	public boolean isGateVulnerable = false;
	/**
	 * Starts at TIME_BEFORE_DOOR_VULNERABLE, widened from int to long.
	 */
	public long realmTimer = TIME_BEFORE_DOOR_VULNERABLE;
	public long gateTime = 0;

	public Realm(int realmCode)
	{
		realm = realmCode;
		dangerFactor = 0;
		isNotifSend = false;
		isFortsStateBad = false;
		isGateOpen = false;
		isGateVulnerable = false;
		realmTimer = TIME_BEFORE_DOOR_VULNERABLE;
		gateTime = 0;
		fortArray.clear();
		// A code other than ALSIUS, IGNIS or SYRTIS matches no case, so fortArray stays empty and
		// realmName stays the empty string.
		switch (realmCode)
		{
			case ALSIUS:
			{
				// Forts are added in index order, so IMPERIA, PINOS and TRELL (0, 1, 2) index this
				// list. The other realms follow the same pattern.
				fortArray.add(new Fort(ALSIUS, FORT_NAME_IMPERIA));
				fortArray.add(new Fort(ALSIUS, FORT_NAME_PINOS));
				fortArray.add(new Fort(ALSIUS, FORT_NAME_TRELL));
				realmName = REALM_NAME_ALSIUS;
				break;
			}
			case IGNIS:
			{
				fortArray.add(new Fort(IGNIS, FORT_NAME_SHANA));
				fortArray.add(new Fort(IGNIS, FORT_NAME_SAMAL));
				fortArray.add(new Fort(IGNIS, FORT_NAME_MENIRAH));
				realmName = REALM_NAME_IGNIS;
				break;
			}
			case SYRTIS:
			{
				fortArray.add(new Fort(SYRTIS, FORT_NAME_EFERIAS));
				fortArray.add(new Fort(SYRTIS, FORT_NAME_STONE));
				fortArray.add(new Fort(SYRTIS, FORT_NAME_ALGAROS));
				realmName = REALM_NAME_SYRTIS;
				break;
			}
		}
	}

	public Realm(Parcel in)
	{
		realm = in.readInt();
		dangerFactor = in.readInt();
		// Booleans travel as single bytes, 1 for true and 0 for false. Any byte other than 1 reads
		// as false.
		isNotifSend = (in.readByte() == 1);
		isFortsStateBad = (in.readByte() == 1);
		isGateOpen = (in.readByte() == 1);
		isGateVulnerable = (in.readByte() == 1);
		realmTimer = in.readLong();
		gateTime = in.readLong();
		fortArray = new ArrayList<Fort>();
		// The fort list is read after the two longs and before the name, matching the order in
		// writeToParcel.
		in.readTypedList(fortArray, Fort.CREATOR);
		realmName = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel destination, int flags)
	{
		destination.writeInt(realm);
		destination.writeInt(dangerFactor);
		destination.writeByte((byte) (isNotifSend ? 1 : 0));
		destination.writeByte((byte) (isFortsStateBad ? 1 : 0));
		destination.writeByte((byte) (isGateOpen ? 1 : 0));
		destination.writeByte((byte) (isGateVulnerable ? 1 : 0));
		destination.writeLong(realmTimer);
		destination.writeLong(gateTime);
		destination.writeTypedList(fortArray);
		destination.writeString(realmName);
	}

	public static final Parcelable.Creator<Realm> CREATOR = new Parcelable.Creator<Realm>()
	{
		public Realm createFromParcel(Parcel source)
		{
			return new Realm(source);
		}

		public Realm[] newArray(int size)
		{
			return new Realm[size];
		}
	};

}
