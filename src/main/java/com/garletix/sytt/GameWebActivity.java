/*
 * Runs a web-based game inside an Android activity and connects it to the QuickSDK channel SDK for
 * login, role reporting, payment and exit. On creation it registers SDK notifiers, checks the
 * network and builds a web view: a system WebView on KitKat and above, otherwise an X5 view once
 * the X5 core reports ready. getGameUrl fetches the game address on a worker thread, parses it
 * with Gson and posts message 1 to loadHandler, which loads it on the main thread. Login results
 * go back to the page through javascript:loginResult, and login failure, logout and account switch
 * reload the page. Shared state includes bean, gameUrl, isNet and roleInfo, and megatronPay needs
 * savePlayerInfo to have stored a role first.
 */
package com.garletix.sytt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.tencent.smtt.sdk.QbSdk;
import com.garletix.shenjiangtianxia.R;
import com.garletix.sytt.utils.AdressBean;
import com.garletix.sytt.utils.WztUserInfo;
import com.garletix.sytt.view.IWebView;
import com.garletix.sytt.view.SystemWebview;
import com.garletix.sytt.view.X5WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏页面
 */
public class GameWebActivity extends Activity {

    private static final int REQUEST_READ_PHONE_STATE = 1;

    private final static String TAG = "GAMEWEBACTIVITY";

    public static final int appId = 801376;

    private ImageView game_bg;
    public ProgressBar loadProgressBar;
    /**
     * Holds either a SystemWebview or an X5WebView; on pre-KitKat devices it stays null until the
     * X5 init callback runs, which is why every lifecycle method checks it for null.
     */
    private IWebView webView;
    private ViewGroup mViewParent;
    private Handler handler;
    private Activity activity;
    /**
     * Last role stored by savePlayerInfo; megatronPay reads it, so a role must be reported before
     * any payment.
     */
    private GameRoleInfo roleInfo;
    /**
     * Stays 0 until the SDK init success callback sets it; a login copies whatever value it holds
     * at that moment.
     */
    private int channelId;

    @Override
    protected void onCreate(Bundle SavedInstanceBundle) {
        // Window features have to be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(SavedInstanceBundle);
        Sdk.getInstance().onCreate(this);
        // Registers every notifier and then starts SDK init, so callbacks are in place before the
        // SDK can fire them.
        initSdk();
        activity = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Runs before the layout is set; when it returns false it has already shown the network
        // dialog, and initWebView then skips the URL fetch.
        isNet = checkNetworkState();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        setContentView(R.layout.activity_game_web);
        mViewParent = findViewById(R.id.web_view);
        game_bg = findViewById(R.id.iv_gamebg);
        loadProgressBar = findViewById(R.id.progressBar_top);
        loadProgressBar.setProgress(2);
        loginbg = findViewById(R.id.iv_loginbg);
        // Needs mViewParent and isNet from the lines above, so it must stay last.
        initWebView();
    }

