/*
 * Plays a live or on-demand stream inside a Weex component whose view is a TXCloudVideoView. The
 * player is created once the host view exists. Setting the url prop then runs startPlay, which
 * classifies the URL into a play type with checkPlayUrl, binds the view and reapplies the stored
 * render mode and rotation. Player events come back through onPlayEvent and reach the page as
 * "statechange" events. setConfig and setCacheStrategy edit the shared mPlayConfig and push it to
 * the player, so they need the host view initialized first.
 */
package com.tx.trtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXAVPlayer extends WXComponent<TXCloudVideoView> implements ITXLivePlayListener {

    /**
     * Buffer bounds shared by setCacheStrategy: the fast preset pins both bounds to 1.0, the
     * smooth preset pins them to 5.0, and the auto preset spans 1.0 to 5.0.
     */
    private static final float CACHE_TIME_FAST   = 1.0f;
    private static final float CACHE_TIME_SMOOTH = 5.0f;


    /**
     * Last values from the url, playModel and playRotation props; _playType is filled by
     * checkPlayUrl, not by a prop.
     */
    private String _url;
    private Integer _playType;
    private Integer _playModel;
    private Integer _playRotation;

    private TXLivePlayer        mLivePlayer;
    private TXLivePlayConfig    mPlayConfig;

    private Boolean _statechange;

    private JSCallback callback;

    private boolean checkPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(playUrl) ||
                (!playUrl.startsWith("http://")
                        && !playUrl.startsWith("https://")
                        && !playUrl.startsWith("rtmp://")
                        && !playUrl.startsWith("/")    )) {

            return false;
        }

        Integer playType;
        if (playUrl.startsWith("rtmp://")) {
            playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://"))
                && playUrl.contains(".flv")) {
            playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        }else if ((playUrl.startsWith("http://")||playUrl.startsWith("https://"))
                && playUrl.contains(".m3u8") ){
            playType=TXLivePlayer.PLAY_TYPE_VOD_HLS;
        } else if (playUrl.startsWith("/")) {
            playType = TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO;
        } else {
            // other http(s) urls play as on-demand files
            playType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
        }
        _playType = playType;
        return true;
    }
    /**
     * 构造函数-有rootview
     *
     * @param instance  实例
     * @param parent    父节点
     * @param type type
     * @param basicComponentData basicComponentData
     */
    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * 构造函数-没有rootview
     *
     * @param instance  实例
     * @param parent    父节点
     * @param basicComponentData basicComponentData
     */
    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance,parent,basicComponentData);
    }

    @Override
    public void addEvent(String eventName) {
        super.addEvent(eventName);
        // Records whether the page listens for "statechange"; onPlayEvent fires the event either
        // way.
        if (eventName.equals("statechange")){
            _statechange=true;
        }
    }

    @Override
    public TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

    @Override
    public void onHostViewInitialized(TXCloudVideoView host) {
        super.onHostViewInitialized(host);

        // The player survives re-initialization of the host view, but the config object below is
        // replaced each time, so earlier setConfig or setCacheStrategy values are not carried into
        // it.
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayListener(this);
        }

        mPlayConfig = new TXLivePlayConfig();
    }

    @JSMethod
    public void pause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    @JSMethod
    public void resume() {
        if (mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    /**
     * The page is gone, so the stream stops with it.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        stopPlay();
    }

    @Override
    public void removeEvent(String eventName) {
        super.removeEvent(eventName);
        if (eventName.equals("statechange")){
            _statechange=false;
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Converts the SDK's Bundle into a JSON event: every bundle key is copied, EvtID is added
        // and the whole object is wrapped under "detail", so the page receives {detail: {...bundle
        // keys, EvtID: event}}.
        JSONObject json = new JSONObject();
        try {
            for (String key : param.keySet()) {
                try {
                    // A key whose put fails is skipped, so one bad value does not drop the whole
                    // event.
                    json.put(key, param.get(key));
                } catch (JSONException e) {
                }
            }
            // Written after the copy loop, so it overwrites any bundle entry also named "EvtID".
            json.put("EvtID", event);
            JSONObject detailObject=new JSONObject();
            detailObject.put("detail",json);
            fireEvent("statechange",detailObject);
        } catch (JSONException e) {
            e.printStackTrace();;
        }
    }

    /**
     * Periodic network status reports are not forwarded to the page.
     */
    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @JSMethod
    public void setCacheStrategy(Integer cacheStrategy) {
        // Values 0, 1 and 2 select the fast, smooth and auto presets; any other value returns
        // before setConfig and leaves the player's config as it was.
        switch (cacheStrategy) {
            case 0/*CACHE_STRATEGY_FAST*/:{
                //极速
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                break;
            }
            case 1/*CACHE_STRATEGY_SMOOTH*/:{
                //流畅
                mPlayConfig.setAutoAdjustCacheTime(false);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                break;
            }
            case 2/*CACHE_STRATEGY_AUTO*/:{
                //自动
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                break;
            }
            default:
                return;
        }
        // Only the three cache fields change here; everything else in mPlayConfig keeps its
        // current value.
        mLivePlayer.setConfig(mPlayConfig);
    }



    @JSMethod
    public void setConfig(JSONObject options) {


        // Each option falls back to a default when its key is absent, and all ten settings are
        // written below, so a call replaces the whole config rather than merging with earlier
        // calls. For example {"cacheTime": 2} yields cache time 2, auto adjust off with bounds 5
        // and 1, block threshold 800, and 3 retries every 3.
        boolean enableAec = false;
        if (options.containsKey("enableAEC")){
            enableAec=options.getBoolean("enableAEC");
        }

        float cacheTime = 0f;
        if (options.containsKey("cacheTime")){
            cacheTime=options.getFloat("cacheTime");
        }

        boolean autoAdjustCacheTime = false;
        // The auto-adjust flag is read from the key "bAutoAdjustCacheTime", with the leading b.
        if (options.containsKey("bAutoAdjustCacheTime")){
            autoAdjustCacheTime=options.getBoolean("bAutoAdjustCacheTime");
        }

        float maxAutoAdjustCacheTime = 5;
        if (options.containsKey("maxAutoAdjustCacheTime")){
            maxAutoAdjustCacheTime=options.getFloat("maxAutoAdjustCacheTime");
        }

        float minAutoAdjustCacheTime = 1;
        if (options.containsKey("minAutoAdjustCacheTime")){
            minAutoAdjustCacheTime=options.getFloat("minAutoAdjustCacheTime");
        }


        int videoBlockThreshold = 800;
        if (options.containsKey("videoBlockThreshold")){
            videoBlockThreshold=options.getInteger("videoBlockThreshold");
        }

        int connectRetryCount = 3;
        if (options.containsKey("connectRetryCount")){
            connectRetryCount=options.getInteger("connectRetryCount");
        }

        int connectRetryInterval = 3;
        if (options.containsKey("connectRetryInterval")){
            connectRetryInterval=options.getInteger("connectRetryInterval");
        }


        boolean enableMessage = false;
        if (options.containsKey("enableMessage")){
            enableMessage=options.getBoolean("enableMessage");
        }

        boolean enableMetaData = false;
        if (options.containsKey("enableMetaData")){
            enableMetaData=options.getBoolean("enableMetaData");
        }

        mPlayConfig.enableAEC(enableAec);
        mPlayConfig.setCacheTime(cacheTime);
        mPlayConfig.setAutoAdjustCacheTime(autoAdjustCacheTime);
        mPlayConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
        mPlayConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
        mPlayConfig.setVideoBlockThreshold(videoBlockThreshold);
        mPlayConfig.setConnectRetryCount(connectRetryCount);
        mPlayConfig.setConnectRetryInterval(connectRetryInterval);
        mPlayConfig.setEnableMessage(enableMessage);
        mPlayConfig.setEnableMetaData(enableMetaData);

        mLivePlayer.setConfig(mPlayConfig);
    }



    @WXComponentProp(name = "playModel")
    public void setPlayModel(Integer playModel) {
        // Stored so startPlay can apply it again after a new stream starts; it is also applied at
        // once when the player exists.
        _playModel=playModel;
        setRenderMode(playModel);
    }


    @WXComponentProp(name = "playRotation")
    public void setPlayRotation(Integer playRotation) {
        _playRotation=playRotation;
        setRenderRotation(playRotation);
    }

    /**
     * A null value, such as a render mode the page never set, leaves the player's own.
     */
    @JSMethod
    public void setRenderMode(Integer renderMode) {
        if (mLivePlayer!= null && renderMode != null) {
            mLivePlayer.setRenderMode(renderMode);
        }
    }
    @JSMethod
    public void setRenderRotation(Integer rotation) {
        // A null rotation, such as one the page never set, is ignored, matching setRenderMode.
        if (mLivePlayer!= null && rotation != null) {
            mLivePlayer.setRenderRotation(rotation);
        }
    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        // Each change of the url prop restarts playback at once; a URL rejected by checkPlayUrl
        // leaves any current playback running.
        _url=url;
        startPlay();
    }

    @JSMethod
    public void startPlay() {
        if(checkPlayUrl(_url)){
            // The listener is attached again because stopPlay detaches it. Rotation and render
            // mode are reapplied after startPlay so that prop values set before the stream existed
            // take effect.
            mLivePlayer.setPlayListener(this);
            mLivePlayer.setPlayerView(getHostView());
            mLivePlayer.startPlay(_url,_playType);
            setRenderRotation(_playRotation);
            setRenderMode(_playModel);
        }
    }

    /**
     * Skips URL validation and type detection, so the caller passes a TXLivePlayer play type. _url
     * is not updated, so a later startPlay still plays the prop URL.
     */
    @JSMethod
    public void startPlayWithUrl(String url,int playType) {
            mLivePlayer.setPlayListener(this);
            mLivePlayer.setPlayerView(getHostView());
            mLivePlayer.startPlay(url,playType);
    }

    /**
     * The listener is detached before stopping, so no "statechange" is fired for the stop itself;
     * startPlay and startPlayWithUrl attach it again.
     */
    @JSMethod
    public void stopPlay() {
        if (mLivePlayer != null) {
            mLivePlayer.stopRecord();
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }


}
