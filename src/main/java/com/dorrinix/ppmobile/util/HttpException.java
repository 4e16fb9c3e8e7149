/*
 * A checked exception that carries only a message string.
 */
package com.dorrinix.ppmobile.util;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }
}
