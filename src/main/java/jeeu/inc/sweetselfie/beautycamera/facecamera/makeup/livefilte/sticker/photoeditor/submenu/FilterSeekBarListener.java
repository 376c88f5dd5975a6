package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.widget.SeekBar;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.CameraPreferences;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ui.R;

class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterController controller;

	FilterSeekBarListener(FilterController controller) {
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, progress 60 of max 100 gives 0.6, shown as "60 %".
		float val = (float) progress / seekBar.getMax();
		String text = progress + " %";
		int id = seekBar.getId();
		if (id == R.id.seekbar_filter) {
			FilterController.accessPreviewController(controller).setFilterValue(val);
			FilterController.accessFilterValueText(controller).setText(text);
		} else if (FilterController.accessSkinSmoothingControl(controller) != null) {
			if (FilterController.accessSkinSmoothingControl(controller).isEqual(seekBar)) {
				FilterController.accessSkinSmoothingControl(controller).setText(text);
				if (FilterController.accessPreviewController(controller) != null) {
					FilterController.accessPreviewController(controller).setSkinSmoothingAmount(val);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int id = seekBar.getId();
		if (id == R.id.seekbar_filter) {
			// The value is stored per selected filter id, so each filter keeps its own strength.
			CameraPreferences.writeFilterValue(FilterController.accessActivity(controller), FilterController.accessSelectedId(controller),
											   (float) seekBar.getProgress() / seekBar.getMax());
		} else if (FilterController.accessSkinSmoothingControl(controller) != null) {
			// The smoothing value is written straight under "pref_camera_beauty_value_key", and
			// only when preferences are set. Otherwise the change is not persisted.
			if (FilterController.accessSkinSmoothingControl(controller).isEqual(seekBar) && FilterController.accessPreferences(controller) != null) {
				FilterController.accessPreferences(controller).putFloat("pref_camera_beauty_value_key",
													  (float) seekBar.getProgress() / seekBar.getMax());
			}
		}
	}
}
