// Stand-in for the IM SDK's file element: the local file and its name, and once sent its url on the service.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    final String path;
    final String fileName;
    String uuid;
    String url;
    int fileSize;

    V2TIMFileElem(String path, String fileName) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        this.path = path;
        this.fileName = fileName;
    }

    public String getPath() { return path; }

    public String getFileName() { return fileName; }

    public String getUUID() { return uuid; }

    public int getFileSize() { return fileSize; }

    public void getUrl(V2TIMValueCallback<String> callback) { url(url, callback); }

    public void downloadFile(String path, V2TIMDownloadCallback callback) { download(url, path, callback); }

    @Override
    void upload() {
        if (url == null) {
            uuid = IMServer.upload(path);
            url = IMServer.urlOf(uuid);
            fileSize = IMServer.files.get(url).length;
        }
    }
}
