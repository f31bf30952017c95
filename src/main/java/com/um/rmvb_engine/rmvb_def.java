/*
 * RmvbSize pairs a width and a height; because it is non-static, creating one needs an rmvb_def.
 */
package com.um.rmvb_engine;

/**
 * Data handed to and from the RMVB engine.
 */
public class rmvb_def {
	public class RmvbSize {
		public int w;
		public int h;
	}
}
