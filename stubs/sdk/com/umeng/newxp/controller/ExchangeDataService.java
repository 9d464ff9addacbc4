// Stand-in for Umeng's newxp ExchangeDataService, the source of the promoted apps (the ad service is not rebuilt:
// it has no apps to give).
package com.umeng.newxp.controller;

public class ExchangeDataService {
	public ExchangeDataService() {
	}
}
