/*
 * Holds one payment request: the order, buyer and merchant values read once from a Bundle, plus
 * the mutable results that GetMerchantVPA writes back. Bundle fields are final except checksum and
 * private key, which have setters; sBase64 is never taken from the Bundle and comes only from its
 * setter. The VPA, ids, tid, tr, mc, QR string, onlyqrintent, status, amount and upi flags are set
 * later by the lookup. Nothing is validated, and each getter returns its field as stored.
 */
package com.renreren.airpaysdk_simplifiedotp.model;

import android.os.Bundle;

public class UserInfo {


    private final String sSecret;       //Secret Key
    private final String sUserName;     //User Name
    private final String sPassword;     //Password
    private final String sMerchantId;   // Merchant Id
    private final String sEmail;        // Email
    private final String sPhone;        // Phone
    private final String sFName;        //First Name
    private final String sLName;        //Last Name
    private final String sAddress;      //Address
    private final String sCity;         //City
    private final String sState;        //State
    private final String sCountry;      //Country
    private final String sPincode;      //Pincode
    private final String sOrderId;    //Order Id
    private final String sAmount;       //Amount
    private final String sCurrency;     //Currency
    private final String sIsoCurrency;  //ISO currency
    private final String sMode;         //Mode
    private final String sCustVar;      //Custom Var
    private final String sTxnSubType;   //Txn Subtype
    private final String sWallet;       //Wallet
    /**
     * Not final, so setsChecksum can replace the Bundle value before the request is posted.
     */
    private String sChecksum;           //checksum
    /**
     * Stays null until setsBase64 is called; the MER_DOM key goes to sMerDomUrl instead.
     */
    private String sBase64;             //sent as mer_dom
    /**
     * Read from PRIVATEKEY and replaceable through setsPrivateKey; posted as the privatekey form
     * field.
     */
    private String sPrivateKey;
    private final String sSuccessUrl;   //Success Url
    private final String sFailuerUrl;   //Failure Url
    private final String sMerDomUrl;
    /**
     * Fixed from SURCHARGEAMOUNT; the lookup's amount goes to sSurchargeAmount_intent instead.
     */
    private final String sSurchargeAmount;

    /**
     * Filled from a 200 reply carrying merchant_vpa; sVPANote is "Pay to " followed by the
     * merchant name.
     */
    private String sVPA, sVPAName, sVPANote, sAPtxnId;
    /**
     * sTr_Value gets the same server id as sAPtxnId; tid and mc stay null unless the reply has td
     * or mc, and null or empty both leave that parameter out of the link.
     */
    private String sTid_Value, sTr_Value, sMc_Value;

    /**
     * When non-empty, used as the payment URI as it is.
     */
    private String sQr_string;
    /**
     * Compared case-insensitively with Y to select QR-intent-only handling; null means the reply
     * never set it.
     */
    private String sOnlyqrintent;
    /**
     * Set only on a 200 reply that also carries merchant_vpa.
     */
    private String sStatus;

    /**
     * Defaults to false and is written by the lookup; a QR string sets it true before the VPA and
     * id checks run.
     */
    private boolean isUpi;                  //false - NOT SUPPORT OR NON-UPI enabled //true - SUPPORT OR UPI enabled
    /**
     * Set true just before the payment chooser opens; nothing in this class resets it.
     */
    private boolean isUpi_click_flag;
    /**
     * Starts true, unlike the other flags; only setTab_upi_flag changes it.
     */
    private boolean tab_upi_flag=true;

    /**
     * Either the lookup's amount or, without one, sAmount; sent as am in the UPI link.
     */
    private String sSurchargeAmount_intent;


    /**
     * Each key maps to one field; Bundle.getString returns null for a missing key or a non-String
     * value, so such keys leave null fields.
     */
    public UserInfo(Bundle bundle) {


        sSecret = bundle.getString("SECRET");
        sUserName = bundle.getString("USERNAME");
        sPassword = bundle.getString("PASSWORD");
        sMerchantId = bundle.getString("MERCHANT_ID");
        sEmail = bundle.getString("EMAIL");
        sPhone = bundle.getString("PHONE");
        sFName = bundle.getString("FIRSTNAME");
        sLName = bundle.getString("LASTNAME");
        sAddress = bundle.getString("ADDRESS");
        sCity = bundle.getString("CITY");
        sState = bundle.getString("STATE");
        sCountry = bundle.getString("COUNTRY");
        sPincode = bundle.getString("PIN_CODE");
        sOrderId = bundle.getString("ORDER_ID");
        sAmount = bundle.getString("AMOUNT");
        sCurrency = bundle.getString("CURRENCY");
        sIsoCurrency = bundle.getString("ISOCURRENCY");
        sMode = bundle.getString("CHMOD");
        sCustVar = bundle.getString("CUSTOMVAR");
        sTxnSubType = bundle.getString("TXNSUBTYPE");
        sWallet = bundle.getString("WALLET");
        sChecksum = bundle.getString("CHECKSUM");
        sPrivateKey=bundle.getString("PRIVATEKEY");
        sSuccessUrl = bundle.getString("SUCCESS_URL");
        sFailuerUrl = bundle.getString("FAILURE_URL");
        sMerDomUrl = bundle.getString("MER_DOM");
        sSurchargeAmount = bundle.getString("SURCHARGEAMOUNT");

    }


