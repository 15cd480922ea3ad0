// Stand-in for the sharing service's platform name constant.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
