/*
 * Stand-in for the WAPS ad SDK's offers view (com.waps), an outside service that can't be had
 * here: an empty class for MyView to extend.
 */
package com.waps;

public class OffersWebView {
}
