// Stand-in for the IM SDK's voice element: the local file, and once sent its url on the service.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    final String path;
    final int duration;
    String uuid;
    String url;
    int dataSize;

    V2TIMSoundElem(String path, int duration) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        this.path = path;
        this.duration = duration;
    }

    public String getPath() { return path; }

    public String getUUID() { return uuid; }

    public int getDataSize() { return dataSize; }

    public int getDuration() { return duration; }

    public void getUrl(V2TIMValueCallback<String> callback) { url(url, callback); }

    public void downloadSound(String path, V2TIMDownloadCallback callback) { download(url, path, callback); }

    @Override
    void upload() {
        if (url == null) {
            uuid = IMServer.upload(path);
            url = IMServer.urlOf(uuid);
            dataSize = IMServer.files.get(url).length;
        }
    }
}
