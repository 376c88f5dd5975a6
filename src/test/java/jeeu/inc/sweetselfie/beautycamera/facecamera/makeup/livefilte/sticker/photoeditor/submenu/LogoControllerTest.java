/*
 * Builds a root holding the photo_logo view and the inflated logo submenu, then opens the submenu
 * through a LogoController and picks logo 3. It follows that choice into the listener, the saved
 * settings and the pixels drawLogo paints onto a photo. It then turns the logo setting off and
 * checks that drawLogo paints nothing.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.SubMenuContainer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoControllerTest {

    @Test
    public void chosenLogoIsStoredAndDrawnBottomRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View photoLogo = new View(activity);
        photoLogo.setId(R.id.photo_logo);
        // LogoController finds photo_logo and the submenu views by id under the root, so both must
        // be in place before it is built.
        root.addView(photoLogo);
        LayoutInflater.from(activity).inflate(R.layout.submenu_logo, root, true);
        activity.setContentView(root);

        LogoController controller = new LogoController(activity, root);
        final ArrayList<Integer> changes = new ArrayList<>();
        controller.setLogoChangedListener(new SubMenuListener.OnLogoChangedListener() {
            @Override
            public void onLogoChanged(int logoId) {
                changes.add(logoId);
            }
        });
        controller.initialize();
        photoLogo.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.submenu_logo).getVisibility());

        ((SubMenuContainer) root.findViewById(R.id.logo_container)).selectItem(3, true);
        assertEquals("[3]", changes.toString());
        assertEquals(3, AppSettings.readLogoIndex(activity));

        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // drawLogo is given no index: it paints the logo saved above, here macaron_logo_3.
        LogoController.drawLogo(activity, photo);
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.macaron_logo_3);
        Rect rect = LogoController.getLogoRect(new Rect(0, 0, 1000, 1000), 96, 32);
        // The expected rect is 250 px wide (a quarter of 1000) with a 40 px margin at the right
        // and bottom. Its height keeps the 96:32 aspect: 250 × 32 / 96 ≈ 83.3, rounded to 83, so
        // the top is 960 − 83 = 877.
        assertEquals(new Rect(710, 877, 960, 960), rect);
        // The rect's centre on the photo must match the centre pixel (48, 16) of the 96 × 32 logo,
        // so the logo is scaled to fill the rect.
        assertEquals(logo.getPixel(48, 16), photo.getPixel(rect.centerX(), rect.centerY()));
        assertEquals(Color.TRANSPARENT, photo.getPixel(100, 100));

        AppSettings.setBoolean(activity, AppSettings.key_settings_logo, false);
        Bitmap plain = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        LogoController.drawLogo(activity, plain);
        assertEquals(Color.TRANSPARENT, plain.getPixel(rect.centerX(), rect.centerY()));
    }
}
