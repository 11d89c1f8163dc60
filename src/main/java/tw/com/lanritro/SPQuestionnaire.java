/*
 * Collects answers to five yes/no questions, each shown as a left (yes) and right (no) button
 * pair, and sends them to SendGratificationService together with the comment id passed in by the
 * caller. Answers live in spYorN as "1" or "0", and every question starts as "1". Answering no to
 * question 3 opens a multi-choice dialog of six food groups, whose choices are encoded into
 * selectedStr. The title bar button builds the feed string and starts the service, then a
 * broadcast receiver registered in onCreate and unregistered in onDestroy gets the result code and
 * decides where to go next.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.service.SendGratificationService;
import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class SPQuestionnaire extends ActivityNoMenu {
    /**
     * Questions are numbered 1 to 5 against this size of 6, so every loop and array access here
     * starts at index 1.
     */
    private int questionnaire_number = 6;   // 指定幾題
    Button[] btnLeft = new Button[questionnaire_number];
    Button[] btnRight = new Button[questionnaire_number];
    /**
     * Text colour of the chosen half of a pair; nonfcous_color is used for the other half.
     */
    public final int fcous_color = Color.BLACK;
    public final int nonfcous_color = 0xff93845f;
    private ProgressDialog progressDialog;
    /**
     * Checked state of the six food groups, kept across dialog openings, so reopening the dialog
     * shows earlier ticks again.
     */
    boolean[] selected = {false, false, false, false, false, false};
    /**
     * Only question 3 is flagged, so it is the only one whose extra choices can be appended to the
     * feed.
     */
    boolean[] isMultiChoice = {false, false, false, true, false, false};
    /**
     * Filled only when the food-group dialog is confirmed; it stays empty until then.
     */
    String selectedStr = "";
    private static String[] arr_meal_type_name = {"全穀根莖類", "豆魚肉蛋類",
            "蔬菜類", "水果類", "低脂乳品類", "油脂與堅果種子類"};
    String[] spYorN = new String[questionnaire_number];
    /**
     * Action of the broadcast the service sends back; the receiver filter below is built from it.
     */
    public static final String SendGratificationService = "draveria_SED_GRATIFICATION_SERVICE";
    private String commentid = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.spquestionnaire);
        if (customTitleSupported)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.strspquestionnaire);
            myTitleText.setVisibility(View.VISIBLE);
        }

        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strSend);
            myTitleBtn.setVisibility(View.VISIBLE);
        }

        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
            myTitleImgView.setVisibility(View.INVISIBLE);

        btnLeft[1] = (Button) findViewById(R.id.bt_left1);
        btnRight[1] = (Button) findViewById(R.id.bt_right1);
        // Right buttons start without the highlight background, which matches the default "1"
        // (yes) answer set below.
        btnRight[1].setBackgroundDrawable(null);

        btnLeft[2] = (Button) findViewById(R.id.bt_left2);
        btnRight[2] = (Button) findViewById(R.id.bt_right2);
        btnRight[2].setBackgroundDrawable(null);

        btnLeft[3] = (Button) findViewById(R.id.bt_left3);
        btnRight[3] = (Button) findViewById(R.id.bt_right3);
        btnRight[3].setBackgroundDrawable(null);

        btnLeft[4] = (Button) findViewById(R.id.bt_left4);
        btnRight[4] = (Button) findViewById(R.id.bt_right4);
        btnRight[4].setBackgroundDrawable(null);

        btnLeft[5] = (Button) findViewById(R.id.bt_left5);
        btnRight[5] = (Button) findViewById(R.id.bt_right5);
        btnRight[5].setBackgroundDrawable(null);

        for (int i = 1; i < questionnaire_number; i++) {
            spYorN[i] = "1";
        }

        // The caller passes the id as a string extra; it stays empty when the extra is missing.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("commentid") != null) {
            commentid = getIntent().getExtras().getString("commentid");
        }

        IntentFilter ifSendGratificationService = new IntentFilter(SendGratificationService);
        ifSendGratificationService.addCategory(Intent.CATEGORY_DEFAULT);
        // The overload taking a flag exists from API 33, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onSendGratificationService, ifSendGratificationService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onSendGratificationService, ifSendGratificationService);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a still-showing progress dialog when the screen leaves the foreground.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(onSendGratificationService);
        super.onDestroy();
    }

    public void onClickTitleBarButton(View view) {

        SendGratificationService();
    }

    /**
     * Ends the wait started by SendGratificationService and maps the result code: "0" moves on,
     * "4" and "2" show a message that leads back to the main page, and any other code shows a
     * retry message.
     */
    private BroadcastReceiver onSendGratificationService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            String result = intent.getExtras().getString("result");
            if (result.equals("0")) {
                GoToSPNewPage();
            } else if (result.equals("4")) {
                ShowMsgDialog(result, "減重計畫到期(" + result + ")");
            } else if (result.equals("2")) {
                ShowMsgDialog(result, "帳號或密碼錯誤(" + result + ")");
            } else {
                ShowMsgDialog(result, "上傳至伺服器失敗,請重新傳送一次(" + result + ")");
            }
        }
    };

    /**
     * Shows a non-cancelable-looking progress dialog that the receiver or onStop later closes.
     */
    private void SendGratificationService() {
        progressDialog = ProgressDialog.show(this, "", "處理中...", true);

        Intent intent = new Intent();
        intent.setClass(this, SendGratificationService.class);

        // Example: answers 1,1,0,1,1 with the first and third groups ticked give "11011" + ":" +
        // "3A101000" = "11011:3A101000"; if every answer is yes the feed is just "11111:".
        String strfeed = "";
        for (int i = 1; i < questionnaire_number; i++)
            strfeed = strfeed + spYorN[i];
        strfeed = strfeed + ":";
        // The extra choices are appended only when the multi-choice question is answered no, so
        // picking yes after no drops them.
        for (int i = 1; i < questionnaire_number; i++) {
            if (isMultiChoice[i])
                if (spYorN[i].equals("0")) // 選擇 No
                    strfeed = strfeed + selectedStr;
        }

        Log.i("SPQuestionnaire", "strfeed =" + strfeed);
        // Sent under "commentId", while this screen reads "commentid" from its own intent.
        intent.putExtra("commentId", commentid);
        intent.putExtra("feed", strfeed);
        startService(intent);

    }

    private void GoMainPage() {
        Intent intent = new Intent();
        intent.setClass(this, MyMainPage.class);
        startActivity(intent);
    }

    /**
     * For codes "4" and "2" the OK button opens the main page; for any other code it only closes
     * the dialog, leaving the user here to send again.
     */
    private void ShowMsgDialog(final String index, String Msg) {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setMessage(Msg);

		/* 定義Button事件 */
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /* 計畫到期或帳密錯誤時跳回主畫面 */
                if (index.equals("4") || index.equals("2")) {
                    GoMainPage();
                }
            }
        };

		/* 建立Button */
        MyAlertDialog.setNeutralButton("確定", OkClick);

		/* 顯示出AlertDialog */
        MyAlertDialog.show();
    }

    /**
     * Finishing removes the questionnaire from the back stack, so back from the new page does not
     * return here.
     */
    protected void GoToSPNewPage() {
        Intent intent = new Intent();
        intent.setClass(this, SPNewMainPage.class);
        startActivity(intent);
        finish();
    }

    //按鈕Yes1的onClick事件
    public void onClickYes1(View V) {
        setLeftButton(1);
        spYorN[1] = "1";
    }

    //按鈕No1的onClick事件
    public void onClickNo1(View V) {
        setRightButton(1);
        spYorN[1] = "0";
    }

    //按鈕Yes2的onClick事件
    public void onClickYes2(View V) {
        setLeftButton(2);
        spYorN[2] = "1";
    }

    //按鈕No2的onClick事件
    public void onClickNo2(View V) {
        setRightButton(2);
        spYorN[2] = "0";
    }

    //按鈕Yes3的onClick事件
    public void onClickYes3(View V) {
        setLeftButton(3);
        spYorN[3] = "1";
    }

    //按鈕No3的onClick事件
    public void onClickNo3(View V) {
        setRightButton(3);
        // The dialog is shown asynchronously, so spYorN[3] is set right after, before the user
        // picks anything.
        showDialogButtonClick();
        spYorN[3] = "0";
    }

    //按鈕Yes4的onClick事件
    public void onClickYes4(View V) {
        setLeftButton(4);
        spYorN[4] = "1";
    }

    //按鈕No4的onClick事件
    public void onClickNo4(View V) {
        setRightButton(4);
        spYorN[4] = "0";
    }

    //按鈕Yes5的onClick事件
    public void onClickYes5(View V) {
        setLeftButton(5);
        spYorN[5] = "1";
    }

    //按鈕No5的onClick事件
    public void onClickNo5(View V) {
        setRightButton(5);
        spYorN[5] = "0";
    }

    /**
     * Marks the yes half as chosen with the tab background and focus colour and clears the no
     * half; setRightButton does the reverse.
     */
    private void setLeftButton(int index) {
        btnLeft[index].setBackgroundResource(R.drawable.tabswitcher_short);
        btnLeft[index].setTextColor(fcous_color);
        btnRight[index].setBackgroundDrawable(null);
        btnRight[index].setTextColor(nonfcous_color);
    }

    private void setRightButton(int index) {
        btnLeft[index].setBackgroundDrawable(null);
        btnLeft[index].setTextColor(nonfcous_color);
        btnRight[index].setBackgroundResource(R.drawable.tabswitcher_short);
        btnRight[index].setTextColor(fcous_color);
    }

    private void showDialogButtonClick() {
        if (SPQuestionnaire.arr_meal_type_name != null) {
            // Create a alert dialog builder.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Set dialog title.
            builder.setTitle("我還缺少");
            // Passing selected as the checked items makes the dialog start from the previous
            // choices, and the listener keeps the array in step with each tick.
            builder.setMultiChoiceItems(SPQuestionnaire.arr_meal_type_name, selected, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    selected[which] = isChecked;
                }
            }).setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilt from scratch on each OK as "3A" plus one digit per group in list
                    // order, e.g. ticking only the second group gives "3A010000".
                    selectedStr = "3A";
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i])
                            selectedStr = selectedStr + "1";
                        else
                            selectedStr = selectedStr + "0";
                    }
                }
            });

            // Create the alert dialog and show it.
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
