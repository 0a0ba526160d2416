/*
 * Four lowercase result outcomes: success, fail, exist and nodata.
 */
package com.zalravo.blackbox.vo.type;

public enum ResultType {
    success,
    fail,
    exist,
    nodata
}
