// Stand-in for the video player screen's orientation choice (an enum, so it fits an Intent extra).
package com.thefinestartist.ytpa.enums;

public enum Orientation { AUTO }
