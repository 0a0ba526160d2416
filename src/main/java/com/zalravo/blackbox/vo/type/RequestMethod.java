/*
 * The four HTTP request methods as constants, in alphabetical order.
 */
package com.zalravo.blackbox.vo.type;

public enum RequestMethod {
    DELETE, GET, POST, PUT
}
