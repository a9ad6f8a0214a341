/*
 * Runs the splash screen: it plays a bundled video and, if a network connection is available, asks
 * the presenter to fetch core settings once the video finishes. The presenter answers through one
 * of navigateNext, showUpdateDialog or showError. navigateNext either reveals a two-card language
 * picker, when no language is stored, or goes straight on to the login or booking screen through
 * startNextScreen. setPresenter must run before the video ends. onViewCreated fills the view
 * fields and analytics that every later callback reads.
 */
package com.LorbeVex.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.login.LoginActivity;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.analytics.AnalyticsTracker;
import com.LorbeVex.widgets.AlertDialogFragment;

/**
 * {@link Fragment} to show splash screen using xml
 */
public class SplashFragment extends Fragment implements SplashView {

    /**
     * Wraps the video; hidden as soon as the splash moves on to the update dialog or to
     * navigateNext.
     */
    private LinearLayout videoLayout;
    private VideoView videoView;
    /**
     * Host of the language-picker scene; made visible only when no language is stored.
     */
    private FrameLayout bottomLayout;
    private AnalyticsTracker analytics;

    /**
     * Set through setPresenter; the video listener, the card taps, the retry action and
     * navigateNext all dereference it.
     */
    private SplashPresenter presenter;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    /**
     * The null check lets this run even before onViewCreated has filled the field.
     */
    private void hideVideoLayout() {
        if (videoLayout != null) videoLayout.setVisibility(View.GONE);
    }

