/*
 * Callback contract letting a fragment report that it is finished and ask its host to save an
 * image to the gallery, returning a boolean.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.net.Uri;
import android.support.v4.app.Fragment;

public interface OnFragmentListener {
    public void onFragmentFinished(Fragment fragment);
    public boolean saveToGallery(Uri srcUri, Uri thumbProviderUri, int orientation);
}
