/*
 * Shows a single-choice list and reports the chosen index through the parent FragmentManager's
 * fragment-result channel. The nested Builder gathers the title, items, preselection and the
 * request and result keys into an arguments Bundle. onCreateDialog reads them back and tracks each
 * tap in selectedIndex. On OK it posts a Bundle that maps the result key to that index under the
 * request key; Cancel posts nothing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.translations.R;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ListChoiceDialog extends VolumeKeyDialogFragment
{
	/**
	 * Stays -1 only until onCreateDialog reads the preselected index; with no "selected" argument,
	 * getInt yields 0.
	 */
	private int selectedIndex = -1;

	private DialogInterface.OnClickListener itemClickListener;

	@Override
	public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		if(getActivity() == null || getArguments() == null)
		{
			return super.onCreateDialog(savedInstanceState);
		}

		final String resultKey = getArguments().getString("result_key");
		// Callers that set no request key get results under "app_list_dialog", so their result
		// listeners must register for that key.
		String requestKey = getArguments().getString("request_key", "app_list_dialog");

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

		// A title resource wins over a plain title string when both are present.
		if(getArguments().containsKey("title_res"))
		{
			builder.setTitle(getArguments().getInt("title_res"));
		}
		else
		{
			builder.setTitle(getArguments().getString("title"));
		}

		builder.setPositiveButton(R.string.label_ok, (dialog, which)->
		{
			Bundle result = new Bundle();
			// Posts the last tapped index, or the preselected one if nothing was tapped.
			result.putInt(resultKey, selectedIndex);

			getParentFragmentManager().setFragmentResult(requestKey, result);

			dismissAllowingStateLoss();
		});
		builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

		// A string array takes priority over an array resource when both were set on the Builder.
		if(getArguments().containsKey("items_array"))
		{
			selectedIndex = getArguments().getInt("selected");
			builder.setSingleChoiceItems(getArguments().getStringArray("items_array"), selectedIndex, (dialog, which)->
			{
				selectedIndex = which;
				if(itemClickListener != null)
				{
					itemClickListener.onClick(dialog, which);
				}
			});
		}
		else
		{
			selectedIndex = getArguments().getInt("selected");
			builder.setSingleChoiceItems(getArguments().getInt("items"), selectedIndex, (dialog, which)->
			{
				selectedIndex = which;
				if(itemClickListener != null)
				{
					itemClickListener.onClick(dialog, which);
				}
			});
		}

		return builder.create();
	}

	/**
	 * Fluent collector of dialog arguments: each setter stores one key and returns the Builder for
	 * chaining, and show creates the fragment from them.
	 */
	public static class Builder
	{
		private final Bundle arguments = new Bundle();
		private DialogInterface.OnClickListener clickListener;

		public Builder setItemsRes(int itemsRes)
		{
			arguments.putInt("items", itemsRes);
			return this;
		}

		public Builder setItems(String[] items)
		{
			arguments.putStringArray("items_array", items);
			return this;
		}

		public Builder setRequestKey(@NonNull String requestKey)
		{
			arguments.putString("request_key", requestKey);
			return this;
		}

		public Builder setResultKey(@NonNull String resultKey)
		{
			arguments.putString("result_key", resultKey);
			return this;
		}

		public Builder setSelected(int selectedIndex)
		{
			arguments.putInt("selected", selectedIndex);
			return this;
		}

		public Builder setTitleRes(int titleRes)
		{
			arguments.putInt("title_res", titleRes);
			return this;
		}

		public void show(FragmentManager fragmentManager, String tag)
		{
			ListChoiceDialog dialog = new ListChoiceDialog();
			dialog.setArguments(arguments);
			// A listener cannot go into a Bundle, so it is attached to the instance directly; a
			// fragment the system recreates from its arguments starts with it unset.
			dialog.itemClickListener = clickListener;
			dialog.show(fragmentManager, tag);
		}
	}

}
