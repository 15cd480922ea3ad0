// Stand-in for the QR code library's scanner base: only its result callback interface.
package cn.bingoogolapple.qrcode.core;

public class QRCodeView {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
