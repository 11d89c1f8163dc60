package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.utility.MainActivity;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements
		ViewPager.OnPageChangeListener {
	private String TAG = "NewSmartBandRecord";
	public static final String AddOriginalSleepRecordsService = "draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String DeleteOriginalSleepRecordsService = "draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE";

	public UserInfo userinfo;

	private Handler mAnalyzeHandler;
	private boolean inAnalyzeFlag;

	private void addOriginalSleepRecords(A5SleepRecord[] uploadRawSlp) {
		Log.d(TAG, "addOriginalSleepRecords");
		Intent i = new Intent();
		i.setClass(this, AddOriginalSleepRecordsService.class);
		i.putExtra("UTC",
				String.valueOf(uploadRawSlp[0].getSleepUTC()));
		i.putExtra("SLEEP_ARRAY",
				uploadRawSlp[0].getSleepArray());
		i.putExtra("SLEEP_ID",
				String.valueOf(uploadRawSlp[0].getSleepId()));
		startService(i);
	}

	private void deleteOriginalSleepRecords() {
		if (commonfun.haveInternet(this, false)) {
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

			String strId = "";
			A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,
					3);
			for (int i = 0; i < sleepRecord.length; ++i) {
				if (sleepRecord[i].getServerId() != 0) {
					if (strId.length() == 0) {
						strId += sleepRecord[i].getServerId();
					} else {
						strId += ("," + sleepRecord[i].getServerId());
					}
				}
			}

			Log.d(TAG, "deleteOriginalSleepRecords strId=" + strId);
			if (strId.length() > 0) {
				Intent i = new Intent();
				i.setClass(this, DeleteOriginalSleepRecordsService.class);
				startService(i);
			}
		}

	}

	private void analyzeSleepThread() {
		if (!inAnalyzeFlag) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = analyzeA5SleepRecord();
					Log.d(TAG, "analyzeSleepThread msg=" + msg.what);
					mAnalyzeHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	private String mergeSleepRawData(String headSleepUTC, String sleepArray,
			A5SleepRecord sRecord) {
		// Each stored byte is two hex characters and covers 300 seconds, so one character counts
		// as 150 seconds; 24 characters (12 bytes) give an expected next start 1800 seconds after
		// the head UTC.
		Long lngNextUTC = Long.parseLong(headSleepUTC) + sleepArray.length()
				* 150;// 每筆資料間隔以半筆為單位計算
		// A later start leaves a gap that is filled with one "FF" byte per missing 300-second slot
		// before appending. For example, a gap of 900 seconds inserts three "FF" bytes.
		if (Long.parseLong(sRecord.getSleepUTC()) > lngNextUTC) {
			// 代表上一筆跟這筆資料有空隙,進行資料合併
			int intDiff = (int) (Long.parseLong(sRecord.getSleepUTC()) - lngNextUTC) / 300;
			for (int j = 0; j < intDiff; j++) {
				sleepArray += "FF";
			}
			sleepArray += sRecord.getSleepArray();
			Log.d(TAG, "sleep data insert " + intDiff + " 0xFF");
		} else if (Long.parseLong(sRecord.getSleepUTC()) < lngNextUTC) {
			int intDiff = (int) (lngNextUTC - Long
					.parseLong(sRecord.getSleepUTC())) / 300;
			Log.d(TAG, "duplicate sleep, do not merge diff=" + intDiff);

		} else if (Long.parseLong(sRecord.getSleepUTC()) == lngNextUTC) {
			Log.d(TAG, "sleep data merge ok");
			sleepArray += sRecord.getSleepArray();
		}

		return sleepArray;
	}

	private boolean overWakeUpTime(int intWakeupTime, String strHeadSleepUTC,
			String strSleepRawData) {
		boolean blnResult = true;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		// The end time is the head UTC plus 150 seconds per character, so it is the time just
		// after the last sample.
		Long lngLastUTC = Long.parseLong(strHeadSleepUTC)
				+ strSleepRawData.length() * 150;
		int intLastHour = Integer.valueOf(sdf.format(
				new Date(lngLastUTC * 1000)).split(" ")[1].split(":")[0]);
		// The merged data counts as past wake-up only when the end hour has reached the wake-up
		// hour and there are more than intWakeupTime * 12 samples (12 samples per hour). With a
		// wake-up hour of 12, the array needs more than 288 characters.
		if (intLastHour < intWakeupTime
				|| strSleepRawData.length() <= intWakeupTime * 12 * 2) {
			Log.d(TAG, "Over WakeUpTime fail LastUTC=" + lngLastUTC
					+ " LastHour=" + intLastHour);
			blnResult = false;
		} else {
			Log.d(TAG, "Over WakeUpTime success LastUTC=" + lngLastUTC
					+ " LastHour=" + intLastHour);
		}

		return blnResult;

	}

	// 截去起床時間之後的睡眠資料，回傳起床時間之前的部分
	private String deleteOverWakeUpTimeSleepRawData(int intWakeupTime,
			String strSleepUTC, String strSleepRawData) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepRawDataResult = "";
		Long lngStartUTC = Long.parseLong(strSleepUTC);
		// The end time is rounded down to whole 300-second samples, so an odd trailing character
		// adds no time.
		Long lngEndUTC = Long.parseLong(strSleepUTC)
				+ strSleepRawData.length() / 2 * 300;// 每個睡眠資料間格300秒
		int intStartHour = Integer.valueOf(sdf.format(
				new Date(lngStartUTC * 1000)).split(" ")[1].split(":")[0]);
		int intEndHour = Integer.valueOf(sdf
				.format(new Date(lngEndUTC * 1000)).split(" ")[1].split(":")[0]);
		// 起始小時不大於設定的起床時間且結束小時不小於設定的起床時間，或者結束小時不小於設定的起床時間且資料長度足夠，才進行截斷
		if ((intStartHour <= intWakeupTime && intEndHour >= intWakeupTime)
				|| (intEndHour >= intWakeupTime && strSleepRawData.length() >= (intWakeupTime * 12 * 2))) {
			// The loop moves forward one sample (two characters) at a time and keeps the prefix
			// read so far until the sample hour reaches the wake-up hour. If the start hour is
			// already at or past the wake-up hour, the loop returns an empty string.
			for (int j = 2; j <= strSleepRawData.length(); j += 2) {
				// 由資料的起始計算到起床時間小時
				if (intStartHour < intWakeupTime) {
					// 每一次加上一個UTC，累加一次睡眠資料，設定每次累加兩個字元(一個資料)時，UTC加上300秒
					lngStartUTC += 300;
					intStartHour = Integer.valueOf(sdf.format(
							new Date(lngStartUTC * 1000)).split(" ")[1]
							.split(":")[0]);
					strSleepRawDataResult = strSleepRawData.substring(0, j);
				} else {
					Log.d(TAG, "searchWakeUpTime Success StartHour:"
							+ Integer.valueOf(sdf.format(
									new Date(Long.parseLong(strSleepUTC) * 1000))
									.split(" ")[1].split(":")[0])
							+ " EndHour:" + intEndHour
							+ " array=" + strSleepRawData + " newArray="
							+ strSleepRawDataResult);
					return strSleepRawDataResult;
				}

			}
		}
		Log.d(TAG,
				"searchWakeUpTime Fail StartHour:"
						+ Integer.valueOf(sdf.format(
								new Date(Long.parseLong(strSleepUTC) * 1000))
								.split(" ")[1].split(":")[0]) + " EndHour:"
						+ intEndHour);
		// If no cut point is found, this returns either an empty string or the prefix built so
		// far. The caller treats an empty result as "keep the record as is".
		return strSleepRawDataResult;

	}

	private A5SleepRecord searchSleepStartTime(int intSleepTime,
			A5SleepRecord sleepRecord) {
		// If no sample reaches the start hour, the result keeps a null UTC, and the caller reads
		// that as "not found".
		A5SleepRecord resultRecord = new A5SleepRecord();

		// 取得當地時區
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepArray = sleepRecord.getSleepArray();
		Long lngUTC = Long.parseLong(sleepRecord.getSleepUTC());
		int intHour = Integer.valueOf(sdf.format(new Date(lngUTC * 1000))
				.split(" ")[1].split(":")[0]);
		// Samples before the start hour are dropped from the front of the array. The UTC moves
		// forward 300 seconds for each dropped sample, so the returned UTC matches the first kept
		// character.
		for (int j = 2; j <= sleepRecord.getSleepArray().length(); j += 2) {
			if (intHour >= intSleepTime) {
				resultRecord.setSleepUTC(String.valueOf(lngUTC));
				resultRecord.setSleepArray(strSleepArray);
				break;
			}
			lngUTC += 300;
			intHour = Integer
					.valueOf(sdf.format(new Date(lngUTC * 1000)).split(" ")[1]
							.split(":")[0]);
			strSleepArray = sleepRecord.getSleepArray().substring(j);
		}
		return resultRecord;
	}

	private boolean checkLastSleepRawDataIsNow(A5SleepRecord sRecord) {
		boolean blnResult = true;

		Long lngLastUTC = Long.parseLong(sRecord.getSleepUTC());
		// The last sample begins 150 seconds per character after the start, minus one sample (two
		// characters). For example, a 6-character array starting at T has its last sample at T +
		// 600.
		if (sRecord.getSleepArray().length() > 2) {
			lngLastUTC += (sRecord.getSleepArray().length() - 2) * 150;
		}

		Calendar cal = Calendar.getInstance();
		long lngTimeNow = cal.getTimeInMillis() / 1000;

		// Data whose last sample is more than 600 seconds old is treated as not current.
		if (lngTimeNow - lngLastUTC > 600) {
			// 距離上筆睡眠資料超過十分鐘
			Log.d(TAG,
					"Fail checkLastSleepRecordIsNow lastSleepUTC:"
							+ lngLastUTC + " Array:"
							+ sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
			blnResult = false;
		} else {
			Log.d(TAG,
					"Success checkLastSleepRecordIsNow lastSleepUTC:"
							+ lngLastUTC + " Array:"
							+ sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		return blnResult;
	}

	// 因呼叫睡眠演算法分析，判斷是否需進行合併等等判斷
	private int analyzeA5SleepRecord() {
		Log.d(TAG, "analyzeA5SleepRecord");
		int intResult;
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		A5SleepRecord[] slpNotAnalyzedSRecord = dbHelper.getA5SleepRecordTemp(
				userid, 1);
		Log.d(TAG, "Not Analyzed sleep length=" + slpNotAnalyzedSRecord.length);

		// This flag is set here but never cleared in this method, so after the first run later
		// calls return 2.
		if (inAnalyzeFlag) {
			intResult = 2;
		} else {
			inAnalyzeFlag = true;
			int intAnalyzeResultCount = 0;
			final int intUtcOffset = 300;// 睡眠資料時間最小間格 5分 300秒
			Calendar mCalendar = new GregorianCalendar();
			TimeZone mTimeZone = mCalendar.getTimeZone();
			// Only the raw offset is used, in whole hours, so daylight saving time and half-hour
			// zones are dropped.
			int mGMTOffset = mTimeZone.getRawOffset() / 1000 / 3600;
			Log.d(TAG, "mGMTOffset=" + mGMTOffset);
	       
			//依據每個裝置有所不同
			final int intTimeZone = mGMTOffset;
			// 取得當地時區
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			// 設置時間輸出的格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(tz);

			//stored analyze result
			ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultFinal = null;
			String strHeadSleepUTC = "0";
			String strSleepRawData = "";
			String strSleepId = "";
			boolean blnHaveSleepResult = false;
			boolean blnFoundSleepStartTime = false;

			boolean blnOverWakeUpTime = false;// 最後一筆資料超過設定的起床時間
			boolean blnLastSleepRawDataIsNow = false;// 目前這筆睡眠資料是否在十分鐘內

			// Layer 1 查詢起始睡眠時間
			int intSleepStartTime = 18;// 以18點作為睡眠起始時間
			int intSleepEndTime = 12;// 以12點作為起床時間

			// 沒有睡眠資料，或最後一筆睡眠資料距今超過十分鐘，則不進行分析
			if (slpNotAnalyzedSRecord.length == 0
					|| !checkLastSleepRawDataIsNow(slpNotAnalyzedSRecord[slpNotAnalyzedSRecord.length - 1])) {
				intResult = 3;
			} else {
				// Layer 2 找出睡眠起始時間
				for (int i1 = 0; i1 < slpNotAnalyzedSRecord.length; i1++) {
					A5SleepRecord sRecord = slpNotAnalyzedSRecord[i1];
					Log.d(TAG,
							"SleepId=" + sRecord.getSleepId() + " ServerId="
									+ sRecord.getServerId() + " UTC="
									+ sRecord.getSleepUTC() + "("
									+ sdf.format(new Date(Long.parseLong(sRecord.getSleepUTC()) * 1000))
									+ ") Array=" + sRecord.getSleepArray());

					// A new empty record has a null UTC, which later marks "start time was not
					// found in this record".
					A5SleepRecord startTimeRecord = new A5SleepRecord();

					// Layer 3 找到睡眠起始點後，連接更多後面的UTC及睡眠資料
					if (!blnFoundSleepStartTime) {
						startTimeRecord = searchSleepStartTime(intSleepStartTime,sRecord);
						// The id list begins with a comma, and records scanned before a start time
						// is found are still added, so they are flagged together with the session.
						strSleepId += ("," + String.valueOf(sRecord.getSleepId()));
						if (startTimeRecord.getSleepUTC() != null) {
							Log.d(TAG, "Search StartSleepTime Success strSleepId=" + strSleepId);
							blnFoundSleepStartTime = true;
							strHeadSleepUTC = startTimeRecord.getSleepUTC();
							strSleepRawData = startTimeRecord.getSleepArray();
						} else {
							Log.d(TAG, "Search StartSleepTime fail strSleepId=" + strSleepId);
						}

					}
					if (blnFoundSleepStartTime) {
						// The record where the start time was found is already in strSleepRawData,
						// so only later records are trimmed and merged.
						if (startTimeRecord.getSleepUTC() == null) {
							// 假如上一層已找到睡眠起始時間，後面的UTC及sleepArray則執行下列動作
							// Layer 4
							// 檢查目前讀取到的睡眠資料有沒有超過設定的起床時間，並截去起床時間之後的資料
							if (overWakeUpTime(intSleepEndTime, strHeadSleepUTC,
									strSleepRawData + sRecord.getSleepArray())) {
								blnOverWakeUpTime = true;
							} else {
								blnOverWakeUpTime = false;
							}
							blnLastSleepRawDataIsNow = checkLastSleepRawDataIsNow(sRecord);
							// The trim is decided from this record's own start hour and length,
							// while the flag above is decided from the merged data.
							String strBeforeWakeUpRawData = deleteOverWakeUpTimeSleepRawData(intSleepEndTime, sRecord.getSleepUTC(), sRecord.getSleepArray());
							if (!sRecord.getSleepArray().equals(strBeforeWakeUpRawData) && !strBeforeWakeUpRawData.equals(""))
							{
								sRecord.setSleepArray(strBeforeWakeUpRawData);
							}

							// Layer 5 合併資料
							strSleepRawData = mergeSleepRawData(strHeadSleepUTC, strSleepRawData, sRecord);
							strSleepId += ("," + String.valueOf(sRecord.getSleepId()));
							Log.d(TAG, "Merge slep raw data strSleepId=" + strSleepId);

						}
						// layer 5 執行演算法
						if (blnOverWakeUpTime || blnLastSleepRawDataIsNow) {

							Log.d(TAG, "headSleepUTC=" + strHeadSleepUTC
									+ "("
									+ sdf.format(new Date(Long.parseLong(strHeadSleepUTC) * 1000))
									+ ") sleepArray=" + strSleepRawData);
							//call sleep analyze algorithm
							ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultTemp = LSSleepAnalyze.dataAnalysis(strSleepRawData, Long
									.parseLong(strHeadSleepUTC), intUtcOffset,
									intTimeZone * 3600,
									LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1);

							//若LSSleepAnalyze有值得話，執行後一行
							if (lstSleepAnalyzeResultTemp.size() > 0) {
								lstSleepAnalyzeResultFinal = lstSleepAnalyzeResultTemp;
								//一個睡眠資料區段可能是一次睡著加半夜起床再睡一次這個狀況，所以可能會有0~n筆睡眠資料
								for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
									Log.d(TAG, "SleepAnalyze Analyze Success  SleepTime:" + sleep.sleepTimeUTC + "("+ sdf
													.format(new Date(sleep.sleepTimeUTC * 1000L))
													+ ") GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format(new Date(sleep.getupTimeUTC * 1000L)) + ")");
								}

								blnHaveSleepResult = true;
								++intAnalyzeResultCount;

							} else {
								Log.d(TAG, "SleepAnalyze Analyze Fail");
							}

						}

						// 執行演算法後，將上傳旗標設2為以分析
						if (blnOverWakeUpTime) {
							//update睡眠資料旗標
							dbHelper.updateOrDeleteA5SleepRecordTemp(userid, strSleepId, "2");
							Log.d(TAG, "UploadFlag = 2 sleepId=" + strSleepId);
							
							blnLastSleepRawDataIsNow = false;
							blnOverWakeUpTime = false;

							blnFoundSleepStartTime = false;
							strSleepRawData = "";
							// The head UTC is reset to an empty string here, which only stays
							// valid because a new start must be found before the head UTC is
							// parsed again.
							strHeadSleepUTC = "";
							strSleepId = "";
							if (blnHaveSleepResult) {
								blnHaveSleepResult = false;
								if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) {
									saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);

									for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
										Log.d(TAG, "Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "("+ sdf
														.format(new Date(sleep.sleepTimeUTC * 1000L))
														+ ") GetupTime:" + sleep.getupTimeUTC + "("+ sdf
														.format(new Date(sleep.getupTimeUTC * 1000L))
														+ ")");
									}
								}

							}

						}

					}
				}

				// An open session that still has results is flagged and saved here.
				if (blnHaveSleepResult) {
					dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId, "2");
					Log.d(TAG, "UploadFlag = 2 sleepId=" + strSleepId);
					if(lstSleepAnalyzeResultFinal!=null&& lstSleepAnalyzeResultFinal.size()>0){			
						saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
						for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
							Log.d(TAG, "Save SleepRecord  SleepTime:"+ sleep.sleepTimeUTC
									+ "("+ sdf.format(new Date(sleep.sleepTimeUTC * 1000L))
									+ ") GetupTime:"+ sleep.getupTimeUTC
									+ "("+ sdf.format(new Date(sleep.getupTimeUTC * 1000L))	+ ")");
						}
					}
				}

				// 判斷是否有進行睡眠分析
				if (intAnalyzeResultCount > 0) {
					intResult = 1;
				} else {
					intResult = 2;
				}
				Log.d(TAG, "SleepAnalyze AnalyzeResultCount="
						+ intAnalyzeResultCount + " strSleepId=" + strSleepId);
			}
		}
		return intResult;
	}
}
