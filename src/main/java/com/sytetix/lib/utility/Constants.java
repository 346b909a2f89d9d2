/*
 * Shared request endpoints, plus the separators that join parameters as name=value pairs linked by
 * &.
 */
package com.sytetix.lib.utility;

public class Constants {

	public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";
	public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

	public static final String PARAMETER_SEP = "&";

	public static final String PARAMETER_EQUALS = "=";
}
