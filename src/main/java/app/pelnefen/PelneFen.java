package app.pelnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import net.garvilia.game.briscola.R;

import o6.b_2;
import o6.c_2;
import o6.d_2;
import o6.e_2;

import r9.y2_2;

import sa.m0_2;
import sa.x_2;

import yf.l_2;

/**
 * Wraps the age signals check:
 *  • initialization
 *  • age checks
 *  • a second check path that runs against a preset result
 *
 * The outcome is stored in the "AgeSignals" preferences together with a launch counter.
 */
public final class PelneFen {

    public static SharedPreferences prefs;
    public static b_2 ageSignalsManager;

    public static int launchCount;

    public static Context applicationContext;

    @l_2
    public static final Companion companion = new Companion(null);

    public static final int getLaunchCount() {
        return launchCount;
    }

    public static final void setLaunchCount(int n) {
        launchCount = n;
    }

    public static final class Companion {
        public Companion(x_2 marker) {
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

        @l_2
        public final SharedPreferences getPrefs() {
            SharedPreferences sharedPreferences = prefs;
            if (sharedPreferences != null) {
                return sharedPreferences;
            }
            m0_2.S("prefs");
            return null;
        }

        public final void setPrefs(@l_2 SharedPreferences sharedPreferences) {
            m0_2.p(sharedPreferences, "<set-?>");
            prefs = sharedPreferences;
        }

        @l_2
        public final b_2 getAgeSignalsManager() {
            b_2 manager = ageSignalsManager;
            if (manager != null) {
                return manager;
            }
            m0_2.S("ageSignalsManager");
            return null;
        }

        public final void setAgeSignalsManager(@l_2 b_2 manager) {
            m0_2.p(manager, "<set-?>");
            ageSignalsManager = manager;
        }

        @l_2
        public final Context getApplicationContext() {
            Context context = applicationContext;
            if (context != null) {
                return context;
            }
            m0_2.S("applicationContext");
            return null;
        }

        public final void setApplicationContext(@l_2 Context context) {
            m0_2.p(context, "<set-?>");
            applicationContext = context;
        }

        /**
         * Initializes the age signals manager and SharedPreferences
         */
        public final void initialize(@l_2 Context _applicationContext) {
            m0_2.p(_applicationContext, "_applicationContext");
            setApplicationContext(_applicationContext);
            b_2 manager = c_2.a(getApplicationContext());
            m0_2.o(manager, "create(...)");
            setAgeSignalsManager(manager);
            SharedPreferences p = getApplicationContext().getSharedPreferences("AgeSignals", 0);
            m0_2.o(p, "getSharedPreferences(...)");
            setPrefs(p);
            setLaunchCount(getPrefs().getInt("AGlaunches", 0));
        }

        /**
         * Checks the age signals and reports the outcome through the callbacks; does nothing before initialize()
         */
        public final void checkAgeSignals(@l_2 Activity activity, @l_2 ra.a_2<y2_2> onReady, @l_2 ra.a_2<y2_2> onError, @l_2 ra.a_2<y2_2> onMustClose) {
            m0_2.p(activity, "activity");
            m0_2.p(onReady, "onReady");
            m0_2.p(onError, "onError");
            m0_2.p(onMustClose, "onMustClose");
            if (ageSignalsManager != null) {
                Task task = getAgeSignalsManager().a(d_2.a().a());
                ra.l_2<e_2, y2_2> callback = result ->
                        handleCheckResult(onReady, activity, onMustClose, result);
                task.addOnSuccessListener(o1 -> dispatchCheckSuccess(callback, o1))
                        .addOnFailureListener(e ->
                                handleCheckFailure(onError, e));
            }
        }

        public static final y2_2 ignoreReady() {
            return y2_2.a;
        }

        public static final y2_2 ignoreError() {
            return y2_2.a;
        }

        public static final y2_2 ignoreMustClose() {
            return y2_2.a;
        }

        // Stores the outcome for the user status; statuses 2 and 3 show a dialog that ends in onMustClose
        public static final y2_2 handleCheckResult(ra.a_2<y2_2> onReady, Activity activity, ra.a_2<y2_2> onMustClose, e_2 result) {
            String it = result.d();
            String iId = it == null ? "" : it;
            SharedPreferences.Editor editor = companion.getPrefs().edit();
            editor.putString("InstallID", iId);
            editor.apply();
            Integer it2 = result.a();
            int age = it2 != null ? it2 : 0;
            result.b();
            companion.incrementLaunchCount();
            Integer status = result.f();
            if (status != null && status.intValue() == 0) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 1) {
                editor.putBoolean("supervised", true);
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 2) {
                companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = companion.getApplicationContext().getString(R.string.deny_dialog_message_pending);
                m0_2.o(message, "getString(...)");
                companion.showDenialDialog(activity, message, () -> closeOnPending(onMustClose));
                return y2_2.a;
            }
            if (status != null && status.intValue() == 3) {
                companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message2 = companion.getApplicationContext().getString(R.string.deny_dialog_message);
                m0_2.o(message2, "getString(...)");
                companion.showDenialDialog(activity, message2, () -> closeOnDenial(onMustClose));
                return y2_2.a;
            }
            if (status != null && status.intValue() == 4) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 5) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status == null) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            return y2_2.a;
        }

        public static final y2_2 closeOnPending(ra.a_2<y2_2> onMustClose) {
            onMustClose.l();
            return y2_2.a;
        }

        public static final y2_2 closeOnDenial(ra.a_2<y2_2> onMustClose) {
            onMustClose.l();
            return y2_2.a;
        }

        public static final void dispatchCheckSuccess(ra.l_2 callback, Object obj) {
            callback.t(obj);
        }

        public static final void handleCheckFailure(ra.a_2<y2_2> onError, Exception failureException) {
            m0_2.p(failureException, "failureException");
            if (!(failureException instanceof o6.a_2)) {
                return;
            }
            companion.incrementLaunchCount();
            switch (((o6.a_2) failureException).a()) {
                case -100:
                    break;
                case -9:
                case -7:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -8:
                case -5:
                case -3:
                case 0:
                    break;
                case -6:
                case -4:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -2:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -1:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                default:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
            }
            onError.l();
        }

        public final boolean isChild() {
            return getPrefs().getBoolean("child", true);
        }

        public final boolean isSupervised() {
            return getPrefs().getBoolean("supervised", false);
        }

        public final boolean isCheckDue() {
            boolean due = false;
            if (isChild() || isSupervised()) {
                if (getLaunchCount() % 15 == 0) {
                    due = true;
                }
            }
            return due;
        }

        public final void incrementLaunchCount() {
            setLaunchCount(getLaunchCount() + 1);
            getPrefs().edit().putInt("AGlaunches", getLaunchCount()).apply();
        }

        public final void decrementLaunchCount() {
            setLaunchCount(getLaunchCount() - 1);
            getPrefs().edit().putInt("AGlaunches", getLaunchCount()).apply();
        }

        public final void showDenialDialog(@l_2 Activity activity, @l_2 String message, @l_2 ra.a_2<y2_2> onMustClose) {
            m0_2.p(activity, "activity");
            m0_2.p(message, "message");
            m0_2.p(onMustClose, "onMustClose");
            new AlertDialog.Builder(activity)
                    .setTitle(getApplicationContext().getString(R.string.deny_dialog_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new MustCloseListener(onMustClose))
                    .setOnDismissListener(di -> onDialogDismissed(onMustClose, di))
                    .show();
        }

        public static final void onDialogDismissed(ra.a_2<y2_2> onMustClose, DialogInterface it) {
            onMustClose.l();
        }

        static final class MustCloseListener implements DialogInterface.OnClickListener {
            private final ra.a_2<y2_2> onMustClose;

            public MustCloseListener(ra.a_2<y2_2> onMustClose) {
                this.onMustClose = onMustClose;
            }

            @Override
            public void onClick(DialogInterface di, int i) {
                this.onMustClose.l();
            }
        }

        // Calls requestAgeSignals with no-op callbacks for the arguments flagged in mask
        public static void requestAgeSignalsWithDefaults(Companion instance, Activity activity, ra.a_2 onReady, ra.a_2 onError, ra.a_2 onMustClose, int mask, Object marker) {
            instance.requestAgeSignals(activity, (mask & 2) != 0 ? (() -> ignoreReady()) : onReady, (mask & 4) != 0 ? (() -> ignoreError()) : onError,
                    (mask & 8) != 0 ? (() -> ignoreMustClose()) : onMustClose);
        }

        /**
         * Runs the same handling as checkAgeSignals against a preset result handed to a separate manager
         */
        public final void requestAgeSignals(@l_2 Activity activity, @l_2 ra.a_2<y2_2> onReady, @l_2 ra.a_2<y2_2> onError, @l_2 ra.a_2<y2_2> onMustClose) {
            m0_2.p(activity, "activity");
            m0_2.p(onReady, "onReady");
            m0_2.p(onError, "onError");
            m0_2.p(onMustClose, "onMustClose");
            e_2 presetResult = e_2.c().f(3).b(16).a();
            m0_2.o(presetResult, "build(...)");
            r6.a_2 requester = new r6.a_2();
            requester.c(presetResult);
            Task task = requester.a(d_2.a().a());
            ra.l_2<e_2, y2_2> callback = requestResult ->
                    handleRequestResult(onReady, activity, onMustClose, requestResult);
            task.addOnSuccessListener(o ->
                    dispatchRequestSuccess(callback, o))
                        .addOnFailureListener(e ->
                                handleRequestFailure(onError, e));
        }

        public static final y2_2 handleRequestResult(ra.a_2<y2_2> onReady, Activity activity, ra.a_2<y2_2> onMustClose, e_2 requestResult) {
            String it = requestResult.d();
            String iId = it == null ? "" : it;
            SharedPreferences.Editor editor = companion.getPrefs().edit();
            editor.putString("InstallID", iId);
            editor.apply();
            Integer it2 = requestResult.a();
            int age = it2 != null ? it2 : 0;
            requestResult.b();
            companion.incrementLaunchCount();
            Integer status = requestResult.f();
            if (status != null && status.intValue() == 0) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 1) {
                editor.putBoolean("supervised", true);
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 2) {
                companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message = companion.getApplicationContext().getString(R.string.deny_dialog_message_pending);
                m0_2.o(message, "getString(...)");
                companion.showDenialDialog(activity, message, () -> closeOnPendingRequest(onMustClose));
                return y2_2.a;
            }
            if (status != null && status.intValue() == 3) {
                companion.decrementLaunchCount();
                editor.putBoolean("supervised", true);
                editor.apply();
                String message2 = companion.getApplicationContext().getString(R.string.deny_dialog_message);
                m0_2.o(message2, "getString(...)");
                companion.showDenialDialog(activity, message2, () ->  closeOnDenialRequest(onMustClose));
                return y2_2.a;
            }
            if (status != null && status.intValue() == 4) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status != null && status.intValue() == 5) {
                if (age != 0 && age < 13) {
                    editor.putBoolean("child", true);
                    editor.apply();
                    onReady.l();
                    return y2_2.a;
                }
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            if (status == null) {
                editor.putBoolean("child", false);
                editor.apply();
                onReady.l();
                return y2_2.a;
            }
            return y2_2.a;
        }

        public static final y2_2 closeOnPendingRequest(ra.a_2<y2_2> onMustClose) {
            onMustClose.l();
            return y2_2.a;
        }

        public static final y2_2 closeOnDenialRequest(ra.a_2<y2_2> onMustClose) {
            onMustClose.l();
            return y2_2.a;
        }

        public static final void dispatchRequestSuccess(ra.l_2 callback, Object obj) {
            callback.t(obj);
        }

        public static final void handleRequestFailure(ra.a_2<y2_2> onError, Exception failureException) {
            m0_2.p(failureException, "failureException");
            if (!(failureException instanceof o6.a_2)) {
                return;
            }
            companion.incrementLaunchCount();
            switch (((o6.a_2) failureException).a()) {
                case -100:
                    break;
                case -9:
                case -7:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -8:
                case -5:
                case -3:
                case 0:
                    break;
                case -6:
                case -4:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -2:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                case -1:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
                default:
                    companion.getPrefs().edit().putBoolean("child", false).apply();
                    break;
            }
            onError.l();
        }
    }
}
