/*
 * Runs a single-screen installer for the font bundled in this app's assets. onCreate builds the
 * views and animations, gets an installer from InstallFactory, compares stored MD5 values to see
 * whether the font is already active and, when online, asks the server for root tips and configs.
 * onResume starts a background thread that blurs the background five times; on the third pass it
 * starts one of two chains of slide-in animations, showing either the install button or the
 * post-install controls. Install and restore outcomes reach the UI as messages to mHandler.
 * Helper-app downloads go through DownloadManager, and InnerReceiver clears their in-progress
 * flags when they complete.
 */
package com.calvilor.independent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.appdeliversdk.web.AppDeliveryManager;
import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.model.RootInfo;
import com.calvilor.independent.model.ServerConfigs;
import com.calvilor.independent.network.HttpTask;
import com.calvilor.independent.network.JSONParser;
import com.calvilor.independent.network.Progress;
import com.calvilor.independent.network.Request;
import com.calvilor.independent.network.RequestFactory;
import com.calvilor.independent.network.Response;
import com.calvilor.independent.network.TaskListener;
import com.calvilor.independent.network.TransportOperator;
import com.calvilor.independent.utils.AppUtils;
import com.calvilor.independent.utils.Blur;
import com.calvilor.independent.utils.Constants;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.Logger;
import com.stericson.RootTools.RootTools;
import com.calvilor.independent.utils.StatisticUtils;
import com.calvilor.independent.utils.Store;
import com.calvilor.independent.utils.Utils;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, TaskListener {
    /**
     * Tag for the Logger call in taskCompleted.
     */
    private static final String TAG = "MainActivity";
    // 安装结果
    public static final int MSG_INSTALL_RESULT = 0;
    // 无root权限
    public static final int MSG_INSTALL_NO_ROOT = 1;
    // 有root权限
    public static final int MSG_INSTALL_HAS_ROOT = 2;
    // 取消安装
    public static final int MSG_INSTALL_CANCEL_CHOOSE = 3;
    // 还原结果
    public static final int MSG_RESTORE_RESULT = 4;
    // 引导用户下载root工具
    public static final int MSG_INSTALL_DOWNLOAD_ROOT = 5;

    /**
     * Screen size in pixels as width, underscore, height; for example a 1080 by 1920 display gives
     * "1080_1920". initView fills it, so it stays empty until the first onCreate. It is static, so
     * it keeps the last activity's value.
     */
    public static String DEVICE_DPI_INFO="";

    /**
     * Path of temp.ttf in the app cache directory, set in createFileDir. Here it serves only to
     * find and create the parent directory.
     */
    private String TEMP_FILE = null;

    /**
     * MD5 values of the system fonts as kept by Store. checkTtfFileMD5 fills them only when the
     * installer is a NormalRootInstall; otherwise they stay null.
     */
    private String SYS_EN_MD5 = null;
    private String SYS_ZH_MD5 = null;

    /**
     * Expected MD5 values of the bundled English and Chinese fonts, from string resources. A match
     * with the matching system value marks the font as installed.
     */
    private String CUR_EN_MD5 = null;
    private String CUR_ZH_MD5 = null;

    /**
     * Exposes the UI-thread handler so code holding this activity can post the MSG_ codes above.
     * Messages with any other code are ignored.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    private AssetManager mAssetManager;
    private ImageView mBackgroundView;
    private Bitmap mBlurPic;
    private ImageView mBackgroundMaskView;
    private ImageView mFontLogoUp;
    private ImageView mFontLogoDown;
    private ImageView mFreeIcon;
    private TextView mFontTitle;
    private TextView mFontSubTitle;
    private TextView mFontDeclaration;
    private ImageView mArrow;
    private TextView mFontDescription;

    private TextView mUseDeclaration;
    private LinearLayout mInstallBtn;
    private LinearLayout mRootToolBtn;
    private LinearLayout mTryAgainBtn;
    private LinearLayout mlayoutContainer;

    private LinearLayout mMoreFontBtn;
    private LinearLayout mMoreFontBlueBtn;
    private LinearLayout mRestoreBtn;
    private LinearLayout mInstallAgain;
    private RelativeLayout mInstallResultPannel;
    private ImageView mInstallResultIcon;
    private ImageView mInstallResultRotateIcon;
    private TextView mInstallResultDesc;

    /**
     * Installer chosen by InstallFactory in initView. The instanceof checks against
     * NormalRootInstall and SamsungInstall throughout this class change which panels, spinners and
     * animation chains appear.
     */
    private InstallFont mInstaller;
    private DownloadManager mDownloadManager;

    private Animation mBackgroundMaskAlphaAnim;

    /**
     * Makes sure the blur and intro animations in onResume run only once per activity instance,
     * not on every resume.
     */
    private boolean mHasExecuteAnim = false;
    /**
     * Set by checkTtfFileMD5 when the bundled font already matches the system font. It makes
     * blurThePic play the post-install chain instead of showing the install button.
     */
    private boolean mHasInstall = false;
    private Animation mAlphaAnimOut;
    private Animation mAlphaAnimIn;
    private Animation mInstallTranAnim;
    private Animation mMoreFontBtnTranAnim;
    private Animation mFontDescriptionTranAnim;
    private Animation mUseDeclarationTranAnim;
    private Animation mArrowTranAnim;
    private Animation mRotateAnim;
    private Animation mSamsungInstallSuccessAnim;
    private Animation mMoreFontBtnSecondTranAnim;
    private Animation mMoreFontBlueBtnTranAnim;
    /**
     * Each flag is set when a download is enqueued and cleared by InnerReceiver when that
     * download's id completes. This stops a second tap from enqueuing a duplicate while one is
     * running.
     */
    private boolean mIsDownloadingFontCon = false;
    private boolean mIsDownloadingRootTool = false;
    private InnerReceiver mInnerReceiver;

    /**
     * Time of the last back press that showed the exit toast. Together with the 2000 ms in
     * mWaitTime, it decides whether the next press closes the activity.
     */
    private long mTouchTime = 0;
    private long mWaitTime = 2000;


    /**
     * Created while the activity is being constructed, so the Handler binds to the main looper and
     * every case below runs on the UI thread, where touching views is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_INSTALL_RESULT:
                dealMsg(msg);
                break;
            case MSG_INSTALL_NO_ROOT:
                dealNoRootAnim();
                break;
            case MSG_INSTALL_HAS_ROOT:
                dealHasRootAnim();
                break;
            case MSG_INSTALL_CANCEL_CHOOSE:
                dealCancelChooseAnim();
                break;
            case MSG_RESTORE_RESULT:
                dealRestoreMsg(msg);
                break;
            case MSG_INSTALL_DOWNLOAD_ROOT:
                downloadRootTool();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Shows the restore outcome with the install icons and restore strings. Unlike dealMsg, it
     * reports no statistics event.
     */
    private void dealRestoreMsg(Message msg) {
        boolean result = (Boolean) msg.obj;

        if (result) {
            setResultState(R.drawable.install_success,
                    getResources().getString(R.string.restore_success));
        } else {
            setResultState(R.drawable.install_failed,
                    getResources().getString(R.string.restore_failed));
        }
    }

    /**
     * Hides the result panel after the user cancels. The install button comes back only when the
     * blue more-font button is hidden, that is, when the screen is not in its post-install layout.
     */
    private void dealCancelChooseAnim() {
        mInstallResultPannel.setVisibility(View.INVISIBLE);
        if (!mMoreFontBlueBtn.isShown()) {
            mInstallBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setResultState stops and hides the rotating icon, so the spinner has to be shown and
     * restarted after calling it, as done here.
     */
    private void dealHasRootAnim() {
        setResultState(R.drawable.install_installing,
                getResources().getString(R.string.install_installing));
        mInstallResultRotateIcon.setVisibility(View.VISIBLE);
        mInstallResultRotateIcon.startAnimation(mRotateAnim);
    }

    /**
     * Reports the device model as a no-root statistic. When FontUtils.isMeizu is true, the
     * root-tool button is shown next to try-again; otherwise the root-tool button is removed and
     * try-again is widened to fill the row.
     */
    private void dealNoRootAnim() {
        StatisticUtils.reportEvent(this, StatisticUtils.IFONT_NO_ROOT, Build.MODEL);
        setResultState(R.drawable.no_root_icon,
                getResources().getString(R.string.no_root));
        if (FontUtils.isMeizu()) {
            mRootToolBtn.setVisibility(View.VISIBLE);
            mlayoutContainer.setVisibility(View.VISIBLE);
        } else {
            mRootToolBtn.setVisibility(View.GONE);
            // The cast assumes try-again sits in a LinearLayout; a different parent layout would
            // throw ClassCastException here and in dealFailAnim.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTryAgainBtn
                    .getLayoutParams();
            params.width = getResources().getDimensionPixelOffset(
                    R.dimen.install_faild_adjust_width);
            mTryAgainBtn.setLayoutParams(params);
            mlayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unboxes the installer's Boolean result and reports success, with the font title, or failure,
     * with the device model, before updating the panel.
     */
    private void dealMsg(Message msg) {
        boolean result = (Boolean) msg.obj;
        if (result) {
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_INSTALL_SUCCESS,
                    getResources().getString(R.string.font_title));
            dealSuccessAnim();
        } else {
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_INSTALL_FAIL, Build.MODEL);
            dealFailAnim();
        }
    }

    /**
     * Same widening of try-again as the non-Meizu no-root path. The visibility of the root-tool
     * button is left as it was.
     */
    private void dealFailAnim() {
        setResultState(R.drawable.install_failed,
                getResources().getString(R.string.install_failed));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTryAgainBtn
                .getLayoutParams();
        params.width = getResources().getDimensionPixelOffset(
                R.dimen.install_faild_adjust_width);
        mTryAgainBtn.setLayoutParams(params);
        mlayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Common preparation for every result panel: it stops and hides the spinner, hides the install
     * button, sets the icon and text, and shows the panel. Callers that want a spinner must start
     * it afterwards.
     */
    private void setResultState(int resourceId, String showText) {
        mInstallResultRotateIcon.clearAnimation();
        mInstallResultRotateIcon.setVisibility(View.GONE);
        mInstallBtn.setVisibility(View.INVISIBLE);
        mInstallResultIcon.setBackgroundResource(resourceId);
        mInstallResultDesc.setText(showText);
        mInstallResultPannel.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: initView sets mInstaller and every view, and initData needs both, since
     * checkTtfFileMD5 tests mInstaller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * The receiver registered here is unregistered in onDestroy. Without it the in-progress
     * download flags would never reset while this activity is alive.
     */
    private void initData() {
        createFileDir();
        checkTtfFileMD5();
        StatisticUtils.reportEvent(this, StatisticUtils.IFONT_NETWORK_TYPE, AppUtils.getNetworkType(this));
        // The root-tip and config requests both need the network; offline, both are skipped and
        // the values in Store stay unchanged.
        if(AppUtils.isNetworkAvailable(this)) {
            checkRootInfo();
            updateServerConfigs();
        }

        mInnerReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mInnerReceiver, filter);
    }

    /**
     * Publishes the cache path through the shared Constants.DEFAULT_CACHE_DIR, which loadTtfFile
     * later uses to build current-en.ttf and current-zh.ttf. This has to run before any install.
     */
    private void createFileDir() {
        Constants.DEFAULT_CACHE_DIR = getCacheDir().getAbsoluteFile()
                .getPath();
        // check the cache directory
        TEMP_FILE = Constants.DEFAULT_CACHE_DIR + File.separator + "temp.ttf";
        File tempfile = new File(TEMP_FILE);
        File dir = tempfile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Creates the public Download folder on external storage, where both DownloadManager
        // requests below save their APK files.
        File download = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Download");
        if (!download.exists()) {
            download.mkdirs();
        }
    }

    /**
     * Only a NormalRootInstall compares hashes. Other installers leave mHasInstall false, and a
     * match in either language is enough to set it.
     */
    private void checkTtfFileMD5() {
        if(mInstaller instanceof NormalRootInstall){
            SYS_EN_MD5 = Store.getSystemEnMd5(this);
            SYS_ZH_MD5 = Store.getSystemZhMd5(this);

            CUR_EN_MD5 = getResources().getString(R.string.current_en_md5);
            CUR_ZH_MD5 = getResources().getString(R.string.current_zh_md5);

            if (CUR_ZH_MD5.equals(SYS_ZH_MD5)
                    || CUR_EN_MD5.equals(SYS_EN_MD5)) {
                mHasInstall = true;
            }
        }
    }

    private void updateServerConfigs() {
        // Seconds since the epoch, the same unit as the stored check time and the 86400-second
        // window below.
        long current = System.currentTimeMillis() / 1000;
        long last = Store.getServerConfigsCheckTime(this);
        // refresh the server configs at most once a day
        if (TextUtils.isEmpty(Store.getServerConfigs(this))
                || (current - last) > 86400L) {
            // Example: last = 1000 and current = 90000 gives a gap of 89000, which is more than
            // 86400, so a request is sent. The check time is saved as soon as the request leaves,
            // so a failed request is retried within the day only while Store still holds no
            // configs.
            Request request = RequestFactory.build(Constants.REQ_CONFIGS);
            request.setAppChannel(AppUtils.getAppChannel(this));
            TransportOperator.getInstance(this).sendRequest(this, request,
                    null, this, Constants.REQ_CONFIGS);
            Store.setServerConfigsCheckTime(this, current);
        }
    }

    /**
     * Written in doInBackground on a worker thread and read in onPostExecute on the UI thread,
     * which AsyncTask runs after doInBackground returns.
     */
    private boolean mHasNoRoot;
    /**
     * The RootTools checks run in doInBackground, off the UI thread. Root tips are requested from
     * the server only when root is missing or access was not granted, and the reply is stored in
     * taskCompleted.
     */
    private void checkRootInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mHasNoRoot = !RootTools.isRootAvailable() || !RootTools.isAccessGiven();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mHasNoRoot) {
                    Request request = RequestFactory.build(Constants.REQ_ROOT);
                    request.setAppChannel(AppUtils.getAppChannel(MainActivity.this));
                    TransportOperator.getInstance(MainActivity.this).sendRequest(
                            MainActivity.this, request, null, MainActivity.this,
                            Constants.REQ_ROOT);
                }
            }
        }.execute();
    }

    /***
     * 初始化界面控件
     */
    private void initView() {
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after the content is added.
        initWindowFeature();
        setContentView(R.layout.activity_main);

        mAssetManager = getAssets();
        mDownloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        // Must be set before initData, because checkTtfFileMD5, blurThePic, installFont and
        // restore all branch on its type.
        mInstaller = InstallFactory.getInstaller(this);

        // The unblurred source bitmap. blurThePic later replaces this field with blurrier copies,
        // one per pass.
        mBlurPic = BitmapFactory.decodeResource(getResources(),
                R.drawable.main_background);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DEVICE_DPI_INFO = dm.widthPixels + "_" + dm.heightPixels;


        mBackgroundView = (ImageView) findViewById(R.id.main_background);
        mBackgroundView.setImageBitmap(mBlurPic);

        mBackgroundMaskView = (ImageView) findViewById(R.id.main_background_mask);
        initAnim();

        mFreeIcon = (ImageView) findViewById(R.id.main_free_icon);
        // Any resource value other than the exact string "visible" hides the badge.
        String visibilityOfFreeIcon = getResources().getString(R.string.free_icon_visiblie);
        if("visible".equals(visibilityOfFreeIcon))
            mFreeIcon.setVisibility(View.VISIBLE);
        else
            mFreeIcon.setVisibility(View.GONE);
        mFontLogoDown = (ImageView) findViewById(R.id.main_logo_down);
        mFontLogoUp = (ImageView) findViewById(R.id.main_logo_up);

        mInstallResultPannel = (RelativeLayout) findViewById(R.id.main_layout_result);
        mInstallResultIcon = (ImageView) findViewById(R.id.main_result_icon);
        mInstallResultRotateIcon = (ImageView) findViewById(R.id.main_result_rotate_icon);
        mInstallResultDesc = (TextView) findViewById(R.id.main_result_desc);
        mlayoutContainer = (LinearLayout) findViewById(R.id.layout_container);

        mFontTitle = (TextView) findViewById(R.id.main_title);
        // The title is drawn with the bundled Chinese font straight from the assets, as a preview
        // of the font before it is installed.
        Typeface typeface = Typeface.createFromAsset(mAssetManager,
                "fonts/IrSans-zh.ttf");
        mFontTitle.setTypeface(typeface);

        mFontSubTitle = (TextView) findViewById(R.id.main_sub_title);
        mFontDeclaration = (TextView) findViewById(R.id.main_declaration);
        mArrow = (ImageView) findViewById(R.id.main_arrow);
        mFontDescription = (TextView) findViewById(R.id.main_font_description);

        mUseDeclaration = (TextView) findViewById(R.id.main_use_declaration);
        // setFlags replaces all paint flags with the underline flag alone, instead of adding it to
        // the existing ones.
        mUseDeclaration.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Swaps the text colour on press and release only. Returning false lets the click still
        // reach onClick.
        mUseDeclaration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mUseDeclaration.setTextColor(getResources().getColor(
                            R.color.main_usedeclaration_press));
                    break;
                case MotionEvent.ACTION_UP:
                    mUseDeclaration.setTextColor(getResources().getColor(
                            R.color.main_usedeclaration_normal));
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        mInstallBtn = (LinearLayout) findViewById(R.id.main_install);
        mRootToolBtn = (LinearLayout) findViewById(R.id.main_root_tool);
        mTryAgainBtn = (LinearLayout) findViewById(R.id.main_try_again);

        mMoreFontBtn = (LinearLayout) findViewById(R.id.main_morefont);
        mMoreFontBlueBtn = (LinearLayout) findViewById(R.id.main_morefont_blue);
        mRestoreBtn = (LinearLayout) findViewById(R.id.main_restore);
        mInstallAgain = (LinearLayout) findViewById(R.id.main_install_again);

        // Every button goes to the single onClick in this class, which picks the action by view
        // id.
        mInstallBtn.setOnClickListener(this);
        mRootToolBtn.setOnClickListener(this);
        mMoreFontBtn.setOnClickListener(this);
        mMoreFontBlueBtn.setOnClickListener(this);
        mRestoreBtn.setOnClickListener(this);
        mInstallAgain.setOnClickListener(this);
        mTryAgainBtn.setOnClickListener(this);
        mUseDeclaration.setOnClickListener(this);
    }

    private void initAnim() {

        // Spins the icon around its centre, one turn every 1000 ms at constant speed.
        // Integer.MAX_VALUE repeats makes it run until clearAnimation in setResultState stops it.
        mRotateAnim = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        mRotateAnim.setDuration(1000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Integer.MAX_VALUE);

        // Fades out over 1000 ms after a 500 ms delay. fillAfter keeps the views transparent once
        // it ends, although their visibility stays VISIBLE.
        mAlphaAnimOut = new AlphaAnimation(1.0F, 0.0F);
        mAlphaAnimOut.setDuration(1000);
        mAlphaAnimOut.setFillAfter(true);
        mAlphaAnimOut.setStartOffset(500);

        // A single fade-in instance is shared by the restore and install-again buttons. Its
        // onAnimationStart makes both visible, so neither depends on which view started it.
        mAlphaAnimIn = new AlphaAnimation(0.0F, 1.0F);
        mAlphaAnimIn.setDuration(500);
        mAlphaAnimIn.setFillAfter(true);
        mAlphaAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mRestoreBtn.setVisibility(View.VISIBLE);
                mInstallAgain.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // Fades in the dark mask over the blurred background. onAnimationEnd sets the field to
        // null, so it can play only once, on blurThePic's third pass.
        mBackgroundMaskAlphaAnim = new AlphaAnimation(0.0F, 1.0F);
        mBackgroundMaskAlphaAnim.setDuration(1000);
        mBackgroundMaskAlphaAnim.setFillAfter(true);
        mBackgroundMaskAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBackgroundMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBackgroundMaskView.clearAnimation();
                mBackgroundMaskAlphaAnim = null;
            }
        });

        // First step of the normal intro chain. Each slide starts one parent height below its
        // final place, with fromY = 1 relative to the parent, and moves to 0. Each end starts the
        // next step: install, then more-font, then arrow and description, then the use
        // declaration. Each animation is set to null after it runs.
        mInstallTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mInstallTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mInstallBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts the next slide in the chain; it must run before this field is set to
                // null, because the chain links only through these end callbacks.
                mMoreFontBtn.startAnimation(mMoreFontBtnTranAnim);

                mInstallBtn.clearAnimation();
                mInstallTranAnim = null;
            }
        });
        mInstallTranAnim.setDuration(800);
        mInstallTranAnim.setFillAfter(true);

        mMoreFontBtnTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mMoreFontBtnTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMoreFontBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mArrow.startAnimation(mArrowTranAnim);
                mFontDescription.startAnimation(mFontDescriptionTranAnim);

                mMoreFontBtn.clearAnimation();
                mMoreFontBtnTranAnim = null;
            }
        });
        mMoreFontBtnTranAnim.setDuration(600);
        mMoreFontBtnTranAnim.setFillAfter(true);

        mFontDescriptionTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mFontDescriptionTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFontDescription.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mUseDeclaration.startAnimation(mUseDeclarationTranAnim);

                mFontDescription.clearAnimation();
                mFontDescriptionTranAnim = null;
            }
        });
        mFontDescriptionTranAnim.setDuration(300);
        mFontDescriptionTranAnim.setFillAfter(true);

        mUseDeclarationTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mUseDeclarationTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mUseDeclaration.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mUseDeclaration.clearAnimation();
                mUseDeclarationTranAnim = null;
            }
        });
        mUseDeclarationTranAnim.setDuration(300);
        mUseDeclarationTranAnim.setFillAfter(true);

        mArrowTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mArrowTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mArrow.clearAnimation();
                mArrowTranAnim = null;
            }
        });
        mArrowTranAnim.setDuration(300);
        mArrowTranAnim.setFillAfter(true);

        // Middle step of the post-install chain, started when the blue more-font button finishes
        // sliding in. Its start shows the success panel; its end fades in restore and
        // install-again and slides in the use declaration.
        mSamsungInstallSuccessAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mSamsungInstallSuccessAnim.setFillAfter(true);
        mSamsungInstallSuccessAnim.setDuration(1000);
        mSamsungInstallSuccessAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setResultState(R.drawable.install_success,
                        getResources().getString(R.string.install_success));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRestoreBtn.startAnimation(mAlphaAnimIn);
                mInstallAgain.startAnimation(mAlphaAnimIn);
                // Reuses the declaration slide from the normal chain; it is still non-null here
                // because the normal chain does not run when the post-install chain does.
                mUseDeclaration.startAnimation(mUseDeclarationTranAnim);

                mInstallResultPannel.clearAnimation();
            }
        });

        // Slides the grey more-font button up by trans_height pixels after a fresh install. At the
        // end it is hidden, the blue button is shown in its place, and restore and install-again
        // fade in.
        mMoreFontBtnSecondTranAnim = new TranslateAnimation(0, 0, 0,
                -getResources().getDimensionPixelOffset(R.dimen.trans_height));
        mMoreFontBtnSecondTranAnim.setFillAfter(true);
        mMoreFontBtnSecondTranAnim.setDuration(800);
        mMoreFontBtnSecondTranAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoreFontBtn.setVisibility(View.INVISIBLE);
                mMoreFontBlueBtn.setVisibility(View.VISIBLE);
                mRestoreBtn.startAnimation(mAlphaAnimIn);
                mInstallAgain.startAnimation(mAlphaAnimIn);

                mMoreFontBlueBtn.clearAnimation();
                mMoreFontBtnTranAnim = null;
            }
        });

        // First step of the post-install chain, started from blurThePic. Its end starts
        // mSamsungInstallSuccessAnim on the result panel.
        mMoreFontBlueBtnTranAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        mMoreFontBlueBtnTranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMoreFontBlueBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMoreFontBlueBtn.clearAnimation();
                mMoreFontBtnTranAnim = null;

                mInstallResultPannel.startAnimation(mSamsungInstallSuccessAnim);
            }
        });
        mMoreFontBlueBtnTranAnim.setDuration(300);
        mMoreFontBlueBtnTranAnim.setFillAfter(true);
    }

    /**
     * Copies the bundled English and Chinese fonts from the assets into the cache as
     * current-en.ttf and current-zh.ttf. It returns true only when both exist afterwards, and
     * false on low storage or a copy error. It runs on installFont's worker thread, so its toast
     * is posted with runOnUiThread.
     */
    private boolean loadTtfFile() throws IOException {
        InputStream ins = null;
        OutputStream ous = null;
        boolean result = false;

        if(!Utils.storageSufficient()){
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_STORAGE_INSUFFICIENT, "lowmemory");
            runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Toast.makeText(MainActivity.this, R.string.install_fail_as_storage, Toast.LENGTH_SHORT).show();
                  }
            });
            return result;
        }

        // A file already present is kept and not copied again, so only missing files cost a copy.
        File fileEN = new File(Constants.DEFAULT_CACHE_DIR + File.separator
                + "current-en.ttf");
        File fileZH = new File(Constants.DEFAULT_CACHE_DIR + File.separator
                + "current-zh.ttf");
        try {

            if (!fileEN.exists()) {
                ins = mAssetManager.open("fonts/IrSans-en.ttf");
                ous = new FileOutputStream(fileEN);
                Utils.copyFile(ins, ous);
            }
            if (!fileZH.exists()) {
                ins = mAssetManager.open("fonts/IrSans-zh.ttf");
                ous = new FileOutputStream(fileZH);
                Utils.copyFile(ins, ous);
            }

            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // a partial copy must not pass for the whole font on the next install
            fileEN.delete();
            fileZH.delete();
        } finally {

            // An IOException thrown while closing leaves this method; installFont catches it and
            // treats the install as failed.
            if (ins != null) {
                ins.close();
            }

            if (ous != null) {
                ous.close();
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (!mHasExecuteAnim) {
            blurThePic();
            mFontSubTitle.startAnimation(mAlphaAnimOut);
            mFontDeclaration.startAnimation(mAlphaAnimOut);
            mFontLogoDown.startAnimation(mAlphaAnimOut);

            mHasExecuteAnim = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mInnerReceiver);
    }

    /**
     * Runs five passes 200 ms apart on a plain thread. Each pass blurs the previous result again
     * with radius 12 and posts it to the UI, so the background gets blurrier in steps. The pass
     * with index 2, about 600 ms in, also starts the mask fade and one of the two animation
     * chains.
     */
    private void blurThePic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    // The anonymous Runnable below can only capture a final local, so the loop
                    // index is copied before each post.
                    final int temp = i;
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Placed in finally so a pass still blurs and posts even if the sleep is
                        // interrupted. mBlurPic is read and replaced on this thread while the UI
                        // thread shows the previous bitmap.
                        mBlurPic = Blur.fastblur(MainActivity.this, mBlurPic, 12);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (temp == 2) {
                                    mBackgroundMaskView
                                            .startAnimation(mBackgroundMaskAlphaAnim);
                                    mFontLogoUp.setVisibility(View.VISIBLE);

                                    // SamsungInstall, or a font that the MD5 check found already
                                    // active, skips the install button and plays the post-install
                                    // chain. A success event is also reported here.
                                    if ((mInstaller instanceof SamsungInstall) || mHasInstall) {
                                        StatisticUtils.reportEvent(MainActivity.this, StatisticUtils.IFONT_INSTALL_SUCCESS,
                                                getResources().getString(R.string.font_title));
                                        mMoreFontBlueBtn.startAnimation(mMoreFontBlueBtnTranAnim);
                                    } else {
                                        mInstallBtn.startAnimation(mInstallTranAnim);
                                    }
                                }
                                mBackgroundView.setImageBitmap(mBlurPic);
                            }
                        });
                    }
                }
            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Requests a window without a title bar; called from initView before the content view is set.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWindowFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Click handler for the buttons registered in initView. Each case reports its statistics event
     * before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_use_declaration:
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_USE_DECLARATION, "click");
            gotoWebView();
            break;
        case R.id.main_morefont:
        case R.id.main_morefont_blue:
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_MORE_FONT, "click");
            moreFont();
            break;
        case R.id.main_root_tool:
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_ROOTDOWNLOAD_CLICK, Build.MODEL);
            // Tries the two root-app intents from FontUtils in order and launches the first one
            // that resolves; only when neither resolves does it fall back to downloadRootTool.
            Intent it = FontUtils.getRoot1Intent();
            if (FontUtils.isAvailable(this, it)) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                return;
            }
            it = FontUtils.getRoot2Intent();
            if (FontUtils.isAvailable(this, it)) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                return;
            }
            downloadRootTool();
            break;
        case R.id.main_try_again:
        // Try-again, the first install and install-again all rerun the same copy-then-install
        // flow.
        case R.id.main_install:
        case R.id.main_install_again:
            installFont();
            break;
        case R.id.main_restore:
            restore();
            break;
        default:
            break;
        }
    }

    private void gotoWebView() {
        Intent help = new Intent();
        help.setClass(MainActivity.this, HelpActivity.class);
        help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(help);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Only NormalRootInstall shows the restoring spinner. The result later appears through
     * dealRestoreMsg when a MSG_RESTORE_RESULT message reaches mHandler.
     */
    private void restore() {
        if(mInstaller instanceof NormalRootInstall) {
            setResultState(R.drawable.install_installing,
                    getResources().getString(R.string.restoring));
            mInstallResultRotateIcon.setVisibility(View.VISIBLE);
            mInstallResultRotateIcon.startAnimation(mRotateAnim);
        }
        mInstaller.restore(this);
    }

    /**
     * Launches the app in Constants.COM_BYM_FONTCON when it is installed. If it is missing,
     * NameNotFoundException leaves packageInfo null and JumpToCommentPage decides what to do. If
     * it is installed but has no launch intent, nothing happens.
     */
    private void moreFont() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    Constants.COM_BYM_FONTCON, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            JumpToCommentPage();
        } else {
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    Constants.COM_BYM_FONTCON);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Refuses with a toast when external storage is not mounted or the system download provider is
     * disabled, because the request saves to the public Downloads folder through that provider.
     */
    private void downloadFontCon() {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.sdcard_cannot_use), Toast.LENGTH_SHORT).show();
            return;
        }

        PackageManager pm = getPackageManager();
        if (AppUtils.pkgDisabled(pm,
                        "com.android.providers.downloads")) {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.system_download_closed), Toast.LENGTH_LONG).show();
            return;
        }

        if (!mIsDownloadingFontCon) {
            // Removes the earlier download recorded in Store before enqueuing, so only the newest
            // request's id is stored and matched by InnerReceiver.
            mDownloadManager.remove(Store.getFontConDownloadID(this));

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse("https://downloads.example/urp/rout.php?durl=fontcon_1020.apk"));

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);

            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE);

            request.setVisibleInDownloadsUi(true);
            // Fixed file name in the public Downloads folder, so each new download has the same
            // target as the one removed above.
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, "dl_font.apk");
            request.setTitle(getResources().getString(R.string.font_con));
            long id = mDownloadManager.enqueue(request);
            Store.setFontConDownloadID(this, id);
            mIsDownloadingFontCon = true;
            StatisticUtils.reportEvent(this, StatisticUtils.IFONT_MORE_FONT_DOWNLOADREQUEST, "request");
        }
    }

    /**
     * With no root download URL stored from the server, it shows the AppDeliveryManager app list
     * instead. Otherwise it applies the same storage and download-provider checks, duplicate guard
     * and single stored id as downloadFontCon.
     */
    private void downloadRootTool() {
        RootInfo info = Store.getRootTips(this);
        // 如果没有root下载地址，就走app merge
        if (TextUtils.isEmpty(info.rootUrl)) {
            AppDeliveryManager app = AppDeliveryManager.getInstance(this);
            app.showDeliveryApps(false);
        } else {
            if (!Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.sdcard_cannot_use), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            PackageManager pm = getPackageManager();
            if (AppUtils.pkgDisabled(pm,
                            "com.android.providers.downloads")) {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.system_download_closed),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!mIsDownloadingRootTool) {
                mDownloadManager.remove(Store.getRootDownloadID(this));

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(info.rootUrl));

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(true);

                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE);

                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "dl_root.apk");
                request.setTitle(getResources().getString(R.string.root_tool));
                long id = mDownloadManager.enqueue(request);
                Store.setRootDownloadID(this, id);
                mIsDownloadingRootTool = true;
                StatisticUtils.reportEvent(this, StatisticUtils.IFONT_ROOTDOWNLOAD_REQUEST, "request");
            }
        }
    }

    /**
     * onPreExecute sets up the UI, doInBackground copies the fonts off the UI thread, and
     * onPostExecute hands the result to the installer on the UI thread. Repeated taps can start
     * overlapping tasks.
     */
    private void installFont() {
        StatisticUtils.reportEvent(this, StatisticUtils.IFONT_INSTALL_CLICK, "click");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mArrow.setVisibility(View.INVISIBLE);
                mFontDescription.setVisibility(View.INVISIBLE);
                // SamsungInstall keeps the install button and shows no spinner. NormalRootInstall
                // shows the getting-root text with the no-root icon; any other installer shows the
                // installing text.
                if (!(mInstaller instanceof SamsungInstall)) {
                    mInstallBtn.setVisibility(View.INVISIBLE);
                    if (mInstaller instanceof NormalRootInstall){
                        setResultState(R.drawable.no_root_icon,
                                getResources().getString(R.string.install_getting_root));
                    } else {
                        setResultState(R.drawable.install_installing,
                                getResources().getString(R.string.install_installing));
                    }
                    mInstallResultRotateIcon.setVisibility(View.VISIBLE);
                    mInstallResultRotateIcon.startAnimation(mRotateAnim);
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
                    result = loadTtfFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Describes this app's own APK path and package to the installer; versionName
                    // "en_zh" and mSize 1 are fixed values passed as they stand.
                    RankAppInfo appinfo = new RankAppInfo();
                    appinfo.mDownloadFileName = getApplicationContext()
                            .getPackageResourcePath();
                    appinfo.packageName = getPackageName();
                    appinfo.versionName = "en_zh";
                    appinfo.mSize = 1;
                    appinfo.appName = getResources().getString(R.string.font_title);
                    mInstaller.install(MainActivity.this, appinfo);
                } else {
                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.file_copy_failed2),
                            Toast.LENGTH_SHORT).show();
                    // A failed copy shows the same failure panel as a failed install, so try-again
                    // restarts the whole flow.
                    dealFailAnim();
                }
            }
        }.execute();
    }

    /**
     * If the grey more-font button is still showing, the success panel is followed by the slide-up
     * that swaps in the blue button and fades in restore and install-again.
     */
    private void dealSuccessAnim() {
        setResultState(R.drawable.install_success,
                getResources().getString(R.string.install_success));
        if (mMoreFontBtn.isShown()) {
            mMoreFontBtn.startAnimation(mMoreFontBtnSecondTranAnim);
        }
    }

    /**
     * Reads the server configs that taskCompleted saved. It picks the first package in
     * mRewardsMarkets, in list order, that is installed and not disabled. With none found and a
     * rewards URL present, it opens the URL; with a market found, it opens this app's details page
     * in that market.
     */
    private void JumpToCommentPage() {
        ServerConfigs configs = JSONParser.parseServerConfigFromString(Store
                .getServerConfigs(this));
        String installedpkg = null;
        if (configs != null) {
            PackageManager pm = getPackageManager();
            // A market package that is missing throws NameNotFoundException and is skipped; one
            // that is present but disabled is also passed over.
            for (String marketpkg : configs.mRewardsMarkets) {
                try {
                    pm.getPackageInfo(marketpkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }

                if (!AppUtils.pkgDisabled(pm, marketpkg)) {
                    installedpkg = marketpkg;
                    break;
                }
            }

            if (installedpkg == null && !TextUtils.isEmpty(configs.mRewardsUrl)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(configs.mRewardsUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (installedpkg != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("market://details?id=" + getPackageName());
                    // For a market package whose name contains "meizu.mstore", the generic market
                    // URI is replaced by that store's own URI form for this package.
                    if (installedpkg != null && installedpkg.contains("meizu.mstore")) {
                        data = Uri.parse("mstore:http://app.meizu.com/phone/apps/"
                                + getPackageName());
                    }
                    intent.setData(data);
                    if (!TextUtils.isEmpty(installedpkg)) {
                        intent.setPackage(installedpkg);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    // A failed market launch returns without the download fallback, unlike a
                    // failed URL launch above, which falls through to downloadFontCon.
                    e.printStackTrace();
                    return;
                }
            }
        }

        // Reached when no configs are stored, when no market is found and the URL is empty, or
        // when opening the URL threw.
        downloadFontCon();
    }

    /**
     * The progress, failure and cancel callbacks do nothing, so a failed request leaves the root
     * tips and configs in Store unchanged.
     */
    @Override
    public void taskStarted(HttpTask task) {
    }

    @Override
    public void taskProgress(HttpTask task, Progress progress) {
    }

    /**
     * An empty REQ_ROOT reply, or a null first item, clears the stored root tips, so
     * downloadRootTool falls back to the delivery app list. A REQ_CONFIGS reply is turned back
     * into JSON and stored for JumpToCommentPage; an empty reply leaves the old configs in place.
     */
    @Override
    public void taskCompleted(HttpTask task, Response obj) {
        if (obj.getRequestType() == Constants.REQ_ROOT) {
            ArrayList<Object> list = obj.get_data();
            if (list.size() == 0) {
                Store.clearRootTips(this);
            } else {
                RootInfo info = (RootInfo) list.get(0);
                if (info != null) {
                    Store.setRootInfo(this, info);
                } else {
                    Store.clearRootTips(this);
                }
            }
        } else if (obj.getRequestType() == Constants.REQ_CONFIGS) {
            ArrayList<Object> list = obj.get_data();
            Logger.d(TAG, "REQ_CONFIGS list.size(): " + list.size());
            if (list.size() != 0) {
                ServerConfigs serverconfigs = (ServerConfigs) list.get(0);
                if (serverconfigs != null) {
                    Store.setServerConfigs(MainActivity.this, JSONParser
                            .composeServerConfig(serverconfigs).toString());
                }
            }
        }
    }

    @Override
    public void taskFailed(HttpTask task, Throwable ex) {
    }

    @Override
    public void taskCancelled(HttpTask task) {
    }

    /**
     * Returns null as this listener's name.
     */
    @Override
    public String getListenName() {
        return null;
    }

    @Override
    public void onBackPressed() {
       // Example: a press at 10000 ms shows the toast and records the time. A second press at
       // 11500 ms is 1500 ms later, under 2000, so the activity finishes. A press at 12500 ms
       // instead would show the toast again and record the new time.
       long currentTime = System.currentTimeMillis();
       if(currentTime - mTouchTime >= mWaitTime) {
          Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
          mTouchTime = currentTime;
       } else {
          finish();
       }
    }

    /**
     * Clears the in-progress flag for whichever stored download id just completed. An intent
     * without the id extra yields 0, which matches a flag only if Store holds 0 for that id.
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();
           if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
              long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
              // The two checks are independent ifs, so a single id matching both stored ids clears
              // both flags.
              if(downloadId == Store.getRootDownloadID(context)) {
                 mIsDownloadingRootTool = false;
              }
              if(downloadId == Store.getFontConDownloadID(context)) {
                 mIsDownloadingFontCon = false;
              }
           }
        }
    }
}
