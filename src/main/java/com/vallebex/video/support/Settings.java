package com.vallebex.video.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.vallebex.video.net.NetConfig;

public final class Settings extends HashMap<String, String> {
    private static Settings instance;
    // keys kept in SharedPreferences instead of the map
    private static final String[] reservedKeys;

    static {
        String[] keys = new String[]{"cid", "nid", "niv", "gae", "ane", "@cvc", "@pau", "@put"};
        reservedKeys = keys;
    }

    static Object lock = new Object();
    public Context context;

    SettingListener listener;

    private Settings(Context context) {
        this.context = context;
        loadConfig();
        String rootPath;
        if (Environment.getExternalStorageState().equals("mounted")) {
            File sdcard = Environment.getExternalStorageDirectory();
            rootPath = sdcard.getAbsolutePath();
        } else {
            File cacheRoot = context.getFilesDir();
            rootPath = cacheRoot.getAbsolutePath();
        }
        String gPathDonload = rootPath + File.separator + "sampleplayer" + File.separator
                + "download" + File.separator;
        String gPathLog = rootPath + File.separator + "sampleplayer" + File.separator + "log"
                + File.separator;
        String gPathCatch = rootPath + File.separator + "sampleplayer" + File.separator + "cache"
                + File.separator;
        String gPathConfig = rootPath + File.separator + "sampleplayer" + File.separator + "config"
                + File.separator;
        put("gPathDonload", gPathDonload);
        put("gPathConfig", gPathConfig);
        put("gPathCatch", gPathCatch);
        put("gPathLog", gPathLog);
        File out_video = new File(gPathDonload);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathDonload + "video");
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathLog);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathCatch);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        out_video = new File(gPathConfig);
        if (!out_video.exists()) {
            out_video.mkdirs();
        }
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
        String szImei = tm.getDeviceId();
        String szSubId = tm.getSubscriberId();
        put("iei", szImei);
        put("isi", szSubId);
        put("mod", Build.MODEL);
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = mgr.getNetworkInfo(1);
        String mac = "";

        if (info != null && info.isConnected()) {
            WifiManager wmgr = (WifiManager) context.getSystemService("wifi");
            mac = wmgr.getConnectionInfo().getMacAddress();
        }
        put("mac", mac);
    }

    public static String getSetting(String key) {
        String tp;
        synchronized (instance) {
            if (!"net".equals(key)) {
                String[] keys = reservedKeys;
                int count = keys.length;

                for (int i = 0; i < count; ++i) {
                    String reserved = keys[i];
                    if (reserved.equals(key)) {
                        return getPreference(key);
                    }
                }
                return (String) instance.get(key);
            }
            // "net" reports the current network type
            new NetConfig();
            NetworkInfo info = ((ConnectivityManager) instance.context
                    .getSystemService("connectivity")).getActiveNetworkInfo();
            if (info == null) {
                tp = "Disconnect";
            } else {
                int netType = info.getType();
                int netSubtype = info.getSubtype();
                switch (netType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        switch (netSubtype) {
                            case 1:
                                tp = "GPRS";
                                break;
                            case 2:
                                tp = "EDGE";
                                break;
                            case 3:
                                tp = "UMTS";
                                break;
                            case 4:
                                tp = "CDMA";
                                break;
                            case 5:
                                tp = "EVDO0";
                                break;
                            case 6:
                                tp = "EVDOA";
                                break;
                            case 7:
                                tp = "1xRTT";
                                break;
                            case 8:
                                tp = "HSDPA";
                                break;
                            case 9:
                                tp = "HSUPA";
                                break;
                            case 10:
                                tp = "HSPA";
                                break;
                            case 11:
                                tp = "IDEN";
                                break;
                            case 12:
                                tp = "EVDOB";
                                break;
                            case 13:
                                tp = "LTE";
                                break;
                            case 14:
                                tp = "EHRPD";
                                break;
                            case 15:
                                tp = "HSPAP";
                                break;
                            default:
                                tp = "UNKNOWN";
                        }
                        break;
                    case 1:
                        tp = "WIFI";
                        break;
                    case 6:
                        tp = "WIMAX";
                        break;
                    case 7:
                        tp = "BLUETOOTH";
                        break;
                    case 8:
                        tp = "DUMMY";
                        break;
                    case 9:
                        tp = "ETHERNET";
                        break;
                    default:
                        tp = "OTHER";
                }
            }
        }
        return tp;
    }

    private void loadConfig() {
        InputStream is = this.context.getClassLoader().getResourceAsStream("conf.xml");

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document root = builder.parse(is);
            Element r = root.getDocumentElement();
            NodeList nodes = r.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                Node node = nodes.item(i);
                if (node.getNodeType() == 1) {
                    Element elm = (Element) node;
                    String key = elm.getAttribute("name");
                    Node child = elm.getFirstChild();
                    String value = child == null ? "" : child.getNodeValue();
                    this.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new Settings(context);
            if (getSetting("cid") == null) {
                String setting = getPreference("pref_uuid");
                if (setting != null) {
                    setSetting("cid", setting);
                }
            }
        }

    }

    public static void setListener(SettingListener l) {
        instance.listener = l;
    }

    public static void setSetting(String key, int value) {
        setSetting(key, String.valueOf(value));
    }

    public static void setSetting(String key, String value) {
        if (instance.listener != null) {
            instance.listener.onSettingChanged(key, value);
        }
        String[] keys = reservedKeys;
        int count = keys.length;
        for (int i = 0; i < count; ++i) {
            String reserved = keys[i];
            if (reserved.equals(key)) {
                SharedPreferences pref = instance.context.getSharedPreferences("SamplePlayer", 0);
                Editor editor = pref.edit();
                editor.putString(key, value).commit();
                return;
            }
        }
        instance.put(key, value);
    }

    public static void setSetting(String key, boolean value) {
        setSetting(key, value ? "yes" : "no");
    }

    public static int getInt(String key) {
        String value = getSetting(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public static boolean getBoolean(String key) {
        String value = getSetting(key);
        return value == null ? true : value.equalsIgnoreCase("yes");
    }

    private static String getPreference(String key) {
        SharedPreferences pref = instance.context.getSharedPreferences("SamplePlayer", 0);
        return pref.getString(key, null);
    }
}
