/*
 * Holds one blood pressure reading: its time, systolic and diastolic values, pulse, a type id and
 * a memo, all set through plain accessors.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import java.util.Date;

/**
 * One blood pressure reading as the charts use it.
 */
public class BloodPressureEntity {
	/**
	 * recordTime is the moment of the reading. It is null and the numbers are 0 until set.
	 */
	private Date recordTime;
	private int systolic;
	private int diastolic;
	private int pulse;
	private int typeID;
	private String memo;

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public int getSystolic() {
		return systolic;
	}

	public void setSystolic(int systolic) {
		this.systolic = systolic;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
