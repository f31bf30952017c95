/*
 * Builds a subtitle dialog in code: a title, a show-subtitles check box, and either a
 * single-choice list of the .srt files in the video's folder or a not-found note. The chosen file
 * is kept in current. Before any view exists, the constructor may replace current with a file
 * found beside the video and tell the listener at once. The check box and the list rows both
 * report visibility and current to the listener; a row tap also closes the dialog.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.subtitle.SubtitleController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The subtitle settings of a local video: whether subtitles show, and which SRT file of the
 * video's folder is used. The file named as the video is offered at once when none is on record.
 */
public class SubtitleSettingDialog extends Dialog {

	/**
	 * Called directly in the constructor and in both handlers, so it must not be null.
	 */
	private final SubtitleListener listener;
	private final CheckBox visibleBox;
	private final ArrayList<String> paths = new ArrayList<String>();
	private String current;

	public SubtitleSettingDialog(VideoActivity activity, String currentSubtitlePath, String videoPath,
			boolean visible, SubtitleListener listener) {
		super(activity, R.style.umdialogStyle);
		this.listener = listener;
		current = currentSubtitlePath;
		// A recorded path that is empty, or whose file is gone, is treated as none; an example is
		// a file deleted since the last play.
		if (TextUtils.isEmpty(current) || !new File(current).exists()) {
			String found = SubtitleController.findBeside(videoPath);
			if (found != null) {
				current = found;
				// Fires during construction, before the dialog is shown, even if the user then
				// closes it without a choice.
				listener.onSubtitleSelected(found);
			}
		}

		int pad = MyUtil.dip2px(activity, 16);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6f));
		int textColor = activity.getResources().getColor(R.color.textcolor);

		TextView title = new TextView(activity);
		title.setText("字幕设置");
		title.setTextSize(18);
		title.setTextColor(textColor);
		root.addView(title);

		visibleBox = new CheckBox(activity);
		visibleBox.setText("显示字幕");
		visibleBox.setTextColor(textColor);
		visibleBox.setChecked(visible);
		visibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Reports the new visibility together with current, which may be null when no file
				// is known.
				SubtitleSettingDialog.this.listener.onSubtitleChanged(checked, current);
			}
		});
		root.addView(visibleBox);

		listFiles(videoPath);
		if (paths.isEmpty()) {
			TextView empty = new TextView(activity);
			empty.setText("没有找到字幕文件");
			empty.setTextColor(textColor);
			empty.setPadding(0, pad / 2, 0, 0);
			root.addView(empty);
		} else {
			ArrayList<String> names = new ArrayList<String>();
			for (String path : paths) {
				names.add(new File(path).getName());
			}
			ListView list = new ListView(activity);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView) view).setTextColor(Color.BLACK);
					return view;
				}
			});
			// Matches by exact path string, so a recorded path written differently from the listed
			// one leaves no row checked.
			int at = current == null ? -1 : paths.indexOf(current);
			if (at >= 0) {
				list.setItemChecked(at, true);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					current = paths.get(position);
					// Uses the check box's present state, so a visibility change made before
					// picking a row is kept.
					SubtitleSettingDialog.this.listener.onSubtitleChanged(visibleBox.isChecked(), current);
					dismiss();
				}
			});
			root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(root);
	}

	/** The SRT files beside the video, by name. */
	private void listFiles(String videoPath) {
		// A null video path, or one without a parent folder, leaves the list empty, and the
		// not-found note shows.
		File dir = videoPath == null ? null : new File(videoPath).getParentFile();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		// Files compare by whole path, and all share one folder, so this sorts them by name; for
		// example, a.srt comes before b.srt.
		Arrays.sort(files);
		for (File file : files) {
			// The extension is matched without regard to case, so MOVIE.SRT counts; isFile skips
			// folders named like an .srt file.
			if (file.isFile() && file.getName().toLowerCase().endsWith(".srt")) {
				paths.add(file.getPath());
			}
		}
	}
}
