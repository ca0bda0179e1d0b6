/*
 * Runs the app's main screen: a TabHost whose seven tabs each host a separate activity, under a
 * side menu that opens and closes by scrolling the content layout sideways. onCreate reads
 * preferences, builds the tabs and starts an update check, and onStart creates and binds one
 * static UPnP processor. The static helpers use that processor to pick the current renderer and
 * server and to play a picture. Menu taps go through call_slide, which flips flag and starts a
 * Scroller; a Handler then reposts FLUSH messages until the scroll ends, switching to the
 * requested tab once the menu is closed.
 */
package com.dorvitra.dmc.gui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.abstractactivity.UpnpListenerTabActivity;
import com.dorvitra.dmc.gui.actionbar.MainScrollerDetector;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.dialog.HelpDialog;
import com.dorvitra.dmc.processor.http.HTTPServerData;
import com.dorvitra.dmc.processor.impl.UpnpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;
import com.dorvitra.dmc.utility.UpdateManager;
import com.dorvitra.dmc.utility.UpdateUtil;
import com.dorvitra.dmc.utility.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.support.model.DIDLObject;

/**
 * Main page
 * */

public class MainActivity extends UpnpListenerTabActivity {

    /**
     * Message code for one animation step; the handler posts it to itself again while the Scroller
     * still reports motion.
     */
    private final int FLUSH = 2;
    /**
     * Set in onCreate to the most recently created activity; listeners and the dialog builder use
     * it as their Context.
     */
    public static MainActivity INSTANCE;

    private TabHost m_tabHost;
    /**
     * Shared by every instance: created in onStart only when null and cleared in onDestroy, so the
     * static helpers below depend on a bound processor existing.
     */
    public static UpnpProcessor UPNP_PROCESSOR = null;

    /**
     * mName, mIp and mstatus are written only by checkAndsetDMR; mstatus stays 0 until a renderer
     * is picked, then becomes 1 or 2.
     */
    public static String mName = "";
    public static String mIp = "";
    public static int mstatus = 0;
    public static Boolean auto_set = true;

    private RelativeLayout m_top;
    TextView m_top_title;

    /**
     * Forced to true in onCreate and set to false by checkAndsetDMR when the chosen renderer's
     * name lacks the Utility.MPOV prefix; set_mpov_dmr instead comes from preferences and picks
     * the settings tab.
     */
    public static Boolean mpov_dmr;
    public static Boolean set_mpov_dmr;
    public static Boolean auto_next;

    /**
     * True only on the first launch, because onCreate stores false as soon as it has read true.
     */
    public static Boolean start_once;// first start

    public String browseId = "0/2";
    public String browseOldId = "0";
    /**
     * True while the menu is open, that is while layout2 is scrolled by -phone_width; call_slide
     * flips it on every call.
     */
    private boolean flag = false;
    /**
     * Slide distance in pixels, half the display width; a 1080-pixel-wide display gives 540.
     */
    private int phone_width;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private Scroller scroller;
    private MainScrollerDetector m_scrollerDetector;

    private ImageView main_menu_home;
    private ImageView main_menu_setting;
    private ImageView main_menu_share;
    private ImageView main_menu_control;
    private ImageView main_menu_config;
    private ImageView main_menu_quit;
    private ImageView main_menu_help;
    private ImageView top_btn_menu;
    /**
     * Tab to select when the menu finishes closing; -1 keeps the current tab.
     */
    private int now_tab = 0;

    private static final int SIZE = 3;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        m_tabHost = getTabHost();
        m_tabHost.setup();
        INSTANCE = this;

        layout2 = this.findViewById(R.id.layout2);
        layout3 = this.findViewById(R.id.layout3);
        m_top = this.findViewById(R.id.rl_topBar);
        // Hidden here, then shown or hidden per tab by setTab.
        m_top.setVisibility(View.GONE);

