/*
 * Runs an age-signals check and turns its outcome into stored flags that the rest of the app reads
 * later. initialize must run first: it fills the shared static context, manager and "AgeSignals"
 * preferences, and loads the persisted launch counter. checkAgeSignals, or requestAgeSignals,
 * which primes a FakeAgeSignalsManager with a fixed result, hands the task's success to a result
 * handler and its failure to a failure handler. Both handlers write the "child", "supervised" and
 * "InstallID" keys and move the counter. Callers learn the outcome through the onReady, onError or
 * onMustClose callbacks, and can query isChild, isSupervised and isCheckDue afterwards.
 */
package app.pelnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import net.garvilia.game.briscola.R;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the age signals check:
 *  • initialization
 *  • age checks
 *  • a second check path that runs against a preset result
 *
 * The outcome is stored in the "AgeSignals" preferences together with a launch counter.
 */
public final class PelneFen {

    /**
     * Preferences file "AgeSignals", set by initialize. Every handler writes through it, so any
     * access before initialize makes the Companion getter throw.
     */
    public static SharedPreferences prefs;
    /**
     * Manager created by initialize. checkAgeSignals reads this field directly and skips the check
     * without a word while it is still null.
     */
    public static AgeSignalsManager ageSignalsManager;

    /**
     * In-memory copy of the persisted "AGlaunches" value. Increment and decrement keep the two in
     * step by writing the new value back after each change.
     */
    public static int launchCount;

    /**
     * Context kept in a static field. It is used to build the manager, open the preferences and
     * load the dialog strings.
     */
    public static Context applicationContext;

    /**
     * Single shared instance through which callers reach all of the static state and logic.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    public static final int getLaunchCount() {
        return launchCount;
    }

    public static final void setLaunchCount(int n) {
        launchCount = n;
    }

    /**
     * Holds the whole API. All state lives in the outer class's static fields, so every Companion
     * instance sees the same values.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {

        }

        public final int getLaunchCount() {
            return PelneFen.getLaunchCount();
        }

        public final void setLaunchCount(int i) {
            PelneFen.setLaunchCount(i);
        }

        /**
         * Throws UninitializedPropertyAccessException naming the property when initialize has not
         * run, so the trailing return is never reached. The two getters below follow the same
         * pattern.
         */
        @NotNull
        public final SharedPreferences getPrefs() {
            if (prefs != null) {
                return prefs;
            }
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            return null;
        }

        public final void setPrefs(@NotNull SharedPreferences sharedPreferences) {
            Intrinsics.checkNotNullParameter(sharedPreferences, "<set-?>");
            prefs = sharedPreferences;
        }

        @NotNull
        public final AgeSignalsManager getAgeSignalsManager() {
            if (ageSignalsManager != null) {
                return ageSignalsManager;
            }
            Intrinsics.throwUninitializedPropertyAccessException("ageSignalsManager");
            return null;
        }

        public final void setAgeSignalsManager(@NotNull AgeSignalsManager manager) {
            Intrinsics.checkNotNullParameter(manager, "<set-?>");
            ageSignalsManager = manager;
        }

        @NotNull
        public final Context getApplicationContext() {
            if (applicationContext != null) {
                return applicationContext;
            }
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            return null;
        }

