package com.bokecc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer;
import com.bokecc.live.controller.GiftBigAnimController;
import com.bokecc.live.controller.GiftSvgaController;
import com.bokecc.live.dialog.GiftBigContainer;
import com.bokecc.live.activity.LiveMsgActivity;
import com.bokecc.live.dialog.LiveGoodsDialog;
import com.bokecc.live.dialog.RedPacketGiftDialog;
import com.bokecc.live.dialog.LiveVoteViewerDialog;
import com.bokecc.live.model.GiftAnimModel;
import com.bokecc.live.view.GiftEnterAnimDrawable;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.GiftModel;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Live rooms from the app's start: watch, chat, gifts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRoomTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // the device plays any stream it is given (ten seconds of media)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    static void login(String mobile, String pwd) {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", mobile, pwd, "86", "", "", "").blockingGet().datas);
    }

    /** The room as SchemeLiveActivity's link opens it. */
    static LivePlayActivity openRoomFromLink(String suid) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://schemelive?suid=" + suid));
        link.setClassName(RuntimeEnvironment.getApplication(), SchemeLiveActivity.class.getName());
        Robolectric.buildActivity(SchemeLiveActivity.class, link).setup();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        return Robolectric.buildActivity(LivePlayActivity.class, play).setup().get();
    }

    @Test
    public void watchRoomFromLinkPlaysTheServersStream() throws Exception {
        List<Object> opened = new CopyOnWriteArrayList<>();
        SinglePlayer.getInstance().getStateStream().subscribe(r -> {
            if (r.code == 0) {
                opened.add(r.data);
            }
        });
        LivePlayActivity room = openRoomFromLink("1005");
        TextureView video = room.findViewById(R.id.vte_video_view);
        // what the framework does once the view's texture is there: it tells the listener the view holds
        ReflectionHelpers.<TextureView.SurfaceTextureListener>getField(video, "mListener")
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertTrue(Screens.untilLong(() -> "1".equals(room.getCurrentLiveSt())));
        assertTrue(Screens.untilLong(() -> !opened.isEmpty()));
        assertTrue(String.valueOf(opened.get(0)).endsWith("files/video/live_1005.mp4"));
    }

    @Test
    public void chatMessageGoesOverTheRoomSocketAndShows() throws Exception {
        LivePlayActivity room = openRoomFromLink("1005");
        RecyclerView list = room.findViewById(R.id.liveMessageView);
        room.findViewById(R.id.tv_live_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(Screens.untilLong(() -> { // the socket joins the room (its enter/online messages show)
            return list.getAdapter().getItemCount() > 0;
        }));
        int before = list.getAdapter().getItemCount();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("大家好");
        input.findViewById(R.id.ll_send_message).performClick();
        assertTrue(Screens.untilLong(() -> {
            for (JsonObject m : StubServer.store().all("live_messages")) {
                if ("大家好".equals(m.get("c").getAsString()) && "1005".equals(m.get("suid").getAsString())) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue(Screens.untilLong(() -> list.getAdapter().getItemCount() > before));
    }

    @Test
    public void giftWithShortBalanceOffersRecharge() throws Exception {
        login("13800000004", "abc12345"); // 0 gold
        LivePlayActivity room = openRoomFromLink("1005");
        assertTrue(Screens.untilLong(() -> room.getCurrentLiveSt() != null));
        room.findViewById(R.id.iv_bottom_menu_gift).performClick();
        assertTrue(Screens.untilLong(() -> {
            room.findViewById(R.id.iv_bottom_menu_gift).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_send_present) != null;
        }));
        Dialog gifts = ShadowDialog.getLatestDialog();
        gifts.findViewById(R.id.tv_send_present).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shortOf = ShadowDialog.getLatestDialog();
        assertTrue(shortOf != gifts && shortOf.isShowing());
        shortOf.findViewById(R.id.confirm).performClick();
        Intent recharge = shadowOf(room).getNextStartedActivity();
        assertNotNull(recharge);
        assertEquals("com.bokecc.live.activity.AccountPayActivity", recharge.getComponent().getClassName());
    }

    @Test
    public void anchorsVoteReachesTheRoomAndTheViewersVoteShowsInTheResult() throws Exception {
        login("13800000001", "123456");
        LivePlayActivity room = openRoomFromLink("1005");
        RecyclerView list = room.findViewById(R.id.liveMessageView);
        assertTrue(Screens.untilLong(() -> list.getAdapter().getItemCount() > 0)); // the socket joined the room
        // the anchor starts a vote on the server
        String anchor = StubServer.store().newSession("1005");
        java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL(StubServer.baseUrl()
                + "api.php?mod=livecourse_vote&ac=send&topic=vote&expiry_sec=60&option=A,B&token=" + anchor).openConnection();
        assertEquals(200, send.getResponseCode());
        assertTrue(Screens.untilLong(() -> ShadowDialog.getLatestDialog() instanceof LiveVoteViewerDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog vote = ShadowDialog.getLatestDialog();
        RecyclerView options = vote.findViewById(R.id.recycler_view);
        assertTrue(Screens.untilLong(() -> options.findViewHolderForAdapterPosition(0) != null));
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_root).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the choice shows, then goes out
        String voteId = StubServer.store().all("votes").get(0).get("vote_id").getAsString();
        assertTrue(Screens.untilLong(() -> StubServer.store().linked("vote", "1001", voteId)));
        assertTrue(Screens.untilLong(() -> vote.isShowing() && options.findViewHolderForAdapterPosition(0) != null
                && "1人".equals(((android.widget.TextView) options.findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.tv_num)).getText().toString())));
    }

    @Test
    public void theRoomsTopGoodsCardOpensTheGoodsInTheYouzanMall() throws Exception {
        login("13800000001", "123456");
        LivePlayActivity room = openRoomFromLink("1005");
        View card = room.findViewById(R.id.live_top_goods_view);
        assertTrue(Screens.untilLong(() -> card.getVisibility() == View.VISIBLE));
        assertEquals("练功服", ((android.widget.TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.findViewById(R.id.rl_top_view).performClick();
        Intent mall = shadowOf(room).getNextStartedActivity();
        assertEquals("com.bokecc.dance.activity.YouzanBrowserActivity", mall.getComponent().getClassName());
        assertTrue(mall.getStringExtra("EXTRA_WEBVIEW_URL").endsWith("web/bridge.html"));
        // the bottom bar's goods entry opens the room's goods list
        room.findViewById(R.id.iv_bottom_menu_goods).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveGoodsDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRedPacketGiftLeavesARedPacketThatTheViewerGrabs() throws Exception {
        login("13800000001", "123456");
        LivePlayActivity room = openRoomFromLink("1005");
        RecyclerView list = room.findViewById(R.id.liveMessageView);
        assertTrue(Screens.untilLong(() -> list.getAdapter().getItemCount() > 0)); // the socket joined the room
        // another viewer sends the red-packet gift
        String sender = StubServer.store().newSession("1002");
        java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL(StubServer.baseUrl()
                + "api.php?mod=live&ac=gift_send&suid=1005&gid=7005&token=" + sender).openConnection();
        assertEquals(200, send.getResponseCode());
        View packet = room.findViewById(R.id.rpgv_view);
        assertTrue(Screens.untilLong(() -> packet.getVisibility() == View.VISIBLE
                && packet.findViewById(R.id.iv_grab_red_packet).getVisibility() == View.VISIBLE));
        packet.performClick();
        assertTrue(Screens.untilLong(() -> ShadowDialog.getLatestDialog() instanceof RedPacketGiftDialog));
        String glId = StubServer.store().all("red_packages").get(0).get("gl_id").getAsString();
        assertTrue(StubServer.store().linked("rp", "1001", glId));
    }

    /** An animated gift whose SVGA file the downloader never fetched. */
    static GiftModel animatedGiftNeverFetched() {
        GiftModel gift = new GiftModel();
        gift.setType("2");
        gift.setSvga(StubServer.baseUrl() + "files/never_fetched.svga");
        gift.setPng("/files/img/g7003.png");
        return gift;
    }

    @Test
    public void aBigGiftWhoseAnimationWasNeverFetchedShowsItsPictureAndFreesThePlayer() throws Exception {
        GiftBigContainer container = new GiftBigContainer(RuntimeEnvironment.getApplication());
        GiftBigAnimController display = new GiftBigAnimController(container, new SVGAImageView(RuntimeEnvironment.getApplication()));
        display.play(new GiftAnimModel(animatedGiftNeverFetched(), "1002", "小红", 1, null, "7009", null, "2", null, false), () -> true);
        assertEquals(View.VISIBLE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(display.hasCurrentGift()); // the next big gift may play
    }

    @Test
    public void anAnimatedGiftWhoseAnimationWasNeverFetchedFreesThePlayer() throws Exception {
        GiftSvgaController display = new GiftSvgaController(new SVGAImageView(RuntimeEnvironment.getApplication()));
        display.play(animatedGiftNeverFetched(), () -> true);
        assertFalse(display.hasCurrentGift());
    }

    @Test
    public void aGiftBarBuiltWithoutFadeOutStaysFilledAfterItGrows() throws Exception {
        GiftEnterAnimDrawable bar = new GiftEnterAnimDrawable.Builder().switchAnim(true).animTime(1000).build();
        bar.setBounds(0, 0, 400, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int[] fillAlpha = {-1};
        bar.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                fillAlpha[0] = paint.getAlpha(); // the fill is drawn last
            }
        });
        assertEquals(255, fillAlpha[0]);
    }

    @Test
    public void theAssistantsEnlargedPictureIsSavedToTheAlbumWhenStorageIsAllowed() throws Exception {
        AppHost.storage();
        LiveMsgActivity page = Robolectric.buildActivity(LiveMsgActivity.class).setup().get();
        ImageView pic = page.findViewById(R.id.iv_pic); // the enlarged picture, loaded
        pic.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        pic.performLongClick();
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
        assertNotNull(AppHost.allowPermissions(ask));
        File album = new File(FileUtils2.getDcimCameraDir());
        assertTrue(Screens.untilLong(() -> album.list() != null && album.list().length > 0));
    }
}
