/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmClientCertificate: the optional client
 * certificate PaytmPGService.initialize takes as its third argument (the program passes null).
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
