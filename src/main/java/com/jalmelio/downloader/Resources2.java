package com.jalmelio.downloader;

/**
 * 资源ID常量
 */

public final class Resources2 {

	public static final class Drawable2 {
		/**
		 * Compile-time constant, so code that uses it inlines this literal.
		 */
		public static final int	jalmelio_notification_icon									= 2130903043;
	}
}
