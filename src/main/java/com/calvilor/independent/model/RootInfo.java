/*
 * Data holder for root-guide text and link plus recommended ad entries packed into single strings.
 */
package com.calvilor.independent.model;

import java.io.Serializable;

public class RootInfo implements Serializable {
	/**
	 * Joins packed entries; each entry is followed by it.
	 */
	public static final String SEPARATOR = "  @  ";

	public String title, rootUrl, adsText, adsUrls, adsNames;

	@Override
	public String toString() {
		return "RootInfo [title=" + title + ", rootUrl=" + rootUrl
				+ ", adsText=" + adsText + ", adsUrls=" + adsUrls
				+ ", adsNames=" + adsNames + "]";
	}

}
