/*
 * Runs the screen where a member creates or edits a weight-loss plan: height, start and target
 * weight, three meal time windows, plan dates, an activity level and a daily calorie reduction. As
 * fields change, text watchers recompute a BMI category for each weight and a daily calorie
 * figure, kept in static fields shared by every instance. onCreate registers four broadcast
 * receivers and starts services for gender, user info and any existing plan, and the plan reply
 * fills the form through setData. Saving validates the form, builds a MemberPlan in getData and
 * starts the save service, whose reply updates the local database through updateLocalData and
 * returns to MyMainPage.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MemberData;
import com.zendarel.entity.MemberPlan;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetMemberGenderService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUserInfoService;
import com.zendarel.service.NewOrUpdateMemberPlanService;
import com.zendarel.utility.MainActivity;
import com.landaNix.picker.DatePicker;
import tw.org.pribeno.n400.android.exts.landaNix.picker.OneItemPicker;
import com.landaNix.picker.TimePicker2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.selvotor.utility.WebViewPopupWindow;

import tw.com.draveria.R;

/**
 * Relies on commonfun, dbHelper and hasDieat, which are not declared in this class and so come
 * from MainActivity or above; connectivity checks, navigation helpers and local database writes
 * here go through them.
 */
public class NewOrEditMemberPlan extends MainActivity {
    /**
     * Six meal window fields hold HH:mm text; their click handlers chain them so each picker is
     * bounded by the neighbouring fields from breakfast start through dinner end, and getData
     * turns the text into timestamps.
     */
    private EditText etBreakfastStart;
    private EditText etBreakfastEnd;
    private EditText etLunchStart;
    private EditText etLunchEnd;
    private EditText etDinnerStart;
    private EditText etDinnerEnd;
    /**
     * Plan start is display-only text and plan end is changed through the date dialog; both hold
     * yyyy/MM/dd, which getData rewrites with dashes before saving.
     */
    private TextView tvPlanStart;
    private EditText etPlanEnd;

    /**
     * Tab-like buttons for the three activity levels 60, 70 and 80; the onClick handlers give the
     * selected one the tabswitcher background and the focus colour and clear the other two.
     */
    private Button btnkalLeft;
    private Button btnkalCenter;
    private Button btnkalRight;
    /**
     * tvdayneedkal shows dayneedkal and tvHealthNeedKal shows dayneedkal minus ReducingCalorieNO
     * as written by HealthNeedKal; the start weight watcher parses tvHealthNeedKal back as an
     * integer, so it has to hold a plain integer for that check to run.
     */
    private TextView tvdayneedkal,tvHealthNeedKal;
    /**
     * Shows ReducingCalorieNO, which the picker and checkMaxReduceCalorie keep to one of 0, 100,
     * 200, 300, 400 or 500.
     */
    private TextView etdayreducekal;

    /**
     * Weights in kilograms; the watchers accept only values above 0 and at most 300 and clear
     * anything else.
     */
    private EditText etInitWeight;
    private EditText etTargetWeight;

    /**
     * Age is not typed by the user: it is filled from the user info reply, and its text change
     * recalculates BMI using mAge.
     */
    private TextView etAge;
    private EditText etHeight;
    /**
     * Stays false until the gender reply or setData sets it; it selects the boys' or girls' table
     * in getBmiMessage for members under 18 and is saved as the string form of the boolean.
     */
    private boolean isMale = false;
    /**
     * Defaults to 18 so BMI uses the adult thresholds until getAge replaces it from the birthday.
     */
    private int mAge = 18;

    private TextView tvBMIdescr1;
    private TextView tvBMIdescr2;

    /**
     * Last BMI values for the start and target weights, rounded to one decimal by getBMI.
     */
    private double Ftbmi = 0;
    private double Tgbmi = 0;
    /**
     * -1 marks a plan that has not been loaded from the server; setData replaces it with the
     * loaded id, and updateLocalData tests it to choose between new-plan and edit behaviour.
     */
    private int memberPlanId = -1;
    /**
     * Plan dates in yyyy/MM/dd form, set to today and three months on by initialPlanInterval and
     * overwritten by setData.
     */
    private String mPlanStartDate = "";
    private String mPlanEndDate = "";

    /**
     * Seconds part kept from each loaded meal end time, produced by addOneSecondAndGetSecond in
     * setData and appended again in getData before subtractOneSecond; getData joins it after the
     * field text with a colon, so the field text is expected to be hours and minutes only. With
     * the default 00, a new plan's end time is built with zero seconds.
     */
    private String mBkEndSec = "00";
    private String mLunEndSec = "00";
    private String mDinEndSec = "00";
    private String mForEndSec = "00";
    /**
     * BMI message for the start weight, saved by calculatorWeight; setDaykal picks its calorie
     * factors from the category text it contains, and the save reply shows an extra alert when it
     * contains msg3 or msg4.
     */
    private String msg_wgtcontor="";
    /**
     * Plan handed to the save service, kept so the success reply can write the same values to the
     * local database.
     */
    private MemberPlan mUpdateMP;

    /**
     * Indeterminate dialog shown while the plan is fetched or saved; each reply and onStop cancel
     * it only if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Dialog shown when the screen is opened with a msg extra.
     */
    private AlertDialog alertDialog;
    /**
     * Category texts loaded from resources, static so the static getBmiMessage can use them;
     * getBmiMessage reloads them on each call, and callers test messages against them with
     * contains.
     */
    public static String msg1;
    public static String msg2;
    public static String msg3;
    public static String msg4;
    /**
     * Activity level and chosen reduction are static, so they outlive this activity and the next
     * instance starts from the last values; initialViews reads DayrExerciseNO to highlight the
     * matching tab.
     */
    public static int DayrExerciseNO=60;
    public static int ReducingCalorieNO=0;
    /**
     * Daily calorie need, never set below 1200 by setDaykal; the margin above 1200 bounds the
     * reduction offered by the picker and kept by checkMaxReduceCalorie.
     */
    public static int dayneedkal=1200;
    /**
     * Text colours for the selected and unselected activity tabs.
     */
    public final int fcous_color=Color.BLACK;//黑色
    public final int nonfcous_color=0xff93845f;
    /**
     * BMI message colours: over_color when the message contains msg3 or msg4, normal_color for
     * every other message.
     */
    public final int over_color=Color.RED; //過重、肥胖
    public final int normal_color=Color.BLUE; //正常、體位不輕

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which the framework
        // enforces; the returned flag decides whether the custom title layout is applied below.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.my_plan);

        // Loaded before any watcher can run, since calculatorWeight and setDaykal test messages
        // against these strings.
        msg1 = getResources().getString(R.string.weight_under);
        msg2 = getResources().getString(R.string.weight_good);
        msg3 = getResources().getString(R.string.weight_over);
        msg4 = getResources().getString(R.string.obesity);

