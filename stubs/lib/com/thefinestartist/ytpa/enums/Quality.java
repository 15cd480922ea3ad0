// Stand-in for the video thumbnail quality choice; each names its thumbnail file.
package com.thefinestartist.ytpa.enums;

public enum Quality {
    HIGH("hqdefault");

    final String mFileName;

    Quality(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }
}
