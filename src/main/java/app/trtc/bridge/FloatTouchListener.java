/*
 * Lets the user drag a floating view by moving its window position with the finger, keeping the
 * drag state in fields of the given FloatService. A press records where the finger and the view
 * started. Each move shifts the view by the finger's displacement. A release that moved more than
 * 5 pixels on either axis is consumed, so it does not count as a click.
 */
package app.trtc.bridge;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tx.trtc.FloatService;

public class FloatTouchListener implements View.OnTouchListener {
    public final FloatService service;


    public FloatTouchListener(FloatService floatService) {
        service = floatService;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //触控，记住当前坐标
                service.touchX = event.getRawX();
                service.touchY = event.getRawY();
                //记住悬浮球位置
                service.offsetX = service.layoutParams.x;
                service.offsetY = service.layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                // Movement is measured from the press point only, so a drag that ends within 5
                // pixels of where it began still lets the release through as a click.
                if (Math.abs(service.touchX - event.getRawX()) > 5 || Math.abs(service.touchY - event.getRawY()) > 5) {
                    //移动超过5像素，消费事件，不触发悬浮球点击
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //移动，更新布局
                WindowManager.LayoutParams layoutParams = service.layoutParams;
                // Example: pressed at raw (100, 200) with the view at (10, 20), a move to (130,
                // 190) places the view at (40, 10).
                layoutParams.x = (int) (service.offsetX + event.getRawX() - service.touchX);
                layoutParams.y = (int) (service.offsetY + event.getRawY() - service.touchY);
                service.windowManager.updateViewLayout(service.floatView, service.layoutParams);
                break;
        }

        // Returning false lets other handlers, such as the view's click listener, still see the
        // event.
        return false;
    }
}
