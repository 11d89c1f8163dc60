/*
 * Shows a four-page scale manual as a swipeable Gallery, with a row of four dot images marking the
 * current page. onCreate sets up the custom title bar, collects the dots and attaches
 * ManualAdapter, which inflates one page layout per position. The selection listener then moves
 * the highlight from the previously selected dot to the new one. The title bar button closes the
 * screen.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.draveria.R;

public class ManualScaleActivity extends Activity {

	private Gallery mGallery;
	private ImageView[] mImgDots;
	/**
	 * Must equal both the number of page layouts and the number of dot views, because the listener
	 * indexes mImgDots with position % TOTAL_PAGES.
	 */
	private final int TOTAL_PAGES = 4;
	private int mIntCurrentPosition = 0;
	private int[] mIntLayoutResIDs = {
			R.layout.manual_scale1,
			R.layout.manual_scale2,
			R.layout.manual_scale3,
			R.layout.manual_scale4
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, and the custom title
        // layout is applied only when the request succeeds.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.manual_scale_layout);

        if ( customTitleSupported ){
    		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			}
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if ( myTitleText != null ) {
        	myTitleText.setText(R.string.measure_title);
        }
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if ( myTitleBtn != null ) {
        	myTitleBtn.setVisibility(View.VISIBLE);
        	myTitleBtn.setText(R.string.strNotificationOff);
        	myTitleBtn.setBackgroundColor(0);
        }
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if ( myTitleImgView != null ) {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
        mImgDots = new ImageView[TOTAL_PAGES];
        mGallery = (Gallery) findViewById(R.id.manual_gallery);
        View vDots = findViewById(R.id.manual_dots);
        mImgDots[0] = (ImageView) vDots.findViewById(R.id.dot_1);
        mImgDots[1] = (ImageView) vDots.findViewById(R.id.dot_2);
        mImgDots[2] = (ImageView) vDots.findViewById(R.id.dot_3);
        mImgDots[3] = (ImageView) vDots.findViewById(R.id.dot_4);
        ManualAdapter adapter = new ManualAdapter(this);
        mGallery.setAdapter(adapter);
        mGallery.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	/**
	 * Handler for the title bar button made visible in onCreate; it only finishes the activity.
	 */
	public void onClickTitleBarButton(View v) {

		finish();
	}
	public class ManualAdapter extends BaseAdapter {

		private Context m_context;
		
		public ManualAdapter(Context context) {

			m_context = context;
		}
		
		@Override
		public int getCount() {

			return mIntLayoutResIDs.length;
		}
		@Override
		public Object getItem(int position) {
			
			return position;
		}
		@Override
		public long getItemId(int position) {

			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();
			// getCount returns the array length, so position already falls within 0..3 and the
			// modulo leaves it unchanged. A fresh page is inflated on every call; convertView is
			// not reused.
			View view = inflater.inflate(mIntLayoutResIDs[position % mIntLayoutResIDs.length], parent, false);
			return view;
		}
	}
	
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Example: going from page 1 to page 2 resets dot 1 to normal and marks dot 2 active.
			// On the first call, both prepos and pos are 0, so dot 0 ends up active.
			int pos = position % TOTAL_PAGES;
			int prepos = mIntCurrentPosition % TOTAL_PAGES;
			mImgDots[prepos].setImageResource(R.drawable.dot_normal);
			mImgDots[pos].setImageResource(R.drawable.dot_activite);
			mIntCurrentPosition = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
