/*
 * Copies the build's debug flag into a static field that is not final.
 */
package com.torvivo.trustclient;

public class Constans {

	public static boolean DEBUG					= BuildConfig.DEBUG;
    public Constans(){
    }
}
