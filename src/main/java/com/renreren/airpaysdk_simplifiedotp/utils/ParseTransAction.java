/*
 * Parses an XML string of transaction records with SAX and turns each TRANSACTION element into a
 * Transaction object. The constructor stores the text, and parse() runs the parser with this
 * object as its own content handler. The callbacks share state: startElement opens a record,
 * characters collects text into tempVal, and endElement copies tempVal into the matching setter
 * or, for unlisted element names, into myMap. Call parse() before getParseTransactionList(), which
 * then holds the records in document order.
 */
package com.renreren.airpaysdk_simplifiedotp.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseTransAction extends DefaultHandler {

    /**
     * Raw XML kept until parse() runs; if it is null, the NullPointerException is caught inside
     * parse(), which then returns 0.
     */
    String data;
    public ParseTransAction(String data ){
        this.data = data;
    }

    /**
     * Record currently being filled; it is replaced at each TRANSACTION start and written by every
     * field element that ends after it.
     */
    Transaction transaction;
    /**
     * A new map is created at each TRANSACTION start, so every record gets its own map through
     * setMyMap, and a later value for the same element name within a record overwrites an
     * earlier one.
     */
    Map<String, String> myMap = new HashMap<>();
    ArrayList<Transaction> transactionList = new ArrayList<Transaction>();
    /**
     * Text of the element being read; it is reset to empty at each element start and consumed by
     * endElement.
     */
    String tempVal;

    /**
     * Returns 1 when at least one TRANSACTION element was closed and 0 otherwise; parse errors are
     * printed and empty the list, so a malformed document returns 0.
     */
    public byte parse() {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(data.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            if (factory != null) {
                SAXParser saxParser = factory.newSAXParser();
                // Blocks until the whole document is read, calling startElement, characters and
                // endElement on this object along the way.
                saxParser.parse(is, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            transactionList.clear();
        } finally {
            if (is != null) try {
                is.close();
            } catch (Exception e) {
            }
        }
        if (transactionList != null && transactionList.size() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Text of the current element collected so far; it is cleared at each element start and end so
     * a following chunk is joined only to text of the same element.
     */
    String hello;

    /**
     * SAX may split one element's text over several calls; each chunk is joined to the text
     * collected so far for the element. For example, chunks "ab" then "c]d" give tempVal "abc]d",
     * and "ab" then "cd" give "abcd".
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        tempVal = new String(ch, start, length);
        if (hello != null) {
            tempVal = hello + tempVal;
        }
        hello = tempVal;
    }

    public ArrayList<Transaction> getParseTransactionList() {
        return transactionList;
    }

    // External entities are never resolved; they are replaced by empty content.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    /**
     * A TRANSACTION start begins a new record; field elements that end before any TRANSACTION
     * start would find transaction null and throw.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clears text left from the previous element, so an empty element ends with "" rather than
        // stale text.
        tempVal = "";
        hello = null;
        if (localName.equalsIgnoreCase("TRANSACTION")) {
            transaction = new Transaction();
            myMap = new HashMap<>();
        }
    }


    /**
     * Names are compared case-insensitively against localName, and each known field name goes to
     * its own setter. The order of the checks does not matter because each one tests a different
     * name.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        hello = null;
        // A record is added only when its closing tag is seen, so a record cut off by a parse
        // error is not in the list.
        if (localName.equalsIgnoreCase("TRANSACTION")) {
            transactionList.add(transaction);
        }
        if (localName.equalsIgnoreCase("STATUS")) {
            transaction.setSTATUS(tempVal);
        }
        if (localName.equalsIgnoreCase("STATUSMSG")) {
            transaction.setSTATUSMSG(tempVal);
        }
        if (localName.equalsIgnoreCase("TXN_MODE")) {
            transaction.setTXN_MODE(tempVal);
        }
        if (localName.equalsIgnoreCase("TRANSACTIONID")) {
            transaction.setTRANSACTIONID(tempVal);
        }
        if (localName.equalsIgnoreCase("TRANSACTIONAMT")) {
            transaction.setTRANSACTIONAMT(tempVal);
        }
        if (localName.equalsIgnoreCase("TRANSACTIONSTATUS")) {
            transaction.setTRANSACTIONSTATUS(tempVal);
        }
        if (localName.equalsIgnoreCase("MERCHANTTRANSACTIONID")) {
            transaction.setMERCHANTTRANSACTIONID(tempVal);
        }
        if (localName.equalsIgnoreCase("MERCHANTPOSTTYPE")) {
            transaction.setMERCHANTPOSTTYPE(tempVal);
        }
        if (localName.equalsIgnoreCase("MERCHANTKEY")) {
            transaction.setMERCHANTKEY(tempVal);
        }
        if (localName.equalsIgnoreCase("CUSTOMVAR")) {
            transaction.setCUSTOMVAR(tempVal);
        }
        if (localName.equalsIgnoreCase("AP_SECUREHASH")) {
            transaction.setSECUREHASH(tempVal);
        }
        if (localName.equalsIgnoreCase("TXN_DATE_TIME")) {
            transaction.setTXN_DATE_TIME(tempVal);
        }
        if (localName.equalsIgnoreCase("TXN_CURRENCY_CODE")) {
            transaction.setTXN_CURRENCY_CODE(tempVal);
        }
        if (localName.equalsIgnoreCase("TRANSACTIONVARIANT")) {
            transaction.setTRANSACTIONVARIANT(tempVal);
        }
        if (localName.equalsIgnoreCase("CHMOD")) {
            transaction.setCHMOD(tempVal);
        }
        if (localName.equalsIgnoreCase("BANKNAME")) {
            transaction.setBANKNAME(tempVal);
        }
        if (localName.equalsIgnoreCase("CARDISSUER")) {
            transaction.setCARDISSUER(tempVal);
        }
        if (localName.equalsIgnoreCase("FULLNAME")) {
            transaction.setFULLNAME(tempVal);
        }
        if (localName.equalsIgnoreCase("EMAIL")) {
            transaction.setEMAIL(tempVal);
        }
        if (localName.equalsIgnoreCase("CONTACTNO")) {
            transaction.setCONTACTNO(tempVal);
        }
        if (localName.equalsIgnoreCase("MERCHANT_NAME")) {
            transaction.setMERCHANT_NAME(tempVal);
        }
        if (localName.equalsIgnoreCase("SETTLEMENT_DATE")) {
            transaction.setSETTLEMENT_DATE(tempVal);
        }
        if (localName.equalsIgnoreCase("SURCHARGE")) {
            transaction.setSURCHARGE(tempVal);
        }

        if (localName.equalsIgnoreCase("BILLEDAMOUNT")) {
            transaction.setBILLEDAMOUNT(tempVal);
        }

        if (localName.equalsIgnoreCase("ISRISK")) {
            transaction.setISRISK(tempVal);
        }
        if (localName.equalsIgnoreCase("CUSTOMERVPA")) {
            transaction.setCUSTOMERVPA(tempVal);
        }

        // Any element name not in this list, including a wrapping root element and unknown fields,
        // is stored in myMap under its name as given, with its latest text.
        if (!(localName.equalsIgnoreCase("TRANSACTION")
                || localName.equalsIgnoreCase("STATUS")
                || localName.equalsIgnoreCase("STATUSMSG")
                || localName.equalsIgnoreCase("TXN_MODE")
                || localName.equalsIgnoreCase("TRANSACTIONID")
                || localName.equalsIgnoreCase("TRANSACTIONAMT")
                || localName.equalsIgnoreCase("TRANSACTIONSTATUS")
                || localName.equalsIgnoreCase("MERCHANTTRANSACTIONID")
                || localName.equalsIgnoreCase("MERCHANTPOSTTYPE")
                || localName.equalsIgnoreCase("MERCHANTKEY")
                || localName.equalsIgnoreCase("SECUREHASH")
                || localName.equalsIgnoreCase("AP_SECUREHASH")
                || localName.equalsIgnoreCase("CUSTOMVAR")
                || localName.equalsIgnoreCase("TXN_DATETIME")
                || localName.equalsIgnoreCase("TXN_DATE_TIME")
                || localName.equalsIgnoreCase("TXN_CURRENCY_CODE")
                || localName.equalsIgnoreCase("TRANSACTIONVARIANT")
                || localName.equalsIgnoreCase("CHMOD")
                || localName.equalsIgnoreCase("BANKNAME")
                || localName.equalsIgnoreCase("CARDISSUER")
                || localName.equalsIgnoreCase("FULLNAME")
                || localName.equalsIgnoreCase("EMAIL")
                || localName.equalsIgnoreCase("CONTACTNO")
                || localName.equalsIgnoreCase("MERCHANT_NAME")
                || localName.equalsIgnoreCase("SETTLEMENT_DATE")
                || localName.equalsIgnoreCase("SURCHARGE")
                || localName.equalsIgnoreCase("BILLEDAMOUNT")
                || localName.equalsIgnoreCase("ISRISK")
                || localName.equalsIgnoreCase("CUSTOMERVPA")
        )) {
            // The same map is attached to the current record again for every such element; if no
            // TRANSACTION has started yet, transaction is null and this throws, which ends the
            // parse.
            myMap.put(localName, tempVal);
            transaction.setMyMap(myMap);
        }
    }
}
