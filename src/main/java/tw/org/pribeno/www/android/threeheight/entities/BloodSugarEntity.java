/*
 * Holds one blood sugar reading: its time, the measured consistency value, a period index and a
 * memo.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import java.util.Date;

/**
 * One blood sugar reading as the charts use it; typeId is the measuring period index.
 */
public class BloodSugarEntity {
	private Date recordTime;
	/**
	 * consistency is the reading as a whole number. It starts at 0 until set.
	 */
	private int consistency;
	private int typeId;
	private String memo;

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public int getConsistency() {
		return consistency;
	}

	public void setConsistency(int consistency) {
		this.consistency = consistency;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