        m_scrollerDetector = new MainScrollerDetector(this);
        layout3.setOnTouchListener(m_scrollerDetector);
        m_top_title = this.findViewById(R.id.top_title);
        top_btn_menu = this.findViewById(R.id.btn_menu);
        top_btn_menu.setOnClickListener(onTop_menu);
        main_menu_home = this.findViewById(R.id.main_menu_home);
        main_menu_home.setOnClickListener(onMenu_home);
        main_menu_config = this.findViewById(R.id.main_menu_config);
        main_menu_config.setOnClickListener(onMenu_config);
        main_menu_quit = this.findViewById(R.id.main_menu_quit);
        main_menu_quit.setOnClickListener(onMenu_quit);
        main_menu_setting = this.findViewById(R.id.main_menu_setting);
        main_menu_setting.setOnClickListener(onMenu_setting);
        main_menu_share = this.findViewById(R.id.main_menu_share);
        main_menu_share.setOnClickListener(onMenu_share);
        main_menu_control = this.findViewById(R.id.main_menu_control);
        main_menu_control.setOnClickListener(onMenu_control);
        main_menu_help = this.findViewById(R.id.main_menu_help);
        main_menu_help.setOnClickListener(onMenu_help);

        SharedPreferences PREF = PreferenceManager
                .getDefaultSharedPreferences(INSTANCE);
        // Each setting falls back to its default when no preferences object is returned: true for
        // mpov_dmr and start_once, false for auto_next.
        set_mpov_dmr = PREF != null ? PREF.getBoolean("mpov_dmr", true) : true;
        auto_next = PREF != null ? PREF.getBoolean("auto_next", false): false;
        start_once = PREF != null ? PREF.getBoolean("start_once", true) : true;// first
                                                                                // start
        /*
         * 强制为M-POV
         */
        mpov_dmr = true;
        // start_once stays true for this session while false is stored, so only later launches
        // read false.
        if ((start_once)) {
            SharedPreferences.Editor edit = PREF.edit();
            edit.putBoolean("start_once", false);
            edit.commit();
        }
        // Must run after m_top and m_top_title are looked up, because it ends by calling setTab,
        // which writes to both.
        createTabs();
        // Created before any slide can start; call_slide and the handler both read it.
        scroller = new Scroller(this);// redy for change tabs
        CheckMpoUpdate("M-PO_share");