    private void initSdk() {
        Log.d(TAG, "初始化");
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // The channel type is read only after init succeeds; a login that completes
                // earlier reports channelId 0.
                channelId = Extend.getInstance().getChannelType();
                Log.d(TAG, "初始化成功" + channelId);
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(TAG, "初始化失败");
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.d(TAG, "登录成功");
                WztUserInfo user = new WztUserInfo();
                user.setToken(userInfo.getToken());
                user.setUid(userInfo.getUID());
                user.setChannelId(channelId);
                // Sends token, uid and channel id to the page as one Gson JSON string.
                javaInvokeJs(toJson(user));
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "取消登录");
                webView.setLogin(false);
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(TAG, "登录失败");
                webView.setLogin(false);
                // Reloads the game page after a failed login, using the version from the last
                // server reply.
                onRefresh();
            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "退出");
                onRefresh();
            }

            @Override
            public void onFailed(String code, String message) {
            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.d(TAG, "切换成功");
                onRefresh();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailed(String code, String message) {
            }
        });

        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Log.d(TAG, "支付成功");
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(TAG, "支付取消");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                Log.d(TAG, "支付失败");
            }
        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "退出登录");
                activity.finish();
                // Kills the process after finishing, so no other lifecycle code runs after an
                // SDK-driven exit.
                System.exit(0);
            }

            @Override
            public void onFailed(String code, String message) {
            }
        });

        // Must stay after all the setNotifier calls above, so that each result has a listener to
        // reach.
        Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
    }


    /**
     * Address the game URL is requested from; the host comes from the game.api.host system
     * property when it is set, else the default.
     */
    private String path = System.getProperty("game.api.host", "https://game-api.example") + "/api/server/getGameUrl?ver=chuanqi_baoyu_sjtx_android";
    /**
     * Set once any reply has been parsed, whatever its code; while it is non-null, getGameUrl
     * returns at once.
     */
    private AdressBean bean = null;

    /**
     * 初始化加载URL
     */
    private void initWebView() {
        // KitKat and above create the system WebView at once; older devices wait for the X5 core,
        // so webView is created asynchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView = new SystemWebview(this, mViewParent);
            webView.setGameWebActivity(this);
            // With no network, no URL is fetched now; checkNetworkState has already shown the
            // settings dialog, and onRestart fetches it once the network is back.
            if (isNet) {
                getGameUrl();
                Log.v(TAG, "版本号"+Build.VERSION.SDK_INT);
            }
        } else {
            initX5();
        }
        handler = new Handler(Looper.getMainLooper());

    }

    private boolean isLogin = false; //判断是否登录

    private void initX5() {
        // The X5 web view is only built once the view init finishes, and it fetches the URL itself
        // if the network was up.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.e("onViewInitFinished", isX5 + "");
                loadProgressBar.setProgress(2);
                webView = new X5WebView(GameWebActivity.this, null, mViewParent);
                webView.setGameWebActivity(GameWebActivity.this);
                if (isNet) {
                    getGameUrl();
                }
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        // Settings are applied before initX5Environment, because the init call reads them.
        QbSdk.initTbsSettings(map);

        //x5内核初始化接口
        QbSdk.initX5Environment(this, cb);
    }

    /**
     * Built with the no-argument constructor on the main thread, so messages sent from the fetch
     * thread are handled on the UI thread; 1 loads the game URL and 2 calls play, which does
     * nothing.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "执行 " + msg);
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Nothing loads while webView has not been created yet.
                if (webView != null && gameUrl != "") {
                    webView.loadGameUrl(gameUrl);
                }
            } else if (msg.what == 2) {
                play();
            }
        }
    };
    private boolean isNet = false;
    /**
     * Written on the fetch thread and read on the main thread by loadHandler and onRefresh.
     */
    private String gameUrl = "";
    public void getGameUrl() {
        if (bean != null) {
           return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the main thread because request() blocks on the network. A null result
                // means the request threw: nothing loads, bean stays null and a dialog offers a
                // retry.
                String resultjson = request(path, "");
                if (resultjson != null) {
                    // A body that Gson parses to null leaves bean null, so a later call can fetch
                    // again.
                    bean = new Gson().fromJson(resultjson, AdressBean.class);
                    Log.d(TAG, "Zhaopath="+ path);

                    // Only a code of 200 stores the URL and triggers a load; any other code leaves
                    // bean set, so no further fetch happens.
                    if(bean != null && bean.getCode() == 200) {
                        gameUrl = bean.getData().getUrl();
                        Log.d(TAG, "gameUrl="+ gameUrl);

                        // A zero delay just passes the load to the main thread, since the web view
                        // must not be touched from this worker thread.
                        loadHandler.sendEmptyMessageDelayed(1, 0);
                    }

                } else {
                    // The server could not be reached or the request failed: say so, and let the
                    // user try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(GameWebActivity.this).setTitle("网络提示信息").setMessage("连接服务器失败，请重试！").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry works because bean is still null on this path, so the
                                    // guard at the top does not stop it.
                                    getGameUrl();
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    });
                }
            }
        }).start();
    }

    private ImageView loginbg;

    public void hideGameBg() {
        // INVISIBLE hides the splash and progress bar but keeps their layout space.
        game_bg.setVisibility(View.INVISIBLE);
        loadProgressBar.setVisibility(View.INVISIBLE);
    }

    //上报玩家信息
    public void savePlayerInfo(Map<String, String> map) {
        Log.d(TAG, "信息上报" + map);
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(map.get("zoneId"));
        roleInfo.setServerName(map.get("zoneName"));
        roleInfo.setGameRoleName(map.get("roleName"));	//角色名称
        roleInfo.setGameRoleID(map.get("roleId"));	//角色ID
        roleInfo.setGameBalance(map.get("balance"));	//角色游戏币余额
        roleInfo.setVipLevel(map.get("vip"));		//角色VIP等级
        roleInfo.setGameUserLevel(map.get("roleLevel"));	//角色等级
        roleInfo.setPartyName(map.get("partyName"));	//角色所属帮派
        // The key is read exactly as spelled here, so the page must send it with the same
        // spelling.
        roleInfo.setRoleCreateTime(map.get("roleCtiem"));
        roleInfo.setPartyId(map.get("partyId"));
        roleInfo.setGameRoleGender("");
        roleInfo.setGameRolePower(map.get("gameRolePower"));
        roleInfo.setPartyRoleId("1");
        roleInfo.setPartyRoleName("");
        roleInfo.setProfessionId("");
        roleInfo.setProfession("");
        roleInfo.setFriendlist("无");
        this.roleInfo = roleInfo;

        // A missing or non-numeric scene_Id throws NumberFormatException after the role has
        // already been stored.
        int sceneId = Integer.parseInt(map.get("scene_Id")); //场景id

        // Scene 2 reports a newly created role (flag true); scenes 1 and 3, entering the game or a
        // level-up, report with false; any other value stores the role without reporting it. For
        // example scene_Id "3" leads to setGameRoleInfo(..., false).
        if(sceneId == 2) {

            //角色创建的时候调用
            Log.d(TAG,"创建角色\n"+ toJson(roleInfo));
            User.getInstance().setGameRoleInfo(GameWebActivity.this,roleInfo,true);
        }else if(sceneId == 3 || sceneId ==1){
            //进入游戏、角色升级
            Log.d(TAG,"进入游戏|角色升级\n"+ toJson(roleInfo));
            User.getInstance().setGameRoleInfo(GameWebActivity.this,roleInfo,false);
        }
    }

    //一键支付
    public void megatronPay(Map<String, String> map) {
        Log.d(TAG, "支付信息" + map);

        GameRoleInfo roleInfo = new GameRoleInfo();

        roleInfo.setServerID(this.roleInfo.getServerID());	//游戏区服ID
        roleInfo.setServerName(this.roleInfo.getServerName());	//游戏区服名称
        roleInfo.setGameRoleName(this.roleInfo.getGameRoleName());	//角色名称
        roleInfo.setGameRoleID(this.roleInfo.getGameRoleID());	//角色ID

        roleInfo.setGameUserLevel(this.roleInfo.getGameRoleLevel());	//设置当前用户等级
        roleInfo.setVipLevel(this.roleInfo.getVipLevel());		//设置当前用户vip等级
        roleInfo.setGameBalance(this.roleInfo.getGameBalance());	//角色游戏币余额
        roleInfo.setPartyName(this.roleInfo.getPartyName());	//设置帮派，工会，仙盟
        // The amount is parsed as a double, so "6" becomes 6.0; a missing amount throws before any
        // order is built.
        double goodsAmount = Double.parseDouble(map.get("amount"));
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(map.get("cpOrderNo")); //游戏订单号
        orderInfo.setGoodsName(map.get("subject"));	//设置商品名称
        // Each order is for a single item, so amount is the full price.
        orderInfo.setCount(1);		//设置购买数量
        orderInfo.setAmount(goodsAmount);
        orderInfo.setGoodsID(map.get("productId")); //商品ID
        orderInfo.setExtrasParams(map.get("extraInfo"));	//扩展参数
        Log.d(TAG,"支付\n"+toJson(roleInfo)+"\n"+toJson(orderInfo));
        // Sends the order with the role stored by savePlayerInfo; the pay notifier only logs the
        // outcome.
        Payment.getInstance().pay(this,orderInfo,this.roleInfo);
    }

    public void login() {
        Log.d(TAG,"登录");
        // The result arrives asynchronously through the login notifier registered in initSdk.
        User.getInstance().login(this);
    }

    public String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public void javaInvokeJs(final String userJson) {
        // Posted to the UI thread because the login notifier may call in from another thread and
        // the web view must be used from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginbg.setVisibility(View.GONE);
                // The JSON is wrapped in single quotes as a string argument, so {"uid":"7"}
                // becomes javascript:loginResult('{"uid":"7"}').
                String url = "javascript:loginResult('" + userJson + "')";
                Log.v(TAG, "javascript:loginResult");
                webView.loadGameUrl(url);
                webView.setLogin(false);
            }
        });
    }

    public void play() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }


    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
       }
        super.onPause();
        Sdk.getInstance().onPause(this);

    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();

        Sdk.getInstance().onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onStop() {
        System.out.println("输出屏幕灭了"+false);
        if (webView != null) {
            // String.format turns false into "false", so the page receives lockResult('false')
            // when the activity leaves the screen.
            webView.loadGameUrl(String.format("javascript:lockResult('%s')", false));
        }
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        // Destroys the web view and clears the field so later lifecycle calls skip it.
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
        if (loadHandler != null){
            // Drops pending load messages so that a fetch finishing late cannot reach a destroyed
            // view.
            loadHandler.removeCallbacksAndMessages(null);
            loadHandler = null;
        }
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
        // Ends the process after SDK cleanup, so the app does not stay alive in the background.
        System.exit(0);
    }

    @Override
    public void onRestart(){
        System.out.println("输出屏幕亮了"+true);
        if (webView != null){
            // Sends lockResult('true') when the activity comes back on screen, pairing with
            // onStop.
            webView.loadGameUrl(String.format("javascript:lockResult('%s')",true));
        }
        // Back from the network settings: check again, and fetch the game URL once the network is
        // on. The X5 view fetches it itself when it is created later.
        if (!isNet && !netDialog.isShowing()) {
            isNet = checkNetworkState();
            if (isNet && webView != null) {
                getGameUrl();
            }
        }
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    public void exitGame(){
        // Asks the SDK whether the channel supplies its own exit screen; if not, a local confirm
        // dialog is shown.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            // 部分渠道需要弹出渠道SDK退出界面
            Sdk.getInstance().exit(this);
        } else {
            // 部分渠道需要开发者自己编写游戏退出界面
            new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Sdk.getInstance().exit(GameWebActivity.this);
                    activity.finish();
                    System.exit(0);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and always goes through the exit flow, never the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the page with the server's version appended; it relies on bean having been set by a
     * successful fetch.
     */
    public void onRefresh(){
        if (webView != null){
            // For example gameUrl "u?a=1" and version "5" give "u?a=1&version=5".
            webView.loadGameUrl(gameUrl+"&version="+bean.getData().getVersion());
        }
    }


    private ConnectivityManager manager;
    private AlertDialog netDialog;

    /**
     * Returns true only when an active network exists and reports available; a false result also
     * opens the settings dialog as a side effect.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        //得到网络连接信息
         manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            setNetwork();
        }
        return flag;
    }

    private void setNetwork() {

        //打印出下面这句话说明是关闭的
        Toast.makeText(this, "wifi is closed!", Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("网络提示信息");
        builder.setMessage("网络不可用，如果继续，请先设置网络！");
        // The dialog cannot be dismissed, so the user has to choose either settings or quit.
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                //先判断当前系统版本
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                // The network is checked again when the user comes back (onRestart), and the
                // dialog shows again only if it is still off.
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quitting here ends the process, because the game cannot load without the
                // network.
                System.exit(0);
                GameWebActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        netDialog = builder.show();

    }


    /**
     * Sends a POST to httpUrl and returns the whole reply body as one string, or null if any step
     * throws.
     */
    public String request(String httpUrl, String jsonString) {

        String resultString = null;

        StringBuffer resultData = new StringBuffer();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(httpUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.connect();


            // getGameUrl passes the literal "", so no body is written for it.
            if (jsonString != "") {
                OutputStream out = urlConnection.getOutputStream();


                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));

                writer.write(jsonString);
                writer.flush();

                out.close();
            }

            String result;

            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // Lines are joined with no separator, so the line breaks in the reply are dropped
            // before the JSON is parsed.
            while ((result = reader.readLine()) != null) {
                resultData.append(result);
            }

            reader.close();

            resultString = resultData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection and its streams, on the error path too.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resultString;

    }

}
