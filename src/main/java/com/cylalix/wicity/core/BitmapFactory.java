/*
 * Wraps the platform decoder under the same class name, so a caller that needs both classes must
 * fully qualify one of them. Only the failures caught here turn into null; any other exception
 * still propagates.
 */
package com.cylalix.wicity.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** Decodes bitmaps without throwing: a missing resource or lack of memory gives null. */
public class BitmapFactory {

	public static Bitmap decodeResource(Resources res, int id) {
		// Ids 0 and -1 count as no resource and skip the lookup entirely.
		if (id == 0 || id == -1) {
			return null;
		}
		try {
			return android.graphics.BitmapFactory.decodeResource(res, id);
		} catch (Resources.NotFoundException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, android.graphics.BitmapFactory.Options opts) {
		try {
			return android.graphics.BitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
