/*
 * Shows one message received through intent extras: an avatar, a label for news, a Q&A answer or a
 * reminder, a phone number, a date, the HTML message body in a WebView and a query number. Tapping
 * the phone field dials that number. When the NeedFeed extra is "1", the back key opens
 * SPQuestionnaire for the same comment instead of leaving.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.ActivityNoMenu;

import java.io.IOException;
import java.text.SimpleDateFormat;

import tw.com.draveria.R;

public class SPSuggestion extends ActivityNoMenu {
    private TextView tvSPName;
    private ImageView ivAvatar;
    private WebView wvComment;
    private TextView tvPhone;
    private TextView tvCommentDate;
    private TextView tvCommentId;
    private TextView tvBG;
    /**
     * Read from the "NeedFeed" extra; "1" sends back presses to the questionnaire.
     */
    private String NeedFeed;
    private int commentid;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sp_suggestion);
        if (customTitleSupported)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.strSPSuggestion);
            myTitleText.setVisibility(View.INVISIBLE);
        }

        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strReply);
            myTitleBtn.setVisibility(View.INVISIBLE);
        }


        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
            myTitleImgView.setVisibility(View.INVISIBLE);


        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvSPName = (TextView) findViewById(R.id.tvSPName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvCommentDate = (TextView) findViewById(R.id.tvCommentDate);
        tvBG = (TextView) findViewById(R.id.tvBG);
        tvCommentId = (TextView) findViewById(R.id.tvCommentId);

        wvComment = (WebView) findViewById(R.id.wvComment);
        // The message HTML can hold script tags, so JavaScript is turned on for this view.
        wvComment.getSettings().setJavaScriptEnabled(true); // web 有Script Tags 使用

        String profileimgurl = getIntent().getExtras().getString("profileimgurl");
        // Keeps the part after the last slash, e.g. "a/b/p.png" gives "p.png"; with no slash
        // lastIndexOf returns -1 and the whole string is kept.
        String picName = profileimgurl.substring(profileimgurl.lastIndexOf("/") + 1, profileimgurl.length());
        // Default image names use the bundled drawable; other names go through
        // commonfun.loadBitmap, and on IOException the avatar keeps its layout image.
        if (picName.contains("pic_mug_shot") || picName.contains("expert_default_image")) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.expert_default_image);
            ivAvatar.setImageBitmap(bm);
        } else {
            try {
                ivAvatar.setImageBitmap(commonfun.loadBitmap(this, picName, 85));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String spname = getIntent().getExtras().getString("spname");
        tvPhone.setText(getIntent().getExtras().getString("phone"));

        //檢查是否為系統通知
        String isnews = getIntent().getExtras().getString("isnews");
        String isQA = getIntent().getExtras().getString("isQA");
        NeedFeed = getIntent().getExtras().getString("NeedFeed");

        // News is checked before Q&A, so a message flagged as both shows the news label; every
        // branch shows txdate as the date.
        if (isnews.equals("1")) {
            String txdate = getIntent().getExtras().getString("txdate");
            tvSPName.setText(getResources().getString(R.string.healthy_news));
            tvCommentDate.setText(txdate);
        } else if (isQA.equals("1")) {
            String txdate = getIntent().getExtras().getString("txdate");
            tvSPName.setText(getResources().getString(R.string.question_answer));
            tvCommentDate.setText(txdate);
        } else {
            String txdate = getIntent().getExtras().getString("txdate");
            String commentdate = getIntent().getExtras().getString("commentdate");
            String two_week_day = String.valueOf(CommonFunction.getBeforeAfterDate(commentdate, 6));
            SimpleDateFormat df = new SimpleDateFormat("MM/dd");
            String two_week_daystr = commentdate.substring(commentdate.indexOf("/") + 1, commentdate.length());
            tvSPName.setText(getResources().getString(R.string.reminding));
            tvCommentDate.setText(txdate);
        }

        if (tvBG.getBackground() != null)
            tvBG.getBackground().setAlpha(160);
        String comment = getIntent().getExtras().getString("comment");

        // Wraps the body in a page that declares UTF-8 so Chinese text renders correctly.
        String head = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>";
        comment = head + comment;
        comment = comment + "</body></html>";

        Configuration conf = getResources().getConfiguration();
        int orient = conf.orientation;
        // In landscape the page starts at 200 percent zoom.
        if (orient == Configuration.ORIENTATION_LANDSCAPE)
            wvComment.setInitialScale(200);

        wvComment.loadDataWithBaseURL(null, comment, "text/html", "UTF-8", null);

        commentid = getIntent().getExtras().getInt("commentid");
        // Q&A ids get an "A" prefix, e.g. commentid 57 shows "查詢序號：A57".
        if (isQA.equals("1")) {
            tvCommentId.setText("查詢序號：A" + String.valueOf(commentid));
        } else {
            tvCommentId.setText("查詢序號：" + String.valueOf(commentid));
        }
    }

    //撥打電話的onClick事件
    public void onCalling(View view) {

        try {
            // Dashes are removed before dialing, e.g. "02-1234-5678" becomes "0212345678".
            String inputStr = tvPhone.getText().toString().replaceAll("-", "");
            Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel://" + inputStr));
            startActivity(myIntentDial);

        } catch (Exception e) {
            // Any exception from starting the call, such as a missing call permission, is shown as
            // a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onBackPressed() {
        // When true, super is not called, so this screen stays on the stack under the
        // questionnaire, which gets the id as a string extra.
        if (NeedFeed.equals("1")) {
            Intent intent = new Intent();
            intent.setClass(this, SPQuestionnaire.class);
            intent.putExtra("commentid", Integer.toString(commentid));
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

}
