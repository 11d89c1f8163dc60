/*
 * Feeds a list view with a meal history. Each position is either a date header or a meal record,
 * and the parallel type list decides which: a type of -1 marks a header whose data element is a
 * "yyyy/MM/dd" string, and any other type marks a MealRecord. Headers show the date, the weekday
 * and an optional day comment, found through the date-comment map and then the comment map. Meal
 * rows first get their background, calorie box and spacing from setView, then an icon and a
 * coloured caption chosen by checking the meal time against the meal limits. Any exception while
 * building a row is shown in an alert dialog, and whatever view was inflated by then (null if
 * none) is returned.
 */
package com.zendarel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommentData;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MealRecord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

import tw.com.lanritro.CalorieDetailActivity;
import tw.com.lanritro.CommentDetailActivity;
import tw.com.lanritro.ViewMealRecord;
import tw.com.draveria.R;

public	class MyMealBaseAdapter extends BaseAdapter {
	
	/**
	 * Raw list mixing header date strings and MealRecord objects; it must have the same length and
	 * index order as mListType.
	 */
	private	List mListData;
	/**
	 * One entry per position: -1 for a date header, any other value for a meal row; getItem,
	 * getView and setView all branch on it.
	 */
	private	List<Integer> mListType;
	/**
	 * Meal limits handed to isLegalMealType to judge whether a record's time fits its meal type.
	 */
	private	List<MealLimit> mListMelLimit;
	/**
	 * Comments keyed by comment id; headers look it up through DateComment.CommentId, meal rows
	 * through getCommentID.
	 */
	private	HashMap<Integer, CommentData> mMapCommentData;
	/**
	 * Keyed by the same date string that a header position holds in mListData.
	 */
	private	HashMap<String, ViewMealRecord.DateComment> mMapDateComment;
	private	Context mContext;
	/**
	 * Used for meal type names, type icons and stored meal pictures while building rows.
	 */
	private	DatabaseHelper dbHelper;
	private	CommonFunction commonfun = new CommonFunction();
	
	/**
	 * The lists and maps are kept as given, not copied, so the caller's collections are what the
	 * adapter reads on every getView.
	 */
	public	MyMealBaseAdapter(Context context, List listdata, List<Integer> listtype, List<MealLimit> listmellimit,
			HashMap<Integer, CommentData> mapCommentData, HashMap<String, ViewMealRecord.DateComment> mapDateComment) {
		super();
		mContext	= context;
		mListData	= listdata;
		mListType	= listtype;
		mListMelLimit = listmellimit;
		mMapCommentData = mapCommentData;
		mMapDateComment = mapDateComment;
		dbHelper = new DatabaseHelper(mContext);
    	}
	
	@Override
    	public	int getCount() {
        	// The count includes header positions as well as meal rows.
        	return	mListData.size();
    	}
	
	@Override
	public	Object getItem(int position) {	
		// Header positions return null, so a non-null item is always a meal entry.
		return (mListType.get(position) != -1) ? mListData.get(position) : null;
    	}
	
	@Override
	public	long getItemId(int position) {
        	// The position doubles as the id, so ids are not stable if the list is reordered.
        	return position;
    	}
	
	//Set the content according to the position and type
	@Override
	public	View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated on every call; convertView is not reused.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View	view = null;
		
