/*
 * Permission name constants, as strings, for code that needs to refer to them.
 */
package com.pribeza.beat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pribeza.beat.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.pribeza.beat.permission.RECEIVE_ADM_MESSAGE";
    }
}
