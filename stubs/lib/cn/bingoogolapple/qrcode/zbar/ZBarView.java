// Stand-in for the QR code library's camera scanner view. The camera scanner is a device we do not
// rebuild: this is a plain FrameLayout that opens no camera and never calls the delegate by itself.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends FrameLayout {
    private QRCodeView.Delegate mDelegate;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(QRCodeView.Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void startSpotAndShowRect() {
    }

    public void onDestroy() {
        mDelegate = null;
    }
}
