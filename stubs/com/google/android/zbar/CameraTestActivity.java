// Stand-in for the ZBar camera QR scanner activity (no camera here): the band's QR code text is typed in and returned as the "MacAddress" extra.
package com.google.android.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** OK returns RESULT_OK with the typed text; Back leaves the default RESULT_CANCELED. */
public class CameraTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(this);
		message.setText("Camera not available. Type the band's QR code (MAC address, e.g. 0123456789AB or 0123456789AB,A883):");
		final EditText code = new EditText(this);
		code.setSingleLine(true);
		code.setHint("QR");
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("MacAddress", code.getText().toString().trim()));
				finish();
			}
		});
		layout.addView(message);
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}
