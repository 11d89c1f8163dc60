/*
 * Builds lists of blood glucose readings for the logged-in user over a window that ends now. Each
 * public get method picks a mode, and getLinesVales turns it into a start day through
 * getStartDate, with today as the end. It formats both days as yyyy/MM/dd and queries the
 * DatabaseHelper for the user's records, and each record becomes a BloodSugarEntity. Unlike the
 * blood pressure manager, every record is kept, so several readings on one day all appear. The
 * user is read once at construction, and startDate, endDate and entity reflect only the latest
 * call.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import android.content.Context;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;

public class BloodSugarEntityManager {

	public enum ActionMode {
		DOUBLE_WEEK_MODE, MONTH_MODE, THREE_MONTH_MODE, SIX_MONTH_MODE
	};

	protected Calendar startDate;
	protected Calendar endDate;
	protected SimpleDateFormat dateFormat;

	protected DatabaseHelper dbHelper;
	protected UserInfo userinfo;

	private Context mContext;

	BloodSugarEntity entity;

	public BloodSugarEntityManager(Context context) {
		dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		mContext = context;
		dbHelper = new DatabaseHelper(mContext);
		userinfo = dbHelper.getLoginUserInfo();
	}

	/**
	 * DOUBLE_WEEK_MODE subtracts 13 days, so today is the 14th day of the window; the other modes
	 * step back 1, 3 or 6 calendar months from now.
	 */
	private Calendar getStartDate(ActionMode currentMode) {

		Calendar resultCalendar = Calendar.getInstance();

		switch (currentMode) {
		case DOUBLE_WEEK_MODE:
			resultCalendar.add(Calendar.DAY_OF_MONTH, -13);
			break;
		case MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -1);
			break;
		case THREE_MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -3);
			break;
		case SIX_MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -6);
			break;
		default:
			break;
		}

		return resultCalendar;

	}

	/**
	 * Results cover whole days from the start day through today, because both ends drop the time;
	 * the get methods treat a null result as no records.
	 */
	public BloodGlucoseData[] getLinesVales(ActionMode currentMode) {

		Log.i("BloodSugarEntityManager", currentMode.toString());
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();

		String strStartDate = dateFormat.format(startDate.getTime());
		String strEndDate = dateFormat.format(endDate.getTime());

		BloodGlucoseData[] glulist = null;
		glulist = dbHelper.getGLURecordInTimeIntervalByUserName(
				userinfo.getUserName(), strStartDate, strEndDate);

		return glulist;

	}
	
	public List<BloodSugarEntity> get14dBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		try {
			BloodGlucoseData[] glulist = getLinesVales(ActionMode.DOUBLE_WEEK_MODE);
			if (glulist != null) {
				for (int i=0; i<glulist.length; i++) {
					entity = new BloodSugarEntity();
					// Only the first 10 characters of the stored date are passed on, so any time
					// part after them is not used; a shorter string throws
					// StringIndexOutOfBoundsException.
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					// A non-numeric value makes Integer.valueOf throw NumberFormatException, which
					// the catch below does not handle.
					entity.setConsistency(Integer.valueOf(glulist[i].getGLU()));
					// The measure period index is passed through unchanged as the type, where the
					// blood pressure manager always sets 0.
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same mapping over the window starting one month ago.
	 */
	public List<BloodSugarEntity> get1mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		try {
			BloodGlucoseData[] glulist = getLinesVales(ActionMode.MONTH_MODE);
			if (glulist != null) {
				for (int i=0; i<glulist.length; i++) {
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf(glulist[i].getGLU()));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same mapping over the window starting three months ago.
	 */
	public List<BloodSugarEntity> get3mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		try {
			BloodGlucoseData[] glulist = getLinesVales(ActionMode.THREE_MONTH_MODE);
			if (glulist != null) {
				for (int i=0; i<glulist.length; i++) {
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf(glulist[i].getGLU()));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same mapping over the window starting six months ago, the widest window here.
	 */
	public List<BloodSugarEntity> get6mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		try {
			BloodGlucoseData[] glulist = getLinesVales(ActionMode.SIX_MONTH_MODE);
			if (glulist != null) {
				for (int i=0; i<glulist.length; i++) {
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf(glulist[i].getGLU()));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
