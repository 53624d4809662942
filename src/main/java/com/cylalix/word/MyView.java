/*
 * Empty subclass that Main names as the ad SDK's view class.
 */
package com.cylalix.word;

import com.waps.OffersWebView;

public class MyView  extends OffersWebView{  
}