		try {
			if	(mListType.get(position) == -1) {
				view = mInflater.inflate(R.layout.title_item, null);
				String	strdate = mListData.get(position).toString();
				// The header string must match "yyyy/MM/dd"; a string that does not parse throws
				// ParseException, which ends in the alert dialog below.
				DateFormat	fmat = new SimpleDateFormat("yyyy/MM/dd");
				Date date = fmat.parse(strdate);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				String strWeek;
				// Maps Calendar's 1–7 weekday to a localized name; the default branch is not
				// reached for these seven values.
				switch (c.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SUNDAY:
						strWeek = mContext.getResources().getString(R.string.Sunday);
						break;
					case Calendar.MONDAY:
						strWeek = mContext.getResources().getString(R.string.Monday);
						break;
					case Calendar.TUESDAY:
						strWeek = mContext.getResources().getString(R.string.Tuesday);
						break;
					case Calendar.WEDNESDAY:
						strWeek = mContext.getResources().getString(R.string.Wednesday);
						break;
					case Calendar.THURSDAY:
						strWeek = mContext.getResources().getString(R.string.Thursday);
						break;
					case Calendar.FRIDAY:
						strWeek = mContext.getResources().getString(R.string.Friday);
						break;
					case Calendar.SATURDAY:
						strWeek = mContext.getResources().getString(R.string.Saturday);
						break;
					default:
						strWeek = " ";
						break;
				}
				TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
				// Date and weekday are joined with no separator, so any spacing must come from the
				// weekday string resources.
				tvDate.setText(strdate + strWeek);
				tvDate.setTextColor(Color.BLACK);

				View vComment = view.findViewById(R.id.rl_comment);
				// A date with no entry in the map makes the next line throw, which the outer catch
				// turns into an alert.
				ViewMealRecord.DateComment dateComment = mMapDateComment.get(strdate);
				// A positive CommentId marks a commented day; the header then gets the comment
				// border colour whether or not the text is shown.
				if (dateComment.CommentId > 0) {
					vComment.setVisibility(View.VISIBLE);
					view.setBackgroundColor(mContext.getResources().getColor(R.color.comment_border));
                    // A continued comment keeps the border colour but hides the panel, so the text
                    // appears only on headers where isContinued is false.
                    if (dateComment.isContinued) {
                        vComment.setVisibility(View.GONE);
					} else {
						// If the id has no entry, the panel stays visible but gets no text and no
						// click handler.
						final CommentData cd = mMapCommentData.get(dateComment.CommentId);
						if(cd != null) {
							TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
							String strComment = cd._Comment + mContext.getString(R.string.meal_history_more);
							tvComment.setText(strComment);

							// cd is captured final so the click opens CommentDetailActivity with
							// the five values of this row's comment.
							vComment.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent it = new Intent();
									it.setClass(mContext, CommentDetailActivity.class);
									it.putExtra("ServerId", cd._ServerId);
									it.putExtra("DisplayName", cd._DisplayName);
									it.putExtra("CommentDate", cd._CommentDate);
									it.putExtra("Comment", cd._Comment);
									it.putExtra("Content", cd._Content);
									mContext.startActivity(it);
								}
							});
						}
					}
				} else {
					// Resets both panel and background for days without a comment.
					vComment.setVisibility(View.GONE);
					view.setBackgroundColor(Color.WHITE);
				}
			} else {
				// Any non-header element must be a MealRecord, or this cast throws before a layout
				// is inflated and the returned view stays null.
				MealRecord mr = (MealRecord)mListData.get(position);
				view = mInflater.inflate(R.layout.meal_allview_layout, null);
				//Call setView
				setView(view, position);
				String mealtype = mr.getMealType();
				String mealdate = mr.getMealDate();
				String mealtime = mr.getMealTime();
				int serverid = mr.getServerId();
				int updateflag = mr.getUpdateFlag();
				
				// The type id is turned into a stored name, and then commonfun turns that name
				// into the text that is displayed.
				String	mealtypename = dbHelper.getNameByMealTypeId(mealtype);
				String	realmealtypename = commonfun.getMealRealName(mContext,mealtypename);
				//tvContent
				TextView tvContent = (TextView)view.findViewById(R.id.tvContent);

				// Date and time are joined with a space before checking. Result 0 gives black
				// text; 1 gives red text with the no_eat_period note; any other value gives red
				// text with the not_right_meal_period note. Every non-zero result also shows the
				// red edge.
				int ok = commonfun.isLegalMealType(mListMelLimit, mealdate + " " + mealtime, mealtype);
				//判斷icon路徑
				String icon = "img/not_uploaded.png";
				
				//外框
				ImageView mealiconedge_R = (ImageView)view.findViewById(R.id.ivMealIconEdgeR);
				ImageView mealiconedge_W = (ImageView)view.findViewById(R.id.ivMealIconEdgeW);
				// Both edges start hidden: the red one is shown for a non-zero check result and
				// the white one only when a stored picture is drawn.
				mealiconedge_R.setVisibility(View.INVISIBLE);
				mealiconedge_W.setVisibility(View.INVISIBLE);

				// The first stored picture of the record is copied onto mr so the image step below
				// can test it for null.
				mr.setBtImg1(dbHelper.getMealPicturesByMealRecordIdPart1(mr.getMealRecordId())[0]);
				//餐別時間合法
				if (ok == 0) {				
        				//已上傳，則抓取icon圖片
					if (serverid != 0 && updateflag == 0) {
                    				// The type's own icon replaces the default not-uploaded asset
                    				// only when the record has a server id and no pending update
                    				// (flag 0).
                    				icon = dbHelper.getMealTypeLegalIconByMealTypeId(mealtype);
					}
					
					//文字顏色
					tvContent.setTextColor(Color.BLACK);
					//飲料餐別
					if (mealtypename.equals(mContext.getResources().getString(R.string.beverage))) {
						tvContent.setText(mealtime + " " + realmealtypename);
					} else {
						tvContent.setText(mealtime + " " + realmealtypename );
					}
					//餐別時間不合法
				} else if (ok == 1) {
        				//已上傳，則抓取icon圖片
					if (serverid != 0 && updateflag == 0) {
						icon = dbHelper.getMealTypeLegalIconByMealTypeId(mealtype);
					}
					//餐別icon標記
					mealiconedge_R.setVisibility(View.VISIBLE);

					//文字顏色
					tvContent.setTextColor(Color.RED);
					if (mealtypename.equals(mContext.getResources().getString(R.string.beverage))) {
						tvContent.setText(mealtime + " " + realmealtypename + " (" + mContext.getResources().getString(R.string.no_eat_period) + ")");
					} else {
						tvContent.setText(mealtime + " " + realmealtypename + " (" + mContext.getResources().getString(R.string.no_eat_period) + ")");
					}
				//餐別不存在
				} else {
        				//已上傳，則抓取icon圖片
					if (serverid != 0 && updateflag == 0) {
						icon = dbHelper.getMealTypeLegalIconByMealTypeId(mealtype);
					}
            			
					//餐別icon標記
					mealiconedge_R.setVisibility(View.VISIBLE);

					//文字顏色
					tvContent.setTextColor(Color.RED);
					if (mealtypename.equals(mContext.getResources().getString(R.string.beverage))) {
						tvContent.setText(mealtime + " " + realmealtypename + " (" + mContext.getResources().getString(R.string.not_right_meal_period) + ")");
					} else {
					        tvContent.setText(mealtime + " " + realmealtypename + " (" + mContext.getResources().getString(R.string.not_right_meal_period) + ")");
                			}
	            		}

				//ivMealIcon
				ImageView mealicon = (ImageView)view.findViewById(R.id.ivMealIcon);
				AssetManager	am = mContext.getAssets();

				// 設定ImageView
				if (mr.getBtImg1() != null && serverid != 0 && updateflag == 0) {
					// A stored picture is used only when it exists and the record is uploaded;
					// otherwise the asset path in icon is decoded instead.
					byte[] bytes;
					try {
						bytes = mr.getBtImg1();
						Bitmap	bitmap = commonfun.decodeFile(bytes, 60);
						mealicon.setImageBitmap(bitmap);
						mealiconedge_W.setVisibility(View.VISIBLE);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					BufferedInputStream buf;
					try {
						// The path is opened from the app's assets, so a database icon value must
						// also be an asset path.
						buf = new BufferedInputStream(am.open(icon));
						byte[]  bytes = IOUtils.toByteArray(buf);
						Bitmap	bitmap = commonfun.decodeFile(bytes, 60);
						mealicon.setImageBitmap(bitmap);
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				//tvMemo	
				TextView tvMemo = (TextView)view.findViewById(R.id.tvRemarks);
				tvMemo.setText(mr.getMemo());
            		}
        	} catch(Exception ex) {
        		// Failures anywhere in the row, such as a parse, a cast, a database lookup or a
        		// missing map entry, surface as the exception text in a dialog.
        		AlertDialog.Builder b	= new AlertDialog.Builder(mContext);
        		b.setMessage(ex.toString());
        		b.show();
        	}
        	
		return	view;
    	}
	
	/**
	 * Styles a meal row from its comment state, its calorie value and the types of its
	 * neighbouring rows. It reads mListType at position - 1, so a meal row is expected to follow
	 * at least one earlier position, normally its date header.
	 */
	private void setView(View view, int position) {
		RelativeLayout rlInnerBg = (RelativeLayout)view.findViewById(R.id.rl_inner_bg);
		final View vCalorie = view.findViewById(R.id.rl_Calorie);
		View vSpace = view.findViewById(R.id.space);
		View vSplitLine = view.findViewById(R.id.split_line);
		TextView tvCalorie = (TextView) view.findViewById(R.id.tvCalorie);
		TextView tvCalorieDetail = (TextView) view.findViewById(R.id.tvCalorieDetail);

		final MealRecord mr = (MealRecord)mListData.get(position);

		boolean hasComment = false;
		// Any non-null comment stored under the record's comment id switches the row to the
		// comment colours.
		if (mMapCommentData.get(mr.getCommentID()) != null)
			hasComment = true;

		if (hasComment) {
			rlInnerBg.setBackgroundResource(R.color.meal_history_comment_bg);
			vCalorie.setBackgroundResource(R.drawable.calorie_bg);
			tvCalorie.setTextColor(Color.WHITE);
			tvCalorieDetail.setTextColor(Color.WHITE);
		} else {
			rlInnerBg.setBackgroundResource(R.drawable.meal_normal_bg);
			vCalorie.setBackgroundResource(R.drawable.calorie_bg2);
			tvCalorie.setTextColor(mContext.getResources().getColor(R.color.comment_border));
			tvCalorieDetail.setTextColor(mContext.getResources().getColor(R.color.comment_border));
		}

		// A heat of -1 means no calorie value; any other value is truncated, so 523.7 is shown as
		// 523.
		if (mr.getHeat() != -1) {
			tvCalorie.setText(mContext.getString(R.string.meal_history_calorie) + " " + (int)(mr.getHeat()) + " " + mContext.getString(R.string.kcal));
			vCalorie.setVisibility(View.VISIBLE);
			vCalorie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.setClass(mContext, CalorieDetailActivity.class);
					// The record's server id is what the calorie detail screen receives as MealId.
					it.putExtra("MealId", mr.getServerId());
					mContext.startActivity(it);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the calorie box's space in the layout.
			vCalorie.setVisibility(View.INVISIBLE);
		}

		// For every row except the last, only the next row's type decides: a header next hides the
		// split line, a meal next removes the space. For example, types [-1, 0, 0, -1, 0] give
		// position 1 no space and position 2 no split line.
		if (position + 1 != getCount()) {
			if (mListType.get(position - 1) == -1 && mListType.get(position + 1) == -1) {
				vSplitLine.setVisibility(View.INVISIBLE);
			} else if (mListType.get(position - 1) == -1 && mListType.get(position + 1) != -1) {
				vSpace.setVisibility(View.GONE);
			} else if (mListType.get(position - 1) != -1 && mListType.get(position + 1) == -1) {
				vSplitLine.setVisibility(View.INVISIBLE);
			} else {
				vSpace.setVisibility(View.GONE);
			}
		} else {
			// On the last row the split line is hidden only when the row sits directly under a
			// header; otherwise both space and line stay.
			if (mListType.get(position - 1) == -1)
				vSplitLine.setVisibility(View.INVISIBLE);
		}
	}
}
