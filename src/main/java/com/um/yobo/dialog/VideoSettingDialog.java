/*
 * Reuses the decode picker for the running player, acting as its own picker listener. It marks the
 * decoder in use instead of the stored model. On a new choice it saves the playing position,
 * switches the decoder mode and re-creates the renderer. It never writes the stored config.
 */
package com.um.yobo.dialog;

import android.view.View;

import com.um.mplayer.R;
import com.um.yobo.player.DecoderMode;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.util.ToastUtils;

/**
 * The picture settings of the player: the decoder of this playback (smart, hardware or
 * software), on the same box as the settings' DecodeModelDialog. A new choice opens the video
 * again at its position; the stored setting is back for the next player.
 */
public class VideoSettingDialog extends DecodeModelDialog implements DecodeModelListener {

	private final VideoActivity activity;

	public VideoSettingDialog(VideoActivity activity, VideoSettingListener listener) {
		super(activity);
		this.activity = activity;
		setDecodeModelListener(this);
	}

	/** Marks the decoder playing now rather than the stored one. */
	@Override
	public void show() {
		// super.show first marks the stored model, and the marks set after it replace those, so
		// this call must come first.
		super.show();
		int model = toModel(DecoderMode.getCurMode());
		mark(R.id.decode_smart_selected, model == 0);
		mark(R.id.decode_sys_selected, model == 1);
		mark(R.id.decode_ubo_selected, model == 2);
	}

	private void mark(int id, boolean selected) {
		View view = findViewById(id);
		if (view != null) {
			view.setBackgroundResource(selected ? R.drawable.icon_sel : R.drawable.icon_nosel);
		}
	}

	private static int toModel(DecoderMode mode) {
		// Any mode other than HA or UM, such as AUTO, maps to 0.
		return mode == DecoderMode.HA ? 1 : (mode == DecoderMode.UM ? 2 : 0);
	}

	@Override
	public void onDecodeModelSelected(int model) {
		dismiss();
		// Picking the decoder already in use only closes the dialog, with no reload.
		if (model == toModel(DecoderMode.getCurMode())) {
			return;
		}
		// Progress is saved before the mode changes and the renderer is re-created, so the video
		// can resume where it was.
		activity.saveCurrentProgress();
		DecoderMode.forceSetCurMode(model == 1 ? DecoderMode.HA : (model == 2 ? DecoderMode.UM : DecoderMode.AUTO));
		activity.initRenderer(true);
		ToastUtils.show(activity.getString(model == 1 ? R.string.decode_sys_tips
				: (model == 2 ? R.string.decode_ubo_tips : R.string.decode_smart_tips)));
	}
}
