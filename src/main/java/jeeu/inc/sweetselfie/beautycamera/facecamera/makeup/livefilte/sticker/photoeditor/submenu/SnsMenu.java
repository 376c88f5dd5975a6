/*
 * Defines the integer ids of the share targets and the item array that SnsManager turns into
 * intents and saved order strings. Each id used in ITEMS has a case in SnsManager.getIntentById;
 * SNS_MORE has none, so it yields no intent.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class SnsMenu {
    // Do not change the sns ids: they are persisted in the saved sns list
    public static final int SNS_SHARE = 0;
    public static final int SNS_FACEBOOK = 1;
    public static final int SNS_INSTAGRAM = 2;
    public static final int SNS_WHATSAPP = 3;
    public static final int SNS_FACEBOOK_MESSENGER = 4;
    public static final int SNS_WECHAT = 5;
    public static final int SNS_QQ = 6;
    public static final int SNS_QQ_I = 7;
    public static final int SNS_QZONE = 8;
    public static final int SNS_SNAPCHAT = 9;
    public static final int SNS_LINE = 10;
    public static final int SNS_KAKAOTALK = 11;
    public static final int SNS_MORE = 100;

    /**
     * Each item sits at the index equal to its id, 0 through 11, and the share item is built
     * without a name resource. The array reference is final but its slots are not, and
     * SnsManager.sortbySelectedIndex reorders an array in place, so passing this one there would
     * change it for every reader.
     */
    public static final ImageMenuItem ITEMS[] = {
            new ImageMenuItem(SNS_SHARE, R.drawable.ic_share_android),
            new ImageMenuItem(SNS_FACEBOOK, R.drawable.sns_facebook_d, R.string.sns_facebook),
            new ImageMenuItem(SNS_INSTAGRAM, R.drawable.sns_instagram_d, R.string.sns_instagram),
            new ImageMenuItem(SNS_WHATSAPP, R.drawable.sns_whatapp_d, R.string.sns_whatsapp),
            new ImageMenuItem(SNS_FACEBOOK_MESSENGER, R.drawable.sns_facebook_messenger_d, R.string.sns_facebook_messenger),
            new ImageMenuItem(SNS_WECHAT, R.drawable.sns_wechat_d, R.string.sns_wechat),
            new ImageMenuItem(SNS_QQ, R.drawable.sns_qq_d, R.string.sns_qq),
            new ImageMenuItem(SNS_QQ_I, R.drawable.sns_qqi_d, R.string.sns_qq_i),
            new ImageMenuItem(SNS_QZONE, R.drawable.sns_qzone_d, R.string.sns_qzone),
            new ImageMenuItem(SNS_SNAPCHAT, R.drawable.sns_snapchat_d, R.string.sns_snapchat),
            new ImageMenuItem(SNS_LINE, R.drawable.sns_line_d, R.string.sns_line),
            new ImageMenuItem(SNS_KAKAOTALK, R.drawable.sns_kakaotalk_d, R.string.sns_kakaotalk)
    };

    /**
     * Builds a new item on each call rather than holding one in ITEMS.
     */
    public static final ImageMenuItem getMoreItem() { return new ImageMenuItem(SNS_MORE, R.drawable.sns_more); }


}
