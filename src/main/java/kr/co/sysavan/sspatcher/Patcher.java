/*
 * Process-wide singleton that runs an update check and presents notices. check() resets per-run
 * data and enters StateBegin. setState then posts one Runnable per state to a Handler, and those
 * tasks and their HTTP callbacks call setState again, so each transition runs as a message on the
 * Handler's thread. Package classes read and write the shared fields, such as versionInfo,
 * updateData and the listeners, directly. setApplication and startWithOption must run before
 * check(); afterwards showUpdateDialog and showNotice present the parsed VersionInfo to the user.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.sysavan.sspatcher.view.NoticeImageView;
import kr.co.sysavan.ssiap.ResourceIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Patcher {
    /**
     * Created on the first getInstance call; the private constructor leaves this as the only way
     * to obtain an instance.
     */
    private static Patcher sInstance = null;

    private final String versionFileName = "version.json";
    String baseUrl = null; // CDN주소 + _CMSID_versionstring 정보가 포함되어 있다.
    private PatcherState state = PatcherState.StateNone;
    Application application = null;
    Activity activity = null;
    private String cmsId = null; // cms id를 저장해 놓는다.
    private String marketId = null; // market id
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that creates the
     * singleton, and every state Runnable runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * Filled from the cached file by DownloadVersionTask, then replaced or cleared by
     * VersionResponseHandler; the update dialog and notices read it.
     */
    VersionInfo versionInfo = null;
    /**
     * DownloadListTask points both listData and updateData at the same new UpdateData on each run.
     */
    UpdateData listData = null; // list data
    UpdateData updateData = null; // update data

    ResultListener resultListener = null;
    ErrorListener errorListener = null;
    FailListener failListener = null;
    NoticeListener noticeListener = null;
    CloseListener closeListener = null;
    ProgressListener progressListener = null;

    DownloadList downloadList = null;
    boolean verifyChecksum = true;
    boolean dialogEnabled = true;
    ProgressDialog progressDialog = null;
    /**
     * Installed version as a double, derived in startWithOption; comparisons scale it by 1000 and
     * truncate to int.
     */
    double appVersion = 0.0;
    private PatchDbHelper dbHelper = null;
    boolean patchReady = false;
    boolean autoCheck = true;
    /**
     * Reset by check(); set to true when the forced update dialog or the text notice dialog is
     * shown.
     */
    private boolean updateDialogShown = false;
    ProgressType progressType = ProgressType.ProgressBarType;
    boolean cancelable = true;
    EventListener eventListener = null;
    boolean locked = false;
    /**
     * Loaded from, or first written to, preferences by initFirstLaunchTime on every check().
     */
    private long firstLaunchTime = 0;
    private boolean skipCheck = false;
    private long startTime = System.currentTimeMillis();
    
    private Patcher() {
    }

    public static Patcher getInstance() {
        if (sInstance == null) {
            sInstance = new Patcher();
        }
        return sInstance;
    }

    /**
     * Builds a VersionInfo from the version JSON text and returns null when a JSONException is
     * raised while reading. This includes the exception from requireRelativePath, so a single
     * malformed event or path discards the whole document. Events are kept only when they match
     * this device's timezone offset and language.
     */
    VersionInfo parseVersionInfo(String data) {
        VersionInfo info = new VersionInfo(this);

        // Lowercased language code of the default locale, such as "ko", compared with each event's
        // language list.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        // Raw UTC offset in seconds without daylight saving; for example, +9 hours gives 32400,
        // and event timezone arrays must contain this exact number.
        int tz = TimeZone.getDefault().getRawOffset() / 1000;

        try {
            JSONObject jsobj = new JSONObject(data);
            JsonHelper version = new JsonHelper(this, jsobj, lang);
            
            info.version = version.getInt("version", -1);
            info.notice = version.getString("notice", "");
            
            JsonHelper listdata = version.getObject("listdata");
            if (listdata != null) {
                info.listUrl = listdata.getString("url", "");
                info.listChecksum = listdata.getString("checksum", "");
                // An absolute localpath, or one with a ".." segment, throws here and makes the
                // whole parse return null.
                info.listLocalPath = requireRelativePath(listdata.getString("localpath", ""));
            }
            
            JsonHelper app_info = version.getObject("app_info");
            info.appNotice = app_info.getString("notice", "");
            info.appVersion = app_info.getDouble("version", -1.0);
            info.forceUpdate = app_info.getInt("force_update", 0) == 1;
            info.updateUrl = app_info.getString("update_url", "");
            info.actionLogCountPerOnce = app_info.getInt("action_log_cnt_per_once", 0);
            
            // event is optional; without it events stays null and showNotice returns false.
            JSONArray jsEvents = version.optArray("event");

            info.events = null;
            if (jsEvents != null) {
                ArrayList<NoticeEvent> events = new ArrayList<NoticeEvent>();
                for (int i = 0; i < jsEvents.length(); i++) {
                    JsonHelper event = new JsonHelper(this, jsEvents.getJSONObject(i), lang);
                    NoticeEvent nEvent = new NoticeEvent();
                    // Counts the passed filters; a missing timezone or language array counts as a
                    // pass, and the event is kept only at 2. For example, timezone [32400] with no
                    // language array, on a device at +9:00, gives okCount 2.
                    int okCount = 0;
                    
                    JSONArray timezone = event.optArray("timezone");
                    JSONArray language = event.optArray("language");
                    if (timezone != null) {
                        for (int j = 0; j < timezone.length(); ++j) {
                            int t = timezone.getInt(j);
                            if (t == tz) {
                                ++okCount;
                                break;
                            }
                        }
                    } else {
                        ++okCount;
                    }
                    
                    if (language != null) {
                        for (int j = 0; j < language.length(); ++j) {
                            String l = language.getString(j);
                            // Language codes match case-insensitively, so "KO" in the document
                            // matches a device language of "ko".
                            if (l.compareToIgnoreCase(lang) == 0) {
                                okCount += 1;
                                break;
                            }
                        }
                    } else {
                        ++okCount;
                    }
                    
                    if (okCount == 2) {
                        nEvent = new NoticeEvent();
                        nEvent.eventId = event.requireString("event_id");
                        nEvent.startDate = event.requireString("start_date");
                        nEvent.endDate = event.requireString("end_date");
                        nEvent.url = event.getString("url", "");
                        nEvent.urlInApp = event.getBoolean("url_in_app", false);
                        // Defaults applied when the event has no condition object; the condition
                        // values below override them one by one.
                        nEvent.checkScheme = null;
                        nEvent.installed = "not";
                        nEvent.runInstalledApp = false;
                        nEvent.paid = "both";

	                    JsonHelper condition = event.optObject("condition");
	                    if (condition != null) {
	                        nEvent.checkScheme = condition.getString("check_scheme", null);
	                        nEvent.installed = condition.getString("installed", "not");
	                        nEvent.runInstalledApp = condition.getBoolean("run_installed_app", false);
	                        nEvent.paid = condition.getString("paid", "both");
	                    }
	                    
                        JsonHelper dialog = event.getObject("dialog");
                        String type = dialog.requireString("type");

                        nEvent.dialog = new NoticeDialog(this);

                        // Any type other than "image", compared case-insensitively, produces an
                        // Alert dialog with title, message and buttons.
                        if (type.compareToIgnoreCase("image") == 0) {
                            nEvent.dialog.type = DialogType.Image;
                            JsonHelper image = dialog.getObject("image");

                            nEvent.dialog.localPath = requireRelativePath(image.requireString("localpath"));
                            nEvent.dialog.checksum = image.requireString("checksum");
                            nEvent.dialog.url = image.requireString("url");

                            JSONArray okRect = dialog.optArray("ok_rect");
                            // ok_rect may be absent, but close_rect is read with getArray and then
                            // used without a null check.
                            JSONArray closeRect = dialog.getArray("close_rect");

                            if (okRect != null) {
                                // Arrays are [left, top, width, height] turned into Rect's right
                                // and bottom edges; for example, [10, 20, 100, 40] becomes
                                // Rect(10, 20, 110, 60).
                                nEvent.dialog.okRect = new Rect(okRect.getInt(0), okRect.getInt(1), okRect.getInt(0)
                                        + okRect.getInt(2), okRect.getInt(1) + okRect.getInt(3));
                            }
                            nEvent.dialog.closeRect = new Rect(closeRect.getInt(0), closeRect.getInt(1), closeRect.getInt(0)
                                    + closeRect.getInt(2), closeRect.getInt(1) + closeRect.getInt(3));
                        } else {
                            nEvent.dialog.type = DialogType.Alert;

                            nEvent.dialog.title = dialog.requireString("title");
                            nEvent.dialog.message = dialog.requireString("message");
                            nEvent.dialog.okButton = dialog.getString("ok_btn", "");
                            nEvent.dialog.closeButton = dialog.requireString("close_btn");
                        }

                        JsonHelper expose = event.getObject("expose");
                        String expose_type = expose.requireString("type");

                        // An expose type matching none of these three leaves exposeType at
                        // NoticeEvent's default.
                        if (expose_type.compareToIgnoreCase("period") == 0) {
                            nEvent.exposeType = ExposeType.Period;
                        } else if (expose_type.compareToIgnoreCase("times") == 0) {
                            nEvent.exposeType = ExposeType.Times;
                        } else if (expose_type.compareToIgnoreCase("until_ok") == 0) {
                            nEvent.exposeType = ExposeType.UntilOk;
                        }

                        nEvent.exposeValue = expose.getValue("value");

                        events.add(nEvent);
                    }
                }
                info.events = events;
            }
        } catch (JSONException err) {
            info = null;
        }

        return info;
    }

    /**
     * Rejects local paths that are not plain relative paths: those starting with either slash,
     * absolute ones, and any with a ".." segment split on / or \. For example, "img/a.png" passes,
     * while "img/../x" and "/data/x" throw. Null or empty input is returned unchanged. Throwing
     * JSONException lets parseVersionInfo's catch discard the document.
     */
    private static String requireRelativePath(String path) throws JSONException {
        if (path == null || path.length() == 0) {
            return path;
        }
        if (path.startsWith("/") || path.startsWith("\\") || new File(path).isAbsolute()) {
            throw new JSONException("invalid localpath: " + path);
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                throw new JSONException("invalid localpath: " + path);
            }
        }
        return path;
    }

    /**
     * Only acts when a progress dialog exists and the type is the bar; the raw sizes become the
     * dialog's max and progress.
     */
    void updateProgress(int currSize, int maxSize) {
        if (progressDialog != null && progressType == ProgressType.ProgressBarType) {
            progressDialog.setMessage(application.getString(ResourceIds.sspatcher_patcher_updating_now));
            progressDialog.setMax(maxSize);
            progressDialog.setProgress(currSize);
        }
    }

    /**
     * True only when an active network is reported as connected; a missing ConnectivityManager or
     * no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkEnabled = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            networkEnabled = false;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            networkEnabled = ni == null ? false : ni.isConnected();
        }

        return networkEnabled;
    }

    /**
     * Writes the first-launch time once and reloads it on later calls, so the value stays fixed
     * across checks.
     */
    private void initFirstLaunchTime() {
        SharedPreferences prefs = getPreferences();
        boolean timeExists = prefs.contains("info_first_launched_time_millis");
        if (!timeExists) {
            firstLaunchTime = System.currentTimeMillis(); 
            // When the skip flag is already present, a current time T is stored as T - 86400000
            // ms.
            if ( prefs.contains("flag_skipped_first_check_event")) {
                // back-date by one day
                firstLaunchTime -= 86400000L;
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("info_first_launched_time_millis", firstLaunchTime);
            // commit writes synchronously, so the value is persisted before the check continues.
            edit.commit();
        } else {
            // The fallback is never used in practice, because contains() above has already
            // confirmed the key.
            firstLaunchTime = prefs.getLong("info_first_launched_time_millis", System.currentTimeMillis());
        }
    }


    private SharedPreferences getPreferences() {
        return application.getSharedPreferences("sspatcher", Context.MODE_PRIVATE);
    }

    /**
     * Builds, but does not show, an alert for an Alert-type event. OK and close buttons are added
     * only when their labels are non-empty, and cancelling goes to DialogCancelListener. The
     * builder uses activity, so setActivity must have been called.
     */
    public Dialog createNoticeDialog(NoticeEvent event) {
        final NoticeEvent nEvent = event;
        final String url = nEvent.url;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(event.dialog.message);
        builder.setTitle(event.dialog.title);

        if (!TextUtils.isEmpty(event.dialog.okButton)) {
            builder.setPositiveButton(event.dialog.okButton, new OpenUrlDialogClickListener(this, event, url));
        }

        if (!TextUtils.isEmpty(event.dialog.closeButton)) {
            builder.setNegativeButton(event.dialog.closeButton, new CloseClickListener(this, event));
        }

        builder.setOnCancelListener(new DialogCancelListener(this, event));

        Dialog dialog = builder.create();

        return dialog;
    }

    /**
     * Null bytes mean the local list file is read instead, which requires versionInfo to be set.
     */
    public String getDataString(byte[] array) {
        if (array != null) {
            return new String(array);
        } else {
            return FileUtils.readString(FileUtils.getFile(versionInfo.listLocalPath));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must come before startWithOption, check(), preference access and getDatabase, all of which
     * use application or dbHelper.
     */
    public void setApplication(Application application) {
    	this.application = application;
    	AppContextHolder.init(this.application);
        dbHelper = new PatchDbHelper(this.application);
    }

    /**
     * The single notice overlay currently attached; its tag holds the view that had focus before
     * it was shown.
     */
    private RelativeLayout overlayLayout = null;

    /**
     * Restores focus to the saved view, then hides, empties and detaches the overlay. layout must
     * be the parent that showNotice added it to. With no overlay attached it only clears the
     * field.
     */
    public void removeOverlay(RelativeLayout layout) {
        if (overlayLayout != null) {
        	Object tag = overlayLayout.getTag();
        	if (tag != null && tag instanceof View) {
        		View v = (View)tag;
        		try {
        			v.requestFocus();
        		}
        		catch(Throwable t) {
        			Log.e("sspatcher", "", t);
        		}
        	}
        	
            overlayLayout.setVisibility(View.GONE);
            overlayLayout.removeAllViews();
            layout.removeView(overlayLayout);
        }
        overlayLayout = null;
    }

    public void setDialogEnabled(Boolean isEnabled) {
        dialogEnabled = isEnabled;
    }

    public void start(String url, String cmsId, String marketId) {
        startWithOption(url, cmsId, marketId, null);
    }
    
    /**
     * Stores the ids, initialises StatsTracker, derives appVersion from the package versionName,
     * and builds baseUrl, which check() requires. application must already be set.
     */
    public void startWithOption(String url, String cmsId, String marketid, String flags) {
        Logger.debug("sspatcher", String.format("CMSID:%s", cmsId));
        this.cmsId = cmsId;
        this.marketId = marketid;

        StatsTracker.getInstance().init(application, this.cmsId, this.marketId, flags);

        String appVersionString;

        try {
            appVersionString = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("sspatcher", e.getMessage());
            appVersionString = "0.0";
        }

        try {
            appVersion = Double.valueOf(appVersionString);
        }
        catch(NumberFormatException e) {
            appVersion = 0.0;
        }
        // Fallback for names with several separators. Commas become dots and the dots after the
        // first are dropped, so "1.2.3" becomes 1.23 and "2,10,5" becomes 2.105. A name without a
        // second dot, or any parse failure, leaves 0.0.
        if (appVersion == 0.0) {
            try {
                String tmpVersionString = appVersionString;
                tmpVersionString = tmpVersionString.replace(",", ".");
                int firstDot = tmpVersionString.indexOf(".");
                int lastDot = tmpVersionString.lastIndexOf(".");
                if (firstDot > 0 && lastDot > 0 && firstDot != lastDot) {
                    String first = tmpVersionString.substring(0, firstDot);
                    String rest = tmpVersionString.substring(firstDot);
                    rest = rest.replace(".", "");
                    appVersion = Double.valueOf(first + "." + rest);
                }
            }
            catch(Exception e) {
            }
        }
        // Joins url, cmsId and the tracker's version string (or "unknown") in the form
        // url/cmsId_version.
        baseUrl = String.format("%s/%s_%s", url, cmsId, StatsTracker.getInstance().getVersionString("unknown"));
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setNoticeListener(NoticeListener listener) {
        noticeListener = listener;
    }

    public void setFailListener(FailListener listener) {
        failListener = listener;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Posts the Runnable for the new state instead of running it, so the state field is already
     * assigned when the Runnable executes. Posted Runnables run in order on the Handler's thread.
     * States without a case, such as StateNone, only update the field.
     */
    public void setState(PatcherState newState) {
        switch (newState) {
        case StateBegin:
            handler.post(new ShowProgressRunnable(this));
            break;
        case StateCheckAirplainMode:
            handler.post(new CheckNetworkRunnable(this));
            break;
        case StateCheckNetwork:
            handler.post(new CheckNetworkTask(this));
            break;
        case StateDownloadList:
            handler.post(new DownloadListTask(this));
            break;
        case StateDownloadVersion:
            handler.post(new DownloadVersionTask(this));
            break;
        case StateDiffList:
            handler.post(new DiffFinishRunnable(this));
            break;
        case StateCheckFileAndDownload:
            handler.post(new DownloadListRunnable(this));
            break;
        case StateEnd:
            handler.post(new CheckVersionRunnable(this));
            break;
        default:
            break;
        }

        state = newState;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    /**
     * Shows the first event, in list order, whose shouldShow(now, force) is true, and returns
     * true. It returns false when versionInfo or its events are missing or when no event
     * qualifies. Any existing overlay is removed first. Alert events become a dialog, and image
     * events become a full-screen overlay on layout. An image that cannot be loaded makes the loop
     * move on to the next event.
     */
    public boolean showNotice(RelativeLayout layout, boolean force) {
        if (versionInfo == null) {
            return false;
        }

        if (versionInfo.events == null) {
            return false;
        }

        SharedPreferences pref = getPreferences();
        
        this.removeOverlay(layout);

        long now = System.currentTimeMillis();

        for (NoticeEvent e : versionInfo.events) {
            if (e.shouldShow(now, force)) {
                if (e.dialog.type == DialogType.Alert) {
                    createNoticeDialog(e).show();
                    e.markShown();
                    return true;
                } else {
                    NoticeImageView imageView = createNoticeView(e);
                    if (imageView != null) {
                        if (e.dialog.okRect != null) {
                            final String url = e.url;
                            imageView.addClickArea(e.dialog.okRect, new OpenUrlClickListener(this, e, layout, url));
                        }

                        if (e.dialog.closeRect != null) {
                            imageView.addClickArea(e.dialog.closeRect, new LayoutClickListener(this, e, layout));
                        }
                        
                        // The focused view is saved before the overlay takes focus, and
                        // removeOverlay later restores it through the tag.
                        View focused = activity.getCurrentFocus();
                        overlayLayout = new RelativeLayout(activity);

                        // Alpha 175 of 255 black dims the content behind the notice image.
                        overlayLayout.setBackgroundColor(Color.argb(175, 0, 0, 0));

                        // The cast requires NoticeImageView to already carry
                        // RelativeLayout.LayoutParams.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                        overlayLayout.addView(imageView, lp);

                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        layout.addView(overlayLayout, lp2);

                        // The overlay must be focusable and hold focus to receive the key events
                        // handled by BackKeyListener.
                        overlayLayout.setFocusableInTouchMode(true);
                        overlayLayout.setFocusable(true);
                        overlayLayout.requestFocus();
                        overlayLayout.setTag(focused);

                        // A click listener makes the overlay clickable, so touches outside the
                        // image are consumed by it instead of reaching the views beneath.
                        overlayLayout.setOnClickListener(new NoopClickListener(this));
                        overlayLayout.setOnKeyListener(new BackKeyListener(this, e, layout));
                        
                        e.markShown();

                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * dbHelper exists only after setApplication, so calling this earlier has no helper to use.
     */
    SQLiteDatabase getDatabase(boolean readOnly) {
        return readOnly ? dbHelper.getReadableDatabase() : dbHelper.getWritableDatabase();
    }

    /**
     * Returns null when the file at the event's localPath does not exist or when decoding it
     * throws.
     */
    public NoticeImageView createNoticeView(NoticeEvent event) {
        NoticeImageView imageView = null;
        File imageFile = FileUtils.getFile(event.dialog.localPath);

        if (imageFile.exists()) {
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }
            catch(Throwable t) {
                Logger.error("sspatcher", "", t);
                return imageView;
            }

            imageView = new NoticeImageView(activity, bitmap);
        }

        return imageView;
    }

    /**
     * Moves the task to the back and finishes the activity, if one is set, then kills the current
     * process; the context argument is not used.
     */
    public void exitApp(Context context) {
        if (this.activity != null) {
            this.activity.moveTaskToBack(true);
            this.activity.finish();
            this.activity = null;
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isNetworkConnected() {
        return isNetworkAvailable(this.application);
    }

    /**
     * Compares the installed version with versionInfo.appVersion at three decimals; for example,
     * 1.25 against 1.3 gives 1250 < 1300. A forced update, or a list URL with no updateData, shows
     * a cancelable update dialog and returns false. An optional newer version shows an update and
     * cancel dialog instead. A non-empty notice text adds its own dialog, and the method returns
     * true.
     */
    public boolean showUpdateDialog(final Activity activity) {
        if (versionInfo == null) {
            return true;
        }
        String versionString = "0.0";

        try {
            versionString = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }

        double currentVersionValue;
        try {
            currentVersionValue = Double.valueOf(versionString);
        } catch (NumberFormatException e) {
            // version names like "1.2.3" were already normalized in startWithOption
            currentVersionValue = appVersion;
        }
        int currentVersion = (int) (currentVersionValue * 1000);
        int remoteVersion = (int) (versionInfo.appVersion * 1000);
        // && binds tighter than ||, so this reads: forceUpdate, or a non-empty listUrl with
        // updateData still null.
        if (currentVersion < remoteVersion && (versionInfo.forceUpdate || !TextUtils.isEmpty(versionInfo.listUrl) && updateData == null)) {
            AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(ResourceIds.sspatcher_notice_dlg_title).setMessage(versionInfo.appNotice)
                    .setPositiveButton(ResourceIds.sspatcher_dlg_update, new UpdateOkListener(this))
                    .setCancelable(true).setOnCancelListener(new UpdateCancelListener(this))
                    .create();

            dlg.setOnDismissListener(new DialogDismissListener(this, activity));

            dlg.show();

            updateDialogShown = true;
            return false;
        } else if (currentVersion < remoteVersion && !versionInfo.forceUpdate) {
            new AlertDialog.Builder(activity).setTitle(ResourceIds.sspatcher_notice_dlg_title).setMessage(versionInfo.appNotice)
                    .setPositiveButton(ResourceIds.sspatcher_dlg_update, new UpdateConfirmListener(this))
                    .setNegativeButton(ResourceIds.sspatcher_dlg_cancel, new UpdateCancelClickListener(this))
                    .setCancelable(true).show();

            updateDialogShown = false;
        }

        if (!TextUtils.isEmpty(versionInfo.notice)) {
            new AlertDialog.Builder(activity).setTitle(ResourceIds.sspatcher_notice_dlg_title).setMessage(versionInfo.notice)
                    .setPositiveButton(ResourceIds.sspatcher_dlg_confirm, new EmptyDialogClickListener(this)).show();
            updateDialogShown = true;
        }

        return true;
    }

    public boolean showNoticeOverlay(RelativeLayout layout) {
        return showNotice(layout, false);
    }
    
    /**
     * Picks the identifier from the market number derived from the CMS id: 2 to 5 open the store
     * with the package name, any other nonzero value uses marketId, and 0 only logs. A failed open
     * is reported to StatsTracker.
     */
    public void moveToAppStore() {
        String pkg = this.application.getPackageName();
        int market = MarketUtils.findMarketFromCMSID(cmsId);
        boolean success = false;
        
        switch (market) {
        case 0:
            Log.e("sspatcher", "moveToAppStore findMarketFromCMSID return NONE");
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            success = MarketUtils.openMarket(application, market, pkg, true, false);
            break;
        default:
            success = MarketUtils.openMarket(application, market, marketId, true, false);
            break;
        }

        if (!success) {
            StatsTracker.getInstance().logEvent("patcher_error", "msg", "update_method_unsupported");
        }
    }

    public void setSkipCheck(boolean isSkip) {
        skipCheck  = isSkip;
    }
    
    /**
     * Entry point of a run; it returns early until both setApplication and startWithOption have
     * been called. It replaces downloadList, resets the run timer and first-launch time, then
     * enters StateBegin, whose Runnable is posted rather than run here.
     */
    public void check() {
        if (application == null) {
            Logger.debug("sspatcher", "application not set");
            return;
        }
        if (baseUrl == null) {
            Logger.debug("sspatcher", "url not set");
            return;
        }

        updateDialogShown = false;

        downloadList = new DownloadList(this);

        startTime = System.currentTimeMillis();
        initFirstLaunchTime();
        setState(PatcherState.StateBegin);
    }

    long getFirstLaunchTime() {
        return firstLaunchTime;
    }

	public boolean isSkipCheck() {
		return skipCheck;
	}
}
