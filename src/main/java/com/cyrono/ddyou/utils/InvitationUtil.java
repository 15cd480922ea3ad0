/*
 * Maps the four invitation task types to the numbers 0 to 3 and back, with None as 0. Both methods
 * are instance methods, so a caller needs an InvitationUtil object.
 */
package com.cyrono.ddyou.utils;

public class InvitationUtil {

    public enum InvitationType {
        None,   //无任务
        Double,     //双蛋
        Corning,    //康宁
        GreenPan    //绿盘
    }

    /**
     * 通过任务类型获取到任务序号
     */
    public int getIndexByType(InvitationType type) {
        int index = 0;
        // None has no case and keeps index 0; a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case Double:
                index = 1;
                break;
            case Corning:
                index = 2;
                break;
            case GreenPan:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * 通过任务序号获取到任务类型
     */
    public InvitationType getTypeByIndex(int index) {
        // Numbers outside 0 to 3, such as -1 or 4, also map to None, so a round trip holds only
        // for 0 to 3.
        if (index == 0) {
            return InvitationType.None;
        } else if (index == 1) {
            return InvitationType.Double;
        } else if (index == 2) {
            return InvitationType.Corning;
        } else if (index == 3) {
            return InvitationType.GreenPan;
        }
        return InvitationType.None;
    }
}
