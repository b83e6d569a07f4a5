/*
 * Pairs an error code, such as a MyErrorCode constant, with the reporting method's name; neither
 * changes after construction.
 */
package com.telvetor.vantage.license.daily;

import java.io.Serializable;

public class MyErrorInfo implements Serializable {
	private int errCode;
    private String errField;
    
    public MyErrorInfo(int errCode, String errField) {
        this.errCode = errCode;
        this.errField = errField;
    }
    public int getErrCode() {
        return errCode;
    }
    public String getErrField() {
        return errField;
    }
    
}
