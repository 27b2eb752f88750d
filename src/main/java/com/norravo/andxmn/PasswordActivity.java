/*
 * Checks a typed password against the "pword" extra and reports the outcome to the caller. A match
 * returns RESULT_OK with result "SUCCESS". Any other entry returns RESULT_CANCELED after a toast.
 * Both paths close the activity.
 */
package com.norravo.andxmn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PasswordActivity extends Activity {

	Button btnPWSubmit;
	EditText etPW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the extra is absent, sPword is null, so equals is always false and every entry is
		// rejected.
		final String sPword = getIntent().getStringExtra("pword");
		setContentView(R.layout.activity_password);
		btnPWSubmit = findViewById(R.id.btnPWSubmit);
		etPW = findViewById(R.id.etPW);
		btnPWSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The comparison is exact and case-sensitive.
				if (etPW.getText().toString().equals(sPword)) {
					Intent myIntent = new Intent();
					myIntent.putExtra("result", "SUCCESS");
					setResult(RESULT_OK, myIntent);
					finish();
				} else {
					Intent myIntent = new Intent();
					setResult(RESULT_CANCELED, myIntent);
					Toast.makeText(getApplicationContext(),
							"Password incorrect - returning to application",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

}
