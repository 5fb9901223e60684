package com.jalmelor.lockscreen.setting.view.bitmap;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeSilently(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}
}
