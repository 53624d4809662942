/*
 * Stand-in for the WAPS ad SDK's points callback (com.waps), an outside service that can't be had
 * here.
 */
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
