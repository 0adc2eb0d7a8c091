/*
 * Registers the plugin's Weex modules and view components under the names page scripts use, once,
 * when the host application is created through the app hook.
 */
package com.tx.trtc;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class TRTCAppProxy implements AppHookProxy {
	

	@Override
	public void  onCreate(Application application){
		// Every registration shares one try block, so the first name that throws ends it and the
		// rest stay unregistered; the error is only printed.
		try {
			WXSDKEngine.registerModule("TX-TencentIM",TXTencentIM.class);//腾讯im
			WXSDKEngine.registerModule("TX-TRTCCloud", TXTRTCCloud.class);//腾讯TRTC

			WXSDKEngine.registerComponent("TX-PlayView",TXPlayView.class);//腾讯SDK开发页面
			WXSDKEngine.registerComponent("TX-AVPlayer",TXAVPlayer.class);//腾讯云直播拉流页面
			WXSDKEngine.registerComponent("TX-TRTCScreenView",TXTRTCScreenView.class);//腾讯屏幕分享
			
			WXSDKEngine.registerModule("TRTCCloud",NativeTRTCCloud.class);//腾讯TRTC
			WXSDKEngine.registerModule("TencentIM",NativeTencentIM.class);//腾讯IM
			WXSDKEngine.registerModule("LivePlayer",NativeLivePlayer.class);//直播拉流
			WXSDKEngine.registerModule("TRTCLiveRoom",TRTCLiveRoomModule.class);//腾讯直播间
			WXSDKEngine.registerModule("TRTCMeeting",TRTCMeetingModule.class);//腾讯会议
		} catch (WXException e) {
			e.printStackTrace();
		}
	}

}
