package com.braladex.polyglotarticles;

/**
 * Build-wide settings; market is a final constant, fixed when the app is built.
 */
public class Config {
	public enum Market {
		GooglePlay,
		Samsung
	};

	/**
	 * Market of the application.
	 */
	public final static Market market = Market.GooglePlay;
}
