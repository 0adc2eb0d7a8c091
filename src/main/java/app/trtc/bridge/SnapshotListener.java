/*
 * Receives the bitmap from a TRTC snapshot and hands it to SnapshotSaveTask, which writes it to
 * disk. A null bitmap is reported straight away with the failure message and no task is started.
 */
package app.trtc.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloudListener;

public class SnapshotListener implements TRTCCloudListener.TRTCSnapshotListener {

    public final TRTCModule host;
    public final Context context;
    public final JSCallback callback;

    public SnapshotListener(TRTCModule host, Context context, JSCallback callback) {
        this.host = host;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSnapshotComplete(final Bitmap bitmap) {
        if(null != bitmap) {
            // AsyncTask.execute runs the save on a background thread, keeping the file write off
            // the thread that delivered the snapshot.
            AsyncTask.execute(new SnapshotSaveTask(host, context, bitmap, callback));
        } else {
            JSONObject option = new JSONObject();
            option.put("msg", "截图失败");
            // This failure reply has only a msg key and no path.
            callback.invokeAndKeepAlive(option);
        }
    }
}
