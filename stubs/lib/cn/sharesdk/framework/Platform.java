// Stand-in for the sharing service's platform. The sharing service is outside this project: share
// sends nothing and reports that to the listener through onError.
package cn.sharesdk.framework;

public class Platform {
    private static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        if (mListener != null) {
            mListener.onError(this, ACTION_SHARE, new UnsupportedOperationException("no sharing to " + mName));
        }
    }

    public static class ShareParams {
        private int mShareType;
        private String mText;
        private String mImageUrl;
        private String mUrl;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
