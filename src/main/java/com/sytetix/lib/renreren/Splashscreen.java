/*
 * Shows a splash layout with a slide-up transition. When the btget button is tapped, it closes
 * itself and opens RenreRenMainActivity.
 */
package com.sytetix.lib.renreren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytetix.lib.activity.R;

public class Splashscreen extends Activity implements View.OnClickListener {

	private Button btget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen_activity);
		overridePendingTransition(R.anim.slideup, R.anim.slideup);
		btget = (Button) findViewById(R.id.btget);
		btget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btget) {
			// Finishing here keeps the splash off the back stack, so pressing Back from
			// RenreRenMainActivity does not return to it.
			finish();
			startActivity(new Intent(Splashscreen.this, RenreRenMainActivity.class));
		}
	}

}
