/*
 * Three request kinds: plain HTTP, JSON and multipart.
 */
package com.zalravo.blackbox.vo.type;

public enum RequestType {

    HTTP, JSON, MULTIPART
}
