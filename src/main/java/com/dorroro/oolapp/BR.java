/*
 * Integer ids for bindable variables; each value indexes DataBinderMapper's name table.
 */
package com.dorroro.oolapp;

public class BR {
    public static final int _all = 0;

    public static final int comment = 1;

    public static final int people = 2;

    public static final int post = 3;
}
