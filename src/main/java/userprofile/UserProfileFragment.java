/*
 * Shows the user's name, email and avatar, with actions to change the name, email or password, log
 * out, or delete the account. Each action starts an activity for a result with its own request
 * code. onActivityResult either reloads the profile here and in every other UserProfileFragment,
 * or closes the screen after logout or deletion. onCreateView binds views, sets up the toolbar and
 * row styling, fills in the profile, and finishes the activity when no user is logged in. The
 * navigation listener is taken from the context in onAttach and cleared in onDetach.
 */
package userprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.user.LogoutActivity;
import com.hv.galsarel.activities.user.auth.DeleteAccountActivity;
import com.hv.galsarel.activities.user.profile.ChangeUserMailActivity;
import com.hv.galsarel.activities.user.profile.ChangeUserNameActivity;
import com.hv.galsarel.activities.user.profile.ChangeUserPassActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.NavigationListener;
import com.squareup.picasso.Callback;

import java.util.List;

import app.cover.SafeCast;
import app.fragments.BaseFragment;
import app.image.ImageLoader;
import app.theme.ThemeHelper;
import app.user.UserManager;

public class UserProfileFragment extends BaseFragment {

    private transient TextView nameView;
    private transient TextView emailView;
    private transient ImageView avatarView;

    private transient NavigationListener navigationListener;

    /**
     * Reloads every other UserProfileFragment in the same parent fragment manager, so copies
     * further back show the change too. It returns early while this fragment is not added, because
     * getParentFragmentManager throws then.
     */
    private void refreshOtherInstances() {
        if (!isAdded()) {
            return;
        }
        final String selfName = toString();
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof UserProfileFragment)) {
                continue;
            }
            // This instance is skipped by comparing each fragment's toString with its own.
            if (!fragment.toString().equals(selfName)) {
                ((UserProfileFragment) fragment).refreshProfile();
            }
        }
    }

    /**
     * Reloads the user data and fills in the name and email. The avatar first shows the theme's
     * account icon tinted white; if the user has an avatar, that image is then loaded with the
     * same drawable passed along. This must be called only after onCreateView has bound the views.
     */
    public void refreshProfile() {
        if (getActivity() == null) {
            return;
        }
        UserManager user = UserManager.getInstance().loadUserData(getActivity());
        nameView.setText(user.getDisplayName());
        emailView.setText(user.getEmail());
        final Drawable d = ThemeHelper.tintDrawable(ContextCompat.getDrawable(getActivity(), ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_ic_account_circle_settings)), Color.WHITE);
        avatarView.setImageDrawable(d);
        if (user.getAvatar() != null) {
            ImageLoader.get(getActivity()).loadAvatarProfile(avatarView, user.getAvatar(), new Callback() {
                @Override
                public void onSuccess() {
                    // Clears the view's tag once the avatar loads; load errors are ignored here.
                    avatarView.setTag(null);
                }

                @Override
                public void onError(Exception e) {

                }
            }, d);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled activity changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 113: // name changed
                case 114: // mail changed
                case 115: // password changed
                    refreshProfile();
                    refreshOtherInstances();
                    break;
                // After logout or deletion, the screen is popped when hosted by DashBoardActivity,
                // and otherwise the host activity finishes.
                case 112: // logged out
                case 116: // account deleted
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).popFragment();
                    } else {
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When this is null, the toolbar's back button finishes the activity instead.
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        Toolbar toolbar = findToolbar(rootView);

        nameView = rootView.findViewById(R.id.userProfileName);
        emailView = rootView.findViewById(R.id.userProfileMail);
        avatarView = rootView.findViewById(R.id.userProfileImage);

        // These request codes must match the cases in onActivityResult: 113 name, 114 mail, 115
        // password, 112 logout, and 116 for the delete entry in the toolbar menu.
        rootView.findViewById(R.id.actionChangeName).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), ChangeUserNameActivity.class), 113));
        rootView.findViewById(R.id.actionChangeMail).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), ChangeUserMailActivity.class), 114));
        rootView.findViewById(R.id.actionChangePass).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), ChangeUserPassActivity.class), 115));
        rootView.findViewById(R.id.actionLogout).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), LogoutActivity.class), 112));

        toolbar.setTitle(com.hv.galsarel.translations.R.string.user_profile_title);
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(v);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The delete entry is added to the toolbar menu in code, and returning false leaves the
        // menu click unconsumed.
        toolbar.getMenu().add(com.hv.galsarel.translations.R.string.user_profile_delete).setOnMenuItemClickListener(item -> {
            startActivityForResult(new Intent(getActivity(), DeleteAccountActivity.class), 116);
            return false;
        });

        ThemeHelper.applyToolbarStyle(toolbar);

        // The name, password and logout rows get the top, middle and bottom item backgrounds, each
        // tinted with the primary surface color.
        View actionChangeName = rootView.findViewById(R.id.actionChangeName);
        actionChangeName.setBackgroundResource(ThemeHelper.getThemeResourceId(actionChangeName.getContext(), R.attr.theme_settings_item_bg_top));
        ViewCompat.setBackgroundTintList(actionChangeName, ColorStateList.valueOf(ThemeHelper.getPrimarySurfaceColor(actionChangeName.getContext())));

        View actionChangePass = rootView.findViewById(R.id.actionChangePass);
        actionChangePass.setBackgroundResource(ThemeHelper.getThemeResourceId(actionChangePass.getContext(), R.attr.theme_settings_item_bg));
        ViewCompat.setBackgroundTintList(actionChangePass, ColorStateList.valueOf(ThemeHelper.getPrimarySurfaceColor(actionChangePass.getContext())));

        View actionLogout = rootView.findViewById(R.id.actionLogout);
        actionLogout.setBackgroundResource(ThemeHelper.getThemeResourceId(actionLogout.getContext(), R.attr.theme_settings_item_bg_bottom));
        ViewCompat.setBackgroundTintList(actionLogout, ColorStateList.valueOf(ThemeHelper.getPrimarySurfaceColor(actionLogout.getContext())));

        rootView.findViewById(R.id.div0).setBackgroundColor(ThemeHelper.getSurfaceColor(toolbar.getContext()));
        rootView.findViewById(R.id.div1).setBackgroundColor(ThemeHelper.getSurfaceColor(toolbar.getContext()));

        // The profile is filled in before the login check, so this runs even when the activity is
        // about to finish.
        refreshProfile();

        // With no logged-in user the host activity finishes, though the view is still returned.
        if (!UserManager.getInstance().loadUserData(inflater.getContext()).isLoggedIn()) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so back clicks are no longer forwarded to a host that has
        // gone.
        this.navigationListener = null;
        super.onDetach();
    }
}
