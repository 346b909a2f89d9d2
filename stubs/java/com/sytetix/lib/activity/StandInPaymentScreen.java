// Stand-in for payment services that can't be had here: the plain screen their stand-ins show.
package com.sytetix.lib.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message that the payment service is not available and a Back button that closes the screen. */
public final class StandInPaymentScreen {

    private StandInPaymentScreen() {
    }

    public static View build(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText("The payment service is not available here. No payment was made.");
        layout.addView(message);
        Button back = new Button(activity);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        layout.addView(back);
        return layout;
    }
}
