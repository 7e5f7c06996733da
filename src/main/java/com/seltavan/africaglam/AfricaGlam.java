/*
 * Hosts the Cocos2d-x game in an Android activity and connects Java services to the native library
 * that this class loads. onCreate records the activity in static fields, creates the main handler
 * and three worker threads, then spreads SDK setup over those threads by fixed index. Tasks posted
 * to one index run one after another in posting order, so the order of the calls in onCreate
 * matters. Static methods read the shared static state and can be called from any thread. They
 * pass results back to native code by posting to the main handler and then to the GL thread,
 * because native methods are only invoked through runOnGLThread.
 */
package com.seltavan.africaglam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import androidx.credentials.CredentialManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;
import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorSubscriber;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.seltavan.africaglam.applovin.InterstitialAdController;
import com.seltavan.africaglam.applovin.RewardedAdController;
import com.seltavan.africaglam.cocosextension.LandscapeGLSurfaceView;
import com.seltavan.africaglam.purchase.InappPurchaseManager;
import com.seltavan.africaglam.purchase.billing.HollywoodBillingClient;
import com.seltavan.africaglam.purchase.verification.BillingVerificationManager;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.helpshift.Helpshift;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Implementing AppLovinCommunicatorSubscriber lets initSingular subscribe this activity to
 * "max_revenue_events", which are then delivered to onMessageReceived under the id from
 * getCommunicatorId.
 */
public class AfricaGlam extends Cocos2dxActivity implements AppLovinCommunicatorSubscriber {
    public static final String AWS_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Request code that onRequestPermissionsResult checks before it reports the notification
     * permission as granted.
     */
    public static final int REQUEST_POSTNOTIFICATIONS = 10555;
    public static final String TAG = Cocos2dxActivity.class.getSimpleName();
    /**
     * True from the end of onStart until the start of onStop; showQuitGameDialog and
     * onFlowOfferResponseReceived do nothing while it is false.
     */
    public static boolean sActivityRunning = false;
    public static InterstitialAdController sInterstitialAdController = null;
    public static RewardedAdController sRewardedAdController = null;
    public static CallbackManager sCallbackManager = null;
    public static CredentialManager sCredentialManager = null;
    public static boolean sIsInFocus = false;
    /**
     * The fixed indexes 0 to 2 used in onCreate and onResume must stay below this count, or
     * runInBackground treats them as round-robin requests.
     */
    private static final int BACKGROUND_THREAD_COUNT = 3;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreate; blockGLResume and the quit dialog cast it to this class, so calling them
     * before the first onCreate throws NullPointerException.
     */
    private static Activity sActivity;
    private static Handler sMainHandler;
    /**
     * Round-robin cursor for runInBackground calls that have no valid thread index; it stays
     * within 0 to BACKGROUND_THREAD_COUNT - 1.
     */
    private static int sNextBackgroundThreadIndex;
    /**
     * Null until the first initHandlers; while it is null, runInBackground runs no task at all.
     */
    private static List<BackgroundThread> sBackgroundThreads;

