/*
 * A Gallery subclass that adds nothing beyond the constructor used by layout inflation.
 */
package com.cylalix.word;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The word-card gallery that read.xml inflates.
 */
public class CustomGallery extends Gallery {
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
