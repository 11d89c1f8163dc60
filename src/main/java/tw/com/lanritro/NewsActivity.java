/*
 * Shows a list of news items fetched by GetNewsListService. onCreate sets up the custom title,
 * registers onGetNewsList_Service for the GetNewsList_Service action, then starts the service
 * behind a progress dialog if a connection is available, or otherwise shows a blocking message
 * that closes the activity. The receiver parses the broadcast's JSON into mNewsDataList, which
 * ListItemAdapter and the item-click handler both index by position; on failure it shows the same
 * kind of closing dialog. onDestroy unregisters the receiver registered in onCreate.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.service.GetNewsListService;
import com.zendarel.utility.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import tw.com.draveria.R;

public class NewsActivity extends MainActivity {
    private ListView mListView;
    private ArrayList<NewsData> mNewsDataList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Action the receiver is registered for in onCreate, with CATEGORY_DEFAULT added to the
     * filter; only broadcasts carrying this action reach onGetNewsList_Service.
     */
    public static final String GetNewsList_Service = "draveria_GETNEWSLISTSERVICE";
    /**
     * Handles the service's reply: cancels the progress dialog, then either fills the list or
     * shows a dialog whose only button finishes the activity.
     */
    BroadcastReceiver onGetNewsList_Service = new BroadcastReceiver() {
        // Kept across broadcasts, but every branch of onReceive assigns it before it is read, and
        // every path that sets it true also sets strMsg, so the message shown belongs to the
        // current broadcast.
        boolean isError = true;
        String strMsg="";
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.cancel();
            }

            // Requires a "result" string extra; trim lets a padded value such as " 0 " still match
            // the codes below.
            String result = intent.getExtras().getString("result").trim();
            // "0" means success; "5" selects the no-news message and any other value the
            // unknown-error message.
            if (result.equals("0")) {
                isError = false;
                String jsonData = intent.getStringExtra("jsonNews");
                try {
                    // Each element must be an object with string fields serverId, time, title,
                    // subtitle and newsUrl; a missing key or malformed JSON throws and is reported
                    // with the internet-error message.
                    JSONArray jsonarray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        String serverId = jsonarray.getJSONObject(i).getString("serverId");
                        String time = jsonarray.getJSONObject(i).getString("time");
                        String title = jsonarray.getJSONObject(i).getString("title");
                        String subtitle = jsonarray.getJSONObject(i).getString("subtitle");
                        String newsUrl = jsonarray.getJSONObject(i).getString("newsUrl");
                        mNewsDataList.add(new NewsData(serverId,time,title,subtitle,newsUrl));
                    }
                }catch(Exception e){
                    isError = true;
                    strMsg = getString(R.string.internet_error_please_try_again);
                }
            } else if (result.equals("5")) {
                isError = true;
                strMsg = getString(R.string.current_no_news);
            }else {
                isError = true;
                strMsg = getString(R.string.wrong_unknown);
            }

            if(isError){
                final AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
                View msgView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.center_text_dialog, null);
                ((TextView)msgView.findViewById(R.id.tvMessage)).setText(strMsg);

                builder.setView(msgView);
                builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                // Touching outside or pressing back cannot dismiss it, so the submit button, which
                // finishes the activity, is the only way out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }else{
                // The adapter wraps mNewsDataList itself, so row positions match the indexes the
                // item-click handler uses.
                ListItemAdapter adapter = new ListItemAdapter(NewsActivity.this,R.layout.news_item,mNewsDataList);
                mListView.setAdapter(adapter);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView or the window rejects it; the custom
        // title layout is applied only if the feature was granted.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.news);
        if ( customTitleSupported ) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        // These views come from the title bar layout, which exists only when the custom title was
        // applied, hence the null checks.
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if ( myTitleText != null ) {
            myTitleText.setText( R.string.strnews );
        }

        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setVisibility(View.INVISIBLE);
        }

        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
            myTitleImgView.setVisibility(View.INVISIBLE);
        }

        mListView = (ListView)findViewById(R.id.listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsData nd = mNewsDataList.get(position);
                Intent intent = new Intent();
                intent.setClass(NewsActivity.this,App_news_content.class);
                // Passes the clicked item's newsUrl as NewsURL, with a fixed NewsID of "0" and
                // ThenNewsContent set to true.
                intent.putExtra("ThenNewsContent", true);
                intent.putExtra("NewsID", "0");
                intent.putExtra("NewsURL", nd.newsUrl);
                startActivity(intent);
            }
        });

        // Registered before the service is started below, so the reply cannot arrive before the
        // receiver is listening.
        IntentFilter ifGetNewsList_Service = new IntentFilter(GetNewsList_Service);
        ifGetNewsList_Service.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13 an export flag can be given; RECEIVER_NOT_EXPORTED delivers only
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(onGetNewsList_Service,ifGetNewsList_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(onGetNewsList_Service,ifGetNewsList_Service);
        }

        // The dialog cannot be cancelled by the user and stays up until onReceive cancels it.
        if (commonfun.haveInternet(NewsActivity.this,false)) {
            progressDialog = ProgressDialog.show(NewsActivity.this, "", getResources().getString(R.string.processing), true, false);

            Intent intent = new Intent();
            intent.setClass(this,GetNewsListService.class);
            startService(intent);
        }else{
            final AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
            View msgView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.center_text_dialog, null);
            ((TextView)msgView.findViewById(R.id.tvMessage)).setText(getString(R.string.internet_error_please_try_again));

            builder.setView(msgView );
            builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the unconditional registration in onCreate; without it the receiver would
        // leak when the activity is destroyed.
        unregisterReceiver(onGetNewsList_Service);
    }

    /**
     * One parsed news entry: rows show title and subtitle, a click uses newsUrl, and serverId and
     * time are only stored.
     */
    private class NewsData{
        public String serverId;
        public String time;
        public String title;
        public String subtitle;
        public String newsUrl;

        public NewsData(String serverId, String time, String title, String subtitle, String newsUrl){
            this.serverId = serverId;
            this.time = time;
            this.title = title;
            this.subtitle = subtitle;
            this.newsUrl = newsUrl;
        }
    }

    /**
     * listItems is the same list handed to ArrayAdapter, so the row count and the lookups in
     * getView agree.
     */
    private class ListItemAdapter extends ArrayAdapter<NewsData> {
        int layoutResourceID;
        ArrayList<NewsData> listItems;

        public ListItemAdapter(Context context,int resid,ArrayList<NewsData> listitems) {
            super(context, resid, listitems);
            layoutResourceID =resid;
            listItems = listitems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call, using parent only for layout parameters without
            // attaching to it, then fills tvTitle and tvSubTitle from the entry at position.
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(layoutResourceID, parent, false);

            TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
            TextView tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);

            NewsData nd = listItems.get(position);

            tvTitle.setText(nd.title);
            tvSubTitle.setText(nd.subtitle);

            return view;
        }
    }
}
