/*
 * Offers to show a rewarded ad, with the positive button's label showing whether an ad is ready.
 * onCreateDialog initialises ads, gets the application's ad manager and starts a load whose
 * callbacks refresh the button through updateButton. It keeps the built AlertDialog so that
 * onResume and those callbacks can reach its button. Either outcome of showing the ad closes the
 * dialog.
 */
package app.dialogs;

import app.ads2.AdsManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import ads.AdManager;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.translations.R;

import dialog.VolumeKeyDialogFragment;
public class RewardedAppInfoDialog extends VolumeKeyDialogFragment
{
	/**
	 * Held so the positive button can be looked up after creation; getButton returns null before
	 * the dialog is shown.
	 */
	private AlertDialog alertDialog;
	private AdManager rewardedAds;

	private void updateButton()
	{
		if(alertDialog != null)
		{
			Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if(button != null)
			{
				button.setEnabled(true);
				button.setText(R.string.rewarded_dialog_show_ad);
			}
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		if(getActivity() == null)
		{
			return super.onCreateDialog(savedInstanceState);
		}

		// The empty callback means the dialog does not wait for initialisation to finish before it
		// is built.
		AdsManager.initMobileAds(getActivity(), ()->{});

		rewardedAds = ((GalsarelApp) getActivity().getApplication()).getAdManager();

		View layout = LayoutInflater.from(getActivity()).inflate(com.hv.galsarel.base.R.layout.dialog_rewarded_app_info, null, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final boolean adLoaded = this.rewardedAds.isRewardedReady();

		builder.setTitle(R.string.rewarded_dialog_title);
		builder.setPositiveButton((adLoaded ? R.string.rewarded_dialog_show_ad : R.string.rewarded_dialog_loading), (dialog, which)->
		{
			rewardedAds.showRewarded(getActivity(), ()->
			{
				dismissAllowingStateLoss();
			}, ()->{
				dismissAllowingStateLoss();
			});
		});
		builder.setNegativeButton(R.string.label_cancel, (dialog, which)-> dismissAllowingStateLoss());

		builder.setView(layout);

		// Both load callbacks run updateButton, which switches the button to its enabled show-ad
		// state either way.
		rewardedAds.loadRewarded(this::updateButton, this::updateButton);

		alertDialog = builder.create();

		return alertDialog;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(alertDialog != null)
		{
			Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if(button != null)
			{
				button.setEnabled(rewardedAds.isRewardedReady());
				// Readiness is checked again on each resume, for example after returning from the
				// ad screen, and it sets both the enabled state and the label.
				button.setText((rewardedAds.isRewardedReady() ? R.string.rewarded_dialog_show_ad : R.string.rewarded_dialog_loading));
			}
		}

	}
}
