/*
 * Shared request endpoints, plus the separators that join parameters as name=value pairs linked by
 * &. The payment types' endpoint can be set in the manifest's meta-data com.sytetix.lib.JSON_URL.
 */
package com.sytetix.lib.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Constants {

	public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";
	public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

	public static final String PARAMETER_SEP = "&";

	public static final String PARAMETER_EQUALS = "=";

	/** The payment types' endpoint: the manifest's com.sytetix.lib.JSON_URL, else JSON_URL. */
	public static String jsonUrl(Context context) {
		try {
			Bundle settings = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return settings != null ? settings.getString("com.sytetix.lib.JSON_URL", JSON_URL) : JSON_URL;
		} catch (PackageManager.NameNotFoundException e) {
			return JSON_URL;
		}
	}
}