        Display display = getWindowManager().getDefaultDisplay();
        // Example: a 720-pixel-wide display gives 360 pixels per slide.
        phone_width = (int) (display.getWidth() * 0.5f);
    }

    /**
     * The menu key toggles the side menu; returning false keeps the system options menu from
     * showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        call_slide(-1);
        return false;
    }

    /**
     * Closes the menu only if it is open, passing -1 so the current tab stays; returns true when
     * it started a close. Used before launching other activities.
     */
    public boolean go_pre() {
        boolean _goNext = false;
        if (flag) {
            call_slide(-1);
            _goNext = true;
        }
        return _goNext;
    }

    /**
     * Opens the menu only if it is closed; does nothing when it is already open.
     */
    public void go_next() {
        if (!flag) {
            call_slide(-1);
        }
    }

    /**
     * Closed (flag false): scrolls from the current x by -phone_width, e.g. 0 to -540, and ignores
     * tabIndex. Open: stores tabIndex in now_tab and scrolls back by +540 to 0. flag flips at the
     * end, so the handler sees the new state on its first message.
     */
    public void call_slide(int tabIndex) {
        if (!flag) {
            scroller.startScroll(layout2.getScrollX(), layout2.getScrollY(),
                    -phone_width, 0);// menu slid out
            // Starts the animation loop; each later step is posted by the handler itself.
            handler.sendEmptyMessage(FLUSH);
        } else {
            now_tab = tabIndex;
            scroller.startScroll(layout2.getScrollX(), layout2.getScrollY(),
                    phone_width, 0);// menu slid in
            handler.sendEmptyMessage(FLUSH);
        }
        flag = !flag;
    }

    /**
     * Runs on the thread that created the activity, so its view calls happen on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FLUSH:
                // While the menu is closing, flag is already false, so setTab runs on every
                // animation step of that close, not just once.
                if ((!flag) && (now_tab > -1)) {
                    setTab(now_tab);
                }
                // computeScrollOffset advances the Scroller's position and returns false once the
                // scroll is done, which ends the repost loop.
                if (scroller.computeScrollOffset()) {
                    layout2.scrollTo(scroller.getCurrX(), 0);// move
                    handler.sendEmptyMessage(FLUSH);
                }
                break;
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // Skips creation when a processor is still held, so a restart of the activity reuses the
        // bound one.
        if (UPNP_PROCESSOR == null) {
            UPNP_PROCESSOR = new UpnpProcessorImpl(this);
            UPNP_PROCESSOR.bindUpnpService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("BDA", "Start MainActivity onDestroy");

        browseOldId = "0";

        // Unbinds and nulls the shared processor so the next onStart builds and binds a new one.
        UPNP_PROCESSOR.unbindUpnpService();
        UPNP_PROCESSOR = null;
        Log.i("BDA", "End MainActivity onDestroy");
    }

    private void createTabs() {
        // Home_Tab
        Log.i("createTabs", "-------------createTabscreateTabs");
        // Tabs are added in the order below, so their indices are 0 Home, 1 Devices, 2 Library, 3
        // Share, 4 ImageLibrary, 5 Top10, 6 apwifi; setTab and the menu listeners rely on these
        // numbers.
        TabHost.TabSpec homeTabSpec = m_tabHost.newTabSpec("Home");
        homeTabSpec.setIndicator("0");
        Intent intent = new Intent(this, HomeActivity.class);
        homeTabSpec.setContent(intent);

        // Devices tab
        TabHost.TabSpec devicesTabSpec = m_tabHost.newTabSpec("Devices");
        devicesTabSpec.setIndicator("1");
        Intent intent1 = new Intent(this, DmrChooseActivity.class);
        devicesTabSpec.setContent(intent1);

        // Library tab
        TabHost.TabSpec libraryTabSpec = m_tabHost.newTabSpec("Library");
        libraryTabSpec.setIndicator("2");
        Intent intent2 = new Intent(this, LibraryActivity.class);
        libraryTabSpec.setContent(intent2);

        // Share tab
        TabHost.TabSpec shareTabSpec = m_tabHost.newTabSpec("Share");
        shareTabSpec.setIndicator("3");
        Intent intent3 = new Intent(this, ShareActivity.class);
        shareTabSpec.setContent(intent3);
        // image tab
        TabHost.TabSpec imageLibraryTabSpec = m_tabHost
                .newTabSpec("ImageLibrary");
        imageLibraryTabSpec.setIndicator("4");
        Intent intent4 = new Intent(this, ImageLibraryActivity.class);
        imageLibraryTabSpec.setContent(intent4);
        // Top10 tab

        TabHost.TabSpec top10TabSpec = m_tabHost.newTabSpec("Top10");
        top10TabSpec.setIndicator("5");
        Intent intent5 = new Intent(this, Top10Activity.class);
        top10TabSpec.setContent(intent5);

        TabHost.TabSpec apwifiTabSpec = m_tabHost.newTabSpec("apwifi");
        apwifiTabSpec.setIndicator("6");
        Intent intent6 = new Intent(this, ApWifiActivity.class);
        apwifiTabSpec.setContent(intent6);

        m_tabHost.addTab(homeTabSpec);
        m_tabHost.addTab(devicesTabSpec);
        m_tabHost.addTab(libraryTabSpec);
        m_tabHost.addTab(shareTabSpec);
        m_tabHost.addTab(imageLibraryTabSpec);
        m_tabHost.addTab(top10TabSpec);
        m_tabHost.addTab(apwifiTabSpec);
        // DEFAULT_TAB_INDEX is declared below this method but set when the object is constructed,
        // before onCreate, so it is 0 here.
        setTab(DEFAULT_TAB_INDEX);

    }

    private int DEFAULT_TAB_INDEX = 0;

    /**
     * Sets the title and top-bar visibility for the index, then switches the TabHost to it. The
     * default case changes only the title and leaves the bar as it was.
     */
    public void setTab(int index) {
        switch (index) {
        case 0:
            m_top_title.setText(getString(R.string.app_name));
            m_top.setVisibility(View.GONE);
            break;
        case 1:
            m_top_title.setText(getString(R.string.home_set));
            m_top.setVisibility(View.GONE);
            break;
        case 2:
            m_top_title.setText(getString(R.string.video_radio));
            m_top.setVisibility(View.VISIBLE);
            break;
        case 3:
            m_top_title.setText(getString(R.string.home_share));
            m_top.setVisibility(View.VISIBLE);
            break;
        case 4:
            m_top_title.setText(getString(R.string.photo));
            m_top.setVisibility(View.VISIBLE);
            break;
        case 5:
            m_top_title.setText(getString(R.string.top10));
            m_top.setVisibility(View.GONE);
            break;
        case 6:
            m_top_title.setText(getString(R.string.connectseting));
            m_top.setVisibility(View.VISIBLE);
            break;
        case 7:
            m_top_title.setText(getString(R.string.home_control));
            m_top.setVisibility(View.VISIBLE);
            break;
        default:
            m_top_title.setText(getString(R.string.app_name));
            break;
        }
        m_tabHost.setCurrentTab(index);
    }

    /**
     * Replaces the title without changing the tab or the top bar.
     */
    public void setToptitle(String toptitle) {
        m_top_title.setText(toptitle);
    }

    /**
     * Fixed pool of three threads with an unbounded queue; its rejection handler does nothing, so
     * a rejected task is discarded without any error.
     */
    public ThreadPoolExecutor EXEC = new ThreadPoolExecutor(3, 3, 8L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(), new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r,
                        ThreadPoolExecutor executor) {

                }
            }

    );

    /**
     * Fetches a fixed public page with 1.5-second connect and read timeouts, reads the whole body
     * byte by byte, decodes it as UTF-8 and returns true only if the text contains the host's
     * name. Any exception leaves the result false. The call blocks on network I/O, and Android
     * throws if that happens on the main thread.
     */
    public static boolean isNetworkAvailable() {
        boolean _flag = false;
        InputStream is = null;
        try {
            Log.d("BDA", " call isNetworkAvailable ");
            URL jsonURL = new URL("http://www.baidu.com/index.html");
            URLConnection urlCon = jsonURL.openConnection();
            urlCon.setConnectTimeout(1500);
            urlCon.setReadTimeout(1500);
            is = urlCon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // Initial capacity only; the buffer grows as bytes are appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            String myString = EncodingUtils.getString(baf.toByteArray(),
                    "UTF-8");
            bis.close();
            is.close();
            // A reply that does not contain this text, such as a page served from another host,
            // counts as no network.
            if ((myString.indexOf("baidu.com") > -1)) {
                _flag = true;
            }
        } catch (Exception e) {
        } finally {
            // a failed read still closes the stream, and with it the connection
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return _flag;
    }

    public Boolean checkHttpServer() {

        String pre = "http://" + HTTPServerData.HOST + ":" + HTTPServerData.PORT
                + "/index.html";
        Log.d("HttpThreadLog", " pre === " + pre);
        try {
            UpdateUtil.getWeb(pre);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Sends the given software name and the installed versionCode as query parameters to the
     * update service through UpdatePageTask. A failure to read the package info is only logged.
     */
    private void CheckMpoUpdate(String softworeName) {
        try {

            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
            UpdatePageTask setUp = new UpdatePageTask(this);
            setUp.execute("http://cip.vendor.example/mop_server/apkMngCmUpgrade.do?softwareName="
                    + softworeName + "&version=" + versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the update reply on a worker thread and handles it in onPostExecute on the UI
     * thread.
     */
    class UpdatePageTask extends AsyncTask<String, Integer, String> {

        public UpdatePageTask(Context context) {
        }

        @Override
        protected String doInBackground(String... params) {
            String pre = params[0];
            String page = null;
            try {
                // Any failure leaves page null, which onPostExecute treats as an empty reply.
                page = UpdateUtil.getWeb(pre);
            } catch (Exception e) {
            }
            return page;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * A null reply becomes "" so the length check cannot fail. Only a reply longer than 10
         * characters that starts with "http" is passed to UpdateManager as the update location; ""
         * or "no update" is ignored.
         */
        protected void onPostExecute(String result) {
            if (result == null) {
                result = "";
            }
            Log.d("BDA", "checkupdate result ============== " + result);

            if ((result.length() > 10) && (result.startsWith("http"))) {
                UpdateManager mUpdateManager = new UpdateManager(
                        MainActivity.this, result);
                mUpdateManager.checkUpdateInfo();
            }
        }
    }

    /**
     * Acts only when no renderer is selected. It takes the first RemoteDevice in the renderer
     * list, skipping local ones, makes it current by UDN, and records its friendly name and the IP
     * from its descriptor URL's authority. Any exception, including a null processor, is
     * swallowed.
     */
    public static void checkAndsetDMR() {
        try {
            if (UPNP_PROCESSOR.getCurrentDMR() == null) {
                Collection<Device> dmrList = UPNP_PROCESSOR.getDMRList();
                for (Device d : dmrList) {
                    if (d instanceof RemoteDevice) {
                        UPNP_PROCESSOR
                                .setCurrentDMR(d.getIdentity().getUdn());
                        mName = d.getDetails().getFriendlyName();
                        mIp = Utility.getIp(((RemoteDevice) d).getIdentity()
                                .getDescriptorURL().getAuthority());
                        // Example: if the renderer's IP equals Utility.APIP, mstatus becomes 1;
                        // any other address gives 2.
                        if (mIp.equalsIgnoreCase(Utility.APIP)) {
                            mstatus = 1;
                        } else {
                            mstatus = 2;
                        }
                        // Only ever sets false here; the flag becomes true again only in onCreate.
                        if (!mName.startsWith(Utility.MPOV)) {
                            mpov_dmr = false;
                        }
                        Log.d("BDA", " set " + mName + " ok!!!!");
                        return;
                    }
                }
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Mirrors checkAndsetDMR for media servers: when none is selected, it picks the first
     * LocalDevice in the server list. The null check lets it run safely before onStart.
     */
    public static void setMpoDMS() {
        try {
            if ((UPNP_PROCESSOR != null)
                    && (UPNP_PROCESSOR.getCurrentDMS() == null)) {
                Collection<Device> dmsList = UPNP_PROCESSOR.getDMSList();
                for (Device d : dmsList) {
                    if (d instanceof LocalDevice) {
                        UPNP_PROCESSOR
                                .setCurrentDMS(d.getIdentity().getUdn());
                        return;
                    }
                }
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Resolves a file path to a DIDL object through the local content directory. If one is found,
     * it adds the object to the playlist and asks the renderer processor to play the new item. A
     * path with no DIDL object does nothing, and a processor must already exist.
     */
    public static void sayWelcome(String picPath) {
        DIDLObject didlObj = LocalContentDirectoryService
                .getDIDLObjectFromPath(picPath);
        if (didlObj != null) {
            PlaylistItem item = UPNP_PROCESSOR.getPlaylistProcessor()
                    .addDIDLObject(didlObj);
            Log.d("BDA", " item ==  " + item.getTitle());
            UPNP_PROCESSOR.getDMRProcessor().setURIandPlay(item);
        }
    }

    private View.OnClickListener onTop_menu = new View.OnClickListener() {
        public void onClick(View v) {
            call_slide(-1);
        }
    };
    /**
     * Closes the menu, then starts ControlActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
     * instance in the task is brought forward and the activities above it are finished.
     */
    private View.OnClickListener onMenu_control = new View.OnClickListener() {
        public void onClick(View v) {
            go_pre();
            Intent intent = new Intent();
            intent.setClass(INSTANCE, ControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    private View.OnClickListener onMenu_setting = new View.OnClickListener() {
        public void onClick(View v) {
            // Picks tab 6 (ApWifiActivity) when the preference is set, otherwise tab 1
            // (DmrChooseActivity); call_slide uses the index only when the menu is open.
            if (set_mpov_dmr) {
                call_slide(6);
            } else {
                call_slide(1);
            }

        }
    };

    private View.OnClickListener onMenu_home = new View.OnClickListener() {
        public void onClick(View v) {
            call_slide(0);
        }
    };
    private View.OnClickListener onMenu_share = new View.OnClickListener() {
        public void onClick(View v) {
            call_slide(3);
        }
    };
    private View.OnClickListener onMenu_help = new View.OnClickListener() {
        public void onClick(View v) {
            go_pre();
            // For English locales, opens a web page through ACTION_VIEW; for all other languages,
            // it shows the HelpDialog activity.
            if (MainActivity.this.getResources().getConfiguration().locale
                    .getLanguage().equalsIgnoreCase("en")) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor.example"));
                INSTANCE.startActivity(intent1);
            } else {
                Intent intent = new Intent(INSTANCE, HelpDialog.class);
                INSTANCE.startActivity(intent);
            }
        }
    };

    private View.OnClickListener onMenu_config = new View.OnClickListener() {
        public void onClick(View v) {
            go_pre();
            Intent intent = new Intent(INSTANCE, SettingsActivity.class);
            INSTANCE.startActivity(intent);
        }
    };
    private View.OnClickListener onMenu_quit = new View.OnClickListener() {
        public void onClick(View v) {
            go_pre();
            confirmExit();
        }
    };

    /**
     * Cancel dismisses the dialog and does nothing else. OK cancels the notification with id 1500,
     * finishes this activity and ends the process with System.exit, which also resets every static
     * field.
     */
    private void confirmExit() {
        new AlertDialog.Builder(INSTANCE)
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.quit_confirm))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                NotificationManager m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if (m_notificationManager != null) {
                                    m_notificationManager
                                            .cancel(1500);
                                }

                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        }).create().show();

    }

}
