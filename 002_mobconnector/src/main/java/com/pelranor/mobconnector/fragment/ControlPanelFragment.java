/*
 * Shows a control panel card with two two-way mode groups and a volume pair. onCreateView restores
 * each selection from SettingsPrefs, and every click saves it again. A click on a group's toggle
 * image or on either of its option views flips that group's boolean, repaints the pair, saves the
 * value and reports the group number and new state to an optional ToggleListener. Volume clicks
 * also send a key press through MyJniManager while it reports a connection.
 */
package com.pelranor.mobconnector.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.SlideBarMenu;

/**
 * The view fields are only bound once onCreateView has run, so setControlsVisible and the
 * highlight methods need that call first.
 */
public final class ControlPanelFragment extends Fragment implements View.OnClickListener {
	/**
	 * This is the inflated layout; the close button climbs its parent chain to find the enclosing
	 * menu.
	 */
	private View rootView;
	private RelativeLayout cardLayout;
	private TextView titleView, leftLabel, leftValue, centerLabel, centerValue,
			rightLabel, rightValue, bottomLabel;
	private ImageView toggleOneImage, toggleTwoImage, indicatorImage;
	private TextView modeOneView, modeTwoView, modeThreeView, modeFourView,
			volumeDownView, volumeUpView;
	private ImageButton closeButton;

	/**
	 * True when mode two is shown as selected and false for mode one; only highlightModeTwo and
	 * highlightModeOne set it, and it is saved as the voice setting.
	 */
	private boolean group1Active;
	/**
	 * Same rule for the second group: true means mode four and false means mode three; it is saved
	 * as the shake setting.
	 */
	private boolean group2Active;
	private float uiScale, fontScale;
	/**
	 * When this is null, toggles are saved but reported to no one.
	 */
	private ToggleListener listener = null;

	/**
	 * These group numbers are the first argument passed to onToggle.
	 */
	private final int groupOne = 1;
	private final int groupTwo = 2;
	private final int groupThree = 3;

	/**
	 * Each highlight method paints one option with the selected drawable and blue text, and resets
	 * its partner to a transparent background with white text, so one option of each pair looks
	 * chosen. The mode methods also set the group flag to match.
	 */
	private void highlightModeOne() {
		group1Active = false;
		modeOneView.setBackgroundResource(R.drawable.option_selected);
		modeOneView.setTextColor(Color.parseColor("#18b4ed"));

		modeTwoView.setBackgroundColor(Color.TRANSPARENT);
		modeTwoView.setTextColor(Color.parseColor("#ffffff"));
	}

	private void highlightModeTwo() {
		group1Active = true;
		modeTwoView.setBackgroundResource(R.drawable.option_selected);
		modeTwoView.setTextColor(Color.parseColor("#18b4ed"));

		modeOneView.setBackgroundColor(Color.TRANSPARENT);
		modeOneView.setTextColor(Color.parseColor("#ffffff"));
	}

	private void highlightModeThree() {
		group2Active = false;
		modeThreeView.setBackgroundResource(R.drawable.option_selected);
		modeThreeView.setTextColor(Color.parseColor("#18b4ed"));

		modeFourView.setBackgroundColor(Color.TRANSPARENT);
		modeFourView.setTextColor(Color.parseColor("#ffffff"));
	}

	private void highlightModeFour() {
		group2Active = true;
		modeFourView.setBackgroundResource(R.drawable.option_selected);
		modeFourView.setTextColor(Color.parseColor("#18b4ed"));

		modeThreeView.setBackgroundColor(Color.TRANSPARENT);
		modeThreeView.setTextColor(Color.parseColor("#ffffff"));
	}

	/**
	 * The volume highlights keep no flag; the choice lives only in the views and in SettingsPrefs.
	 */
	private void highlightVolumeDown() {
		volumeDownView.setBackgroundResource(R.drawable.option_selected);
		volumeDownView.setTextColor(Color.parseColor("#18b4ed"));

		volumeUpView.setBackgroundColor(Color.TRANSPARENT);
		volumeUpView.setTextColor(Color.parseColor("#ffffff"));
	}

	private void highlightVolumeUp() {
		volumeUpView.setBackgroundResource(R.drawable.option_selected);
		volumeUpView.setTextColor(Color.parseColor("#18b4ed"));

		volumeDownView.setBackgroundColor(Color.TRANSPARENT);
		volumeDownView.setTextColor(Color.parseColor("#ffffff"));
	}

