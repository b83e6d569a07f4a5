/*
 * Property keys for the license server host, SKU query path and port.
 */
package com.telvetor.vantage.license.daily;

public class DailyCommon {
	public static final String  NOTIFY_URL_SITE = "myzyxel.site";
	public static final String  NOTIFY_CHECK_SKU_URL = "myzyxel.getsku";
	public static final String  NOTIFY_PORT_NUM = "myzyxel.portnum";

}
