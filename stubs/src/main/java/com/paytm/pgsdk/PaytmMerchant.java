/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmMerchant: the merchant's checksum
 * generation and verification URLs, called members only. The stand-in PaytmPGService calls the
 * generation URL.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumValidationURL;

    public PaytmMerchant(String inChecksumGenerationURL, String inChecksumValidationURL) {
        checksumGenerationURL = inChecksumGenerationURL;
        checksumValidationURL = inChecksumValidationURL;
    }

    public String getChecksumGenerationURL() {
        return checksumGenerationURL;
    }
}
