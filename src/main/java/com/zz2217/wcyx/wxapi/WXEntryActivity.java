/*
 * Routes WeChat result intents: when SdkCore reports it is loaded, they go to its onHandler;
 * otherwise they go to WechatLogin.handleIntent. Both first creation and later intents take this
 * path.
 */
package com.zz2217.wcyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.core.SdkCore;
import com.ixvilia.util.WechatLogin;

public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			if (SdkCore.getInstance().isLoaded()) {
				SdkCore.getInstance().onHandler(getIntent(), this);
			} else {
				WechatLogin.handleIntent(getIntent(), this);
			}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent.
		setIntent(intent);

			if (SdkCore.getInstance().isLoaded()) {
				SdkCore.getInstance().onHandler(intent, this);
			} else {
				WechatLogin.handleIntent(intent, this);
			}
	}
}
