/*
 * One transaction record read by ParseTransAction: a field per known element, and myMap for the others.
 */
package com.renreren.airpaysdk_simplifiedotp.utils;

import java.util.Map;

public class Transaction {

    /**
     * Every field is a String that stays null until its setter is called; the class converts,
     * trims or checks nothing, so even values that look like numbers or dates are held as the
     * exact text given.
     */
    private String BANKNAME;
    private String BILLEDAMOUNT;
    private String CARDISSUER;
    private String CHMOD;
    private String CONTACTNO;
    private String CUSTOMERVPA;
    private String CUSTOMVAR;
    private String EMAIL;
    private String FULLNAME;
    private String ISRISK;
    private String MERCHANTKEY;
    private String MERCHANTPOSTTYPE;
    /**
     * Kept apart from TRANSACTIONID; setting either never changes the other.
     */
    private String MERCHANTTRANSACTIONID;
    private String MERCHANT_NAME;
    /**
     * Held only as given; nothing in this class computes it or compares it against the other
     * fields.
     */
    private String SECUREHASH;
    private String SETTLEMENT_DATE;
    /**
     * STATUS, STATUSMSG and TRANSACTIONSTATUS are three independent fields; nothing here keeps
     * them consistent with one another.
     */
    private String STATUS;
    private String STATUSMSG;
    private String SURCHARGE;
    /**
     * Any arithmetic needs the caller to parse this text first; a malformed value is only caught
     * there.
     */
    private String TRANSACTIONAMT;
    private String TRANSACTIONID;
    private String TRANSACTIONSTATUS;
    private String TRANSACTIONVARIANT;
    private String TXN_CURRENCY_CODE;
    /**
     * Kept as the text read; no date format is parsed or enforced here.
     */
    private String TXN_DATE_TIME;
    private String TXN_MODE;
    /**
     * Null until setMyMap is called, so callers that read it must check for null.
     */
    private Map<String, String> myMap;

    /**
     * Like every getter here, returns the field as stored, null when never set.
     */
    public String getBANKNAME() {
        return BANKNAME;
    }

    /**
     * Like every setter here, overwrites without checks and accepts null.
     */
    public void setBANKNAME(String BANKNAME) {
        this.BANKNAME = BANKNAME;
    }

    /**
     * getBILLEDAMOUNT and getTRANSACTIONAMT read separate fields; nothing here relates or compares
     * them.
     */
    public String getBILLEDAMOUNT() {
        return BILLEDAMOUNT;
    }

    public void setBILLEDAMOUNT(String BILLEDAMOUNT) {
        this.BILLEDAMOUNT = BILLEDAMOUNT;
    }

    public String getCARDISSUER() {
        return CARDISSUER;
    }

    public void setCARDISSUER(String CARDISSUER) {
        this.CARDISSUER = CARDISSUER;
    }

    public String getCHMOD() {
        return CHMOD;
    }

    public void setCHMOD(String CHMOD) {
        this.CHMOD = CHMOD;
    }

    public String getCONTACTNO() {
        return CONTACTNO;
    }

    public void setCONTACTNO(String CONTACTNO) {
        this.CONTACTNO = CONTACTNO;
    }

    public String getCUSTOMERVPA() {
        return CUSTOMERVPA;
    }

    public void setCUSTOMERVPA(String CUSTOMERVPA) {
        this.CUSTOMERVPA = CUSTOMERVPA;
    }

    public String getCUSTOMVAR() {
        return CUSTOMVAR;
    }

