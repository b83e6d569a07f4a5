/*
 * Exception holding MyErrorInfo entries; DailyCheckSKU adds one with addError before throwing, and
 * callers read them from getErrVector.
 */
package com.telvetor.vantage.license.daily;

import java.util.Iterator;
import java.util.Vector;

public class DailyCheckSKUException extends Exception {
	
	private Vector errVector = new Vector(1);

    public DailyCheckSKUException() {
        super();
    }

    public DailyCheckSKUException(String msg) {
        super(msg);
    }
    
    public Vector getErrVector(){
        return errVector;
    }
    
    public void addError(MyErrorInfo errInfo){
        errVector.add(errInfo);
    }
    
    /**
     * Replaces Throwable's text with one line per entry, e.g. " error code: 5  error field:
     * dailyCheckSKU"; it is empty when no entry was added.
     */
    public String toString(){
        String description = "";
        for(Iterator ii = errVector.iterator(); ii.hasNext();){
            MyErrorInfo errInfo = (MyErrorInfo)ii.next();
            description += " error code: " + errInfo.getErrCode() + 
                    "  error field: " + errInfo.getErrField() + "\n";
        }
        return description;
    }

}
