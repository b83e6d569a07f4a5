/*
 * Checks that SKUEncryptor refuses text that is not non-empty Base64 and decodes valid text back
 * to the UTF-8 string that was encoded.
 */
package com.telvetor.vantage.license.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class SKUEncryptorTest {
    private final SKUEncryptor skuen = new SKUEncryptor();

    @Test
    public void refusesTextThatIsNotBase64() {
        assertFalse(skuen.validateSKU("<p>no sku</p>"));
        // A space is outside the Base64 alphabet, so the decoder throws and validateSKU returns
        // false.
        assertFalse(skuen.validateSKU("AB CD"));
        assertFalse(skuen.validateSKU(""));
    }

    @Test
    public void acceptsAndDecodesBase64Text() {
        // Encoding a known string first makes the decode a round trip that can be checked exactly.
        String sku = Base64.getEncoder().encodeToString("any word".getBytes(StandardCharsets.UTF_8));
        assertTrue(skuen.validateSKU(sku));
        assertEquals("any word", skuen.decodeSKU(sku));
    }
}
