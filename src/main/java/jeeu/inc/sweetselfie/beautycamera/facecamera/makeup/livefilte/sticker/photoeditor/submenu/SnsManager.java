/*
 * Builds share intents for integer share-target ids and stores the user's order of those targets
 * as a space-separated id string in AppSettings. getSnsList and setSnsList convert between
 * ImageMenuItem arrays and that string through convertItemsToString, whose format the read side
 * splits on. isSnsAvailable builds the intent for an id with a null uri and asks the package
 * manager whether any activity would handle it. getIntentById dispatches on the SnsMenu ids; each
 * target starts from getShareIntent and then narrows it to one package or one explicit activity.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;

public class SnsManager {
    private static final String TAG = "SnsManager";

    private static String SHARE_MIME_TYPE = "image/jpeg";
    private static String SHARE_SUBJECT = "Title of the post !@#$%";
    private static String SHARE_TEXT = "Content to share !@#$%";

    /**
     * Returns the saved ids in stored order; a null or empty string gives an empty list. The
     * menu's current id string is passed to the settings reader as its second argument.
     */
    public static ArrayList<Integer> getSnsList(Context context, ImageMenuItem[] menu) {
        ArrayList<Integer> list = new ArrayList<Integer>();

       String listString = AppSettings.readSnsList(context, convertItemsToString(menu));

       if(listString != null && listString.length() > 0) {
           // Tokens are separated by single spaces, matching convertItemsToString; "0 3 1" yields
           // [0, 3, 1], and a token that is not an integer makes parseInt throw
           // NumberFormatException.
           String[] tokens = listString.split(" ");
           for(int i = 0; i < tokens.length; i++) {
               list.add(Integer.parseInt(tokens[i]));
           }
       }
       return list;
    }

    public static void setSnsList(Context context, ImageMenuItem[] menu) {
        AppSettings.writeSnsList(context, convertItemsToString(menu));
    }

    /**
     * Moves the item at selectedIndex to the front and shifts the items before it one slot right,
     * in place, returning the same array. For [A, B, C, D] and index 2 the result is [C, A, B, D];
     * index 0 changes nothing, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ImageMenuItem[] sortbySelectedIndex(ImageMenuItem[] menu, int selectedIndex) {
        ImageMenuItem item = menu[selectedIndex];
        // Walks down from selectedIndex so each slot is overwritten only after its old value has
        // been copied one place to the right.
        for(int i = selectedIndex; i > 0; i--) {
            menu[i] = menu[i - 1];
        }
        menu[0] = item;
        return menu;
    }

    /**
     * Joins each item's mId with single spaces, e.g. ids 0, 3, 1 give "0 3 1"; an empty array
     * gives an empty string.
     */
    private static String convertItemsToString(ImageMenuItem[] menu) {
        String result = new String();
        for(int i = 0; i < menu.length; i++) {
            if(i > 0) result += " ";
            result += Integer.toString(menu[i].mId);
        }
        return result;
    }

    /**
     * A null uri is enough here because only the intent's target, not its payload, affects
     * resolution.
     */
    public static boolean isSnsAvailable(Context context, int snsId) {
        Intent intent = getIntentById(context, snsId, null);
        return isIntentAvailable(context, intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if(intent == null) return false;
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could launch.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns null for any id without a case, such as SnsMenu.SNS_MORE, and isIntentAvailable
     * reports such ids as unavailable.
     */
    public static Intent getIntentById(Context context, int id, Uri uri) {
        Intent intent = null;
        switch (id) {
            case SnsMenu.SNS_SHARE:
                intent = getShareIntent(uri);
                break;
            case SnsMenu.SNS_FACEBOOK:
                intent = getFacebookIntent(context, uri);
                break;
            case SnsMenu.SNS_INSTAGRAM:
                intent = getInstagramIntent(uri);
                break;
            case SnsMenu.SNS_WHATSAPP:
                intent = getWhatsAppIntent(uri);
                break;
            case SnsMenu.SNS_FACEBOOK_MESSENGER:
                intent = getFacebookMessengerIntent(uri);
                break;
            case SnsMenu.SNS_WECHAT:
                intent = getWechatIntent(uri);
                break;
            case SnsMenu.SNS_QQ:
                intent = getQqIntent(uri);
                break;
            case SnsMenu.SNS_QQ_I:
                intent = getQqiIntent(uri);
                break;
            case SnsMenu.SNS_QZONE:
                intent = getQzoneIntent(uri);
                break;
            case SnsMenu.SNS_SNAPCHAT:
                intent = getSnapChatIntent(uri);
                break;
            case SnsMenu.SNS_LINE:
                intent = getLineIntent(uri);
                break;
            case SnsMenu.SNS_KAKAOTALK:
                intent = getKakaoTalkIntent(uri);
                break;
        }
        return intent;
    }

    public static Intent getFacebookIntent(Context context, Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.facebook.katana");
        return shareIntent;
    }

    public static Intent getFacebookMessengerIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.facebook.orca");
        return shareIntent;
    }

    public static Intent getInstagramIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.instagram.android");
        return shareIntent;
    }

    public static Intent getWhatsAppIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.whatsapp");
        return shareIntent;
    }

    public static Intent getWechatIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        // An explicit component pins the intent to one activity class, so it resolves only when
        // that exact class is installed, unlike the package-only targets.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shareIntent.setComponent(comp);
        return shareIntent;
    }

    public static Intent getQqIntent(Uri uri){
        Intent shareIntent = getShareIntent(uri);
        ComponentName comp = new ComponentName("com.tencent.qqlite", "com.tencent.mobileqq.activity.JumpActivity");
        shareIntent.setComponent(comp);
        return shareIntent;
    }

    public static Intent getQqiIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        ComponentName comp = new ComponentName("com.tencent.mobileqqi", "com.tencent.mobileqq.activity.SplashActivity");
        shareIntent.setComponent(comp);
        return shareIntent;
    }

    private static Intent getQzoneIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.qzone");
        return shareIntent;
    }

    private static Intent getSnapChatIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.snapchat.android");
        return shareIntent;
    }

    private static Intent getLineIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("jp.naver.line.android");
        return shareIntent;
    }

    private static Intent getKakaoTalkIntent(Uri uri) {
        Intent shareIntent = getShareIntent(uri);
        shareIntent.setPackage("com.kakao.talk");
        return shareIntent;
    }

    /**
     * ACTION_SEND of a JPEG stream at uri. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
     * read a content uri it could not otherwise open, and FLAG_ACTIVITY_NEW_TASK allows starting
     * it from a non-Activity context.
     */
    public static Intent getShareIntent(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(SHARE_MIME_TYPE);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }
}
