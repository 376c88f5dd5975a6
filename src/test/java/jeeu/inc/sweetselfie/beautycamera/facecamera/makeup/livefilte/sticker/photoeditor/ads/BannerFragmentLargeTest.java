package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/** No app activity hosting the banner is in the build yet, so a plain FragmentActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class BannerFragmentLargeTest {

    @Test
    public void noNetworkLoadsSoTheDefaultBannerShowsAndTheListenerHearsIt() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        BannerFragmentLarge banner = new BannerFragmentLarge();
        List<Boolean> heard = new ArrayList<>();
        banner.setBannerFragmentListener(heard::add);

        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(false), heard);
        View root = banner.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.default_ad_container).getVisibility());
        ImageView image = root.findViewById(R.id.default_banner);
        assertEquals(R.drawable.home_top_banner, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
