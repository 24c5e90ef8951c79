/*
 * Holds one fort's owning realm code and its name. It writes both into an Android Parcel, so a
 * list of forts can travel inside a Realm parcel.
 */
package com.elmeren.regnum_war_status;

import android.os.Parcel;
import android.os.Parcelable;

public class Fort implements RegnumConstants, Parcelable
{
	public int realmOwner = 0;
	public String fortName = "";

	public Fort(int theRealm, String theFortName)
	{
		realmOwner = theRealm;
		fortName = theFortName;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. Swapping either side breaks
	 * decoding.
	 */
	public Fort(Parcel in)
	{
		realmOwner = in.readInt();
		fortName = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel destination, int flags)
	{
		destination.writeInt(realmOwner);
		destination.writeString(fortName);
	}

	public static final Parcelable.Creator<Fort> CREATOR = new Parcelable.Creator<Fort>()
	{
		public Fort createFromParcel(Parcel source)
		{
			return new Fort(source);
		}

		public Fort[] newArray(int size)
		{
			return new Fort[size];
		}
	};

}
