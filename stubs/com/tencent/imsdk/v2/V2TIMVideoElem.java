// Stand-in for the IM SDK's video element: the local video and snapshot, and once sent the video's url on the service.
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    final String videoPath;
    final int duration;
    final String snapshotPath;
    String videoUUID;
    String videoUrl;
    int videoSize;

    V2TIMVideoElem(String videoPath, int duration, String snapshotPath) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        this.videoPath = videoPath;
        this.duration = duration;
        this.snapshotPath = snapshotPath;
    }

    public String getVideoPath() { return videoPath; }

    public String getVideoUUID() { return videoUUID; }

    public int getVideoSize() { return videoSize; }

    public int getDuration() { return duration; }

    public String getSnapshotPath() { return snapshotPath; }

    public void getVideoUrl(V2TIMValueCallback<String> callback) { url(videoUrl, callback); }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) { download(videoUrl, path, callback); }

    @Override
    void upload() {
        // Only the video is uploaded, so the snapshot stays local and has no url here, unlike the
        // SDK, which also uploads the snapshot.
        if (videoUrl == null) {
            videoUUID = IMServer.upload(videoPath);
            videoUrl = IMServer.urlOf(videoUUID);
            videoSize = IMServer.files.get(videoUrl).length;
        }
    }
}
