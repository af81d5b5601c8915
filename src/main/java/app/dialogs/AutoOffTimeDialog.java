/*
 * Shows the sleep timer's remaining time in a dialog and keeps it current while visible. onStart
 * registers the dialog with the shared SleepTimer, whose onTick pushes new text into the value
 * view, and onStop unregisters it. Continue only closes the dialog, while Stop halts the timer
 * first. The dialog also closes itself when the timer finishes or the fragment pauses.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.translations.R;

import app.log.Logger;

import app.sleep.SleepTimer;
import app.sleep.SleepTimerListener;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AutoOffTimeDialog extends VolumeKeyDialogFragment implements SleepTimerListener
{
	private TextView valueText;

	public static void showDialog(FragmentManager fragmentManager)
	{
		AutoOffTimeDialog dialog = new AutoOffTimeDialog();
		// The empty Bundle matters because onCreateDialog falls back to the plain superclass
		// dialog when arguments are null.
		dialog.setArguments(new Bundle());
		dialog.show(fragmentManager, "auto_off_value");
	}

	@Override
	public void onTick(String value)
	{
		// Ticks can arrive before onCreateDialog has bound the view, so a null view is skipped.
		if(valueText != null)
		{
			valueText.setText(value);
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if(getActivity() == null || getArguments() == null)
		{
			return super.onCreateDialog(savedInstanceState);
		}

		View layout = LayoutInflater.from(getActivity()).inflate(com.hv.galsarel.base.R.layout.dialog_auto_off_time, null, false);

		this.valueText = layout.findViewById(com.hv.galsarel.base.R.id.autoOffValue);
		// Seeds the text right away so the dialog does not sit empty until the first tick arrives.
		this.valueText.setText(SleepTimer.getInstance().getRemainingText());

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog);

		builder.setTitle(R.string.player_auto_off);
		builder.setIcon(com.hv.galsarel.base.R.drawable.menu_ic_sleep_timer_zzz);

		builder.setPositiveButton(R.string.label_continue, (dialog, which)->
		{
			dismissAllowingStateLoss();
		});
		builder.setNegativeButton(R.string.label_stop, (dialog, which)->
		{
			Logger.logMessage("Sleep Timer Stopped");
			SleepTimer.getInstance().stop();
			dismissAllowingStateLoss();
		});

		builder.setView(layout);

		return builder.create();
	}

	@Override
	public void onFinish()
	{
		dismissAllowingStateLoss();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closing on pause means the dialog never stays open in the background; state loss is
		// allowed because this can run after state has been saved.
		dismissAllowingStateLoss();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		SleepTimer.getInstance().addListener(this, "AutoOffTimeDialog.onStart");
	}

	@Override
	public void onStop()
	{
		// Unregistering before super.onStop mirrors the order in onStart, so the timer holds no
		// reference to a stopped dialog.
		SleepTimer.getInstance().removeListener(this, "AutoOffTimeDialog.onStop");
		super.onStop();
	}
}
