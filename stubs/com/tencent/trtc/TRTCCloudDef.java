// Stand-in for the audio/video SDK's definitions: the constants and parameter classes the plug-in uses.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId = "";
        public String privateMapKey;
        public String businessInfo;
        public int role = 20;
        public String streamId = "";
        public String userDefineRecordId = "";

        /**
         * Only this six-argument constructor exists in the stub, while the real TRTCParams also
         * has a no-argument constructor, so code that creates it empty builds against the SDK but
         * not here.
         */
        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCLocalRecordingParams {
        public String filePath = "";
        public int recordType;
        public int interval = -1;
    }

    public static class TRTCAudioEffectParam {
        public int effectId;
        public String path;
        public int loopCount;
        public boolean publish;
        public int volume = 100;

        public TRTCAudioEffectParam(int effectId, String path) {
            this.effectId = effectId;
            this.path = path;
        }
    }

    public static class TRTCVideoEncParam {
        public boolean enableAdjustRes;
        public int videoResolution = 108;
        public int videoResolutionMode = 1;
        public int videoFps = 15;
        public int videoBitrate = 550;
    }

    /**
     * Empty in this stub, whereas the real class carries screen-share settings such as a
     * watermark.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int fillMode;
        public int mirrorType;
    }

    public static class TRTCNetworkQosParam {
        public int preference = TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        public int controlMode;
    }

    public static class TRTCAudioRecordingParams {
        public String filePath = "";
        public int recordingContent;
    }

    public static class TRTCPublishCDNParam {
        public int appId;
        public int bizId;
        public String url = "";
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
