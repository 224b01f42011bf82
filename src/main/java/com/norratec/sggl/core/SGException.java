package com.norratec.sggl.core;

/**
 * 场景图引擎异常。Unchecked, because callers catch it around calls that declare nothing.
 */
public class SGException extends RuntimeException {
    public SGException(String message) {
        super(message);
    }
}