    /**
     * An empty or null stored language means none has been chosen yet, so the picker is shown and
     * the next screen waits for a card tap. Otherwise the stored language is pushed to
     * AppController and the next screen starts at once, without showing the picker.
     */
    @Override
    public void navigateNext() {
        hideVideoLayout();
        final String lang = presenter.getLanguage();
        Scene scene;

        if (TextUtils.isEmpty(lang)) {
            analytics.logEvent(AnalyticsConstants.ClickEvent.language, AnalyticsConstants.EventCategory.splashScreen);
            bottomLayout.setVisibility(View.VISIBLE);
            // The picker layout is wrapped as a scene rooted at bottomLayout, so
            // TransitionManager.go can inflate it and animate its entry in one step.
            scene = Scene.getSceneForLayout(bottomLayout, R.layout.view_infl_splash, getContext());
            TransitionSet set = new TransitionSet();
            // The English card slides in from the start edge and the Arabic card from the end
            // edge. AutoTransition animates the rest of the scene. All three run together over 518
            // milliseconds.
            Transition slidRightToLeft = new Slide(Gravity.START);
            Transition slidLeftToRight = new Slide(Gravity.END);
            slidRightToLeft.addTarget(R.id.cv_eng);
            slidLeftToRight.addTarget(R.id.cv_arabic);


            set.addTransition(slidRightToLeft);
            set.addTransition(slidLeftToRight);
            set.addTransition(new AutoTransition());
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            set.setDuration(518);
            TransitionManager.go(scene, set);

            // The cards are looked up only after TransitionManager.go, because the scene's views
            // exist inside bottomLayout only once the scene has been entered.
            CardView englishCard = bottomLayout.findViewById(R.id.cv_eng);
            CardView arabicCard = bottomLayout.findViewById(R.id.cv_arabic);

            englishCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the app-wide language and the stored preference are set. The stored
                    // value makes later launches take the else branch and skip the picker.
                    AppController.getInstance().setLanguage("en");
                    presenter.setLanguage("en");
                    analytics.logEvent(AnalyticsConstants.ClickEvent.language, AnalyticsConstants.ClickEvent.languageEnglishAction);
                    startNextScreen();
                }
            });

            arabicCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.getInstance().setLanguage("ar");
                    presenter.setLanguage("ar");
                    startNextScreen();
                    analytics.logEvent(AnalyticsConstants.ClickEvent.language, AnalyticsConstants.ClickEvent.languageArabicAction);
                }
            });
        } else {
            // Applies the already stored language to AppController, as a card tap would, before
            // leaving the splash.
            analytics.logEvent(lang, AnalyticsConstants.ClickEvent.languageSelected);
            AppController.getInstance().setLanguage(lang);
            startNextScreen();
        }
    }

    /**
     * A mandatory value of 1 passes null as the second button label and makes closing the dialog
     * finish the activity. Any other value adds a "later" button, and closing the dialog continues
     * through navigateNext. For example, mandatory 0 with version "2.1" shows "update" and "later"
     * buttons.
     */
    @Override
    public void showUpdateDialog(String version, final int mandatory) {
        analytics.logEvent(AnalyticsConstants.ClickEvent.versionUpdatePopup, AnalyticsConstants.EventCategory.splashScreen);
        hideVideoLayout();
        UiUtils.showBottomDialog(getActivity(), getString(R.string.dia_version_title),
                getString(R.string.dia_version_description, version),
                getString(R.string.update),
                (mandatory == 1) ? null : getString(R.string.later),
                new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        analytics.logEvent(AnalyticsConstants.ClickEvent.versionUpdateClick, AnalyticsConstants.EventCategory.splashScreen);
                        dialog.dismiss();
                        // Opens the store app's page for this package. If no activity can handle
                        // that scheme, the ActivityNotFoundException branch opens the web listing
                        // instead. The activity then finishes in either case, so this build does
                        // not go on to the next screen.
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        getActivity().finish();
                    }
                }, new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        analytics.logEvent(AnalyticsConstants.ClickEvent.versionUpdateClose, AnalyticsConstants.EventCategory.splashScreen);
                        dialog.dismiss();
                        if (mandatory == 1)
                            getActivity().finish();
                        else
                            navigateNext();

                    }
                }, false);
    }

    /**
     * The completion listener is attached only when a network is connected. Without one, the
     * network-error screen is launched and nothing here calls presenter.start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppController.isNetworkConnected(getActivity())) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (presenter != null)
                        presenter.start();
                }
            });
        } else {
            NetWorkErrorActivity.launch(getActivity());
        }
    }

    /**
     * The codes come from SplashPresenterImpl. -11 shows the server's message in a dialog with a
     * plain OK. 400 and 503 replace the message with the network error text and offer a retry that
     * reruns presenter.start. Any other code only shows the message as a toast. The isAdded check
     * skips all UI once the fragment is detached.
     */
    @Override
    public void showError(int errorCode, String message) {
        String positiveBtn = getString(R.string.ok);
        AlertDialogFragment.DialogActionListener positiveAction;
        String title = getString(R.string.info);
        boolean errorInToast = false;

        switch (errorCode) {
            //server returned error despite valid response
            case -11:
                positiveAction = null;
                break;
            case 503:
            case 400:
                positiveBtn = getString(R.string.retry);
                message = getString(R.string.err_network);
                positiveAction = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                        presenter.start();
                    }
                };
                break;
            default:
                //any other error is shown in a toast
                errorInToast = true;

                positiveAction = null;
                break;
        }

        if (isAdded()) {
            if (errorInToast)
                UiUtils.showShortToast(getActivity(), message);
            else
                UiUtils.showBottomDialog(getActivity(), title, message, positiveBtn, null, positiveAction, null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_splash, container, false);
    }

    /**
     * Stores the notification-banner flag as "1" first. It then opens login when no passenger id
     * is stored and the booking screen otherwise, and finishes the splash activity.
     */
    void startNextScreen() {
        presenter.saveSetting("need_to_show_notification_banner", "1");
        if (!presenter.isLoggedIn())
            LoginActivity.launch(getActivity());
        else
            BookActivity.start(getActivity());
        // The null check covers a tap or callback arriving after the fragment has lost its
        // activity.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void setPresenter(SplashPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Fills analytics and the view fields and starts the video. Every callback above depends on
     * these fields, so this must run before any of them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        analytics = AppController.getInstance().getAnalytics();
        bottomLayout = (FrameLayout) view.findViewById(R.id.lay_fr_bottom);
        FrameLayout lay = view.findViewById(R.id.ll_splash);
        // Changes made to the children of this container on the next frame, such as their
        // visibility, are animated rather than applied instantly.
        TransitionManager.beginDelayedTransition(lay);
        videoLayout = (LinearLayout) view.findViewById(R.id.ll_video_view);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        // splash video from the raw resources, addressed by its resource id
        Uri path = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.splash_video);
        videoView.setVideoURI(path);
        videoView.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resources.getColor(int, Theme) needs API 23
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.black, getActivity().getTheme()));
        }
    }
}