	public final void setListener(ToggleListener toggleListener) {
		listener = toggleListener;
	}

	/**
	 * Shows or removes the six option views and both toggle images, and GONE also frees their
	 * layout space. The title, labels, values, indicator and close button are left as they are.
	 */
	public final void setControlsVisible(boolean visible) {
		if (visible) {
			modeOneView.setVisibility(android.view.View.VISIBLE);
			modeTwoView.setVisibility(android.view.View.VISIBLE);
			modeThreeView.setVisibility(android.view.View.VISIBLE);
			modeFourView.setVisibility(android.view.View.VISIBLE);
			volumeDownView.setVisibility(android.view.View.VISIBLE);
			volumeUpView.setVisibility(android.view.View.VISIBLE);
			toggleOneImage.setVisibility(android.view.View.VISIBLE);
			toggleTwoImage.setVisibility(android.view.View.VISIBLE);
		} else {
			modeOneView.setVisibility(android.view.View.GONE);
			modeTwoView.setVisibility(android.view.View.GONE);
			modeThreeView.setVisibility(android.view.View.GONE);
			modeFourView.setVisibility(android.view.View.GONE);
			volumeDownView.setVisibility(android.view.View.GONE);
			volumeUpView.setVisibility(android.view.View.GONE);
			toggleOneImage.setVisibility(android.view.View.GONE);
			toggleTwoImage.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.toggle_image_1:
		case R.id.mode1_view:
		case R.id.mode2_view:
			// The current flag picks the opposite option, so any of the three views flips the
			// group. For example, with mode two selected (true), a click on mode two itself
			// selects mode one and the flag becomes false.
			if (group1Active) {
				highlightModeOne();
			} else {
				highlightModeTwo();
			}
			// This runs after the highlight call, so the stored setting and the listener both get
			// the new state.
			SettingsPrefs.setVoice(getActivity(), group1Active);
			if (listener != null) {
				listener.onToggle(groupOne, group1Active);
			}
			break;

		case R.id.toggle_image_2:
		case R.id.mode3_view:
		case R.id.mode4_view:
			if (group2Active) {
				highlightModeThree();
			} else {
				highlightModeFour();
			}
			SettingsPrefs.setShake(getActivity(), group2Active);
			if (listener != null) {
				listener.onToggle(groupTwo, group2Active);
			}
			break;
		// Volume down is saved as false; a click reselects it rather than flipping it.
		case R.id.volume_down_view:
			highlightVolumeDown();
			SettingsPrefs.setVolume(getActivity(), false);
			// Key events are sent only while MyJniManager reports a connection; otherwise only the
			// highlight and the setting change.
			if (MyJniManager.getInstance().isConnected()) {
				// A down event followed by an up event with the same key code, sent to the current
				// target's address and port, makes one full volume key press.
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
			}
			break;

		// Mirrors volume down, but is saved as true and sends the volume-up key code.
		case R.id.volumn_up_view:
			highlightVolumeUp();
			SettingsPrefs.setVolume(getActivity(), true);
			if (MyJniManager.getInstance().isConnected()) {
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
				MyJniManager.getInstance().keyEvent(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0);
			}
			break;

		// Closes the slide menu that holds the panel, as the button that opened it does.
		case R.id.control_panel_close:
			// Starts at the root view's parent and climbs until an ancestor is a SlideBarMenu. The
			// loop has no other stop, so the panel has to sit inside one.
			ViewParent menu = rootView.getParent();
			while (!(menu instanceof SlideBarMenu)) {
				menu = menu.getParent();
			}
			((SlideBarMenu) menu).toggleMenu(this);
			break;

		default:
			break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent and then returned, which leaves attaching it to
		// the container.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_control_panel, null);
		cardLayout = (RelativeLayout) rootView
				.findViewById(R.id.control_panel_root);
		titleView = (TextView) rootView.findViewById(R.id.control_panel_title);
		leftLabel = (TextView) rootView.findViewById(R.id.option_left_label);
		leftValue = (TextView) rootView.findViewById(R.id.option_left_value);
		centerLabel = (TextView) rootView.findViewById(R.id.option_center_label);
		centerValue = (TextView) rootView.findViewById(R.id.option_center_value);
		rightLabel = (TextView) rootView.findViewById(R.id.option_right_label);
		rightValue = (TextView) rootView.findViewById(R.id.option_right_value);
		bottomLabel = (TextView) rootView
				.findViewById(R.id.option_bottom_label);
		toggleOneImage = (ImageView) rootView.findViewById(R.id.toggle_image_1);
		toggleTwoImage = (ImageView) rootView.findViewById(R.id.toggle_image_2);
		indicatorImage = (ImageView) rootView
				.findViewById(R.id.selection_indicator);
		modeOneView = (TextView) rootView.findViewById(R.id.mode1_view);
		modeTwoView = (TextView) rootView.findViewById(R.id.mode2_view);
		modeThreeView = (TextView) rootView.findViewById(R.id.mode3_view);
		modeFourView = (TextView) rootView.findViewById(R.id.mode4_view);
		volumeDownView = (TextView) rootView.findViewById(R.id.volume_down_view);
		volumeUpView = (TextView) rootView.findViewById(R.id.volumn_up_view);
		closeButton = (ImageButton) rootView.findViewById(R.id.control_panel_close);

		// Restoring each pair also sets group1Active and group2Active, so the first click flips
		// from the stored state.
		if(SettingsPrefs.isVoice(getActivity())){
			highlightModeTwo();
		} else {
			highlightModeOne();
		}
		
		if(SettingsPrefs.isShake(getActivity())){
			highlightModeFour();
		} else {
			highlightModeThree();
		}
		
		if(SettingsPrefs.isVolume(getActivity())){
			highlightVolumeUp();
		} else {
			highlightVolumeDown();
		}
		
		// The toggle images share their group's cases in onClick, so either image flips its group
		// just like the option views do.
		modeOneView.setOnClickListener(this);
		modeTwoView.setOnClickListener(this);
		modeThreeView.setOnClickListener(this);
		modeFourView.setOnClickListener(this);
		volumeDownView.setOnClickListener(this);
		volumeUpView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		toggleTwoImage.setOnClickListener(this);
		toggleOneImage.setOnClickListener(this);
		// The option views and toggle images start hidden until a caller passes true to
		// setControlsVisible.
		setControlsVisible(false);
		uiScale = ScreenUtil.getWidthByDesignHeight(getActivity());
		fontScale = ScreenUtil.getHeightByDesignWidth(getActivity());
		ViewScaler.scaleWidth(cardLayout, uiScale);
		ViewScaler.scaleLayout(titleView, uiScale, fontScale);

		// Labels have their width and margins scaled separately, while the values, images and
		// options have their whole layout scaled with the same ratio pair.
		ViewScaler.scaleWidth(leftLabel, uiScale);
		ViewScaler.scaleMargins(leftLabel, uiScale, fontScale);

		ViewScaler.scaleWidth(centerLabel, uiScale);
		ViewScaler.scaleMargins(centerLabel, uiScale, fontScale);

		ViewScaler.scaleWidth(rightLabel, uiScale);
		ViewScaler.scaleMargins(rightLabel, uiScale, fontScale);

		ViewScaler.scaleWidth(bottomLabel, uiScale);
		ViewScaler.scaleMargins(bottomLabel, uiScale, fontScale);

		ViewScaler.scaleLayout(leftValue, uiScale, fontScale);
		ViewScaler.scaleLayout(centerValue, uiScale, fontScale);
		ViewScaler.scaleLayout(rightValue, uiScale, fontScale);
		ViewScaler.scaleLayout(toggleOneImage, uiScale, fontScale);
		ViewScaler.scaleLayout(toggleTwoImage, uiScale, fontScale);
		ViewScaler.scaleLayout(indicatorImage, uiScale, fontScale);
		ViewScaler.scaleLayout(modeOneView, uiScale, fontScale);
		ViewScaler.scaleLayout(modeTwoView, uiScale, fontScale);
		ViewScaler.scaleLayout(modeThreeView, uiScale, fontScale);
		ViewScaler.scaleLayout(modeFourView, uiScale, fontScale);
		ViewScaler.scaleLayout(volumeDownView, uiScale, fontScale);
		ViewScaler.scaleLayout(volumeUpView, uiScale, fontScale);
		return rootView;
	}

}
