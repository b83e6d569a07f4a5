package com.telvetor.vantage.license.daily;

import java.io.Serializable;

/**
 * Codes stored in MyErrorInfo. Server codes parsed by getErrorCode share this number space.
 */
public class MyErrorCode implements Serializable {
    public final static int CONNECT_FAIL = 1;//fail to connect license server
    public final static int AK_INVALID = 2; //AK is invalid
    public final static int SESSIONID_INVALID = 3; //sessionID is invalid
    public static final int IDPLUS_UNMATCH = 4; //ID and PLUS is unmatch
    public static final int SKU_INVALID = 5; //SKU is invalid
    public static final int UNKNOWN_ERROR = 6; //Unknown error
}
