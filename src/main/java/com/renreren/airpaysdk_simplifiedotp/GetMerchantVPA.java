package com.renreren.airpaysdk_simplifiedotp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renreren.airpaysdk_simplifiedotp.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetMerchantVPA extends AsyncTask<Void, Void, Byte> {

    /**
     * Shared with the caller and changed in place by doInBackground and UPI.
     */
    private UserInfo user;
    /**
     * Used both to post Toasts on the UI thread and to start the payment chooser for a result.
     */
    private Activity ctx;
    /**
     * Endpoint for the POST; only the three-argument constructor sets it.
     */
    private String sVpa_url;
    /**
     * Set by UPI just before it becomes the data of the chooser Intent.
     */
    private Uri myAction;


    public GetMerchantVPA(UserInfo user, String sVpa_url, Activity ctx) {
        this.user = user;
        this.sVpa_url = sVpa_url;
        this.ctx = ctx;
    }

    /**
     * Leaves sVpa_url unset; only the three-argument constructor supplies the endpoint
     * doInBackground posts to.
     */
    public GetMerchantVPA(UserInfo user, Activity ctx) {
        this.user = user;
        this.ctx = ctx;
    }

    public GetMerchantVPA() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on a worker thread: builds a form-encoded POST from UserInfo getters, parses the body
     * as JSON and records the outcome in UserInfo; fields set before any exception stay set.
     */
    @Override
    protected Byte doInBackground(Void... strings) {

        HttpClient httpClient = new DefaultHttpClient();
        try {

            HttpPost httpPost = new HttpPost(sVpa_url);
            httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mercid", user.getsMerchantId()));
            nameValuePairs.add(new BasicNameValuePair("privatekey", user.getsPrivateKey()));
            // chmod is fixed to upi whatever getsMode holds, and outputFormat asks for the JSON
            // that the parse below expects.
            nameValuePairs.add(new BasicNameValuePair("chmod", "upi"));
            nameValuePairs.add(new BasicNameValuePair("outputFormat", "json"));
            nameValuePairs.add(new BasicNameValuePair("checksum", user.getsChecksum()));
            nameValuePairs.add(new BasicNameValuePair("orderid", user.getsOrderId()));
            nameValuePairs.add(new BasicNameValuePair("amount", user.getsAmount()));
            nameValuePairs.add(new BasicNameValuePair("buyerEmail", user.getsEmail()));
            nameValuePairs.add(new BasicNameValuePair("buyerPhone", user.getsPhone()));
            nameValuePairs.add(new BasicNameValuePair("buyerFirstName", user.getsFName()));
            nameValuePairs.add(new BasicNameValuePair("buyerLastName", user.getsLName()));
            nameValuePairs.add(new BasicNameValuePair("buyerAddress", user.getsAddress()));
            nameValuePairs.add(new BasicNameValuePair("buyerCity", user.getsCity()));
            nameValuePairs.add(new BasicNameValuePair("buyerState", user.getsState()));
            nameValuePairs.add(new BasicNameValuePair("buyerCountry", user.getsCountry()));
            nameValuePairs.add(new BasicNameValuePair("currency", user.getsCurrency()));
            nameValuePairs.add(new BasicNameValuePair("isocurrency", user.getsIsoCurrency()));
            // mer_dom carries sBase64, which UserInfo only gets through setsBase64, not from the
            // Bundle.
            nameValuePairs.add(new BasicNameValuePair("mer_dom", user.getsBase64()));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);


            // A null or empty body marks UPI unsupported without any parse.
            if (response != null) {
                if (response.length() > 0) {

                    JSONObject obj = new JSONObject(response);

                    // getString coerces values, so a numeric 200 also matches; a missing status
                    // throws and ends in the catch.
                    if (obj.getString("status").equalsIgnoreCase("200")) {

                        // A 200 reply without merchant_vpa changes nothing, not even isUpi.
                        if (obj.has("merchant_vpa")) {
                            user.setsStatus(obj.getString("status"));
                            user.setsVPA(obj.getString("merchant_vpa"));
                            // merchant_name and the id key are required here: getString throws if
                            // either is absent, skipping every later step.
                            user.setsVPAName(obj.getString("merchant_name"));
                            user.setsVPANote("Pay to " + obj.getString("merchant_name"));
                            // The same server id serves as the transaction id and as the tr
                            // parameter of the UPI link.
                            user.setsAPtxnId(obj.getString("renreren_id"));
                            user.setsTr_Value(obj.getString("renreren_id"));

                            // A server amount, when present, replaces the order amount used as am
                            // in the link.
                            if (obj.has("amount")) {
                                user.setsSurchargeAmount_intent("" + obj.getString("amount"));
                            } else {
                                user.setsSurchargeAmount_intent(user.getsAmount());
                            }

                            if (obj.has("td")) {
                                user.setsTid_Value(obj.getString("td"));
                            }

                            if (obj.has("mc")) {
                                user.setsMc_Value(obj.getString("mc"));
                            }

                            if (obj.has("onlyqrintent")) {
                                user.setsOnlyqrintent(obj.getString("onlyqrintent"));
                            }


                            // A QR string marks UPI available at once, and UPI later uses it as
                            // the URI instead of building one.
                            if (obj.has("qr_string")) {
                                user.setsQr_string(obj.getString("qr_string"));
                                user.setUpi(true);
                            }


                            // QR-intent-only failure: mode upi, onlyqrintent Y, no QR string and
                            // no id or VPA show a Toast, posted via runOnUiThread because this
                            // runs off the UI thread; isUpi is not touched.
                            if (user.getsMode().equalsIgnoreCase("upi") && user.getsOnlyqrintent() != null && user.getsOnlyqrintent().equalsIgnoreCase("Y") && TextUtils.isEmpty(user.getsQr_string()) && (TextUtils.isEmpty(user.getsAPtxnId()) || TextUtils.isEmpty(user.getsVPA()))) {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(ctx, "Something went wrong, please try again after sometime", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                // Otherwise isUpi ends true only when both VPA and id are
                                // non-empty.
                                if (user.getsVPA().isEmpty()) {
                                    user.setUpi(false);
                                } else {
                                    if (user.getsAPtxnId().isEmpty()) {
                                        user.setUpi(false);
                                    } else {
                                        user.setUpi(true);
                                        // The chooser opens only in upi mode; other modes record
                                        // support in the flag alone.
                                        if (user.getsMode().equalsIgnoreCase("upi")) {
                                            UPI();
                                        }
                                    }
                                }
                            }


                        }

                    } else {
                        // On a non-200 status onlyqrintent is still read so the QR-only check can
                        // warn; isUpi is then always cleared.
                        if (obj.has("onlyqrintent"))
                            user.setsOnlyqrintent(obj.getString("onlyqrintent"));
                        if (user.getsMode().equalsIgnoreCase("upi") && user.getsOnlyqrintent() != null && user.getsOnlyqrintent().equalsIgnoreCase("Y")) {

                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(ctx, "Something went wrong, please try again after sometime", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                        user.setUpi(false);
                    }
                } else {
                    user.setUpi(false);
                }
            } else {
                user.setUpi(false);
            }
        } catch (Exception ex) {
            // Failures are only logged, so the caller sees no outcome beyond fields already
            // written.
            Log.e("Renreren Log -->", "Error in =>" + ex.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Byte aByte) {
        super.onPostExecute(aByte);
    }


    /**
     * Builds the payment URI and opens a chooser; when called from doInBackground it runs on the
     * worker thread.
     */
    public void UPI() {
        if (!TextUtils.isEmpty(user.getsQr_string())) {
            myAction = Uri.parse(user.getsQr_string());
        } else {
            // The branches add tid and mc only when each is non-empty; for example tid set and mc
            // empty gives pa, pn, tid, tr, tn, am and cu.
            if (!TextUtils.isEmpty(user.getsTid_Value()) && !TextUtils.isEmpty(user.getsMc_Value())) {
                myAction = Uri.parse("upi://pay?pa=" + user.getsVPA() + "&pn=" + Uri.encode(user.getsVPAName()) + "&tid=" + user.getsTid_Value() + "&mc=" + user.getsMc_Value()
                        + "&tr=" + user.getsTr_Value() + "&tn=" + Uri.encode(user.getsVPANote()) + "&am=" + user.getsSurchargeAmount_intent() + "&cu=INR");
            } else if (!TextUtils.isEmpty(user.getsTid_Value()) && TextUtils.isEmpty(user.getsMc_Value())) {
                myAction = Uri.parse("upi://pay?pa=" + user.getsVPA() + "&pn=" + Uri.encode(user.getsVPAName()) + "&tid=" + user.getsTid_Value() + "&tr=" + user.getsTr_Value()
                        + "&tn=" + Uri.encode(user.getsVPANote()) + "&am=" + user.getsSurchargeAmount_intent() + "&cu=INR");
            } else if (!TextUtils.isEmpty(user.getsMc_Value()) && TextUtils.isEmpty(user.getsTid_Value())) {
                myAction = Uri.parse("upi://pay?pa=" + user.getsVPA() + "&pn=" + Uri.encode(user.getsVPAName()) + "&mc=" + user.getsMc_Value() + "&tr=" + user.getsTr_Value()
                        + "&tn=" + Uri.encode(user.getsVPANote()) + "&am=" + user.getsSurchargeAmount_intent() + "&cu=INR");
            } else if (TextUtils.isEmpty(user.getsMc_Value()) && TextUtils.isEmpty(user.getsTid_Value())) {
                myAction = Uri.parse("upi://pay?pa=" + user.getsVPA() + "&pn=" + Uri.encode(user.getsVPAName()) + "&tr=" + user.getsTr_Value()
                        + "&tn=" + Uri.encode(user.getsVPANote()) + "&am=" + user.getsSurchargeAmount_intent() + "&cu=INR");
            } else {
                myAction = Uri.parse("upi://pay?pa=" + user.getsVPA() + "&pn=" + Uri.encode(user.getsVPAName()) + "&tr=" + user.getsTr_Value()
                        + "&tn=" + Uri.encode(user.getsVPANote()) + "&am=" + user.getsSurchargeAmount_intent() + "&cu=INR");
            }
        }

        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.setData(myAction);
        // Set before the chooser starts, so it records that a link was attempted even if no app is
        // picked.
        user.setUpi_click_flag(true);
        Intent chooser = Intent.createChooser(myIntent, "Pay with...");
        // This startActivityForResult overload with a Bundle needs API 16; below that no chooser
        // opens, though the click flag is already true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ctx.startActivityForResult(chooser, 1, null);
        }
    }

}