        // The titlebar layout is applied only when the custom title feature was granted.
        if (customTitleSupported) {// 標題列功能設定
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        // 更改標題列文字
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        // findViewById returns null when the view is absent, so each title change is skipped
        // rather than failing.
        if (myTitleText != null) {
            myTitleText.setText(R.string.strMemberPlan);
        }

        // 更改標題列按鈕文字與事件
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strSave);
            myTitleBtn.setVisibility(View.VISIBLE);
        }

        // 更改標題列圖示
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
            myTitleImgView.setVisibility(View.INVISIBLE);
        }

        // In landscape the scroll view gets a different background drawable.
        Configuration conf = this.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.scroll_plan).setBackgroundResource(R.drawable.bg_320x416);
        }


        // When started with any msg extra, the have_weight_plan notice is shown and hasDieat is
        // cleared, so getMemberPlanService at the end of onCreate starts no plan fetch.
        if (getIntent().getStringExtra("msg") != null) {
            alertDialog = getAlertNoNetworkDialog("",getResources().getString(R.string.have_weight_plan));
            hasDieat = false;
            alertDialog.show();
        }

        // Without a connection the screen hands over to MyMainPage with msg and item extras and
        // finishes.
        if (!commonfun.haveInternet(NewOrEditMemberPlan.this, false)) {
            Intent intent = new Intent();
            intent.setClass(NewOrEditMemberPlan.this, MyMainPage.class);
            intent.putExtra("msg", "true");
            intent.putExtra("item", getResources().getString(R.string.lose_weight_plan));
            startActivity(intent);
            // finish does not return from onCreate, so the receivers below are still registered;
            // onDestroy unregisters all four unconditionally, and unregistering a receiver that
            // was never registered throws IllegalArgumentException.
            NewOrEditMemberPlan.this.finish();
        }

        // Each name here resolves to the static action string declared near the end of this class,
        // because Java prefers a variable over a type of the same simple name; the .class uses in
        // the start methods resolve to the imported service classes instead.
        IntentFilter ifGetMemberGenderService = new IntentFilter(GetMemberGenderService);
        IntentFilter ifGetUserInfoService = new IntentFilter(GetUserInfoService);
        IntentFilter ifGetMemberPlanService = new IntentFilter(GetMemberPlanService);
        IntentFilter ifNewOrUpdateMemberPlanService = new IntentFilter(NewOrUpdateMemberPlanService);

        // Each filter also lists CATEGORY_DEFAULT; an incoming intent matches only if every
        // category it carries is in the filter.
        ifGetMemberGenderService.addCategory(Intent.CATEGORY_DEFAULT);
        ifGetUserInfoService.addCategory(Intent.CATEGORY_DEFAULT);
        ifGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
        ifNewOrUpdateMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers are registered before the services are started below, so a quick reply still
        // has a handler.
        registerAppReceiver(onGetMemberGenderService, ifGetMemberGenderService);
        registerAppReceiver(onGetUserInfoService, ifGetUserInfoService);
        registerAppReceiver(onGetMemberPlanService, ifGetMemberPlanService);
        registerAppReceiver(onNewOrUpdateMemberPlanService, ifNewOrUpdateMemberPlanService);

        // initialViews has to run first: the view fields, watchers and handlers it sets up are
        // used by initialPlanInterval, the receivers and setData.
        initialViews();
        initialPlanInterval();

        // Three independent requests whose replies can arrive in any order.
        getMemberGenderService();
        getUserInfoService();
        getMemberPlanService();
    }

    /**
     * RECEIVER_NOT_EXPORTED exists from TIRAMISU on and keeps other apps from delivering to these
     * receivers; older platforms use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending fetch or save dialog is dropped when the screen stops; the receivers stay
        // registered until onDestroy, so a late reply still updates the form.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the four registrations in onCreate, before the superclass teardown.
        unregisterReceiver(onGetMemberGenderService);
        unregisterReceiver(onGetUserInfoService);
        unregisterReceiver(onGetMemberPlanService);
        unregisterReceiver(onNewOrUpdateMemberPlanService);
        super.onDestroy();
    }

    private void initialViews() {
        // The tab buttons and calorie text views must be bound before the switch below, because
        // the click handlers it calls write to all of them.
        etBreakfastStart = (EditText) findViewById(R.id.etBreakfastStart);
        etBreakfastEnd = (EditText) findViewById(R.id.etBreakfastEnd);
        etLunchStart = (EditText) findViewById(R.id.etLunchStart);
        etLunchEnd = (EditText) findViewById(R.id.etLunchEnd);
        etDinnerStart = (EditText) findViewById(R.id.etDinnerStart);
        etDinnerEnd = (EditText) findViewById(R.id.etDinnerEnd);
        tvPlanStart = (TextView) findViewById(R.id.tvPlanStart);
        etPlanEnd = (EditText) findViewById(R.id.etPlanEnd);

        btnkalLeft = (Button) findViewById(R.id.bt_left);
        btnkalCenter = (Button) findViewById(R.id.bt_center);
        btnkalRight = (Button) findViewById(R.id.bt_right);
        tvdayneedkal = (TextView) findViewById(R.id.tvdayneedkal2);
        etdayreducekal = (TextView) findViewById(R.id.etdayreducekal1);
        tvHealthNeedKal = (TextView) findViewById(R.id.tvdayneedkal4);

        // Highlights the tab for the stored static level and runs setDaykal and the reduction
        // clamp; etInitWeight is still null here, so setDaykal skips the weight formula and only
        // shows the current dayneedkal and health need. A level other than 60, 70 or 80 leaves
        // every tab unhighlighted.
        switch (DayrExerciseNO) {
            case 60:
                onClickleft(btnkalLeft);
                break;
            case 70:
                onClickcenter(btnkalCenter);
                break;
            case 80:
                onClickright(btnkalRight);
                break;
        }

        //---------------------- Breakfast start ----------------------//
        ((TextView) findViewById(R.id.tvBreakfastStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Breakfast start is picked between 00:00 and the current breakfast end; only the
                // confirm button writes the chosen time back.
                showStartTimeSelectorDialog("00:00", etBreakfastStart, etBreakfastEnd);
            }
        });

        //---------------------- Breakfast end ----------------------//
        ((TextView) findViewById(R.id.tvBreakfastEnd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Breakfast end is bounded by breakfast start and lunch start.
                showEndTimeSelectorDialog(etBreakfastStart, etBreakfastEnd, etLunchStart.getText().toString());
            }
        });

        //---------------------- Lunch start ----------------------//
        ((TextView) findViewById(R.id.tvLunchStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lunch start is bounded below by breakfast end, which keeps the meals in order as
                // long as each edit stays within its bounds.
                showStartTimeSelectorDialog(etBreakfastEnd.getText().toString(), etLunchStart, etLunchEnd);
            }
        });

        //---------------------- Lunch end ----------------------//
        ((TextView) findViewById(R.id.tvLunchEnd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lunch end is bounded by lunch start and dinner start.
                showEndTimeSelectorDialog(etLunchStart, etLunchEnd, etDinnerStart.getText().toString());
            }
        });

        //---------------------- Dinner start ----------------------//
        ((TextView) findViewById(R.id.tvDinnerStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dinner start is bounded by lunch end and dinner end.
                showStartTimeSelectorDialog(etLunchEnd.getText().toString(), etDinnerStart, etDinnerEnd);
            }
        });

        //---------------------- Dinner end ----------------------//
        ((TextView) findViewById(R.id.tvDinnerEnd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dinner end is bounded by dinner start and 23:55, the last boundary in the chain.
                showEndTimeSelectorDialog(etDinnerStart, etDinnerEnd, "23:55");
            }
        });

        //---------------------- Plan end day ----------------------//

        ((TextView) findViewById(R.id.tvPlanEnd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the end date is editable; the start text is passed to the date picker along
                // with the current end.
                showDateSelectorDialog(tvPlanStart, etPlanEnd);
            }
        });

        // Bound here, after the tab switch above, which is why setDaykal checks etInitWeight for
        // null.
        etInitWeight = (EditText) findViewById(R.id.etInitWeight);
        etTargetWeight = (EditText) findViewById(R.id.etTargetWeight);

        // Recomputes both BMI messages and the calorie figures whenever the start weight changes,
        // including when setData fills it.
        etInitWeight.addTextChangedListener(new TextWatcher() { //初始體重自動計算相關項目
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is ignored and a lone dot is cleared, since Float.valueOf would
                // reject it; clearing with setText fires this watcher again with an empty string,
                // which stops at the first check.
                String strEnteredVal = etInitWeight.getText().toString();
                try {
                    if (!strEnteredVal.equals("")) {
                        if (!strEnteredVal.equals(".")) {
                            float value = Float.valueOf(strEnteredVal);
                            // Accepts 0 < weight <= 300: 72.5 passes, while 0 or 350 clears the
                            // field.
                            if (value <= 300 && value > 0) {
                                // calculatorWeight must run before setDaykal, because setDaykal
                                // picks its factors from the msg_wgtcontor text that
                                // calculatorWeight has just stored.
                                calculatorWeight();
                                setDaykal();
                                // When the calories left to eat fall below 1200, the reduction is
                                // reset to 0 and the daily need is recomputed.
                                if (Integer.valueOf(tvHealthNeedKal.getText().toString()) < 1200) {
                                    // Example: a new weight lowers dayneedkal to 1300 while the
                                    // reduction is still 300, giving 1000; the reduction drops to
                                    // 0 and the second setDaykal shows 1300 as the health need.
                                    ReducingCalorieNO = 0;
                                    etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
                                    setDaykal();
                                }
                            } else {
                                etInitWeight.setText("");
                            }
                        } else {
                            etInitWeight.setText("");
                        }
                    }
                } catch (NumberFormatException ex) {
                    // A value Float.valueOf cannot parse is only logged and left in the field.
                    ex.printStackTrace();
                }
            }
        });

        etTargetWeight.addTextChangedListener(new TextWatcher() { //目標體重自動計算相關項目
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strEnteredVal = etTargetWeight.getText().toString();
                try {
                    if (!strEnteredVal.equals("")) {
                        if (!strEnteredVal.equals(".")) {
                            float value = Float.valueOf(strEnteredVal);
                            // Same range and clearing rules as the start weight, but only the BMI
                            // messages are refreshed; the target weight does not enter the calorie
                            // figures.
                            if(value <=300 && value >0){
                                calculatorWeight();
                            }
                            else{
                                etTargetWeight.setText("");
                            }
                        } else {
                            etTargetWeight.setText("");
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });

        etAge = (TextView) findViewById(R.id.etAge);
        etHeight = (EditText) findViewById(R.id.etHeight);

        // Fires when the user info reply writes the age; calculatorWeight reads mAge, which getAge
        // has already set, not this text.
        etAge.addTextChangedListener(new TextWatcher() { //年齡和身高自動計算BMI
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                calculatorWeight();
            }
        });

        // Height in centimetres, with the same accepted range and clearing rules as the weights; a
        // valid change recomputes both BMI messages.
        etHeight.addTextChangedListener(new TextWatcher() { //身高自動計算BMI
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String strEnteredVal = etHeight.getText().toString();
                try {
                    if (!strEnteredVal.equals("")) {
                        if (!strEnteredVal.equals(".")) {
                            float value = Float.valueOf(strEnteredVal);
                            if(value <=300 && value >0){
                                calculatorWeight();
                            }
                            else{
                                etHeight.setText("");
                            }
                        } else {
                            etHeight.setText("");
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Lines that receive the start and target BMI messages from calculatorWeight.
        tvBMIdescr1 = (TextView) findViewById(R.id.tvBMIdescr1);
        tvBMIdescr2 = (TextView) findViewById(R.id.tvBMIdescr2);

    }

    //-----------------------------------------------------------------------------
    // 方法：initialPlanInterval => 啟動Activity時初始化計劃間隔起訖日期
    //-----------------------------------------------------------------------------
    private void initialPlanInterval() {
        // With the pattern yyyy/MM/dd the formatted text is exactly ten characters, so
        // substring(0, 10) keeps all of it.
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy/MM/dd");//設定日期格式
        Calendar cal = Calendar.getInstance();//祇會取得現在日期
        tvPlanStart.setText(df.format(cal.getTime()).substring(0, 10));
        mPlanStartDate = df.format(cal.getTime()).substring(0, 10);
        // Calendar.add moves three calendar months and pulls the day back to the last day when the
        // target month is shorter, so the default end is three months after today.
        cal.add(Calendar.MONTH, 3);
        etPlanEnd.setText(df.format(cal.getTime()).substring(0, 10));
        mPlanEndDate = df.format(cal.getTime()).substring(0, 10);
    }

    //-----------------------------------------------------------------------------
    // 方法：resetPlanInterval => 尚未輸入體重，或因故回復狀態時，重置計劃間隔起訖日期
    //-----------------------------------------------------------------------------
    private void resetPlanInterval() {
        tvPlanStart.setText(mPlanStartDate);
        etPlanEnd.setText(mPlanEndDate);
    }

    //-----------------------------------------------------------------------------
    // 方法：calculatorPlanInterval => 依照起始體重與目標體重計算計劃間隔起訖日期
    //-----------------------------------------------------------------------------
    private void calculatorPlanInterval() {
        if(!etInitWeight.getText().toString().equals("") &&
                !etTargetWeight.getText().toString().equals("")) {
            setDefaultSchedule();
        } else {
            resetPlanInterval();
        }
    }

    private void setDefaultSchedule(){
        if(!tvPlanStart.getText().toString().equals("") && !etInitWeight.getText().toString().equals("") && !etTargetWeight.getText().toString().equals("")){
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            Date endDate = null;
            try {
                endDate = df.parse(df.format(cal.getTime()).substring(0, 10));
            }
            catch (ParseException ex){
                Log.d("Error : ", "unparseable using"+df);
            }

            double dw = (double)Math.abs( Double.parseDouble(etInitWeight.getText().toString()) - Double.parseDouble(etTargetWeight.getText().toString()) ) * 7d * 2d;
            int days = (int)Math.floor(dw);

            if( dw > 0 ){
                if(CommonFunction.getBeforeAfterDate(tvPlanStart.getText().toString(), days).after(endDate)){
                    endDate = CommonFunction.getBeforeAfterDate(tvPlanStart.getText().toString(), days);
                }
            }
            etPlanEnd.setText(df.format(endDate).toString());
        }
    }

    /**
     * Each message is built only when height and its weight are both filled, and cleared
     * otherwise. Example: height 170 and start weight 70 give BMI 24.2, which for an adult falls
     * in the 24 to 27 band, so tvBMIdescr1 shows msg3 in over_color.
     */
    private void calculatorWeight() {
        if(!etHeight.getText().toString().equals("") && !etInitWeight.getText().toString().equals("")){
            String height = etHeight.getText().toString();
            String weight = etInitWeight.getText().toString();
            // The message uses the current mAge and isMale, so it reflects a later change to
            // either only on the next call.
            Ftbmi = getBMI(height, weight);
            int age = mAge;
            String msg =  getBmiMessage(Ftbmi, isMale, age, this);
            // Only the start weight message is kept for setDaykal and the save reply; the target
            // message is shown but not stored.
            msg_wgtcontor = msg;
            // contains is used because the message starts with the BMI label and value before the
            // category text.
            if (msg.contains(msg3) || msg.contains(msg4)) {
                tvBMIdescr1.setTextColor(over_color);
            }
            else{
                tvBMIdescr1.setTextColor(normal_color);
            }
            tvBMIdescr1.setText(msg);
        }
        else{
            tvBMIdescr1.setText("");
        }

        if(!etHeight.getText().toString().equals("") && !etTargetWeight.getText().toString().equals("")){
            String height = etHeight.getText().toString();
            String weight = etTargetWeight.getText().toString();
            Tgbmi = getBMI(height, weight);
            int age = mAge;
            String msg = getBmiMessage(Tgbmi, isMale, age, this);
            if (msg.contains(msg3) ||msg.contains(msg4)) {
                tvBMIdescr2.setTextColor(over_color);
            }
            else{
                tvBMIdescr2.setTextColor(normal_color);
            }
            tvBMIdescr2.setText(msg);
        }
        else{
            tvBMIdescr2.setText("");
        }

    }

    /**
     * Takes height in centimetres and weight in kilograms as text and returns kg per square metre
     * rounded to one decimal, or 0 when it does not parse them.
     */
    public static double getBMI(String height, String weight) {
        double Height, Weight;
        double bmi = 0d;

        if (height != "" && weight != "") {
            Height = Double.parseDouble(height);
            Weight = Double.parseDouble(weight);

            // Example: 170 cm becomes 1.7 m; 70 / 2.89 = 24.22, times 10 rounds to 242, divided by
            // 10 gives 24.2.
            Height = Height / 100;
            bmi = Math.round((Weight / (Height * Height)) * 10d) / 10d; // 四捨五入至小數點後一位
        }

        return bmi;
    }

    /**
     * Builds bmi_value + ":" + the BMI + ", " and appends one category, msg1, msg2, msg3 or msg4.
     * Ages 18 and up use one fixed table; ages 2 to 17 use a table per year of age split by
     * gender; any other age appends nothing, so the text ends with the comma and space.
     */
    public static String getBmiMessage(double bmi, boolean isMale, int age, Context context) {
        String BMImsg = "";
        // Reassigning the static strings keeps them loaded even when this is called from outside
        // this activity with another Context.
        msg1 = context.getResources().getString(R.string.weight_under);
        msg2 = context.getResources().getString(R.string.weight_good);
        msg3 = context.getResources().getString(R.string.weight_over);
        msg4 = context.getResources().getString(R.string.obesity);
        BMImsg = context.getResources().getString(R.string.bmi_value) + ":" + bmi + ", ";

        // Adults: below 18.5 is msg1, 18.5 up to 24 is msg2, 24 up to 27 is msg3 and 27 or more is
        // msg4, so 24.2 gets msg3. Each band includes its lower bound and excludes its upper one.
        if (age >= 18) {
            if (bmi < 18.5) {
                BMImsg += msg1;
            } else if (bmi >= 18.5 && bmi < 24) {
                BMImsg += msg2;
            } else if (bmi >= 24 && bmi < 27) {
                BMImsg += msg3;
            } else if (bmi >= 27) {
                BMImsg += msg4;
            }
        } else {
            // Under 18, each age has its own three cut-offs; the four bands per age are
            // contiguous, so every BMI lands in exactly one.
            if (isMale) {
                // Boys: for age 10 the cut-offs are 15.4, 20.3 and 22.9, so a BMI of 21.0 falls
                // between 20.3 and 22.9 and gets msg3.
                switch (age) {
                    // An age below 2 matches no case here and gets no category.
                    case 2:
                        if (bmi < 15.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.2 && bmi < 17.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.7 && bmi < 19) {
                            BMImsg += msg3;
                        } else if (bmi >= 19) {
                            BMImsg += msg4;
                        }
                        break;
                    case 3:
                        if (bmi < 14.8) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.8 && bmi < 17.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.7 && bmi < 19.1) {
                            BMImsg += msg3;
                        } else if (bmi >= 19.1) {
                            BMImsg += msg4;
                        }
                        break;
                    case 4:
                        if (bmi < 14.4) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.4 && bmi < 17.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.7 && bmi < 19.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 19.3) {
                            BMImsg += msg4;
                        }
                        break;
                    case 5:
                        if (bmi < 14) {
                            BMImsg += msg1;
                        } else if (bmi >= 14 && bmi < 17.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.7 && bmi < 19.4) {
                            BMImsg += msg3;
                        } else if (bmi >= 19.4) {
                            BMImsg += msg4;
                        }
                        break;
                    case 6:
                        if (bmi < 13.9) {
                            BMImsg += msg1;
                        } else if (bmi >= 13.9 && bmi < 17.9) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.9 && bmi < 19.7) {
                            BMImsg += msg3;
                        } else if (bmi >= 19.7) {
                            BMImsg += msg4;
                        }
                        break;
                    // The boys' lowest cut-off falls from 15.2 at age 2 to 13.9 at 6, then rises
                    // to 14.7 at 7, so the tables cannot be interpolated between ages.
                    case 7:
                        if (bmi < 14.7) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.7 && bmi < 18.6) {
                            BMImsg += msg2;
                        } else if (bmi >= 18.6 && bmi < 21.2) {
                            BMImsg += msg3;
                        } else if (bmi >= 21.2) {
                            BMImsg += msg4;
                        }
                        break;
                    case 8:
                        if (bmi < 15) {
                            BMImsg += msg1;
                        } else if (bmi >= 15 && bmi < 19.3) {
                            BMImsg += msg2;
                        } else if (bmi >= 19.3 && bmi < 22) {
                            BMImsg += msg3;
                        } else if (bmi >= 22) {
                            BMImsg += msg4;
                        }
                        break;
                    case 9:
                        if (bmi < 15.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.2 && bmi < 19.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 19.7 && bmi < 22.5) {
                            BMImsg += msg3;
                        } else if (bmi >= 22.5) {
                            BMImsg += msg4;
                        }
                        break;
                    case 10:
                        if (bmi < 15.4) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.4 && bmi < 20.3) {
                            BMImsg += msg2;
                        } else if (bmi >= 20.3 && bmi < 22.9) {
                            BMImsg += msg3;
                        } else if (bmi >= 22.9) {
                            BMImsg += msg4;
                        }
                        break;
                    case 11:
                        if (bmi < 15.8) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.8 && bmi < 21) {
                            BMImsg += msg2;
                        } else if (bmi >= 21 && bmi < 23.5) {
                            BMImsg += msg3;
                        } else if (bmi >= 23.5) {
                            BMImsg += msg4;
                        }
                        break;
                    case 12:
                        if (bmi < 16.4) {
                            BMImsg += msg1;
                        } else if (bmi >= 16.4 && bmi < 21.5) {
                            BMImsg += msg2;
                        } else if (bmi >= 21.5 && bmi < 24.2) {
                            BMImsg += msg3;
                        } else if (bmi >= 24.2) {
                            BMImsg += msg4;
                        }
                        break;
                    case 13:
                        if (bmi < 17) {
                            BMImsg += msg1;
                        } else if (bmi >= 17 && bmi < 22.2) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.2 && bmi < 24.8) {
                            BMImsg += msg3;
                        } else if (bmi >= 24.8) {
                            BMImsg += msg4;
                        }
                        break;
                    case 14:
                        if (bmi < 17.6) {
                            BMImsg += msg1;
                        } else if (bmi >= 17.6 && bmi < 22.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.7 && bmi < 25.2) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.2) {
                            BMImsg += msg4;
                        }
                        break;
                    case 15:
                        if (bmi < 18.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 18.2 && bmi < 23.1) {
                            BMImsg += msg2;
                        } else if (bmi >= 23.1 && bmi < 25.5) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.5) {
                            BMImsg += msg4;
                        }
                        break;
                    case 16:
                        if (bmi < 18.6) {
                            BMImsg += msg1;
                        } else if (bmi >= 18.6 && bmi < 23.4) {
                            BMImsg += msg2;
                        } else if (bmi >= 23.4 && bmi < 25.6) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.6) {
                            BMImsg += msg4;
                        }
                        break;
                    case 17:
                        if (bmi < 19) {
                            BMImsg += msg1;
                        } else if (bmi >= 19 && bmi < 23.6) {
                            BMImsg += msg2;
                        } else if (bmi >= 23.6 && bmi < 25.6) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.6) {
                            BMImsg += msg4;
                        }
                        break;
                }
            } else {
                // Girls: the same structure with their own cut-offs; for age 12 a BMI of 16.0 is
                // below 16.4 and gets msg1.
                switch (age) {
                    case 2:
                        if (bmi < 14.9) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.9 && bmi < 17.3) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.3 && bmi < 18.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 18.3) {
                            BMImsg += msg4;
                        }
                        break;
                    case 3:
                        if (bmi < 14.5) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.5 && bmi < 17.2) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.2 && bmi < 18.5) {
                            BMImsg += msg3;
                        } else if (bmi >= 18.5) {
                            BMImsg += msg4;
                        }
                        break;
                    case 4:
                        if (bmi < 14.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.2 && bmi < 17.1) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.1 && bmi < 18.6) {
                            BMImsg += msg3;
                        } else if (bmi >= 18.6) {
                            BMImsg += msg4;
                        }
                        break;
                    case 5:
                        if (bmi < 13.9) {
                            BMImsg += msg1;
                        } else if (bmi >= 13.9 && bmi < 17.1) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.1 && bmi < 18.9) {
                            BMImsg += msg3;
                        } else if (bmi >= 18.9) {
                            BMImsg += msg4;
                        }
                        break;
                    case 6:
                        if (bmi < 13.6) {
                            BMImsg += msg1;
                        } else if (bmi >= 13.6 && bmi < 17.2) {
                            BMImsg += msg2;
                        } else if (bmi >= 17.2 && bmi < 19.1) {
                            BMImsg += msg3;
                        } else if (bmi >= 19.1) {
                            BMImsg += msg4;
                        }
                        break;
                    case 7:
                        if (bmi < 14.4) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.4 && bmi < 18) {
                            BMImsg += msg2;
                        } else if (bmi >= 18 && bmi < 20.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 20.3) {
                            BMImsg += msg4;
                        }
                        break;
                    case 8:
                        if (bmi < 14.6) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.6 && bmi < 18.8) {
                            BMImsg += msg2;
                        } else if (bmi >= 18.8 && bmi < 21) {
                            BMImsg += msg3;
                        } else if (bmi >= 21) {
                            BMImsg += msg4;
                        }
                        break;
                    case 9:
                        if (bmi < 14.9) {
                            BMImsg += msg1;
                        } else if (bmi >= 14.9 && bmi < 19.3) {
                            BMImsg += msg2;
                        } else if (bmi >= 19.3 && bmi < 21.6) {
                            BMImsg += msg3;
                        } else if (bmi >= 21.6) {
                            BMImsg += msg4;
                        }
                        break;
                    case 10:
                        if (bmi < 15.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.2 && bmi < 20.1) {
                            BMImsg += msg2;
                        } else if (bmi >= 20.1 && bmi < 22.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 22.3) {
                            BMImsg += msg4;
                        }
                        break;
                    case 11:
                        if (bmi < 15.8) {
                            BMImsg += msg1;
                        } else if (bmi >= 15.8 && bmi < 20.9) {
                            BMImsg += msg2;
                        } else if (bmi >= 20.9 && bmi < 23.1) {
                            BMImsg += msg3;
                        } else if (bmi >= 23.1) {
                            BMImsg += msg4;
                        }
                        break;
                    case 12:
                        if (bmi < 16.4) {
                            BMImsg += msg1;
                        } else if (bmi >= 16.4 && bmi < 21.6) {
                            BMImsg += msg2;
                        } else if (bmi >= 21.6 && bmi < 23.9) {
                            BMImsg += msg3;
                        } else if (bmi >= 23.9) {
                            BMImsg += msg4;
                        }
                        break;
                    case 13:
                        if (bmi < 17) {
                            BMImsg += msg1;
                        } else if (bmi >= 17 && bmi < 22.2) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.2 && bmi < 24.6) {
                            BMImsg += msg3;
                        } else if (bmi >= 24.6) {
                            BMImsg += msg4;
                        }
                        break;
                    case 14:
                        if (bmi < 17.6) {
                            BMImsg += msg1;
                        } else if (bmi >= 17.6 && bmi < 22.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.7 && bmi < 25.1) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.1) {
                            BMImsg += msg4;
                        }
                        break;
                    case 15:
                        if (bmi < 18) {
                            BMImsg += msg1;
                        } else if (bmi >= 18 && bmi < 22.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.7 && bmi < 25.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.3) {
                            BMImsg += msg4;
                        }
                        break;
                    case 16:
                        if (bmi < 18.2) {
                            BMImsg += msg1;
                        } else if (bmi >= 18.2 && bmi < 22.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.7 && bmi < 25.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.3) {
                            BMImsg += msg4;
                        }
                        break;
                    // Girls aged 15 to 17 share the upper cut-offs 22.7 and 25.3; only the lowest
                    // cut-off changes.
                    case 17:
                        if (bmi < 18.3) {
                            BMImsg += msg1;
                        } else if (bmi >= 18.3 && bmi < 22.7) {
                            BMImsg += msg2;
                        } else if (bmi >= 22.7 && bmi < 25.3) {
                            BMImsg += msg3;
                        } else if (bmi >= 25.3) {
                            BMImsg += msg4;
                        }
                        break;
                }
            }
        }

        // Callers rely on the category text being a substring of this result, which is how
        // calculatorWeight, setDaykal and the save reply read it.
        return BMImsg;
    }

    private String getFatMessage(double fat, boolean isMale, int age) {
        String fatMessage = "";
        String msgA = getResources().getString(R.string.very_thin);
        String msgB = getResources().getString(R.string.a_little_thin);
        String msgC = getResources().getString(R.string.normal);
        String msgD = getResources().getString(R.string.a_little_fat);
        String msgE = getResources().getString(R.string.very_fat);

        if (isMale) {
            if (age >= 19 && age < 25) {
                if (fat < 10.8) {
                    fatMessage = msgA;
                } else if (fat >= 10.8 && fat < 14.9) {
                    fatMessage = msgB;
                } else if (fat >= 14.9 && fat < 19.0) {
                    fatMessage = msgC;
                } else if (fat >= 19.0 && fat < 23.3) {
                    fatMessage = msgD;
                } else if (fat >= 23.3) {
                    fatMessage = msgE;
                }
            } else if (age >= 25 && age < 30) {
                if (fat < 12.8) {
                    fatMessage = msgA;
                } else if (fat >= 12.8 && fat < 16.5) {
                    fatMessage = msgB;
                } else if (fat >= 16.5 && fat < 20.3) {
                    fatMessage = msgC;
                } else if (fat >= 20.3 && fat < 24.4) {
                    fatMessage = msgD;
                } else if (fat >= 24.4) {
                    fatMessage = msgE;
                }
            } else if (age >= 30 && age < 35) {
                if (fat < 14.5) {
                    fatMessage = msgA;
                } else if (fat >= 14.5 && fat < 18.0) {
                    fatMessage = msgB;
                } else if (fat >= 18.0 && fat < 21.5) {
                    fatMessage = msgC;
                } else if (fat >= 21.5 && fat < 25.2) {
                    fatMessage = msgD;
                } else if (fat >= 25.2) {
                    fatMessage = msgE;
                }
            } else if (age >= 35 && age < 40) {
                if (fat < 16.1) {
                    fatMessage = msgA;
                } else if (fat >= 16.1 && fat < 19.4) {
                    fatMessage = msgB;
                } else if (fat >= 19.4 && fat < 22.6) {
                    fatMessage = msgC;
                } else if (fat >= 22.6 && fat < 26.1) {
                    fatMessage = msgD;
                } else if (fat >= 26.1) {
                    fatMessage = msgE;
                }
            } else if (age >= 40 && age < 44) {
                if (fat < 17.5) {
                    fatMessage = msgA;
                } else if (fat >= 17.5 && fat < 20.5) {
                    fatMessage = msgB;
                } else if (fat >= 20.5 && fat < 23.6) {
                    fatMessage = msgC;
                } else if (fat >= 23.6 && fat < 26.9) {
                    fatMessage = msgD;
                } else if (fat >= 26.9) {
                    fatMessage = msgE;
                }
            } else if (age >= 45 && age < 50) {
                if (fat < 18.6) {
                    fatMessage = msgA;
                } else if (fat >= 18.6 && fat < 21.5) {
                    fatMessage = msgB;
                } else if (fat >= 21.5 && fat < 24.5) {
                    fatMessage = msgC;
                } else if (fat >= 24.5 && fat < 27.6) {
                    fatMessage = msgD;
                } else if (fat >= 27.6) {
                    fatMessage = msgE;
                }
            } else if (age >= 50 && age < 55) {
                if (fat < 19.8) {
                    fatMessage = msgA;
                } else if (fat >= 19.8 && fat < 22.7) {
                    fatMessage = msgB;
                } else if (fat >= 22.7 && fat < 25.6) {
                    fatMessage = msgC;
                } else if (fat >= 25.6 && fat < 28.7) {
                    fatMessage = msgD;
                } else if (fat >= 28.7) {
                    fatMessage = msgE;
                }
            } else if (age >= 55 && age < 60) {
                if (fat < 20.2) {
                    fatMessage = msgA;
                } else if (fat >= 20.2 && fat < 23.2) {
                    fatMessage = msgB;
                } else if (fat >= 23.2 && fat < 26.2) {
                    fatMessage = msgC;
                } else if (fat >= 26.2 && fat < 29.3) {
                    fatMessage = msgD;
                } else if (fat >= 29.3) {
                    fatMessage = msgE;
                }
            } else if (age >= 60) {
                if (fat < 20.3) {
                    fatMessage = msgA;
                } else if (fat >= 20.3 && fat < 23.5) {
                    fatMessage = msgB;
                } else if (fat >= 23.5 && fat < 26.7) {
                    fatMessage = msgC;
                } else if (fat >= 26.7 && fat < 29.8) {
                    fatMessage = msgD;
                } else if (fat >= 29.8) {
                    fatMessage = msgE;
                }
            }
        } else {
            if (age >= 19 && age < 25) {
                if (fat < 18.9) {
                    fatMessage = msgA;
                } else if (fat >= 18.9 && fat < 22.1) {
                    fatMessage = msgB;
                } else if (fat >= 22.1 && fat < 25.0) {
                    fatMessage = msgC;
                } else if (fat >= 25.0 && fat < 29.6) {
                    fatMessage = msgD;
                } else if (fat >= 29.6) {
                    fatMessage = msgE;
                }
            } else if (age >= 25 && age < 30) {
                if (fat < 18.9) {
                    fatMessage = msgA;
                } else if (fat >= 18.9 && fat < 22.0) {
                    fatMessage = msgB;
                } else if (fat >= 22.0 && fat < 25.4) {
                    fatMessage = msgC;
                } else if (fat >= 25.4 && fat < 29.8) {
                    fatMessage = msgD;
                } else if (fat >= 29.8) {
                    fatMessage = msgE;
                }
            } else if (age >= 30 && age < 35) {
                if (fat < 19.7) {
                    fatMessage = msgA;
                } else if (fat >= 19.7 && fat < 22.7) {
                    fatMessage = msgB;
                } else if (fat >= 22.7 && fat < 26.4) {
                    fatMessage = msgC;
                } else if (fat >= 26.4 && fat < 30.5) {
                    fatMessage = msgD;
                } else if (fat >= 30.5) {
                    fatMessage = msgE;
                }
            } else if (age >= 35 && age < 40) {
                if (fat < 21.0) {
                    fatMessage = msgA;
                } else if (fat >= 21.0 && fat < 24.0) {
                    fatMessage = msgB;
                } else if (fat >= 24.0 && fat < 27.7) {
                    fatMessage = msgC;
                } else if (fat >= 27.7 && fat < 31.5) {
                    fatMessage = msgD;
                } else if (fat >= 31.5) {
                    fatMessage = msgE;
                }
            } else if (age >= 40 && age < 44) {
                if (fat < 22.6) {
                    fatMessage = msgA;
                } else if (fat >= 22.6 && fat < 25.6) {
                    fatMessage = msgB;
                } else if (fat >= 25.6 && fat < 29.3) {
                    fatMessage = msgC;
                } else if (fat >= 29.3 && fat < 32.8) {
                    fatMessage = msgD;
                } else if (fat >= 32.8) {
                    fatMessage = msgE;
                }
            } else if (age >= 45 && age < 50) {
                if (fat < 24.3) {
                    fatMessage = msgA;
                } else if (fat >= 24.3 && fat < 27.3) {
                    fatMessage = msgB;
                } else if (fat >= 27.3 && fat < 30.9) {
                    fatMessage = msgC;
                } else if (fat >= 30.9 && fat < 34.1) {
                    fatMessage = msgD;
                } else if (fat >= 34.1) {
                    fatMessage = msgE;
                }
            } else if (age >= 50 && age < 55) {
                if (fat < 26.6) {
                    fatMessage = msgA;
                } else if (fat >= 26.6 && fat < 29.7) {
                    fatMessage = msgB;
                } else if (fat >= 29.7 && fat < 33.1) {
                    fatMessage = msgC;
                } else if (fat >= 33.1 && fat < 36.2) {
                    fatMessage = msgD;
                } else if (fat >= 36.2) {
                    fatMessage = msgE;
                }
            } else if (age >= 55 && age < 60) {
                if (fat < 27.4) {
                    fatMessage = msgA;
                } else if (fat >= 27.4 && fat < 30.7) {
                    fatMessage = msgB;
                } else if (fat >= 30.7 && fat < 34.0) {
                    fatMessage = msgC;
                } else if (fat >= 34.0 && fat < 37.3) {
                    fatMessage = msgD;
                } else if (fat >= 37.3) {
                    fatMessage = msgE;
                }
            } else if (age >= 60) {
                if (fat < 27.6) {
                    fatMessage = msgA;
                } else if (fat >= 27.6 && fat < 31.0) {
                    fatMessage = msgB;
                } else if (fat >= 31.0 && fat < 34.4) {
                    fatMessage = msgC;
                } else if (fat >= 34.4 && fat < 38.0) {
                    fatMessage = msgD;
                } else if (fat >= 38.0) {
                    fatMessage = msgE;
                }
            }
        }

        return fatMessage;
    }

    /**
     * Opens a time picker for a meal start; TimePicker2 receives the lower bound passed in, the
     * meal's current end text, the field's current value and the constant 5.
     */
    private void showStartTimeSelectorDialog(String time0000, final EditText startTime, final EditText endTime) {
        final TimePicker2 dt = new TimePicker2(this, time0000, endTime.getText().toString(), startTime.getText().toString(),5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Only the confirm button writes getTime into the field; cancel leaves it
                        // unchanged.
                        startTime.setText(dt.getTime());
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }

    private void showFastStartTimeSelectorDialog(String time0000, final EditText startTime, String time2355) {
        final TimePicker2 dt = new TimePicker2(this, time0000, time2355,startTime.getText().toString(),5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        startTime.setText(dt.getTime());
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }

    /**
     * Same pattern for a meal end: the bounds are the meal's start text and the next boundary
     * passed by the caller.
     */
    private void showEndTimeSelectorDialog(final EditText startTime, final EditText endTime, String time2355) {
        final TimePicker2 dt = new TimePicker2(this, startTime.getText().toString(), time2355, endTime.getText().toString(),5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        endTime.setText(dt.getTime());
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }

    private void showFastEndTimeSelectorDialog(String time0000, final EditText endTime, String time2355) {
        final TimePicker2 dt = new TimePicker2(this, time0000, time2355,endTime.getText().toString(),5);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        endTime.setText(dt.getTime());
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }

    /**
     * Passes the plan start text and the current end text to DatePicker and, on confirm, writes
     * getDate into the end field.
     */
    private void showDateSelectorDialog(final TextView startDate, final EditText endDate) {
        final DatePicker dt = new DatePicker(this, startDate.getText().toString(), endDate.getText().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dt);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        endDate.setText(dt.getDate());
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }

    /**
     * Returns a created but unshown dialog with the message in the center_text_dialog layout; the
     * caller decides when to show it, and its button just dismisses.
     */
    private AlertDialog getAlertNoNetworkDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView messageTV = (TextView)msgView.findViewById(R.id.tvMessage);
        messageTV.setText(message);

        builder.setView(msgView);
        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        return builder.create();
    }

    /**
     * Plain message dialog whose only button closes it; used when the age cannot be fetched.
     */
    private void ShowMsgDialog(String Msg) {

        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

        MyAlertDialog.setMessage(Msg);

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        };

        MyAlertDialog.setNeutralButton(R.string.submit, OkClick);

        MyAlertDialog.show();

    }

    /**
     * An empty string from checkDataComplete means all required fields are filled and the plan is
     * sent; otherwise the returned message is shown and nothing is sent.
     */
    public void onClickTitleBarButton(View v) {
        String result = checkDataComplete();
        if (result.equals("")) {
            newOrUpdateMemberPlanService(getData());
        } else {
            showDataErrorDialog(result);
        }

    }

    /**
     * Fills the form from a loaded plan. Setting the height and weights fires their watchers, so
     * BMI messages and calorie figures are recomputed as a side effect before the activity level
     * and reduction are applied.
     */
    public void setData(MemberPlan data){
        try{
            // Set before updateLocalData runs in the plan reply, so a loaded plan is treated as an
            // edit there.
            memberPlanId = data.getMemberPlanId();
            etHeight.setText(data.getHeight());
            // Boolean.valueOf gives true only for "true" in any letter case; any other gender
            // text, including null, gives false.
            isMale = Boolean.valueOf(data.getGender());
            etInitWeight.setText(String.valueOf(data.getFtWeight()));
            etTargetWeight.setText(String.valueOf(data.getTgWeight()));

            // The stored level replaces the static one; the matching click handler highlights the
            // tab and recomputes dayneedkal, then clamps the old reduction, which the next lines
            // overwrite.
            DayrExerciseNO = data.getActivity();
            switch (DayrExerciseNO) {
                case 60:
                    onClickleft(btnkalLeft);
                    break;
                case 70:
                    onClickcenter(btnkalCenter);
                    break;
                case 80:
                    onClickright(btnkalRight);
                    break;
            }
            // The loaded reduction is shown as stored, without checkMaxReduceCalorie, and the
            // health need is recomputed from the day need now on screen.
            ReducingCalorieNO = data.getReducingCalorie();
            etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
            HealthNeedKal(tvdayneedkal.getText().toString(),String.valueOf(ReducingCalorieNO));

            // Timestamps are read by position: characters 11 to 16 give HH:mm and 11 to 19 give
            // HH:mm:ss, assuming the form yyyy-MM-dd HH:mm:ss.
            etBreakfastStart.setText(data.getBreakfastST().substring(11, 16));
            // The end time is shown through addOneSecond after prefixing the fixed day, and its
            // seconds part is kept in mBkEndSec so getData can rebuild the stored value.
            etBreakfastEnd.setText(commonfun.addOneSecond("1900-01-01 " + data.getBreakfastET().substring(11, 19)));
            mBkEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + data.getBreakfastET().substring(11, 19));
            etLunchStart.setText(data.getLunchST().substring(11, 16));
            etLunchEnd.setText(commonfun.addOneSecond("1900-01-01 " + data.getLunchET().substring(11, 19)));
            mLunEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + data.getLunchET().substring(11, 19));
            etDinnerStart.setText(data.getDinnerST().substring(11, 16));
            etDinnerEnd.setText(commonfun.addOneSecond("1900-01-01 " + data.getDinnerET().substring(11, 19)));
            mDinEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + data.getDinnerET().substring(11, 19));
            mForEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 " + data.getForbiddenET2().substring(11, 19));
            // The first ten characters are the yyyy-MM-dd date, turned into yyyy/MM/dd so the plan
            // fields match the format of initialPlanInterval.
            tvPlanStart.setText(data.getStartDate().substring(0, 10).replace("-","/"));
            mPlanStartDate = data.getStartDate().substring(0, 10).replace("-","/");
            etPlanEnd.setText(data.getEndDate().substring(0,10).replace("-","/"));
            mPlanEndDate = data.getEndDate().substring(0,10).replace("-","/");
        }
        catch(Exception e){
            // Any failure, such as a timestamp shorter than the substring positions, stops filling
            // at that point and shows the exception text; fields already set keep their new
            // values.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(e.toString()+" : set data (NewOrEditMemberPlan)");
            b.show();
        }
    }

    /**
     * Not cancelable, so only the OK button closes it; the message sits in the centered text
     * layout set on the built dialog.
     */
    private void showDataErrorDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setCancelable(false).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView messageTV = (TextView)msgView.findViewById(R.id.tvMessage);
        messageTV.setText(errorMsg);

        AlertDialog alert = builder.create();
        alert.setView(msgView);
        alert.show();
    }

    /**
     * Builds the plan sent to the save service from the form and the static level and reduction.
     */
    private MemberPlan getData() {
        // Starts from constructor defaults; fields not set below keep those values.
        MemberPlan mp = new MemberPlan(0, "", "", -1, "", "", 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0, "",
                "", "", "", "", "", "", "", "", "");

        mp.setAge(mAge);
        mp.setGender(String.valueOf(isMale));
        mp.setHeight(etHeight.getText().toString());
        mp.setMemberPlanId(memberPlanId);
        // Plan dates cover whole days: the yyyy/MM/dd text becomes yyyy-MM-dd with 00:00:00 on the
        // start and 23:59:59 on the end, both with a +0000 offset.
        mp.setStartDate(tvPlanStart.getText().toString().replace("/", "-") + " 00:00:00 +0000");
        mp.setEndDate(etPlanEnd.getText().toString().replace("/", "-") + " 23:59:59 +0000");
        // A blank weight leaves the constructor value; on the save path checkDataComplete has
        // already required both weights.
        if (!etInitWeight.getText().toString().equals("")) {
            mp.setFtWeight(Float.valueOf(etInitWeight.getText().toString()));
        }
        if (!etTargetWeight.getText().toString().equals("")) {
            mp.setTgWeight(Float.valueOf(etTargetWeight.getText().toString()));
        }

        // Body fat values are always sent as 0.
        mp.setFtBodyFat(0f);
        mp.setTgBodyFat(0f);
        mp.setActivity(DayrExerciseNO);
        mp.setReducingCalorie(ReducingCalorieNO);
        // Meal starts get the fixed day prefix and zero seconds; meal ends join the field text
        // with the kept seconds and go through subtractOneSecond, reversing the addOneSecond
        // applied in setData.
        mp.setBreakfastST("1900-01-01 " + etBreakfastStart.getText().toString() + ":00 +0000");
        mp.setBreakfastET(commonfun.subtractOneSecond("1900-01-01 " + etBreakfastEnd.getText().toString() + ":" + mBkEndSec) + " +0000");
        mp.setLunchST("1900-01-01 " + etLunchStart.getText().toString() + ":00 +0000");
        mp.setLunchET(commonfun.subtractOneSecond("1900-01-01 " + etLunchEnd.getText().toString() + ":" + mLunEndSec) + " +0000");
        mp.setDinnerST("1900-01-01 " + etDinnerStart.getText().toString() + ":00 +0000");
        mp.setDinnerET(commonfun.subtractOneSecond("1900-01-01 " + etDinnerEnd.getText().toString() + ":" + mDinEndSec) + " +0000");
        // Both forbidden windows are sent with zero start and end times.
        mp.setForbiddenST1("1900-01-01 00:00:00 +0000");
        mp.setForbiddenET1("1900-01-01 00:00:00 +0000");
        mp.setForbiddenST2("1900-01-01 00:00:00 +0000");
        mp.setForbiddenET2("1900-01-01 00:00:00 +0000");

        return mp;
    }

    /**
     * Returns an empty string when age, height and both weights are filled, otherwise the
     * star_must_insert message; however many fields are empty, the message is added once.
     */
    private String checkDataComplete() {
        String resultMsg = "";

        try {
            boolean complete = true;

            if (etAge.getText().toString().equals(""))
                complete = false;

            if (etHeight.getText().toString().equals(""))
                complete = false;

            if (etInitWeight.getText().toString().equals(""))
                complete = false;

            if (etTargetWeight.getText().toString().equals(""))
                complete = false;

            if (!complete)
                resultMsg += getResources().getString(R.string.star_must_insert);
        }
        catch(Exception e){
            // A lookup failure is logged under a fixed tag and the message built so far is
            // returned.
            Log.d("doris", e.getMessage());
        }

        return resultMsg;
    }

    // 取得會員性別
    public void getMemberGenderService() {
        // Starts the gender service only when commonfun.haveInternet passes; the answer arrives at
        // onGetMemberGenderService.
        if (commonfun.haveInternet(NewOrEditMemberPlan.this, true)) {
            Intent intent = new Intent();
            intent.setClass(NewOrEditMemberPlan.this, GetMemberGenderService.class);
            startService(intent);
        }
    }

    //------------------------------------------------------------------------------
    // 方法：setDaykal <= 計算相關項目,並將每日基礎代謝金額傳給dayneedkal當全域變數,其中
    // 	HealthNeedKal(String DayNeedKal, String ReduceKal)
    //------------------------------------------------------------------------------
    public void setDaykal(){
        // Computes the daily need as start weight times a factor, divided by 100, rounded, times
        // 100, floored at 1200, then refreshes both calorie views. Factors for levels 60/70/80:
        // msg1 35/40/45, msg2 30/35/40, msg3 or msg4 25/30/35. Example: 70 kg, msg2, level 70: 70
        // x 35 / 100 = 24.5, rounds to 25, giving 2500. With no weight, no matching category or
        // another level, dayneedkal keeps its last value.
        if (etInitWeight!=null){
            if(!etInitWeight.getText().toString().equals("")){
                // Categories are tested in this order and only the first match applies; an empty
                // msg_wgtcontor, as before height is entered, matches none.
                if(msg_wgtcontor.contains(msg1)){ //體位過輕
                    switch (DayrExerciseNO) {
                        case 60:
                            // Math.round on a float returns an int rounded half up, so the result
                            // is always a multiple of 100.
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 35 / 100) * 100);	//Math.round四捨五入
                            break;
                        case 70:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 40 / 100) * 100);
                            break;
                        case 80:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 45 / 100) * 100);
                            break;
                    }

                }
                else if (msg_wgtcontor.contains(msg2)){ //體位不輕
                    switch (DayrExerciseNO) {
                        case 60:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 30 / 100) * 100);	//Math.round四捨五入
                            break;
                        case 70:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 35 / 100) * 100);
                            break;
                        case 80:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 40 / 100) * 100);
                            break;
                    }
                }
                else if (msg_wgtcontor .contains(msg3) ||msg_wgtcontor .contains(msg4)){ //過重、肥胖
                    switch (DayrExerciseNO) {
                        case 60:
                            // Example: 40 kg with msg3 at level 60 gives 40 x 25 / 100 = 10, so
                            // 1000, which the floor below raises to 1200.
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 25 / 100) * 100);
                            break;
                        case 70:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 30 / 100) * 100);
                            break;
                        case 80:
                            dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString()) * 35 / 100) * 100);
                            break;
                    }
                }
                // With this floor the margin dayneedkal - 1200 used by the picker and the clamp is
                // never negative.
                if (dayneedkal < 1200) {
                    dayneedkal = 1200;
                }
            }
        }
        // Runs even when the weight is missing, showing the previous dayneedkal and its health
        // need.
        tvdayneedkal.setText(String.valueOf(dayneedkal));
        HealthNeedKal(String.valueOf(dayneedkal),String.valueOf(ReducingCalorieNO));
    }

    //------------------------------------------------------------------------------
    // 方法：onClickleft、oncenter、onright <= 比較每日所需熱量
    //------------------------------------------------------------------------------
    public void onClickleft(View V) {
        // Selects level 60: highlights this tab, sets the level, recomputes dayneedkal with its
        // factors and then clamps the reduction to the new margin; setDaykal has to come first
        // because the clamp reads dayneedkal.
        btnkalLeft.setBackgroundResource(R.drawable.tabswitcher_short);
        btnkalLeft.setTextColor(fcous_color); //黑色
        btnkalCenter.setBackgroundDrawable(null);
        btnkalCenter.setTextColor(nonfcous_color);
        btnkalRight.setBackgroundDrawable(null);
        btnkalRight.setTextColor(nonfcous_color);
        DayrExerciseNO=60;
        setDaykal();
        checkMaxReduceCalorie();
    }
    public void onClickcenter(View V) {
        // Same steps as onClickleft, for level 70.
        btnkalLeft.setBackgroundDrawable(null);
        btnkalLeft.setTextColor(nonfcous_color);
        btnkalCenter.setBackgroundResource(R.drawable.tabswitcher_short);
        btnkalCenter.setTextColor(fcous_color);//黑色
        btnkalRight.setBackgroundDrawable(null);
        btnkalRight.setTextColor(nonfcous_color);
        DayrExerciseNO=70;
        setDaykal();
        checkMaxReduceCalorie();
    }
    public void onClickright(View V) {
        // Same steps as onClickleft, for level 80.
        btnkalLeft.setBackgroundDrawable(null);
        btnkalLeft.setTextColor(nonfcous_color);
        btnkalCenter.setBackgroundDrawable(null);
        btnkalCenter.setTextColor(nonfcous_color);
        btnkalRight.setBackgroundResource(R.drawable.tabswitcher_short);
        btnkalRight.setTextColor(fcous_color);
        DayrExerciseNO=80;
        setDaykal();
        checkMaxReduceCalorie();
    }
    //------------------------------------------------------------------------------
    // 方法：onDayrExercise、onDayrEduceKal <= 了解每日熱量消耗網頁
    //------------------------------------------------------------------------------
    public void onDayrExercise(View V) throws InterruptedException {
        // Opens a popup page on the daily need; the page is chosen by the default locale: zh-TW,
        // zh-CN, any English locale, and the zh-TW page for every other locale.
        View alphaView = LayoutInflater.from(this).inflate(R.layout.alpha_color, null);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.webviewpopupwindow, null);
        if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
            // The popup is anchored at ivinfokal1 and no reference to it is kept.
            new WebViewPopupWindow(findViewById(R.id.ivinfokal1), view, alphaView, "file:///android_asset/kal_01_zh-tw.htm");
        } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
            new WebViewPopupWindow(findViewById(R.id.ivinfokal1), view, alphaView, "file:///android_asset/kal_01_zh-cn.htm");
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            new WebViewPopupWindow(findViewById(R.id.ivinfokal1), view, alphaView, "file:///android_asset/kal_01_en-us.htm");
        } else {
            new WebViewPopupWindow(findViewById(R.id.ivinfokal1), view, alphaView, "file:///android_asset/kal_01_zh-tw.htm");
        }
    }
    public void onDayrEduceKal(View V) throws InterruptedException {
        View alphaView = LayoutInflater.from(this).inflate(R.layout.alpha_color, null);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.webviewpopupwindow, null);
        // The reduction help page has one version for all locales and uses the same anchor view.
        new WebViewPopupWindow(findViewById(R.id.ivinfokal1), view, alphaView, "file:///android_asset/kal_02.htm");
    }
    //------------------------------------------------------------------------------
    // 方法：showDayReduceKalWithWheel <= 設定每日減少熱量選擇器
    //------------------------------------------------------------------------------
    public void showDayReduceKalWithWheel(View view) {
        // Offers only reductions that keep the health need at or above 1200, in steps of 100 up to
        // 500. Example: dayneedkal 1500 leaves a margin of 300, so the wheel lists 0 to 300.
        OneItemPicker dt;
        int reducenumber = dayneedkal - 1200;
        if (reducenumber >= 500) {
            String[] ReduceArry = {"0", "100", "200", "300", "400", "500"};
            dt = new OneItemPicker(this, ReduceArry);
        } else if (reducenumber >= 400) {
            String[] ReduceArry = {"0", "100", "200", "300", "400"};
            dt = new OneItemPicker(this, ReduceArry);
        } else if (reducenumber >= 300) {
            String[] ReduceArry = {"0", "100", "200", "300"};
            dt = new OneItemPicker(this, ReduceArry);
        } else if (reducenumber >= 200) {
            String[] ReduceArry = {"0", "100", "200"};
            dt = new OneItemPicker(this, ReduceArry);
        } else if (reducenumber >= 100) {
            String[] ReduceArry = {"0", "100"};
            dt = new OneItemPicker(this, ReduceArry);
        } else {
            String[] ReduceArry = {"0"};
            dt = new OneItemPicker(this, ReduceArry);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.calories_reduce);
        builder.setView(dt);

        // Copied to a final local so the anonymous listener can read it.
        final OneItemPicker picker=dt;
        builder.setPositiveButton(R.string.strConfirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The selected index is looked up in the full list; this works because
                        // every shorter list above is a prefix of it.
                        int select_sptype = picker.getClassIdx();

                        String[] ReduceArryTotal = {"0", "100", "200", "300", "400", "500"};
                        String reducekalText = ReduceArryTotal[select_sptype];
                        etdayreducekal.setText(reducekalText);
                        // The chosen value becomes the static reduction and the health need is
                        // recomputed right away.
                        ReducingCalorieNO = Integer.valueOf(reducekalText);
                        //吃的熱量=每日所需-消耗的熱量
                        HealthNeedKal(String.valueOf(dayneedkal), String.valueOf(ReducingCalorieNO));
                    }
                });

        builder.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.show();
    }
    //------------------------------------------------------------------------------
    // 方法：checkMaxReduceCalorie <= 如果所需熱量低於1200,則檢查熱量是否由1200往前相差100倍數之值
    //------------------------------------------------------------------------------
    private void checkMaxReduceCalorie(){
        // Lowers the reduction to the largest of 500, 400, 300, 200 and 100 that both fits the
        // margin above 1200 and does not exceed the current value. Example: margin 300 with
        // reduction 500 gives 300; margin 1000 with reduction 250 gives 200; anything that fits
        // none becomes 0.
        int reducenumber = dayneedkal - 1200;
        if(reducenumber >= 500 && ReducingCalorieNO >= 500){
            ReducingCalorieNO=500;
        }
        else if(reducenumber >= 400 && ReducingCalorieNO >= 400){
            ReducingCalorieNO=400;
        }
        else if(reducenumber >= 300 && ReducingCalorieNO >= 300){
            ReducingCalorieNO=300;
        }
        else if(reducenumber >= 200 && ReducingCalorieNO >= 200){
            ReducingCalorieNO=200;
        }
        else if(reducenumber >= 100 && ReducingCalorieNO >= 100){
            ReducingCalorieNO=100;
        }
        else{
            ReducingCalorieNO=0;
        }
        // The clamped value is displayed and the health need recomputed.
        etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
        HealthNeedKal(String.valueOf(dayneedkal),String.valueOf(ReducingCalorieNO));
    }
    //------------------------------------------------------------------------------
    // 方法：HealthNeedKal <= 吃的熱量=每日所需-消耗的熱量
    //------------------------------------------------------------------------------
    public void HealthNeedKal(String DayNeedKal, String ReduceKal){
        String HealthNeedKalNo;
        // Both arguments are decimal integer strings; example: 2500 and 300 give 2200. A
        // non-numeric argument throws NumberFormatException.
        HealthNeedKalNo=String.valueOf(Integer.valueOf(DayNeedKal)-Integer.valueOf(ReduceKal));
        tvHealthNeedKal.setText(HealthNeedKalNo);
    }
    //-----------------------------------------------------------------------------------------------------------
    //--------------------------------------- GetMemberGenderService ------------------------------------------
    public static final String GetMemberGenderService = "draveria_GET_MEMBER_GENDER_SERVICE";
    /**
     * Handles the gender reply: result 0 reads the isMale extra as a boolean, and every other
     * result sets false. The new gender is used at the next calculatorWeight call, not
     * immediately.
     */
    BroadcastReceiver onGetMemberGenderService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String result = intent.getExtras().getString("result");

            if (result.equals("0")) {
                String data = intent.getExtras().getString("isMale").toString();
                // parseBoolean gives true only for "true", ignoring case.
                isMale = Boolean.parseBoolean(data);
            } else if (result.equals("4")) {
                isMale = false;
            } else if (result.equals("2")) {
                isMale = false;
            } else {
                isMale = false;
            }
        }
    };

    //-----------------------------------------------------------------------------------------------------------
    //--------------------------------------- GetMemberPlanService ------------------------------------------
    public static final String GetMemberPlanService = "draveria_GET_MEMBER_PLAN_SERVICE";
    /**
     * Handles the existing plan reply: 0 fills the form, writes the plan locally and recomputes
     * calories; 4 and 2 hand off to commonfun; the progress dialog is closed on every result.
     */
    BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String result = intent.getStringExtra("result");

            if (result.equals("0")) {
                MemberPlan mp = (MemberPlan) intent.getParcelableExtra("data");
                // setData runs before updateLocalData so memberPlanId already holds the loaded id
                // there.
                setData(mp);
                updateLocalData(mp);
                // Runs once more after the form is complete so the displayed need reflects the
                // final level and weights.
                setDaykal();
            } else if (result.equals("4")) {
                NewOrEditMemberPlan.this.commonfun.goAndSetMemberPlan(NewOrEditMemberPlan.this, true);
            } else if (result.equals("2")) {
                NewOrEditMemberPlan.this.commonfun.Logout(NewOrEditMemberPlan.this, false);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    };

    //-----------------------------------------------------------------------------------------------------------
    //--------------------------------------- NewOrUpdateMemberPlanService ------------------------------------------
    public static final String NewOrUpdateMemberPlanService = "draveria_NEW_OR_UPDATE_MEMBER_PLAN_SERVICE";
    /**
     * Handles the save reply. On 0 the saved plan is written locally and the screen returns to
     * MyMainPage with memberplan set to true, after an alert when the start weight is in the msg3
     * or msg4 band; 4 hands off to commonfun, 2 logs out and goes to login, anything else shows a
     * toast.
     */
    BroadcastReceiver onNewOrUpdateMemberPlanService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // trim removes surrounding whitespace from the result code before comparison.
            String result = intent.getExtras().getString("result").trim();

            if (result.equals("0")) {
                // Uses mUpdateMP, the exact plan sent, so local records match what was saved.
                updateLocalData(mUpdateMP);
                //-- 儲存計劃成功，如果輸入體重包含過重、肥胖，才進行訊息提醒
                if (msg_wgtcontor.contains(msg3) || msg_wgtcontor.contains(msg4)) {
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(NewOrEditMemberPlan.this);
                    MyAlertDialog.setMessage(R.string.weight_over_alert);

                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Navigation waits until the user confirms the alert.
                            Intent intent = new Intent();
                            intent.setClass(NewOrEditMemberPlan.this, MyMainPage.class);
                            intent.putExtra("memberplan", "true");
                            startActivity(intent);
                            NewOrEditMemberPlan.this.finish();
                        }
                    };

                    MyAlertDialog.setNeutralButton(R.string.submit, OkClick);
                    MyAlertDialog.show();
                } else {
                    Intent i = new Intent();
                    i.setClass(NewOrEditMemberPlan.this, MyMainPage.class);
                    i.putExtra("memberplan", "true");
                    startActivity(i);
                    NewOrEditMemberPlan.this.finish();
                }
            } else if (result.equals("4")) {
                NewOrEditMemberPlan.this.commonfun.goAndSetMemberPlan(NewOrEditMemberPlan.this, true);
            } else if (result.equals("2")) {
                // The login user is read before logoutUser so the user name can still be passed to
                // the login screen.
                UserInfo userinfo = NewOrEditMemberPlan.this.dbHelper.getLoginUserInfo();
                NewOrEditMemberPlan.this.dbHelper.logoutUser();
                Intent it = new Intent();
                it.putExtra("name", userinfo.getUserName());
                it.setClass(NewOrEditMemberPlan.this, login.class);
                AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditMemberPlan.this);
                LayoutInflater inflater = LayoutInflater.from(NewOrEditMemberPlan.this);
                View msgView = inflater.inflate(R.layout.center_text_dialog, null);
                TextView message = (TextView) msgView.findViewById(R.id.tvMessage);
                message.setText(getString(R.string.cert_error));

                builder.setView(msgView).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(it);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                // Neither back nor an outside touch closes this dialog; its button is the only way
                // on, and it opens login and finishes.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                Toast.makeText(NewOrEditMemberPlan.this, R.string.unknow_error, 2000).show();
            }

            // Closed on every result code.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

    };

    /**
     * Sends a plan to the save service when online; the plan is stored in mUpdateMP first so the
     * reply handler can use it.
     */
    public void newOrUpdateMemberPlanService(MemberPlan UpdateMP) {
        if (commonfun.haveInternet(NewOrEditMemberPlan.this, true)) {
            mUpdateMP = UpdateMP;
            // The progress dialog stays up until the reply handler or onStop cancels it.
            progressDialog = ProgressDialog.show(NewOrEditMemberPlan.this, "", getResources().getString(R.string.processing), true);
            Intent intent = new Intent();
            intent.setClass(NewOrEditMemberPlan.this, NewOrUpdateMemberPlanService.class);
            // The plan travels as a one-element MemberPlan array under the MemberPlan key.
            intent.putExtra("MemberPlan", new MemberPlan[]{UpdateMP});
            startService(intent);
        }
    }

    /**
     * Writes a plan into the local database in three independent steps, weight records, user
     * weight and height, meal limits, so a failure in one is shown in a dialog and the next step
     * still runs.
     */
    public void updateLocalData(MemberPlan mp) {
        // The login user's name keys every write below.
        UserInfo userinfo = dbHelper.getLoginUserInfo();

        try {
            // Two records: the start values tagged B and the target values tagged T.
            dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(mp.getFtWeight()), String.valueOf(mp.getFtBodyFat()), String.valueOf(mp.getFtWaistline()), String.valueOf(mp.getFtButtocks()), "B");
            dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(mp.getTgWeight()), String.valueOf(mp.getTgBodyFat()), String.valueOf(mp.getTgWaistline()), String.valueOf(mp.getTgButtocks()), "T");

            //-- 新增計劃時，另外以起始體重新增一筆目前體重紀錄
            if(memberPlanId == -1) {
                // Tagged N, with the same start values as the B record.
                dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(mp.getFtWeight()), String.valueOf(mp.getFtBodyFat()), String.valueOf(mp.getFtWaistline()), String.valueOf(mp.getFtButtocks()), "N");
            }
        }
        catch(Exception e){
            // Each failure message names its step, here the weight records.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(e.toString()+" : update wgt (NewOrEditMemberPlan)");
            b.show();
        }

        try {
            //-- 新增計劃時登入者體重更新為起始體重，否則更新為目前體重
            if(memberPlanId == -1) {
                dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(mp.getFtWeight()));
            } else {
                dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(mp.getCurWeight()));
            }
            // Height is written in both cases.
            dbHelper.updateUserHeight(userinfo.getUserName(), String.valueOf(mp.getHeight()));
        }
        catch(Exception e){
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(e.toString()+" : update user wgt (NewOrEditMemberPlan)");
            b.show();
        }

        try {
            // Five meal limit entries: two of type 0 with zero times, then types 1, 2 and 3 for
            // breakfast, lunch and dinner.
            MealLimit[] mll = new MealLimit[5];

            String strMealType = "0";
            String strBeginTime = "00:00";
            String strEndTime = "00:00";
            mll[0] = new MealLimit(strMealType, strBeginTime, strEndTime);

            strMealType = "0";
            strBeginTime = "00:00";
            strEndTime = "00:00";
            mll[1] = new MealLimit(strMealType, strBeginTime, strEndTime);

            strMealType = "1";
            // Characters 11 to 16 of each stored timestamp give HH:mm, so the seconds of the
            // stored times are dropped.
            strBeginTime = mp.getBreakfastST().substring(11, 16);
            strEndTime = mp.getBreakfastET().substring(11, 16);
            mll[2] = new MealLimit(strMealType, strBeginTime, strEndTime);

            strMealType = "2";
            strBeginTime = mp.getLunchST().substring(11, 16);
            strEndTime = mp.getLunchET().substring(11, 16);
            mll[3] = new MealLimit(strMealType, strBeginTime, strEndTime);

            strMealType = "3";
            strBeginTime = mp.getDinnerST().substring(11, 16);
            strEndTime = mp.getDinnerET().substring(11, 16);
            mll[4] = new MealLimit(strMealType, strBeginTime, strEndTime);

            // Replaces the meal limits in one call with the whole array.
            dbHelper.updateMealLimit(mll);
        }
        catch(Exception e){
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(e.toString()+" : update mt (NewOrEditMemberPlan)");
            b.show();
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    //--------------------------------------- GetUserInfoService ------------------------------------------
    public static final String GetUserInfoService = "draveria_GET_USER_INFO_SERVICE";
    /**
     * Handles the user info reply: 0 and 4 both read the birthday and fill the age; 2 logs out
     * behind a blocking dialog; any other result shows the failed_to_get_age message.
     */
    BroadcastReceiver onGetUserInfoService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String result = intent.getStringExtra("result").trim();

            if (!result.equals("0") && !result.equals("4")) {
                if (result.equals("2")) {
                    UserInfo userinfo = NewOrEditMemberPlan.this.dbHelper.getLoginUserInfo();
                    NewOrEditMemberPlan.this.dbHelper.logoutUser();
                    Intent it = new Intent();
                    it.putExtra("name", userinfo.getUserName());
                    it.setClass(NewOrEditMemberPlan.this, login.class);

                    AlertDialog.Builder builder = new AlertDialog.Builder(NewOrEditMemberPlan.this);
                    LayoutInflater inflater = LayoutInflater.from(NewOrEditMemberPlan.this);
                    View msgView = inflater.inflate(R.layout.center_text_dialog, null);
                    TextView message = (TextView) msgView.findViewById(R.id.tvMessage);
                    message.setText(getString(R.string.cert_error));

                    builder.setView(msgView).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(it);
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    ShowMsgDialog(getResources().getString(R.string.failed_to_get_age));
                }
            } else {
                // getAge has to run before setText because the age field's watcher calls
                // calculatorWeight, which reads mAge.
                MemberData mem = (MemberData) intent.getParcelableExtra("data");
                getAge(mem.getBirDay());
                etAge.setText(String.valueOf(mAge));
            }
        }
    };

    public void getMemberPlanService() {
        // Skipped when hasDieat was cleared in onCreate; otherwise the progress dialog is shown
        // before the fetch and closed in onGetMemberPlanService.
        if (commonfun.haveInternet(NewOrEditMemberPlan.this, true) && hasDieat) {
            progressDialog = ProgressDialog.show(NewOrEditMemberPlan.this, "", getResources().getString(R.string.processing), true);
            Intent intent = new Intent();
            intent.setClass(NewOrEditMemberPlan.this, GetMemberPlanService.class);
            startService(intent);
        }
    }

    public void getUserInfoService() {
        // The answer goes to onGetUserInfoService.
        if (commonfun.haveInternet(NewOrEditMemberPlan.this, true)) {
            Intent intent = new Intent();
            intent.setClass(NewOrEditMemberPlan.this, GetUserInfoService.class);
            startService(intent);
        }
    }

    /**
     * Expects the birthday to start with yyyy-MM-dd and reads year, month and day by position.
     */
    private void getAge(String BD) {
        Calendar calendar = Calendar.getInstance();
        int todayyear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare with the month in the birthday
        // text, which counts from 1.
        int todaymonth = calendar.get(Calendar.MONTH) + 1;
        int todayday = calendar.get(Calendar.DAY_OF_MONTH);
        int BDyear = Integer.parseInt(BD.substring(0, 4));
        int BDmonth = Integer.parseInt(BD.substring(5, 7));
        int BDday = Integer.parseInt(BD.substring(8, 10));
        int age = todayyear - BDyear;

        // && binds tighter than ||, so the birthday counts as reached when the month matches and
        // today's day is not earlier, or when today's month is later. Example: birthday in month 6
        // on day 15; on month 6 day 14 the age is the year difference minus one, on day 15 or in
        // month 7 it is the full difference.
        if (todaymonth == BDmonth && todayday >= BDday || todaymonth > BDmonth) {
            mAge = age;
        } else {
            mAge = (age - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MyMainPage explicitly and finishes this screen instead of returning to
        // whatever started it.
        Intent intent = new Intent();
        intent.setClass(NewOrEditMemberPlan.this, MyMainPage.class);
        startActivity(intent);
        finish();
    }
}
