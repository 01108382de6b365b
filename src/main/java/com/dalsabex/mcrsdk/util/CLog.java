/*
 * Final class that cannot be instantiated, because its only constructor is private.
 */
package com.dalsabex.mcrsdk.util;

public final class CLog {

    private CLog(){
    }

}