    static {
        AfricaGlam.sNextBackgroundThreadIndex = 0;
        // Runs when the class is initialized, so the library that implements every native method
        // below is loaded before any of them can be called.
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Notifies native code twice: onBlockGLResume runs at once on the calling thread, and
     * blockGLResumeGLThread is queued to run later on the GL thread.
     */
    public static void blockGLResume(final boolean block) {
        final AfricaGlam activity = (AfricaGlam) AfricaGlam.sActivity;
        activity.onBlockGLResume(block);
        activity.runOnGLThread(() -> activity.blockGLResumeGLThread(block));
    }

    /**
     * Copies deep-link and notification data from the current intent into Cocos2dxHelper key
     * storage, where native code can read it. It runs on worker 0 at startup and on the main
     * thread from onNewIntent. Values that are absent are not written, so earlier stored values
     * stay in place.
     */
    private void checkForPushIdInIntent() {
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        Uri data = intent.getData();
        if (data != null) {
            // For example, a link ending in ?referring_user_id=abc passes "abc" to
            // SingularController.
            String referringUserId = data.getQueryParameter("referring_user_id");
            if (referringUserId != null) {
                SingularController.sSetReferrerCode(referringUserId);
            }
        }

        if (extras != null) {
            String type = extras.getString("type");
            String destination = extras.getString("destination");
            // The two keys are stored only as a pair; an intent that has a type but no destination
            // leaves both earlier values unchanged.
            if (type != null && destination != null) {
                Cocos2dxHelper.setStringForKey("type", type);
                Cocos2dxHelper.setStringForKey("destination", destination);
            }

            String remoteNotificationMessage = extras.getString("remoteNotificationMessage");
            String localNotificationMessage = extras.getString("localNotificationMessage");
            if (remoteNotificationMessage != null) {
                Cocos2dxHelper.setStringForKey("remoteNotificationMessage", remoteNotificationMessage);
            }

            if (localNotificationMessage != null) {
                Cocos2dxHelper.setStringForKey("localNotificationMessage", localNotificationMessage);
            }
        }
    }

    private void checkGoogleGamesConnection() {
        // Posted to worker 1 from each onResume, so the same check runs every time the activity
        // comes back.
        AfricaGlam activity = (AfricaGlam) Cocos2dxActivity.getContext();
        GoogleGamesController.get().checkIfGooglePlayServicesAvailable(activity);
    }

    private void clearGLCache() {
        try {
            // Best effort: the files go first, as a directory is deleted only when empty. A failed
            // delete returns false or throws, and either way startup continues.
            File cache = new File(Cocos2dxActivity.getContext().getFilesDir().getParent() + "/app_webview/GPUCache");
            File[] files = cache.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            cache.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Reads versionCode from the installed package and returns 1 on any exception; onCreate passes
     * the result to Cocos2dxHelper and to the asset refresh check.
     */
    public static int getBuildNumber() {
        Context context = Cocos2dxActivity.getContext();
        int fallback = 1;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Returns versionName, or the text "Version not found" when the package lookup fails.
     */
    public static String getBundleVersion() {
        Context context = Cocos2dxActivity.getContext();
        String fallback = "Version not found";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getGoogleClientId() {
        return Cocos2dxActivity.getContext().getString(R.string.google_client_id);
    }

    /**
     * Null until onCreate calls initHandlers, so any post made through it before then throws
     * NullPointerException.
     */
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    // Immersive sticky fullscreen: hides navigation and status bars.
    private void hideVirtualButtons() {
        // onWindowFocusChanged applies these flags again each time the window regains focus.
        mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Runs on worker 0. It builds Cognito credentials for the pool in US_EAST_1 and a Firehose
     * recorder that keeps its records under the cache directory, then hands the recorder to
     * KinesisManager, which onPause and onResume pause and resume.
     */
    private void initAWSKinesis() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this.getApplicationContext(), AWS_POOL_ID, Regions.US_EAST_1);
        KinesisManager.initKinesis(new KinesisFirehoseRecorder(Cocos2dxActivity.getContext().getCacheDir(), Regions.US_EAST_1, credentialsProvider));
    }

    /**
     * Runs on worker 1. The two ad controller fields are assigned only in the initialization
     * callback, so they stay null until the SDK reports that it is ready.
     */
    private void initAppLovin() {
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                AfricaGlam.sInterstitialAdController = InterstitialAdController.getInstance();
                AfricaGlam.sRewardedAdController = RewardedAdController.getInstance();
            }
        });
    }

    private void initCrashReporting() {
         // The guard keeps a later activity creation from enabling collection again; the ANR
         // observer in the application class also reads this flag.
         if (!CrashReporter.isInitialized()) {
             CrashReporter.initCrashReporting();
         }
    }

    /**
     * Runs on worker 1 after initSingular: it initializes the controller, checks for Play services
     * and then signs in, in that order.
     */
    private void initGoogleGames() {
        GoogleGamesController controller = GoogleGamesController.get();
        controller.init(this);
        controller.checkIfGooglePlayServicesAvailable(this);
        controller.signIn(this);
    }

    /**
     * Creates the main thread Handler and three worker threads. The threads of an earlier activity
     * finish the tasks they hold and end. BACKGROUND_THREAD_COUNT is also the modulus in
     * runInBackground. If the latch times out, a thread's handler may still be null,
     * and runInBackground then runs that thread's tasks on the caller.
     */
    private void initHandlers() {
        // A Handler created without a looper binds to the calling thread's looper; since onCreate
        // calls this method, that is the main looper.
        AfricaGlam.sMainHandler = new Handler();
        if (AfricaGlam.sBackgroundThreads != null) {
            for (BackgroundThread thread : AfricaGlam.sBackgroundThreads) {
                thread.quitSafely();
            }
        }
        // Each worker gets the latch, so that the wait below can end before the full second once
        // all three have counted down.
        CountDownLatch latch = new CountDownLatch(BACKGROUND_THREAD_COUNT);
        AfricaGlam.sBackgroundThreads = new ArrayList<>();
        for(int i = 0; i < BACKGROUND_THREAD_COUNT; ++i) {
            BackgroundThread thread = new BackgroundThread("HS-background-" + i, latch);
            AfricaGlam.sBackgroundThreads.add(thread);
            thread.start();
        }

        // Wait briefly for the background threads to set up their handlers.
        try {
            // The return value is ignored, so onCreate carries on after at most one second whether
            // or not every handler is ready.
            latch.await(1, TimeUnit.SECONDS);
        } catch(Exception e) {
        }
    }

    /**
     * Runs on worker 2, and only while the billing client is not yet initialized. The verification
     * manager is set up before the client is created. updateAdvertisingId is then called on this
     * worker, because AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main
     * thread.
     */
    private void initInApps() {
        // onCreate calls OpenUDID_manager.sync before it posts this task.
        String openUDID = OpenUDID_manager.getOpenUDID();
        if(!HollywoodBillingClient.isInitialized()) {
            BillingVerificationManager.setup("HA", this.getPackageName(), openUDID);
            HollywoodBillingClient.createInstance(this).onCreate();
            this.updateAdvertisingId();
        }
    }

    private void initSingular() {
        // The launch intent is passed so that Singular can see any link that opened the app. The
        // AppLovin subscription feeds ad revenue to onMessageReceived.
        SingularController.init(this.getApplicationContext(), this.getIntent());
        AppLovinCommunicator.getInstance(this.getApplicationContext()).subscribe(this, "max_revenue_events");
    }

    public static boolean isInternetReachable() {
        // With no active network, getActiveNetworkInfo returns null, and the method returns false.
        NetworkInfo networkInfo = ((ConnectivityManager)Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isNonGoogleStoreBuild() {
        // Always false.
        return false;
    }

    private static void checkTaskSuccessful(Task task) {
        if(!task.isSuccessful()) {
            return;
        }
    }

    /**
     * Moves the offer from any thread to the main handler and then to the GL thread before the
     * native callback runs. sActivityRunning is checked only on the calling thread, before the
     * post is made.
     */
    public static void onFlowOfferResponseReceived(final String offer) {
        if(AfricaGlam.sActivityRunning) {
            AfricaGlam.getMainHandler().post(new Runnable() {
                public void run() {
                    ((AfricaGlam)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                        public void run() {
                            AfricaGlam.onFlowOfferReceived(offer);
                        }
                    });
                }
            });
        }
    }

    public static void runInBackground(final Runnable task) {
        // -1 is always out of range, so the task goes to the next worker in round-robin order.
        AfricaGlam.runInBackground(task, -1);
    }

    private void setupFirebaseMessaging() {
        // The flag reads true when it has never been set. It is cleared only after a token has
        // been delivered, so a failed fetch is tried again on the next launch.
        if(Cocos2dxHelper.getBoolForKey("shouldRefreshPushToken", true)) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    public void onComplete(Task<String> task) {
                        try {
                            // getResult throws when the task has failed; the catch below logs the
                            // error and leaves the flag set to true.
                            setNotificationRegistrationId(task.getResult());
                            Cocos2dxHelper.setBoolForKey("shouldRefreshPushToken", false);
                        } catch (Exception e) {
                            CrashReporter.log("Error while fetching the firebase token - " + e.getMessage());
                        }
                    }
                });
            }
            catch (Exception e){
                CrashReporter.log("FirebaseMessaging - FirebaseApp not initialized - " + e.getMessage());
            }
        }
        // Runs whether or not a token fetch was started, so notification extras are stored on
        // every launch.
        this.checkForPushIdInIntent();
    }

    public static void showQuitGameDialog() {
        // The dialog is built on the main thread. If the activity has stopped by the time the post
        // runs, nothing is shown.
        AfricaGlam.getMainHandler().post(new Runnable() {
            public void run() {
                if(!AfricaGlam.sActivityRunning) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Cocos2dxActivity.getContext(), android.R.style.Theme_DeviceDefault_Dialog));
                builder.setMessage(AfricaGlam.translate("Do you want to exit Africa Glam?"));
                builder.setTitle("");
                builder.setNegativeButton(AfricaGlam.translate("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(AfricaGlam.translate("QUIT"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Cocos2dxActivity)AfricaGlam.sActivity).runOnGLThread(new Runnable() {
                            public void run() {
                                // finish is followed by System.exit(0), which ends the whole
                                // process from the GL thread.
                                AfricaGlam.sActivity.finish();
                                System.exit(0);
                            }
                        });
                    }
                });
                try {
                    builder.create().show();
                } catch(WindowManager.BadTokenException e) {
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any failure, such as Play services being unavailable, is only printed, and nothing is
     * stored.
     */
    private void updateAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this);
            final String adId = info != null ? info.getId() : null;
            if(adId != null) {
                AfricaGlam.getMainHandler().post(new Runnable() {
                    public void run() {
                        SharedPreferences.Editor editor = Cocos2dxActivity.getContext().getSharedPreferences(AfricaGlam.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                        // Hyphens are removed only for the stored "IFA" value, for example
                        // "ab-cd-ef" becomes "abcdef"; InappPurchaseManager receives the id with
                        // its hyphens.
                        editor.putString("IFA", adId.replaceAll("-", ""));
                        editor.apply();
                        InappPurchaseManager.setGoogleAdId(adId);
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the "profiles" and "data" assets again when the build number changes. For example, a
     * stored 189 and a build of 190 cause both copies and then store 190; the next launch finds
     * the numbers equal and skips the copies. The key is written only after both copies return.
     */
    private void updateProfileAssetsIfNeeded() {
        int lastProfilesVersion = Cocos2dxHelper.getIntegerForKey("lastProfilesVersion", 1);
        int buildNumber = AfricaGlam.getBuildNumber();
        if(lastProfilesVersion != buildNumber) {
            FileUtilities.copyAssetsToInternalStorage("profiles");
            FileUtilities.copyAssetsToInternalStorage("data");
            Cocos2dxHelper.setIntegerForKey("lastProfilesVersion", buildNumber);
        }
    }

    /**
     * The native methods are resolved from the cocos2dcpp library loaded in the static block.
     */
    public static native void checkInternetReachabilityResponse(boolean reachable);

    public String getCommunicatorId() {
        return "seltavan_africaglam";
    }

    public static native void onFlowOfferReceived(String offer);

    public static native void setPushRegistrationId(String registrationId);

    public static native String translate(String text);

    /**
     * onPause calls this repeatedly on the GL thread until it returns 0.
     */
    public native int backgroundUpdateFunctions();

    public native void blockGLResumeGLThread(boolean block);

    /**
     * Called on the GL thread from onRequestPermissionsResult, with interacted set to true.
     */
    public native void notificationPermissionInteracted(boolean granted, boolean interacted);

    public native void onBlockGLResume(boolean block);

    public native void unblockInAppHandler();

    /**
     * Every result goes to GoogleGamesController; the Facebook CallbackManager receives it only
     * once onCreate has created it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        if(AfricaGlam.sCallbackManager != null) {
            AfricaGlam.sCallbackManager.onActivityResult(requestCode, resultCode, intentData);
        }

        GoogleGamesController.handleActivityResult(requestCode, resultCode, intentData);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that is already finishing gets none of the setup below.
        if(this.isFinishing()) {
            return;
        }

        // Uses mGLSurfaceView, so it has to come after super.onCreate.
        this.hideVirtualButtons();
        Cocos2dxHelper.setCodeVersion(AfricaGlam.getBuildNumber());
        Cocos2dxHelper.init(this, this);
        // sActivity and the handlers are set before the first runInBackground call; without
        // initHandlers these posts would be skipped.
        AfricaGlam.sActivity = this;
        this.initHandlers();
        OpenUDID_manager.sync();
        // Worker 0 runs crash reporting, Kinesis and Firebase messaging in turn; worker 1 runs
        // Singular, Google Games and AppLovin; worker 2 runs in-app billing. If a worker's handler
        // is not ready, its task runs at once on the main thread.
        AfricaGlam.runInBackground(new Runnable() {
            public void run() {
                initCrashReporting();
            }
        }, 0);

        AfricaGlam.runInBackground(() -> initAWSKinesis(), 0);
        AfricaGlam.runInBackground(() -> setupFirebaseMessaging(), 0);
        AfricaGlam.runInBackground(() -> initSingular(), 1);
        AfricaGlam.runInBackground(() -> initGoogleGames(), 1);
        AfricaGlam.runInBackground(() -> initAppLovin(), 1);
        AfricaGlam.runInBackground(() -> initInApps(), 2);
        // These three run on the main thread in onCreate, without waiting for the worker tasks.
        AfricaGlam.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AfricaGlam.sCallbackManager = CallbackManager.Factory.create();
        AfricaGlam.sCredentialManager = CredentialManager.create(Cocos2dxActivity.getContext());
        this.clearGLCache();
        this.updateProfileAssetsIfNeeded();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        LandscapeGLSurfaceView view = new LandscapeGLSurfaceView(this);
        // Requests 5-6-5 bits for RGB, no alpha channel, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        view.setMultipleTouchEnabled(false);
        return view;
    }

    protected void onDestroy() {
        // The instance is null if initInApps never created one; otherwise it is released before
        // super.onDestroy.
        HollywoodBillingClient billingClient = HollywoodBillingClient.getInstance();
        if(billingClient != null) {
            billingClient.onDestroy();
        }

        super.onDestroy();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Forwards an AppLovin revenue message to Singular as ad revenue in USD. Bundle.getDouble
     * returns 0.0 when "revenue" is missing, and each missing string key gives null.
     */
    public void onMessageReceived(AppLovinCommunicatorMessage message) {
        Bundle messageData = message.getMessageData();
        SingularAdData adData = new SingularAdData("AppLovin", "USD", messageData.getDouble("revenue"));
        adData.withAdUnitId(messageData.getString("max_ad_unit_id")).withNetworkName(messageData.getString("network_name")).withAdType(messageData.getString("ad_format")).withAdPlacementName(messageData.getString("third_party_ad_placement_id"));
        Singular.adRevenue(adData);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // checkForPushIdInIntent reads getIntent, so the new intent must be set first or the old
        // extras would be read again.
        this.setIntent(intent);
        this.checkForPushIdInIntent();
    }

    protected void onPause() {
        CrashReporter.log("AfricaGlam.onPause");
        super.onPause();
        KinesisManager.pause();
        // The start time is taken on the main thread, so the one-second limit also counts any
        // delay before the GL thread picks up the task. For example, a task that starts 300 ms
        // late can loop for only about 700 ms.
        final long startTime = System.currentTimeMillis();
        // Let pending native background work finish, for at most one second.
        AfricaGlam.this.runOnGLThread(new Runnable() {
            public void run() {
                while(true) {
                    long now = System.currentTimeMillis();
                    if(AfricaGlam.this.backgroundUpdateFunctions() == 0 || now - startTime >= 1000) {
                        break;
                    }
                }
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, such as a cancelled request, or any other request code reports not
        // granted, but still as interacted.
        final boolean permissionGranted = requestCode == REQUEST_POSTNOTIFICATIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        ((AfricaGlam)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            public void run() {
                notificationPermissionInteracted(permissionGranted, true);
            }
        });
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        CrashReporter.log("AfricaGlam.onResume");
        super.onResume();
        KinesisManager.resume();
        AfricaGlam.runInBackground(() -> checkGoogleGamesConnection(), 1);
        // On the first resume this post follows initInApps in worker 2's queue, so the billing
        // client is created before its onResume runs.
        AfricaGlam.runInBackground(() -> HollywoodBillingClient.getInstance().onResume(), 2);
    }

    protected void onStart() {
        CrashReporter.log("AfricaGlam.onStart");
        super.onStart();
        // Set after super.onStart and cleared before super.onStop, so the flag is true only while
        // the activity is fully started.
        AfricaGlam.sActivityRunning = true;
    }

    protected void onStop() {
        CrashReporter.log("AfricaGlam.onStop");
        AfricaGlam.sActivityRunning = false;
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AfricaGlam.sIsInFocus = hasFocus;
        if(hasFocus) {
            this.hideVirtualButtons();
        }
    }

    /**
     * The token is passed to FCMHelper, Helpshift and Singular on the calling thread, and then to
     * native code on the GL thread.
     */
    public void setNotificationRegistrationId(final String tokenData) {
        FCMHelper.storeRegistrationId(tokenData);
        Helpshift.registerPushToken(tokenData);
        Singular.setFCMDeviceToken(tokenData);
        this.runOnGLThread(new Runnable() {
            public void run() {
                AfricaGlam.setPushRegistrationId(tokenData);
            }
        });
    }

    // An index outside the thread range picks the next thread in round-robin order.
    public static void runInBackground(final Runnable task, int optionalThreadIndex) {
        // For example, an index of -1 or 5 with the cursor at 2 uses worker 2 and moves the cursor
        // to 0.
        if(optionalThreadIndex < 0 || BACKGROUND_THREAD_COUNT <= optionalThreadIndex) {
            optionalThreadIndex = AfricaGlam.sNextBackgroundThreadIndex;
            AfricaGlam.sNextBackgroundThreadIndex = (AfricaGlam.sNextBackgroundThreadIndex + 1) % BACKGROUND_THREAD_COUNT;
        }

        if(AfricaGlam.sBackgroundThreads != null) {
            Handler handler = AfricaGlam.sBackgroundThreads.get(optionalThreadIndex).getHandler();
            if(handler != null) {
                handler.post(task);
            } else {
                // With no handler ready, the task runs synchronously on the caller's thread.
                task.run();
            }
        }
    }
}
