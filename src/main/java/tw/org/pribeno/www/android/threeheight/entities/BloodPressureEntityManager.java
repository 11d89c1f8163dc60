/*
 * Builds lists of blood pressure readings for the logged-in user over a window that ends now. Each
 * public get method picks a mode, and getLinesVales turns it into a start day through
 * getStartDate. It formats that day and today as yyyy/MM/dd strings and asks the DatabaseHelper
 * for the user's records in that interval. The get method then maps each kept record to a
 * BloodPressureEntity. The user is read once at construction, and startDate, endDate and entity
 * are overwritten on every call, so they only describe the latest query.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import android.content.Context;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;

public class BloodPressureEntityManager {

	public enum ActionMode {
		WEEK_MODE, DOUBLE_WEEK_MODE, MONTH_MODE, DOUBLE_MONTH_MODE
	};

	/**
	 * Set by getLinesVales on each call; only the day part reaches the query, because dateFormat
	 * drops the time of day.
	 */
	protected Calendar startDate;
	protected Calendar endDate;
	protected SimpleDateFormat dateFormat;

	protected DatabaseHelper dbHelper;
	protected UserInfo userinfo;

	private Context mContext;

	/**
	 * Holds the last entity built by any get method; each loop overwrites it, so it is not a store
	 * of results.
	 */
	BloodPressureEntity entity;

	public BloodPressureEntityManager(Context context) {
		dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		mContext = context;
		dbHelper = new DatabaseHelper(mContext);
		// Read once here, so a later change of logged-in user is not seen by this instance.
		userinfo = dbHelper.getLoginUserInfo();
	}

	/**
	 * Steps back from the current moment by a fixed amount. WEEK_MODE subtracts 6 days, so today
	 * plus the six days before it make a 7-day window. DOUBLE_WEEK_MODE subtracts 13 days for 14
	 * days. MONTH_MODE and DOUBLE_MONTH_MODE move back 1 and 3 calendar months, and Calendar
	 * clamps the day when the earlier month is shorter.
	 */
	private Calendar getStartDate(ActionMode currentMode) {

		Calendar resultCalendar = Calendar.getInstance();

		switch (currentMode) {
		case WEEK_MODE:
			resultCalendar.add(Calendar.DAY_OF_MONTH, -6);
			break;
		case DOUBLE_WEEK_MODE:
			resultCalendar.add(Calendar.DAY_OF_MONTH, -13);
			break;
		case MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -1);
			break;
		case DOUBLE_MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -3);
			break;
		default:
			break;
		}

		return resultCalendar;

	}

	/**
	 * Both ends are formatted to day precision, so the query covers whole days from the start day
	 * through today; the get methods treat a null result as no records.
	 */
	public BloodPressureData[] getLinesVales(ActionMode currentMode) {

		Log.i("BloodPressureEntityManager", currentMode.toString());
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();

		String strStartDate = dateFormat.format(startDate.getTime());
		String strEndDate = dateFormat.format(endDate.getTime());

		BloodPressureData[] bplist = null;
		bplist = dbHelper.getBPRecordInTimeIntervalByUserName(userinfo.getUserName(), strStartDate, strEndDate);
	
		return bplist;

	}

	// Each method keeps only the first record of each day.
	public List<BloodPressureEntity> get7dBloodPressurs() {
		List<BloodPressureEntity> result = new ArrayList<BloodPressureEntity>();
		try {
			BloodPressureData[] bplist = getLinesVales(ActionMode.WEEK_MODE);
			// Empty means no day has been kept yet, so the first record is always kept.
			String BeforeDate = "";
			if (bplist != null) {
				for (int i=0; i<bplist.length; i++) {
					// The first 10 characters serve as the day key; a shorter date string throws
					// StringIndexOutOfBoundsException.
					String newDate = bplist[i].getDate().substring(0, 10);
					// Compares only with the previously kept day, so the one-per-day rule relies
					// on each day's records being adjacent in the array; for days A, A, B, A the
					// result holds A, B, A.
					if (BeforeDate.equalsIgnoreCase("")|| (!BeforeDate.equalsIgnoreCase("") && !BeforeDate.equalsIgnoreCase(newDate)) ) {
						entity = new BloodPressureEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(newDate));
						// Integer.valueOf throws NumberFormatException on a non-numeric value, and
						// unlike ParseException that is not caught here.
						entity.setSystolic(Integer.valueOf(bplist[i].getSBP()));
						entity.setDiastolic(Integer.valueOf(bplist[i].getDBP()));
						entity.setPulse(Integer.valueOf(bplist[i].getPulse()));
						entity.setTypeID(0);
						entity.setMemo(bplist[i].getRemark());
						
						result.add(entity);
						BeforeDate = newDate;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Same per-day filtering as get7dBloodPressurs over a 14-day window.
	 */
	public List<BloodPressureEntity> get14dBloodPressurs() {
		List<BloodPressureEntity> result = new ArrayList<BloodPressureEntity>();
		try {
			BloodPressureData[] bplist = getLinesVales(ActionMode.DOUBLE_WEEK_MODE);
			String BeforeDate = "";
			if (bplist != null) {
				for (int i=0; i<bplist.length; i++) {
					String newDate = bplist[i].getDate().substring(0, 10);
					if (BeforeDate.equalsIgnoreCase("")|| (!BeforeDate.equalsIgnoreCase("") && !BeforeDate.equalsIgnoreCase(newDate)) ) {
						entity = new BloodPressureEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(bplist[i].getDate().substring(0, 10)));
						entity.setSystolic(Integer.valueOf(bplist[i].getSBP()));
						entity.setDiastolic(Integer.valueOf(bplist[i].getDBP()));
						entity.setPulse(Integer.valueOf(bplist[i].getPulse()));
						entity.setTypeID(0);
						entity.setMemo(bplist[i].getRemark());
						result.add(entity);
						BeforeDate = newDate;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same per-day filtering over the window starting one month ago.
	 */
	public List<BloodPressureEntity> get1mBloodPressurs() {
		List<BloodPressureEntity> result = new ArrayList<BloodPressureEntity>();
		try {
			BloodPressureData[] bplist = getLinesVales(ActionMode.MONTH_MODE);
			String BeforeDate = "";
			if (bplist != null) {
				for (int i=0; i<bplist.length; i++) {
					String newDate = bplist[i].getDate().substring(0, 10);
					if (BeforeDate.equalsIgnoreCase("")|| (!BeforeDate.equalsIgnoreCase("") && !BeforeDate.equalsIgnoreCase(newDate)) ) {
						entity = new BloodPressureEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(bplist[i].getDate().substring(0, 10)));
						entity.setSystolic(Integer.valueOf(bplist[i].getSBP()));
						entity.setDiastolic(Integer.valueOf(bplist[i].getDBP()));
						entity.setPulse(Integer.valueOf(bplist[i].getPulse()));
						entity.setTypeID(0);
						entity.setMemo(bplist[i].getRemark());
						result.add(entity);
						BeforeDate = newDate;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same per-day filtering over the window starting three months ago.
	 */
	public List<BloodPressureEntity> get3mBloodPressurs() {
		List<BloodPressureEntity> result = new ArrayList<BloodPressureEntity>();
		try {
			BloodPressureData[] bplist = getLinesVales(ActionMode.DOUBLE_MONTH_MODE);
			String BeforeDate = "";
			if (bplist != null) {
				for (int i=0; i<bplist.length; i++) {
					String newDate = bplist[i].getDate().substring(0, 10);
					if (BeforeDate.equalsIgnoreCase("")|| (!BeforeDate.equalsIgnoreCase("") && !BeforeDate.equalsIgnoreCase(newDate)) ) {
						entity = new BloodPressureEntity();
						entity.setRecordTime(ItriDateTimeUtil.convertFrom(bplist[i].getDate().substring(0, 10)));
						entity.setSystolic(Integer.valueOf(bplist[i].getSBP()));
						entity.setDiastolic(Integer.valueOf(bplist[i].getDBP()));
						entity.setPulse(Integer.valueOf(bplist[i].getPulse()));
						entity.setTypeID(0);
						entity.setMemo(bplist[i].getRemark());
						result.add(entity);
						BeforeDate = newDate;
					}
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
	

}
