/*
 * Writes a snapshot bitmap to a uniquely named PNG in the app's external files directory and tells
 * JavaScript the outcome. Success is judged afterwards by whether the file exists and is
 * non-empty, not by whether writing threw. Errors along the way are printed and end in the failure
 * message. On success the message comes with the file's absolute path.
 */
package app.trtc.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SnapshotSaveTask implements Runnable {

    public final Context context;
    public final Bitmap bitmap;
    public final JSCallback callback;

    public SnapshotSaveTask(TRTCModule host, Context context, Bitmap bitmap, JSCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A random UUID file name keeps repeated snapshots from overwriting one another.
        String uuid = UUID.randomUUID().toString();
        // getExternalFilesDir returns null when shared storage is unavailable; the task then
        // reports the failure and returns.
        File dir = context.getExternalFilesDir(null);
        if (null == dir) {
            JSONObject data = new JSONObject();
            data.put("msg", "截图失败");
            callback.invokeAndKeepAlive(data);
            return;
        }
        String savedPath = dir + File.separator + uuid + ".png";
        File file = new File(savedPath);
        FileOutputStream stream = null;
        try {
            // mkdirs creates the directory if it is absent; since it comes from
            // getExternalFilesDir it normally exists already.
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject data = null;
        // If compress fails after the file was created, an empty file remains; the length check
        // then sends the failure message.
        if (file.exists() && file.length() > 0) {
            data = new JSONObject();
            data.put("msg", "截图成功");
            data.put("path", file.getAbsolutePath());
        } else {
            data = new JSONObject();
            data.put("msg", "截图失败");
        }
        callback.invokeAndKeepAlive(data);
    }
}