        public final void setApplicationContext(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "<set-?>");
            applicationContext = context;
        }

        /**
         * Initializes the age signals manager and SharedPreferences
         */
        public final void initialize(@NotNull Context _applicationContext) {
            Intrinsics.checkNotNullParameter(_applicationContext, "_applicationContext");
            // The order matters. The context is stored before the manager and preferences are
            // created from it, because both go through getApplicationContext, which throws while
            // the field is still null.
            setApplicationContext(_applicationContext);
            AgeSignalsManager manager = AgeSignalsManagerFactory.create(getApplicationContext());
            Intrinsics.checkNotNullExpressionValue(manager, "create(...)");
            setAgeSignalsManager(manager);
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("AgeSignals", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(preferences, "getSharedPreferences(...)");
            setPrefs(preferences);
            // A first run finds no "AGlaunches" entry and starts the counter from 0.
            setLaunchCount(getPrefs().getInt("AGlaunches", 0));
        }

        /**
         * Checks the age signals and reports the outcome through the callbacks; does nothing before initialize()
         */
        public final void checkAgeSignals(@NotNull Activity activity, @NotNull Function0<Unit> onReady, @NotNull Function0<Unit> onError, @NotNull Function0<Unit> onMustClose) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(onReady, "onReady");
            Intrinsics.checkNotNullParameter(onError, "onError");
            Intrinsics.checkNotNullParameter(onMustClose, "onMustClose");
            // The raw field is tested instead of the getter, so a call made before initialize
            // returns quietly instead of throwing.
            if (ageSignalsManager != null) {
                Task task = getAgeSignalsManager().checkAgeSignals(AgeSignalsRequest.builder().build());
                // The result handler is wrapped in a Function1 so that the success listener only
                // has to forward the result it receives.
                Function1<AgeSignalsResult, Unit> callback = result ->
                        handleCheckResult(onReady, activity, onMustClose, result);
                // Exactly one of the two listeners fires per task. onReady, onError and
                // onMustClose reach the caller only through them.
                task.addOnSuccessListener(result -> dispatchCheckSuccess(callback, result))
                        .addOnFailureListener(e ->
                                handleCheckFailure(onError, e));
            }
        }

        public static final Unit ignoreReady() {
            return Unit.INSTANCE;
        }

        public static final Unit ignoreError() {
            return Unit.INSTANCE;
        }

        public static final Unit ignoreMustClose() {
            return Unit.INSTANCE;
        }

        // Stores the outcome for the user status; statuses 2 and 3 show a dialog that ends in onMustClose
        public static final Unit handleCheckResult(Function0<Unit> onReady, Activity activity, Function0<Unit> onMustClose, AgeSignalsResult result) {
            // A missing install id is stored as an empty string, so the key always exists after a
            // successful result.
            String installId = result.installId();
            String iId = installId == null ? "" : installId;
            // One editor serves the whole method. Each apply below commits whatever was put since
            // the previous apply, so the "supervised" write in the status 1 branch is saved by the
            // later apply in that same branch.
            SharedPreferences.Editor editor = Companion.getPrefs().edit();
            editor.putString("InstallID", iId);
            editor.apply();
            Integer ageLower = result.ageLower();
            // A missing lower bound becomes 0, and 0 is excluded from the under-13 test, so an
            // unknown age never marks the user as a child. For example, ageLower 12 stores child
            // true, 13 stores false, and null stores false.
            int age = ageLower != null ? ageLower : 0;
            result.ageUpper();
            // Every successful result counts as one launch. Statuses 2 and 3 undo it below, so
            // those outcomes leave the counter where it was.
            Companion.incrementLaunchCount();
            Integer status = result.userStatus();
            // Statuses 0, 1 and 5 differ only in that 1 also sets "supervised". All three store
            // "child" from the age test and then call onReady.
            if (status != null && status.intValue() == 0) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 1) {
                editor.putBoolean("supervised", true);
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            // Statuses 2 and 3 never call onReady and leave "child" untouched. They mark the user
            // as supervised and end only through the dialog's onMustClose, differing only in the
            // message string.
            if (status != null && status.intValue() == 2) {
                Companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = Companion.getApplicationContext().getString(R.string.deny_dialog_message_pending);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                Companion.showDenialDialog(activity, message, () -> closeOnPending(onMustClose));
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 3) {
                Companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = Companion.getApplicationContext().getString(R.string.deny_dialog_message);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                Companion.showDenialDialog(activity, message, () -> closeOnDenial(onMustClose));
                return Unit.INSTANCE;
            }
            // Status 4 and a missing status both store child false without looking at the age.
            if (status != null && status.intValue() == 4) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 5) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status == null) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            // Any other status value writes only the install id and the counter, and calls none of
            // the three callbacks.
            return Unit.INSTANCE;
        }

        public static final Unit closeOnPending(Function0<Unit> onMustClose) {
            onMustClose.invoke();
            return Unit.INSTANCE;
        }

        public static final Unit closeOnDenial(Function0<Unit> onMustClose) {
            onMustClose.invoke();
            return Unit.INSTANCE;
        }

        /**
         * Takes the raw Object from the success listener and passes it to the typed callback
         * unchanged.
         */
        public static final void dispatchCheckSuccess(Function1 callback, Object obj) {
            callback.invoke(obj);
        }

        /**
         * Reached for any failure of the check task.
         */
        public static final void handleCheckFailure(Function0<Unit> onError, Exception failureException) {
            Intrinsics.checkNotNullParameter(failureException, "failureException");
            // Failures of any other exception type return here, with no counter change, no
            // preference write and no onError call.
            if (!(failureException instanceof AgeSignalsException)) {
                return;
            }
            // The launch is counted before the error code is examined, so every
            // AgeSignalsException failure advances the counter by one.
            Companion.incrementLaunchCount();
            // Codes -100, -8, -5, -3 and 0 leave the stored flags as they are. Every other code,
            // including unlisted ones, stores child false. For example, -7 writes child false,
            // while -5 writes nothing.
            switch (((AgeSignalsException) failureException).getErrorCode()) {
                case -100:
                    break;
                case -9:
                case -7:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -8:
                case -5:
                case -3:
                case 0:
                    break;
                case -6:
                case -4:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -2:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -1:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                default:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
            }
            // Reached for every AgeSignalsException, whatever its code.
            onError.invoke();
        }

        /**
         * Defaults to true when no check has stored a value, so a fresh install counts as a child
         * until a result says otherwise.
         */
        public final boolean isChild() {
            return getPrefs().getBoolean("child", true);
        }

        /**
         * Defaults to false. No shown path ever writes false, so once a result sets it to true it
         * stays true.
         */
        public final boolean isSupervised() {
            return getPrefs().getBoolean("supervised", false);
        }

        /**
         * True only for child or supervised users on launch counts that are multiples of 15. For
         * example, a fresh install has count 0 and the default child true, so a check is due; at
         * count 31 it is not, and at 30 it is.
         */
        public final boolean isCheckDue() {
            boolean due = false;
            if (isChild() || isSupervised()) {
                if (getLaunchCount() % 15 == 0) {
                    due = true;
                }
            }
            return due;
        }

        /**
         * Both counter methods need initialize to have run first, because getPrefs throws
         * otherwise.
         */
        public final void incrementLaunchCount() {
            setLaunchCount(getLaunchCount() + 1);
            getPrefs().edit().putInt("AGlaunches", getLaunchCount()).apply();
        }

        /**
         * Used by statuses 2 and 3 to cancel the increment their handler made just before.
         */
        public final void decrementLaunchCount() {
            setLaunchCount(getLaunchCount() - 1);
            getPrefs().edit().putInt("AGlaunches", getLaunchCount()).apply();
        }

        public final void showDenialDialog(@NotNull Activity activity, @NotNull String message, @NotNull Function0<Unit> onMustClose) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(onMustClose, "onMustClose");
            // onMustClose is wired only to the dismiss listener, and the OK button merely
            // dismisses. So tapping OK, pressing back or any other dismissal calls it exactly once
            // per dialog. Building the dialog needs the passed Activity, not the stored
            // application context.
            new AlertDialog.Builder(activity)
                    .setTitle(getApplicationContext().getString(R.string.deny_dialog_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new MustCloseListener(onMustClose))
                    .setOnDismissListener(di -> onDialogDismissed(onMustClose, di))
                    .show();
        }

        /**
         * The dialog argument is ignored; only the callback is used.
         */
        public static final void onDialogDismissed(Function0<Unit> onMustClose, DialogInterface dialog) {
            onMustClose.invoke();
        }

        /**
         * Keeps onMustClose but never calls it. The click closes the dialog and leaves the call to
         * onDialogDismissed.
         */
        static final class MustCloseListener implements DialogInterface.OnClickListener {
            private final Function0<Unit> onMustClose;

            public MustCloseListener(Function0<Unit> onMustClose) {
                this.onMustClose = onMustClose;
            }

            @Override
            public void onClick(DialogInterface di, int i) {
                // The dismiss that follows the click calls onMustClose once.
                di.dismiss();
            }
        }

        // Calls requestAgeSignals with no-op callbacks for the arguments flagged in mask
        public static void requestAgeSignalsWithDefaults(Companion instance, Activity activity, Function0 onReady, Function0 onError, Function0 onMustClose, int mask, Object marker) {
            // Bits 2, 4 and 8 of mask replace onReady, onError and onMustClose with no-op
            // callbacks, while other bits and marker are ignored. For example, mask 6 replaces
            // onReady and onError and keeps only the given onMustClose.
            instance.requestAgeSignals(activity, (mask & 2) != 0 ? (() -> ignoreReady()) : onReady, (mask & 4) != 0 ? (() -> ignoreError()) : onError,
                    (mask & 8) != 0 ? (() -> ignoreMustClose()) : onMustClose);
        }

        /**
         * Runs the same handling as checkAgeSignals against a preset result handed to a separate manager
         */
        public final void requestAgeSignals(@NotNull Activity activity, @NotNull Function0<Unit> onReady, @NotNull Function0<Unit> onError, @NotNull Function0<Unit> onMustClose) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(onReady, "onReady");
            Intrinsics.checkNotNullParameter(onError, "onError");
            Intrinsics.checkNotNullParameter(onMustClose, "onMustClose");
            // The preset result has status 3 and lower age 16, so this path always takes the
            // status 3 branch. The counter is bumped and restored, "supervised" is set true, and
            // the denial dialog is shown.
            AgeSignalsResult presetResult = AgeSignalsResult.builder().setUserStatus(3).setAgeLower(16).build();
            Intrinsics.checkNotNullExpressionValue(presetResult, "build(...)");
            // A new manager is built on every call and leaves the ageSignalsManager field alone.
            // The handlers it reaches still need initialize for prefs and context.
            FakeAgeSignalsManager requester = new FakeAgeSignalsManager();
            requester.setNextAgeSignalsResult(presetResult);
            Task task = requester.checkAgeSignals(AgeSignalsRequest.builder().build());
            Function1<AgeSignalsResult, Unit> callback = requestResult ->
                    handleRequestResult(onReady, activity, onMustClose, requestResult);
            // Exactly one listener fires, routing to the request handlers rather than the check
            // handlers.
            task.addOnSuccessListener(result ->
                    dispatchRequestSuccess(callback, result))
                        .addOnFailureListener(e ->
                                handleRequestFailure(onError, e));
        }

        /**
         * Branches exactly like handleCheckResult and writes the same keys for each status. Only
         * the close callbacks it passes to the dialog differ in name.
         */
        public static final Unit handleRequestResult(Function0<Unit> onReady, Activity activity, Function0<Unit> onMustClose, AgeSignalsResult requestResult) {
            String installId = requestResult.installId();
            String iId = installId == null ? "" : installId;
            SharedPreferences.Editor editor = Companion.getPrefs().edit();
            editor.putString("InstallID", iId);
            editor.apply();
            Integer ageLower = requestResult.ageLower();
            int age = ageLower != null ? ageLower : 0;
            requestResult.ageUpper();
            // This path counts a launch too, so runs through it also move the persisted
            // "AGlaunches" value.
            Companion.incrementLaunchCount();
            Integer status = requestResult.userStatus();
            if (status != null && status.intValue() == 0) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 1) {
                editor.putBoolean("supervised", true);
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            // As on the check path, statuses 2 and 3 undo the increment, set "supervised" and end
            // only through the dialog.
            if (status != null && status.intValue() == 2) {
                Companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = Companion.getApplicationContext().getString(R.string.deny_dialog_message_pending);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                Companion.showDenialDialog(activity, message, () -> closeOnPendingRequest(onMustClose));
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 3) {
                Companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = Companion.getApplicationContext().getString(R.string.deny_dialog_message);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                Companion.showDenialDialog(activity, message, () ->  closeOnDenialRequest(onMustClose));
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 4) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status != null && status.intValue() == 5) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.invoke();
                    return Unit.INSTANCE;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            if (status == null) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.invoke();
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }

        public static final Unit closeOnPendingRequest(Function0<Unit> onMustClose) {
            onMustClose.invoke();
            return Unit.INSTANCE;
        }

        public static final Unit closeOnDenialRequest(Function0<Unit> onMustClose) {
            onMustClose.invoke();
            return Unit.INSTANCE;
        }

        public static final void dispatchRequestSuccess(Function1 callback, Object obj) {
            callback.invoke(obj);
        }

        /**
         * Mirrors handleCheckFailure code for code: the same counter bump, the same set of codes
         * that store child false, and the same onError call.
         */
        public static final void handleRequestFailure(Function0<Unit> onError, Exception failureException) {
            Intrinsics.checkNotNullParameter(failureException, "failureException");
            if (!(failureException instanceof AgeSignalsException)) {
                return;
            }
            Companion.incrementLaunchCount();
            // Codes -100, -8, -5, -3 and 0 write nothing here. All other codes, including unlisted
            // ones, store child false.
            switch (((AgeSignalsException) failureException).getErrorCode()) {
                case -100:
                    break;
                case -9:
                case -7:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -8:
                case -5:
                case -3:
                case 0:
                    break;
                case -6:
                case -4:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -2:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -1:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                default:
                    Companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
            }
            onError.invoke();
        }
    }
}
