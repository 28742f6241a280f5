/*
 * Offers four account actions: changing the parent password, sending feedback, resetting, and
 * exiting. onClick opens each one as an AlertDialogBuilder dialog. Only the most recent dialog is
 * kept in the dialog field, and opening another dismisses it first. Network work runs through
 * RxJava observables whose subscriptions go into a CompositeSubscription; onDestroyView
 * unsubscribes that composite and dismisses the open dialog. Results come back on the main thread
 * as toasts, and the password change shows a progress indicator that each outcome of its request
 * chain hides again.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

public class UserSettingsFragment extends ActivityAwareFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used for toasts, network checks, string lookup and building dialogs.
     */
    private LicenceBaseActivity activity;
    private User user;
    /**
     * The most recently opened dialog; it is not reset after dismissal, so the later dismiss calls
     * may target one that is already closed.
     */
    private AlertDialogBuilder dialog;
    private CompositeSubscription subscriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LicenceBaseActivity) getActivity();
        user = activity.getCurrentUser();
        // A new composite is made for each view, before the user check, because onDestroyView
        // unsubscribes it and an unsubscribed composite cannot take new subscriptions.
        subscriptions = new CompositeSubscription();

        if (user == null) {
            // With no user no view or button listeners exist, but subscriptions is already set for
            // onDestroyView.
            return null;
        }

        final View view = inflater.inflate(R.layout.fragment_settings_user, container, false);
        final View parentPasswordButton = view.findViewById(R.id.parentPasswordButton);
        final View feedbackButton = view.findViewById(R.id.feedbackButton);
        final View resetButton = view.findViewById(R.id.resetButton);
        final View exitButton = view.findViewById(R.id.exitButton);

        parentPasswordButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing ends pending requests so their callbacks no longer show toasts once the
        // view is gone; the open dialog is then dismissed.
        super.onDestroyView();

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch first dismisses the current dialog and then stores the new one in dialog.
        switch (view.getId()) {
            case R.id.parentPasswordButton: {
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new AlertDialogBuilder(activity);
                dialog.setFocusedViewId(R.id.oldParentPasswordField);
                dialog.setTitle(R.string.activity_settings_change_parent_password_dialog_title);
                dialog.setPositiveButton(R.string.ok, new AlertDialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(final AlertDialogBuilder builder) {
                        final EditText oldParentPasswordField = (EditText) builder.findViewById(R.id.oldParentPasswordField);
                        final EditText newParentPasswordField = (EditText) builder.findViewById(R.id.newParentPasswordField);
                        // Both inputs are trimmed. Only the new password is checked for emptiness,
                        // so an empty old password still goes on to be compared with the fetched
                        // one.
                        final String oldPassword = oldParentPasswordField.getText().toString().trim();
                        final String newPassword = newParentPasswordField.getText().toString().trim();

                        if (TextUtils.isEmpty(newPassword)) { // check for empty
                            ToastHelper.show(activity, R.string.activity_settings_parent_password_is_empty);
                            return;
                        }
                        if (!AppUtils.isNetworkAvailable(activity)) { // check for internet
                            ToastHelper.show(activity, R.string.server_api_no_internet);
                            return;
                        }
                        // The stored parent password is fetched first and compared locally, and
                        // the change is sent only when the old password entered matches it.
                        AppUtils.showProgress(activity);
                        // observeOn moves the callbacks to the main thread, where the toasts and
                        // the progress indicator are handled.
                        Subscription subscription = user.getParentPassword()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String password) {
                                        // An empty fetched password counts as a failure to read
                                        // it, so no comparison is made.
                                        if (TextUtils.isEmpty(password)) { // can't get or loaded empty
                                            AppUtils.hideProgress();
                                            ToastHelper.show(activity, R.string.activity_settings_can_not_get_parent_password);
                                        } else { // got expected
                                            // equalsNullSafe compares the trimmed input with the
                                            // fetched value; any difference ends with the mismatch
                                            // toast and the dialog left open.
                                            if (AppUtils.equalsNullSafe(oldPassword, password)) { // check input and received passwords
                                                subscriptions.add(user.changeParentPassword(newPassword)
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Action1<Boolean>() {
                                                            @Override
                                                            public void call(Boolean success) {
                                                                AppUtils.hideProgress();
                                                                if (success) { // send successful
                                                                    ToastHelper.show(activity, R.string.activity_settings_parent_password_changed);
                                                                    // The dialog closes only on success; on failure it
                                                                    // stays open with the entered text, so the user can
                                                                    // try again.
                                                                    builder.dismiss();
                                                                } else { // did not send
                                                                    ToastHelper.show(activity, R.string.activity_settings_can_not_change_parent_password);
                                                                }
                                                            }
                                                        }, new Action1<Throwable>() {
                                                            @Override
                                                            public void call(Throwable throwable) {
                                                                AppUtils.hideProgress();
                                                                ToastHelper.show(activity, R.string.activity_settings_can_not_change_parent_password);
                                                            }
                                                        }));
                                            } else {
                                                AppUtils.hideProgress();
                                                ToastHelper.show(activity, R.string.activity_settings_parent_password_do_not_match);
                                            }
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        AppUtils.hideProgress();
                                        ToastHelper.show(activity, R.string.activity_settings_can_not_get_parent_password);
                                    }
                                });
                        // Tracked, as is the change it starts, so that onDestroyView can end it.
                        subscriptions.add(subscription);
                    }
                });
                // Cancel only dismisses the dialog and starts no request.
                dialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::dismiss);
                dialog.setContentLayout(R.layout.dialog_parent_password_change);
                dialog.show();
                break;
            }
            case R.id.feedbackButton: {
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new AlertDialogBuilder(activity);
                dialog.setFocusedViewId(R.id.emailField);
                dialog.setTitle(R.string.activity_settings_feedback_dialog_title);
                dialog.setPositiveButton(R.string.ok, new AlertDialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(final AlertDialogBuilder builder) {
                        final EditText emailField = (EditText) builder.findViewById(R.id.emailField);
                        final EditText feedbackField = (EditText) builder.findViewById(R.id.feedbackField);
                        final String email = emailField.getText().toString().trim();
                        final String feedback = feedbackField.getText().toString().trim();

                        // An email that is empty or does not match Patterns.EMAIL_ADDRESS shows
                        // the same toast and keeps the dialog open.
                        if (!TextUtils.isEmpty(email)) { // email is required and must match the email pattern
                            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                ToastHelper.show(activity, R.string.activity_settings_email_incorrect);
                                return;
                            }
                        } else {
                            ToastHelper.show(activity, R.string.activity_settings_email_incorrect);
                            return;
                        }
                        if (TextUtils.isEmpty(feedback)) {
                            ToastHelper.show(activity, R.string.activity_settings_feedback_empty);
                            return;
                        }
                        if (!AppUtils.isNetworkAvailable(activity)) {
                            ToastHelper.show(activity, R.string.server_api_no_internet);
                            return;
                        }
                        // sendFeedback runs synchronously inside the subscriber on an io thread.
                        // Its result is emitted only if the subscriber is still subscribed, so a
                        // result that arrives after onDestroyView is dropped.
                        Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                // The subject is the app name with a fixed suffix appended.
                                final String subject = activity.getString(R.string.app_name) + " 1.0.1";
                                final boolean success = AuthRequests.getInstance(activity).sendFeedback(subject, email, feedback);

                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(success);
                                    subscriber.onCompleted();
                                    subscriber.unsubscribe();
                                }
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean success) {
                                        // Success gives no feedback to the user; only failure and
                                        // error show a toast.
                                        if (!success) {
                                            ToastHelper.show(activity, R.string.activity_settings_feedback_not_sent);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ToastHelper.show(activity, R.string.activity_settings_feedback_not_sent);
                                    }
                                });
                        subscriptions.add(subscription);
                        // The dialog closes as soon as the request starts, without waiting for its
                        // result, unlike the password change.
                        builder.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::dismiss);
                dialog.setContentLayout(R.layout.dialog_feedback);
                dialog.show();
                break;
            }
            case R.id.resetButton: {
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new AlertDialogBuilder(activity);
                // Reset and exit both put focus on the negative button.
                dialog.setFocusedViewId(R.id.negativeButton);
                dialog.setTitle(R.string.activity_settings_reset_dialog_title);
                dialog.setMessage(R.string.activity_settings_reset_dialog_message);
                // The static logout matches the listener's single-argument onClick, so it can be
                // passed as a method reference.
                dialog.setPositiveButton(R.string.ok, UserSettingsFragment::logout);
                dialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::dismiss);
                dialog.show();
                break;
            }
            case R.id.exitButton: {
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new AlertDialogBuilder(activity);
                dialog.setFocusedViewId(R.id.negativeButton);
                dialog.setTitle(R.string.activity_settings_exit_dialog_title);
                dialog.setMessage(R.string.activity_settings_exit_dialog_message);
                dialog.setPositiveButton(R.string.ok, new AlertDialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(final AlertDialogBuilder builder) {
                        // Unlike logout, exit leaves the user store untouched.
                        SessionManager.getInstance().exit(false);
                        builder.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, AlertDialogBuilder::dismiss);
                dialog.show();
                break;
            }
        }
    }

    /**
     * Clears the session's user store before calling exit(false) and then dismisses the dialog;
     * the cleared store is the only difference from the exit action.
     */
    private static void logout(final AlertDialogBuilder builder) {
        final SessionManager session = SessionManager.getInstance();

        session.getUserStore().clear();
        session.exit(false);
        builder.dismiss();
    }
}
