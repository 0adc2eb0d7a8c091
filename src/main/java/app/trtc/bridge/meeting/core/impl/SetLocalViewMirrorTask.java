/*
 * Passes the mirror mode integer to cloud().setLocalViewMirror as given; its meaning is set by the
 * TRTC SDK, and no result is reported.
 */
package app.trtc.bridge.meeting.core.impl;

/**
 * Sets the local view's mirror mode.
 */
public class SetLocalViewMirrorTask extends Task {
    private final int mirror;

    public SetLocalViewMirrorTask(TRTCEngine engine, int mirror) {
        super(engine);
        this.mirror = mirror;
    }

    @Override
    public void run() {
        cloud().setLocalViewMirror(mirror);
    }
}
