/*
 * Opens InfoDetailActivity for a brand and item id, after loading every brand's server items into
 * BrandManager, and checks what each item type shows. A coupon's QR bitmap is decoded with ZXing,
 * the image URLs of news and video come from the Glide request kept in each view's tag, and the
 * shown text comes from HomeTest.texts. Timed buttons are driven by advancing the main looper's
 * clock, and points claims are checked on the server's integral endpoint.
 */
package com.cyrono.ddyou;

import static com.cyrono.ddyou.HomeTest.row;
import static com.cyrono.ddyou.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrono.ddyou.common.AppConfig;
import com.cyrono.ddyou.ui.newui.activity.InfoDetailActivity;
import com.cyrono.ddyou.ui.newui.bean.BrandListBean;
import com.cyrono.ddyou.ui.newui.bean.InfoListBean;
import com.cyrono.ddyou.ui.newui.controller.BrandManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InfoDetailTest extends AppTestBase {

    /** Loads every brand's items from the server into BrandManager, as the main screen does at start. */
    private static void loadBrands() {
        // Holds the brands whose server items have arrived; as a set, a brand delivered more than
        // once counts once.
        Set<String> loaded = new HashSet<>();
        BrandManager.BrandListener listener = new BrandManager.BrandListener() {
            @Override
            public void onLoadBrand(List<BrandListBean.BrandBean> brands) {
            }

            @Override
            public void onLoadInfo(String brandId, List<InfoListBean.InfoBean> infos) {
                // Only non-local items count, so a delivery that holds only locally kept items
                // does not end the wait.
                for (InfoListBean.InfoBean info : infos) if (!info.local) loaded.add(brandId);
            }
        };
        BrandManager.get().register(listener);
        BrandManager.get().initData();
        // Waits for all three brands, then unregisters so BrandManager stops calling this
        // listener.
        waitUntil(() -> loaded.size() == 3);
        BrandManager.get().unregister(listener);
    }

    private static InfoDetailActivity open(String brandId, String infoId) {
        return start(InfoDetailActivity.class, new Intent().putExtra("brand_id", brandId).putExtra("info_id", infoId));
    }

    private static List<String> shown(InfoDetailActivity page) {
        return texts(page.findViewById(R.id.content_layout));
    }

    /** The text of the shown QR code, or null while there is none. */
    private static String qr(ImageView view) {
        // Until a code is drawn the drawable is not a BitmapDrawable (or is null), and the result
        // is null.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the ARGB pixels row by row, with the width as stride, into the array that ZXing's
        // luminance source reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // PURE_BARCODE tells the reader the image holds only the code; any decoding failure
            // gives null so that waitUntil keeps polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** The URL Glide was asked to load into an image view. */
    private static Object image(View view) throws Exception {
        // Glide keeps its request in the view's tag, and the request's private "model" field holds
        // what was passed to load(), here the URL.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    /** "Get points" opens after 5 s; taking them hides it and adds them on the server. */
    private void takePoints(TextView points, String brandPoints) throws Exception {
        // The button starts disabled; moving the main looper's clock on by 5 seconds runs the
        // delayed task that enables it and changes its label.
        assertFalse(points.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("領取積分", points.getText().toString());
        points.performClick();
        waitUntil(() -> points.getVisibility() == View.GONE);
        assertEquals(brandPoints, String.valueOf(post("user/integral", "userId", AppConfig.getUserId(), "loginKey", AppConfig.getLoginKey()).get("data")));
    }

    // A coupon shows its text and a QR code of its use link stamped with server time; after 30 s it can be renewed; share runs.
    @Test
    public void couponShowsServerTimedCodeRenewableAfter30s() throws Exception {
        loginNewUser("91230060");
        loadBrands();
        AppConfig.setTimeDiff(-86400000L); // a stale offset: the code must take the server's
        InfoDetailActivity page = open("2", "104");
        ImageView qr = page.findViewById(R.id.coupon_item_qrcode);
        waitUntil(() -> qr(qr) != null);
        assertEquals(Arrays.asList("優惠券", "午市套餐減十元", "憑券惠顧任何午市套餐即減十元。", "只限平日午市使用。", "30 秒後可更新", "分享"), shown(page));
        String code = qr(qr);
        // The code must be this user's and item's use link followed by a time in milliseconds, and
        // that time must be within 60,000 ms of now; the day-sized offset set above would fail
        // this.
        String prefix = "https://api.example:8071/ddys/user/useInformation?userId=" + AppConfig.getUserId() + "&informationId=104&time=";
        assertTrue(code, code.startsWith(prefix));
        assertTrue(code, Math.abs(Long.parseLong(code.substring(prefix.length())) - System.currentTimeMillis()) < 60000);

        TextView update = page.findViewById(R.id.coupon_coupon_update);
        // After 29 seconds the button is still disabled and at 30 it opens; clicking it disables
        // it again while a new code, which must differ from the first, is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(update.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("更新二維碼", update.getText().toString());
        update.performClick();
        assertFalse(update.isEnabled());
        waitUntil(() -> qr(qr) != null && !code.equals(qr(qr)));
        assertTrue(qr(qr).startsWith(prefix));
        // Share only has to run without throwing; nothing about it is asserted.
        page.findViewById(R.id.coupon_coupon_share).performClick();

        // the same coupon arriving without images shows no picture and still shares
        ImageView picture = page.findViewById(R.id.coupon_item_content_img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The first thumbnail's item has its imageList set to null in the adapter data, and
        // clicking that thumbnail shows the item again without images, so the picture is hidden.
        RecyclerView thumbs = page.findViewById(R.id.label_list);
        ((InfoListBean.InfoBean) ((BaseQuickAdapter<?, ?>) thumbs.getAdapter()).getData().get(0)).imageList = null;
        row(thumbs, 0).performClick();
        assertEquals(View.GONE, picture.getVisibility());
        page.findViewById(R.id.coupon_coupon_share).performClick();
    }

    // News shows its images, text and link; "get points" opens after 5 s and adds the item's points on the server.
    @Test
    public void newsShowsImagesTextLinkAndGivesPoints() throws Exception {
        loginNewUser("91230061");
        loadBrands();
        InfoDetailActivity page = open("1", "101");
        TextView points = page.findViewById(R.id.news_integral);
        waitUntil(() -> points.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("新聞", "晨光咖啡新店開幕", "新店位於中環，全日供應手沖咖啡。\n開幕首週全場九折。", "了解更多", "5 秒後可領取積分"), shown(page));
        // The image pager is the first child of news_image_list; URLs are taken from its laid-out
        // pages and compared as a set, since their order is not checked.
        ViewPager images = (ViewPager) ((ViewGroup) page.findViewById(R.id.news_image_list)).getChildAt(0);
        Set<Object> urls = new HashSet<>();
        for (int i = 0; i < images.getChildCount(); i++) urls.add(image(images.getChildAt(i)));
        assertEquals(new HashSet<>(Arrays.asList("https://api.example:8071/ddys/pic/news-101-1.png", "https://api.example:8071/ddys/pic/news-101-2.png")), urls);

        page.findViewById(R.id.news_item_jump).performClick();
        Intent web = nextStarted(page);
        // Action and data are compared as one string so that a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " https://app.example:8071/ddys/ddyou/about", web.getAction() + " " + web.getDataString());

        takePoints(points, "[{brandId=1, brandName=晨光咖啡, integralValue=5}]");

        // news without pictures still shows its title and text
        InfoDetailActivity plain = open("3", "106");
        // Only the first three texts are compared for the news item without pictures.
        assertEquals(Arrays.asList("新聞", "夏季新裝到店", "輕身麻質系列現已上架。"), shown(plain).subList(0, 3));
    }

    // A video shows its thumbnail, plays its id in the player, and "get points" adds its points.
    @Test
    public void videoShowsThumbnailPlaysAndGivesPoints() throws Exception {
        loginNewUser("91230062");
        loadBrands();
        InfoDetailActivity page = open("1", "102");
        TextView points = page.findViewById(R.id.video_integral);
        waitUntil(() -> points.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("影片", "咖啡師教你拉花", "三分鐘學會心形拉花。", "5 秒後可領取積分"), shown(page));
        // The thumbnail is expected at YouTube's image path for the video id.
        assertEquals("https://img.youtube.com/vi/Zq7LkT3wBn4/hqdefault.jpg", image(page.findViewById(R.id.video_video_thumbnail)));

        page.findViewById(R.id.video_item_content_video).performClick();
        Intent play = nextStarted(page);
        assertEquals(YouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video id in the "video_id" extra.
        assertEquals("Zq7LkT3wBn4", play.getStringExtra("video_id"));

        takePoints(points, "[{brandId=1, brandName=晨光咖啡, integralValue=10}]");
    }

    // The thumbnails list the brand's items with the shown item's label; clicking another shows that item.
    @Test
    public void sameLabelThumbnailSwitchesItem() throws Exception {
        loginNewUser("91230063");
        loadBrands();
        InfoDetailActivity page = open("1", "102");
        RecyclerView thumbs = page.findViewById(R.id.label_list);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's data and not from views, so items that are not laid
        // out are counted too.
        for (Object o : ((BaseQuickAdapter<?, ?>) thumbs.getAdapter()).getData()) titles.add(((InfoListBean.InfoBean) o).title);
        assertEquals(new HashSet<>(Arrays.asList("咖啡師教你拉花", "手沖咖啡入門")), new HashSet<>(titles));

        // indexOf finds the other video's position; clicking its thumbnail replaces the shown
        // item.
        row(thumbs, titles.indexOf("手沖咖啡入門")).performClick();
        assertEquals(Arrays.asList("影片", "手沖咖啡入門", "五個步驟沖出一杯好咖啡。"), shown(page).subList(0, 3));
    }
}
