package com.telvetor.vantage.license.daily;

import com.telvetor.vantage.license.engine.SKUEncryptor;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * Fetches the SKU for an activation key from the license server over HTTPS and returns it decoded.
 * Every failure reaches the caller as one DailyCheckSKUException carrying a MyErrorCode entry.
 */
public class DailyCheckSKU {
    public static final String NET_CONNECT_ERROR ="Connect_license-portal.example Fail!";
    public static final String NET_UNKNOWN_ERROR ="license-portal.example Response error!";
    public static final String ERROR_CODE_KEY = "Error Code:";
    Logger log = Logger.getLogger(this.getClass());
    
    /**
     * Queries the license server for the SKU of the given AK and returns it decoded.
     * @param ak activation key to look up
     * @param filename property file holding the server settings
     * @return the decoded SKU
     */
    public String dailyCheckSKU(String ak,String filename) throws DailyCheckSKUException {
        log.debug("Enter DailyCheckSKU.dailyCheckSKU");
        // This single instance is filled and thrown on every failure path. The outer catch
        // rethrows it, so an early failure, such as missing settings, arrives with an empty error
        // list.
        DailyCheckSKUException dailyexc = new DailyCheckSKUException();
        try{
            log.info("get property ");
            GetDailyProPerty proper = new GetDailyProPerty();
            String site = proper.getSysInfo(filename,DailyCommon.NOTIFY_URL_SITE);
            String port = proper.getSysInfo(filename,DailyCommon.NOTIFY_PORT_NUM);
            //get SKU query url
            String url = proper.getSysInfo(filename,DailyCommon.NOTIFY_CHECK_SKU_URL);
            log.info( site + " " + port + " " + url );

            HttpClient client = new HttpClient();
            // Integer.parseInt throws on a missing or non-numeric port. The outer catch then
            // rethrows dailyexc with no error entry.
            client.getHostConfiguration().setHost(site,Integer.parseInt(port),"https");
            //append AK to the SKU query url
            String urlstep = url + ak;
            log.info(urlstep);
            HttpMethod method = new GetMethod(urlstep);
            String getsku = getHttpResult(client,method);
            log.info(getsku);
            //check if get sku response is normal then get the right sku or then throw exception
            int errorcode = getErrorCode(getsku);
            if(errorcode == MyErrorCode.CONNECT_FAIL){
                log.error("Connect fail !");
                dailyexc.addError(new MyErrorInfo(errorcode,"dailyCheckSKU"));
                method.releaseConnection();
                throw dailyexc;
            } else if(errorcode == MyErrorCode.UNKNOWN_ERROR){
                log.error("Unkown error in portal_response !");
                dailyexc.addError(new MyErrorInfo(errorcode,"dailyCheckSKU"));
                method.releaseConnection();
                throw dailyexc;
            } else {
                //get correct response and find sku value
                int bodystart = getsku.indexOf("<body>") + 6;
                int bodyend = getsku.indexOf("</body>");
                String skum = getsku.substring(bodystart,bodyend).trim();
                log.info(skum);
                // A body that is empty or only whitespace means the server returned no SKU for
                // this AK.
                if(skum.equals("")){
                    log.info("ak is invalid!");
                    dailyexc.addError(new MyErrorInfo(MyErrorCode.AK_INVALID,"dailyCheckSKU"));
                    method.releaseConnection();
                    throw dailyexc;
                } else {
                    //check sku pattern
                    method.releaseConnection();
                    SKUEncryptor skuen = new SKUEncryptor();
                    boolean skuResult = false;
                    try {
                        skuResult = skuen.validateSKU(skum);
                        log.debug("Exit LicenseMgrEJB.autoCheckLicense");
                        if(skuResult){
                            return skuen.decodeSKU(skum);
                        }else{
                            // Thrown only so the catch below records SKU_INVALID. An exception
                            // from validateSKU or decodeSKU is reported the same way.
                            throw new Exception();
                        }
                    } catch(Exception ee) {
                        log.info("SKU is invalid!");
                        dailyexc.addError(new MyErrorInfo(MyErrorCode.SKU_INVALID,"dailyCheckSKU"));
                        throw dailyexc;
                    }
                }
            }
        } catch (Exception e) {
            throw dailyexc;
        }
    }
    
    /**
     * Executes the request, retrying up to three times on recoverable errors.
     * @param client
     * @param method
     * @return the response body, or NET_CONNECT_ERROR if the request failed
     * @throws Exception
     */
    private String getHttpResult(HttpClient client , HttpMethod method) throws Exception{
        log.debug("Enter DailyCheckSKU.getHttpResult");
        // -1 means no status yet, and any status returned by executeMethod ends the loop.
        int statusCode = -1;	
        int attempt = 0;
        while (statusCode == -1 && attempt < 3) {
            try {
                statusCode = client.executeMethod(method);	  			
            } catch (HttpRecoverableException e) {
                log.debug("A recoverable exception occurred, retrying."
                + e.getMessage());
                attempt++;
            } catch (IOException e) {
                log.error("Failed to download file.");
                e.printStackTrace();
                return DailyCheckSKU.NET_CONNECT_ERROR;
            }
        }
        // Abort if the retry failed:
        if (statusCode == -1) {
            log.error("Failed to recover from exception.");
            return DailyCheckSKU.NET_CONNECT_ERROR;
        }

        byte[] responseBody = method.getResponseBody();
        // Decoded with the platform default charset.
        String rb = new String(responseBody);
        log.debug("Exit DailyCheckSKU.getHttpResult");
        return rb;
    }
    
    /**
     * Extracts the error code from the server response.
     * @param html
     * @return 0 if no error code is present, otherwise the parsed or a MyErrorCode value
     * @throws Exception
     */
    private int getErrorCode(String html) throws Exception{
        log.debug("Enter DailyCheckSKU.getErrorCode");
        int errorcode;
        try {
        errorcode = 0;
        //find if is special string
        if(html.equals(DailyCheckSKU.NET_CONNECT_ERROR)){
            log.info("Internet connect fail!");
            errorcode = MyErrorCode.CONNECT_FAIL;
        } else {
            //find message string
            int tmpidxstart = html.indexOf(DailyCheckSKU.ERROR_CODE_KEY);
            if(tmpidxstart == -1){
                log.debug("Exit DailyCheckSKU.getErrorCode");
                return errorcode;
            }else {
                int tmpidxend = html.indexOf("</span>",tmpidxstart);
                String errvalue = html.substring(tmpidxstart + DailyCheckSKU.ERROR_CODE_KEY.length(),tmpidxend).trim();
                if(!errvalue.equals("")){
                    // A server code is returned unchanged, so a value equal to CONNECT_FAIL or
                    // UNKNOWN_ERROR is handled like those codes.
                    errorcode = Integer.parseInt(errvalue);
                }else{
                    errorcode = MyErrorCode.UNKNOWN_ERROR;
                }
            }
        }
        } catch(Exception e) {
           log.error("DailyCheckSKU.getErrorCode Exception !"); 
           log.debug(e.getStackTrace());
           return MyErrorCode.UNKNOWN_ERROR;
        }
        return errorcode;
    }
}
