/*
 * Lets a view report whether a pull down or pull up can start.
 */
package com.torvivo.trustclient.pull;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
