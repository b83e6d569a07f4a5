package com.telvetor.vantage.license.engine;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Checks and decodes the SKU text that the license server sends for an activation key.
 * The server sends the SKU as Base64 text.
 */
public class SKUEncryptor {
    Logger log = Logger.getLogger(this.getClass());

    /**
     * Checks the SKU pattern.
     * @param sku the text taken from the server response
     * @return true only for a non-empty, well-formed Base64 text
     */
    public boolean validateSKU(String sku) {
        log.debug("Enter SKUEncryptor.validateSKU");
        try {
            return Base64.getDecoder().decode(sku).length > 0;
        } catch (IllegalArgumentException e) {
            log.info("SKU does not match the pattern!");
            return false;
        }
    }

    /**
     * Decodes an SKU that validateSKU accepted.
     * @param sku the text taken from the server response
     * @return the decoded SKU
     */
    public String decodeSKU(String sku) {
        log.debug("Enter SKUEncryptor.decodeSKU");
        return new String(Base64.getDecoder().decode(sku), StandardCharsets.UTF_8);
    }
}
