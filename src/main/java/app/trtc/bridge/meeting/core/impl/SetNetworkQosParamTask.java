/*
 * Hands the given network QoS parameter object to cloud().setNetworkQosParam. The field holds a
 * reference, so changes made to the object before run are what gets applied.
 */
package app.trtc.bridge.meeting.core.impl;

import com.tencent.trtc.TRTCCloudDef;

/**
 * Sets the network QoS parameters.
 */
public class SetNetworkQosParamTask extends Task {
    private final TRTCCloudDef.TRTCNetworkQosParam qosParam;

    public SetNetworkQosParamTask(TRTCEngine engine, TRTCCloudDef.TRTCNetworkQosParam qosParam) {
        super(engine);
        this.qosParam = qosParam;
    }

    @Override
    public void run() {
        cloud().setNetworkQosParam(qosParam);
    }
}
