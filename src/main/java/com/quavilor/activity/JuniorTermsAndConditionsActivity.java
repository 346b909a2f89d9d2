/*
 * Shows a school's policy page in a WebView and, when a kid is involved, records that kid's
 * acceptance of the policy. When getApplicationUserType() is 1, onCreate takes the school id from
 * a kid (the "kidobject" extra or the super kid); otherwise it uses the school id in preferences.
 * GetSchoolsTerms then fetches the School object and the kid's ChildAdditionalDetails in the
 * background. Its onPostExecute loads termsURL and uses policyAccepted to set isAccepted, the
 * button text, the kid's local flag and an "Accepted By" line. acceptPolicy writes the acceptance
 * fields to the details object and, once the save succeeds, updates the kid locally and closes the
 * screen.
 */
package com.quavilor.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JuniorTermsAndConditionsActivity extends JuniorBaseActivity {

	String schoolId;
	ParseObject schoolObject;
	Kid kid;
	ParseObject kidDetailsObject;
	WebView termsWebView;
	TextView titleTv, acceptedTv;
	Button acceptButton;
	/**
	 * Starts as true, so a user with no kid can leave freely; only the not-accepted branch for a
	 * kid sets it to false.
	 */
	boolean isAccepted = true;
	private GifImageView progressSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junior_terms_and_coditions);
		termsWebView = (WebView) findViewById(R.id.terms_view);
		acceptButton = (Button) findViewById(R.id.accept_button);
		acceptedTv = (TextView) findViewById(R.id.acceptedTv);
		// The button stays unclickable until GetSchoolsTerms succeeds and its onPostExecute
		// enables it.
		acceptButton.setClickable(false);
		acceptedTv.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.title);
		progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
		try {
			InputStream inputStream = getAssets().open("junior_loading_icon.gif");

			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			inputStream.close();
			progressSpinner.setBytes(bytes);
			progressSpinner.startAnimation();

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (JuniorBaseActivity.getApplicationUserType() == 1) {
			Bundle extras = getIntent().getExtras();
			Serializable o = extras.getSerializable("kidobject");
			if (o != null) {
				kid = (Kid) o;
			}
			if (kid == null) {
				kid = getSuperKid();
			}
			schoolId = kid.getParseKidSchoolId();
			if (isMultiKid()) {
				// With several kids, the title names the kid whose school policy is shown.
				titleTv.setText("SCHOOL POLICY(" + kid.getName() + ")");
			}
		} else {
			schoolId = juniorPreferences.getSchoolID();
		}
		GetSchoolsTerms getSchoolsTerms = new GetSchoolsTerms();
		getSchoolsTerms.execute();

	}

	public void goBack(View v) {
		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
		if (isAccepted) {
			finish();
		} else {
			Toast.makeText(getApplicationContext(), "Please accept school policy.", Toast.LENGTH_SHORT).show();

		}

	};

	private void showProgress(final int visbility) {

		if (progressSpinner != null) {
			progressSpinner.setVisibility(visbility);
		}

	}

	public class GetSchoolsTerms extends AsyncTask<ParseObject, ParseObject, Boolean> {

		String termsUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(ParseObject... params) {

			// Fetch the school and the kid's additional details
			try {
				// A ParseException returns FALSE and shows a retry toast; a School without
				// termsURL still returns TRUE, but no page loads.
				schoolObject = ParseUtil.getParseObject("School", schoolId);
				if (kid != null) {		// a parent's kid; staff read the school's policy alone
					kidDetailsObject = ParseUtil.getFirstParseObject("ChildAdditionalDetails", "kidId", kid.getObjectId());
				}
				if (schoolObject != null) {
					if (schoolObject.get("termsURL") != null) {
						termsUrl = schoolObject.getString("termsURL");
					}
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
				return Boolean.FALSE;
			}

			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				showProgress(View.GONE);
				Toast.makeText(getApplicationContext(), "Please try after sometime", Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is enabled after any successful fetch, even when no terms URL was found.
			acceptButton.setClickable(true);
			if (termsUrl != null) {
				loadUrl(termsUrl);
				// A missing policyAccepted field counts as not accepted, the same as false.
				if (kidDetailsObject != null && kidDetailsObject.get("policyAccepted") != null
						&& kidDetailsObject.getBoolean("policyAccepted")) {
					isAccepted = true;
					acceptButton.setText("ACCEPTED");
					// Copies the server's acceptance into the local kid record; a local SQL
					// failure is only logged and the display continues.
					kid.setPolicyAccepted(true);
					try {
						DBUtil.updateKid(kid);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					try {
						// policyAcceptedBy holds a user id, which is looked up first as a parent
						// and then as a kid. The line reads "Accepted By: name(relation) on
						// dd/MM/yyyy." for a parent and has no relation for a kid. If neither
						// lookup finds the id, acceptedTv stays hidden.
						Parent parent = DBUtil.getParentUsingId(kidDetailsObject.getString("policyAcceptedBy"));
						if (parent != null) {
							acceptedTv.setText("Accepted By: ");
							acceptedTv.append(parent.getName());
							acceptedTv.append("(");
							acceptedTv.append(parent.getRelation());
							acceptedTv.append(") on ");
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
							acceptedTv.append(sdf.format(kidDetailsObject.getDate("policyAcceptedOn")));
							acceptedTv.append(".");
							acceptedTv.setVisibility(View.VISIBLE);
						} else {
							Kid kid = DBUtil.getKid(kidDetailsObject.getString("policyAcceptedBy"));
							if (kid != null) {
								acceptedTv.setText("Accepted By: ");
								acceptedTv.append(kid.getName());
								acceptedTv.append(" on ");
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								acceptedTv.append(sdf.format(kidDetailsObject.getDate("policyAcceptedOn")));
								acceptedTv.append(".");
								acceptedTv.setVisibility(View.VISIBLE);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else if (kid != null) {
					acceptButton.setText("ACCEPT");
					isAccepted = false;
					kid.setPolicyAccepted(false);
					try {
						DBUtil.updateKid(kid);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * JavaScript is enabled, and the wide viewport and overview mode fit the page to the screen
	 * width. The progress spinner is hidden as soon as the page starts loading and again when it
	 * finishes.
	 */
	public void loadUrl(String url) {
		WebSettings webSettings = termsWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		termsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress(View.GONE);
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showProgress(View.GONE);
			};

		});
		termsWebView.loadUrl(url);
	}

	/**
	 * Click handler for the accept button; it needs a network connection and does nothing further
	 * once the policy is accepted.
	 */
	public void onClickAcceptButton(View v) {
		if (!checkNetworkConnection()) {
			Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		} else {
			if (isAccepted) {
				Toast.makeText(getApplicationContext(), "School policy already accepted.", Toast.LENGTH_SHORT).show();
			} else {
				acceptPolicy();
			}
		}
	}

	public void acceptPolicy() {

		try {
			// Reuses the fetched details object so the existing record is updated; a new
			// ChildAdditionalDetails is created only if none was found for this kid.
			if (kidDetailsObject == null) {
				kidDetailsObject = new ParseObject("ChildAdditionalDetails");
			}
			kidDetailsObject.put("kidId", kid.getObjectId());
			kidDetailsObject.put("policyAccepted", true);
			kidDetailsObject.put("policyAcceptedOn", new Date());
			// The acceptor is stored as the current user id, which GetSchoolsTerms later resolves
			// to a parent or kid name.
			kidDetailsObject.put("policyAcceptedBy", juniorPreferences.getUserID());

			kidDetailsObject.saveInBackground(new SaveCallback() {

				@Override
				public void done(com.parse.ParseException e) {
					if (e == null) {
						isAccepted = true;
						acceptButton.setText("ACCEPTED");
						kid.setPolicyAccepted(true);
						try {
							DBUtil.updateKid(kid);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						// The screen closes only after the server save succeeds; on failure a
						// toast appears and the user can tap accept again.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "Please try after sometime", Toast.LENGTH_SHORT).show();
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
