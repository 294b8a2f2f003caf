/*
 * Serializable holder for the reward market list and rewards URL read from server configs.
 */
package com.calvilor.independent.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerConfigs implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<String> mRewardsMarkets = new ArrayList<String>();
	public String mRewardsUrl;
	
}
