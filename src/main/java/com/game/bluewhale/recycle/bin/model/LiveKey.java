/*
 * Two shared string constants, named as keys for subscription and protected-file changes.
 */
package com.game.bluewhale.recycle.bin.model;

public class LiveKey {
	public static final String KEY_SUB_CHANGE_ = "sub_change";
	public static final String KEY_PROTECT_FILE_CHANGE_ = "protect_file_change";
}
