/*
 * Keeps one list of info entries under a single Paper key. Reading gives a new empty list when
 * nothing is stored. Writing replaces the whole list, so to change one entry the caller reads,
 * edits and writes the list back.
 */
package com.cyrono.ddyou.ui.newui.utils;

import com.cyrono.ddyou.ui.newui.bean.InfoListBean;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/**
 * 功能：本地保存的信息条目（扫码、信标得到的），存于Paper
 */
public class PaperUtil {
    private static final String KEY_EXTRA_INFOS = "extra_infos";

    public static List<InfoListBean.InfoBean> getExtraInfos() {
        return Paper.book().read(KEY_EXTRA_INFOS, new ArrayList<InfoListBean.InfoBean>());
    }

    public static void setExtraInfos(List<InfoListBean.InfoBean> infos) {
        Paper.book().write(KEY_EXTRA_INFOS, infos);
    }
}
