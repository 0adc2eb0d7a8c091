// Stand-in for the IM SDK's image element: the local picture, and once sent its original, thumbnail and large image.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the local path of a picture and, once first uploaded, one entry per image type from origin
 * to large, all pointing at the same uploaded file.
 */
public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    /** One size of the sent picture (the stand-in keeps the original bytes for every size). */
    public static class V2TIMImage {
        final String uuid;
        final int type;
        final String url;
        final int size;
        final int width;
        final int height;

        V2TIMImage(String uuid, int type, String url, int size, int width, int height) {
            this.uuid = uuid;
            this.type = type;
            this.url = url;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getUUID() { return uuid; }

        public int getType() { return type; }

        public String getUrl() { return url; }

        public int getSize() { return size; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public void downloadImage(String path, V2TIMDownloadCallback callback) { download(url, path, callback); }
    }

    final String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        super(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        this.path = path;
    }

    public String getPath() { return path; }

    public List<V2TIMImage> getImageList() { return imageList; }

    @Override
    void upload() {
        if (imageList.isEmpty()) {
            String uuid = IMServer.upload(path);
            String url = IMServer.urlOf(uuid);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            // Every size reports the original's width and height, unlike the SDK, whose thumbnail
            // and large images carry their own scaled dimensions.
            for (int type = V2TIM_IMAGE_TYPE_ORIGIN; type <= V2TIM_IMAGE_TYPE_LARGE; type++) {
                imageList.add(new V2TIMImage(uuid + "_" + type, type, url, IMServer.files.get(url).length,
                        Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0)));
            }
        }
    }
}
