/*
 * Activity that receives payment SDK callbacks: the intent from onCreate or onNewIntent is handed
 * to WXPayManager, and each response goes to WXPayManager.onResp.
 */
package com.obvoria.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context=this;
    	WXPayManager.oncreate(this, getIntent());
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		WXPayManager.onNewIntent(this, intent);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayManager.onResp(resp);

		// Response codes 0, -1 and -2 close the activity after WXPayManager has seen the response;
		// any other code leaves it open.
		if(resp.errCode==0) {
			finish();
		}else if(resp.errCode==-1){
			finish();
		}else if(resp.errCode==-2){
			finish();
		}
	}
}
