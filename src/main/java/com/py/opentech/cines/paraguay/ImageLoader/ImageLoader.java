/*
 * Holds only the Context given to its constructor and has no other state or behaviour.
 */
package com.py.opentech.cines.paraguay.ImageLoader;

import android.content.Context;

/**
 * Kept by MainActivity; the images themselves are shown through universal-image-loader.
 */
public class ImageLoader {

	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
