package com.app.runkad.model.type;

import java.io.Serializable;

/**
 * Ad networks the app can pick; order matters if the position is used as the index.
 */
public enum AdNetworkType implements Serializable {
	ad_admob,       /* 0 / Google AdMob / AdMob */
	ad_fan,         /* 1 / Facebook Audience Network / Meta Audience Network */
	ad_unity,       /* 2 / Unity Ads / Unity Ads */
	ad_applovin,       /* 3 / AppLovin / AppLovin */
	ad_ironsource,     /* 4 / IronSource / IronSource  */
}