    public String getsSecret() {
        return sSecret;
    }

    public String getsUserName() {
        return sUserName;
    }

    public String getsPassword() {
        return sPassword;
    }

    public String getsMerchantId() {
        return sMerchantId;
    }

    public String getsEmail() {
        return sEmail;
    }

    public String getsPhone() {
        return sPhone;
    }

    public String getsFName() {
        return sFName;
    }

    public String getsLName() {
        return sLName;
    }

    public String getsAddress() {
        return sAddress;
    }

    public String getsCity() {
        return sCity;
    }

    public String getsState() {
        return sState;
    }

    public String getsCountry() {
        return sCountry;
    }

    public String getsPincode() {
        return sPincode;
    }

    public String getsOrderId() {
        return sOrderId;
    }

    public String getsAmount() {
        return sAmount;
    }

    public String getsCurrency() {
        return sCurrency;
    }

    public String getsIsoCurrency() {
        return sIsoCurrency;
    }

    public String getsMode() {
        return sMode;
    }

    public String getsCustVar() {
        return sCustVar;
    }

    public String getsTxnSubType() {
        return sTxnSubType;
    }

    public String getsWallet() {
        return sWallet;
    }

    public String getsChecksum() {
        return sChecksum;
    }

    public String getsPrivateKey() {
        return sPrivateKey;
    }

    public String getsSuccessUrl() {
        return sSuccessUrl;
    }

    public String getsFailuerUrl() {
        return sFailuerUrl;
    }

    public String getsMerDomUrl() {
        return sMerDomUrl;
    }

    public String getsBase64() {
        return sBase64;
    }

    public void setsBase64(String sBase64) {
        this.sBase64 = sBase64;
    }

    public void setsChecksum(String sChecksum) {
        this.sChecksum = sChecksum;
    }

    public void setsPrivateKey(String sPrivateKey) {
        this.sPrivateKey = sPrivateKey;
    }

    public String getsSurchargeAmount() {
        return sSurchargeAmount;
    }

    public String getsVPA() {
        return sVPA;
    }

    public void setsVPA(String sVPA) {
        this.sVPA = sVPA;
    }

    public String getsVPAName() {
        return sVPAName;
    }

    public void setsVPAName(String sVPAName) {
        this.sVPAName = sVPAName;
    }

    public String getsVPANote() {
        return sVPANote;
    }

    public void setsVPANote(String sVPANote) {
        this.sVPANote = sVPANote;
    }

    public String getsAPtxnId() {
        return sAPtxnId;
    }

    public void setsAPtxnId(String sAPtxnId) {
        this.sAPtxnId = sAPtxnId;
    }

    public String getsTid_Value() {
        return sTid_Value;
    }

    public void setsTid_Value(String sTid_Value) {
        this.sTid_Value = sTid_Value;
    }

    public String getsTr_Value() {
        return sTr_Value;
    }

    public void setsTr_Value(String sTr_Value) {
        this.sTr_Value = sTr_Value;
    }

    public String getsMc_Value() {
        return sMc_Value;
    }

    public void setsMc_Value(String sMc_Value) {
        this.sMc_Value = sMc_Value;
    }


    public String getsQr_string() {
        return sQr_string;
    }

    public String getsStatus() {
        return sStatus;
    }

    public void setsStatus(String sStatus) {
        this.sStatus = sStatus;
    }

    public void setsQr_string(String sQr_string) {
        this.sQr_string = sQr_string;
    }


    public String getsOnlyqrintent() {
        return sOnlyqrintent;
    }

    public void setsOnlyqrintent(String sOnlyqrintent) {
        this.sOnlyqrintent = sOnlyqrintent;
    }


    public boolean isUpi() {
        return isUpi;
    }

    public void setUpi(boolean upi) {
        isUpi = upi;
    }

    public boolean isUpi_click_flag() {
        return isUpi_click_flag;
    }

    public void setUpi_click_flag(boolean upi_click_flag) {
        isUpi_click_flag = upi_click_flag;
    }


    public boolean isTab_upi_flag() {
        return tab_upi_flag;
    }

    public void setTab_upi_flag(boolean tab_upi_flag) {
        this.tab_upi_flag = tab_upi_flag;
    }


    /**
     * Null until the lookup stores either the reply amount or sAmount.
     */
    public String getsSurchargeAmount_intent() {
        return sSurchargeAmount_intent;

    }

    public void setsSurchargeAmount_intent(String sSurchargeAmount_intent) {
        this.sSurchargeAmount_intent = sSurchargeAmount_intent;
    }
}
