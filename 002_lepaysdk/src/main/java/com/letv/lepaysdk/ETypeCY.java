/*
 * Three codes, CN, HK and US; as an enum it can be put into a Bundle as a Serializable.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

public enum ETypeCY implements Serializable {
    CN,
    HK,
    US,
}
