// Stand-in for the IM SDK's message element: its kind, the next element of the chain, and media upload and download.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class V2TIMElem implements Cloneable {
    public static class V2ProgressInfo {
        final long currentSize;
        final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() { return currentSize; }

        public long getTotalSize() { return totalSize; }
    }

    final int type;
    V2TIMElem next;

    V2TIMElem(int type) {
        this.type = type;
    }

    public V2TIMElem getNextElem() { return next; }

    /** Only text, custom, face and location elements can follow the first one; others are not added. */
    public void appendElem(V2TIMElem elem) {
        if (!(elem instanceof V2TIMTextElem || elem instanceof V2TIMCustomElem || elem instanceof V2TIMFaceElem
                || elem instanceof V2TIMLocationElem) || elem == this) {
            return;
        }
        V2TIMElem last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = elem.copy();
    }

    /** Media elements put their file on the service when their message is sent. */
    void upload() {
    }

    V2TIMElem copy() {
        try {
            V2TIMElem copy = (V2TIMElem) clone();
            copy.next = next == null ? null : next.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void url(final String url, V2TIMValueCallback<String> callback) {
        V2TIMManager.value(callback, me -> {
            if (url == null) {
                throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "the message has not been sent, so its file has no url");
            }
            return url;
        });
    }

    /** Writes the file kept under the url to the path, then reports progress and success (or the error) on the main looper. */
    static void download(String url, String path, final V2TIMDownloadCallback callback) {
        final byte[] data;
        try {
            synchronized (IMServer.class) {
                IMServer.me();
                data = url == null ? null : IMServer.files.get(url);
            }
            if (data == null) {
                throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "no file is kept under " + url);
            }
            File file = new File(path == null ? "" : path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (final IMServer.Fail fail) {
            V2TIMManager.post(() -> callback.onError(fail.code, fail.desc));
            return;
        } catch (IOException e) {
            V2TIMManager.post(() -> callback.onError(IMServer.ERR_IO_OPERATION_FAILED, "cannot write " + path));
            return;
        }
        V2TIMManager.post(() -> {
            callback.onProgress(new V2ProgressInfo(data.length, data.length));
            callback.onSuccess();
        });
    }
}