    public void setCUSTOMVAR(String CUSTOMVAR) {
        this.CUSTOMVAR = CUSTOMVAR;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getFULLNAME() {
        return FULLNAME;
    }

    public void setFULLNAME(String FULLNAME) {
        this.FULLNAME = FULLNAME;
    }

    public String getISRISK() {
        return ISRISK;
    }

    /**
     * Takes any string; the class does not restrict it to a flag value.
     */
    public void setISRISK(String ISRISK) {
        this.ISRISK = ISRISK;
    }

    public String getMERCHANTKEY() {
        return MERCHANTKEY;
    }

    public void setMERCHANTKEY(String MERCHANTKEY) {
        this.MERCHANTKEY = MERCHANTKEY;
    }

    public String getMERCHANTPOSTTYPE() {
        return MERCHANTPOSTTYPE;
    }

    public void setMERCHANTPOSTTYPE(String MERCHANTPOSTTYPE) {
        this.MERCHANTPOSTTYPE = MERCHANTPOSTTYPE;
    }

    public String getMERCHANTTRANSACTIONID() {
        return MERCHANTTRANSACTIONID;
    }

    public void setMERCHANTTRANSACTIONID(String MERCHANTTRANSACTIONID) {
        this.MERCHANTTRANSACTIONID = MERCHANTTRANSACTIONID;
    }

    public String getMERCHANT_NAME() {
        return MERCHANT_NAME;
    }

    public void setMERCHANT_NAME(String MERCHANT_NAME) {
        this.MERCHANT_NAME = MERCHANT_NAME;
    }

    public String getSECUREHASH() {
        return SECUREHASH;
    }

    public void setSECUREHASH(String SECUREHASH) {
        this.SECUREHASH = SECUREHASH;
    }

    public String getSETTLEMENT_DATE() {
        return SETTLEMENT_DATE;
    }

    public void setSETTLEMENT_DATE(String SETTLEMENT_DATE) {
        this.SETTLEMENT_DATE = SETTLEMENT_DATE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getSTATUSMSG() {
        return STATUSMSG;
    }

    public void setSTATUSMSG(String STATUSMSG) {
        this.STATUSMSG = STATUSMSG;
    }

    public String getSURCHARGE() {
        return SURCHARGE;
    }

    public void setSURCHARGE(String SURCHARGE) {
        this.SURCHARGE = SURCHARGE;
    }

    public String getTRANSACTIONAMT() {
        return TRANSACTIONAMT;
    }

    public void setTRANSACTIONAMT(String TRANSACTIONAMT) {
        this.TRANSACTIONAMT = TRANSACTIONAMT;
    }

    /**
     * Null until set, so callers that use it as a key must check for that first.
     */
    public String getTRANSACTIONID() {
        return TRANSACTIONID;
    }

    public void setTRANSACTIONID(String TRANSACTIONID) {
        this.TRANSACTIONID = TRANSACTIONID;
    }

    public String getTRANSACTIONSTATUS() {
        return TRANSACTIONSTATUS;
    }

    public void setTRANSACTIONSTATUS(String TRANSACTIONSTATUS) {
        this.TRANSACTIONSTATUS = TRANSACTIONSTATUS;
    }

    public String getTRANSACTIONVARIANT() {
        return TRANSACTIONVARIANT;
    }

    public void setTRANSACTIONVARIANT(String TRANSACTIONVARIANT) {
        this.TRANSACTIONVARIANT = TRANSACTIONVARIANT;
    }

    public String getTXN_CURRENCY_CODE() {
        return TXN_CURRENCY_CODE;
    }

    public void setTXN_CURRENCY_CODE(String TXN_CURRENCY_CODE) {
        this.TXN_CURRENCY_CODE = TXN_CURRENCY_CODE;
    }

    public String getTXN_DATE_TIME() {
        return TXN_DATE_TIME;
    }

    public void setTXN_DATE_TIME(String TXN_DATE_TIME) {
        this.TXN_DATE_TIME = TXN_DATE_TIME;
    }

    public String getTXN_MODE() {
        return TXN_MODE;
    }

    public void setTXN_MODE(String TXN_MODE) {
        this.TXN_MODE = TXN_MODE;
    }

    /**
     * Returns the map object itself, not a copy, so changes the caller makes to it show up in this
     * record.
     */
    public Map<String, String> getMyMap() {
        return myMap;
    }

    /**
     * Keeps the caller's map by reference; later changes the caller makes to it are seen through
     * getMyMap.
     */
    public void setMyMap(Map<String, String> myMap) {
        this.myMap = myMap;
    }
}
