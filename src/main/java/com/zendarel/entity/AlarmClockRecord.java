/*
 * Holds one alarm setting (a number, an open flag, a shock time, a weeks string, an hour, a minute
 * and an uploaded flag) and carries it through an Android Parcel. writeToParcel and the private
 * Parcel constructor, called by CREATOR, must use the same field order. The getters and setters
 * give plain access to the fields.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmClockRecord implements Parcelable {
	int _clockNumber;
	int _clockIsOpen;
	int _clockShockTime;
	String _clockWeeks;
	int _clockHour;
	int _clockMinute;
	int _clockUploaded;

	/**
	 * Leaves all int fields at 0 and _clockWeeks null until the setters fill them.
	 */
	public AlarmClockRecord() {}

	public AlarmClockRecord(int clockNumber, int clockIsOpen, int clockShockTime, 
			String clockWeeks, int clockHour, int clockMinute, int clockUploaded) {
		this._clockNumber = clockNumber;
		this._clockIsOpen = clockIsOpen;
		this._clockShockTime = clockShockTime;
		this._clockWeeks = clockWeeks;
		this._clockHour = clockHour;
		this._clockMinute = clockMinute;
		this._clockUploaded  = clockUploaded;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// The order is three ints, the weeks string, then three more ints; the Parcel constructor
		// reads in exactly this sequence.
		out.writeInt(_clockNumber);
		out.writeInt(_clockIsOpen);
		out.writeInt(_clockShockTime);

		// writeString accepts null, so a null _clockWeeks round-trips as null.
		out.writeString(_clockWeeks);

		out.writeInt(_clockHour);
		out.writeInt(_clockMinute);
		out.writeInt(_clockUploaded);

	}

	public static final Parcelable.Creator<AlarmClockRecord> CREATOR = new Parcelable.Creator<AlarmClockRecord>() {
		public AlarmClockRecord createFromParcel(Parcel in) {
			return new AlarmClockRecord(in);
		}

		public AlarmClockRecord[] newArray(int size) {
			return new AlarmClockRecord[size];
		}
	};

	/**
	 * Only CREATOR reaches this private constructor; reading the string anywhere but fourth would
	 * misalign every later field.
	 */
	private AlarmClockRecord(Parcel in) {

		this._clockNumber = in.readInt();
		this._clockIsOpen = in.readInt();
		this._clockShockTime = in.readInt();
		this._clockWeeks = in.readString();

		this._clockHour = in.readInt();
		this._clockMinute = in.readInt();
		this._clockUploaded  = in.readInt();

	}

	public int getClockNumber() {
		return _clockNumber;
	}

	public void setClockNumber(int _clockNumber) {
		this._clockNumber = _clockNumber;
	}

	public int getClockIsOpen() {
		return _clockIsOpen;
	}

	public void setClockIsOpen(int _clockIsOpen) {
		this._clockIsOpen = _clockIsOpen;
	}


	public int getClockShockTime() {
		return _clockShockTime;
	}

	public void setClockShockTime(int _clockShockTime) {
		this._clockShockTime = _clockShockTime;
	}

	public String getClockWeeks() {
		return _clockWeeks;
	}

	public void setClockWeeks(String _clockWeeks) {
		this._clockWeeks = _clockWeeks;
	}

	public int getClockHour() {
		return _clockHour;
	}

	public void setClockHour(int _clockHour) {
		this._clockHour = _clockHour;
	}

	public int getClockMinute() {
		return _clockMinute;
	}

	public void setClockMinute(int _clockMinute) {
		this._clockMinute = _clockMinute;
	}

	public int getClockUploaded() {
		return _clockUploaded;
	}

	public void setClockUploaded(int _clockUploaded) {
		this._clockUploaded = _clockUploaded;
	}

}
