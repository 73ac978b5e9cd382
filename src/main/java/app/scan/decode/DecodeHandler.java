/*
 * Runs on the decode thread's looper. For each decode message it rotates the preview bytes 90
 * degrees clockwise, using arg1 as the width and arg2 as the height. It decodes the rotated frame
 * inside the activity's crop rectangle with ZbarManager.decode. A non-null string goes back to the
 * activity's handler as decode_succeeded, and a null one goes back as decode_failed. A quit
 * message ends this thread's looper.
 */
package app.scan.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zbar.lib.ZbarManager;

public final class DecodeHandler extends Handler {
	public ScanActivity activity = null;
	
	public DecodeHandler(ScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case R.id.decode:
			byte[] oriData = (byte[]) msg.obj;
			int oriWidth = msg.arg1;
			int oriHeight = msg.arg2;
			if (oriData == null) {
				break;
			}
	        
            // Rotating by 90 degrees swaps the dimensions, so the new width is the old height.
            int width = oriHeight;
            int height = oriWidth;
            byte[] data = new byte[oriData.length];

            // Rotate the frame by 90 degrees clockwise
            for (int y = 0; y < oriHeight; y++) {
                for (int x = 0; x < oriWidth; x++) {
                    // With oriWidth 4 and oriHeight 3, width is 3, and source pixel x=0, y=0 lands
                    // at 0*3+3-0-1=2, the top-right of the rotated frame.
                    int dstIdx = x * width + width - y - 1;
                    int oriIdx = y * oriWidth + x;
                    // This leaves only the inner loop, so a buffer shorter than width times height
                    // is not overrun. Bytes past oriWidth*oriHeight are never read, and they stay
                    // zero in data.
                    if (dstIdx >= data.length || oriIdx >= oriData.length) {
                        break;
                    }
                    data[dstIdx] = oriData[oriIdx];
                }
            }
	        
			if (this.activity != null) {
				String ret = ZbarManager.decode(data, width, height, true, activity.getX(), activity.getY(), activity.getCropWidth(), activity.getCropHeight());
				if (ret != null) {
					// With no handler to report to, the result or failure is dropped, and no new
					// frame is requested.
					if(this.activity.getHandler() != null) {
						Message resultMessage = new Message();
						resultMessage.obj = ret;
						resultMessage.what = R.id.decode_succeeded;
						this.activity.getHandler().sendMessage(resultMessage);
					}
				} else {
					if(this.activity.getHandler() != null){
						this.activity.getHandler().sendEmptyMessage(R.id.decode_failed);
					}
				}
			}
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}
}
