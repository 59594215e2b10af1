/*
 * Stand-in for the maker's opengl library, which no registry serves: only the members this
 * wallpaper calls, written from their callers.
 */
package com.custom.opengl.util;

public final class TextureUtils {

	/**
	 * @return The smallest power of two not below n.
	 */
	public static int textureSize(int n) {
		int size = 1;
		while (size < n) {
			size <<= 1;
		}
		return size;
	}

}
