/*
 * Holds app-wide mutable state as public static fields that any class reads or overwrites
 * directly, with no synchronization. Strings start as empty text and lists as empty ArrayLists, so
 * most reads avoid null. cameraBean, terminal, dayCaptureFlag and sensitivity start as null until
 * assigned. Values last only as long as the process, since nothing here saves or restores them.
 */
package com.ralviria.tykj.model;

import java.util.ArrayList;
import java.util.List;

public class Windows {

    
    public static String account = "";

    
    public static String password = "";
    
    
    public static String loginSession = "";
    
    
    public static String userType = "";
    
    
    public static String version = "1.0";
    
    
    public static int pageSize = 50;
    
    
    public static int pageSizeAlarm = 10;
    
    
    public static String dvrShow = "";
    
    
    public static String voiceBaseUrl = "";
    
    public static String fullVoicePushBaseUrl = "";
    
    public static String fullVoicePlayBaseUrl = "";
    
    
    public static int modPasswordFlag = 0;
    
    public static String mobile = "";


    public static String  pushFlag = "";
    
    public static String  directionalFlowFlag = "1";
    
    public static String appType = "TYKJ";
    
    public static String productType = "2";
    
    public static String updateVersionType = "1";
    
    public static String adPicType = "1";
    
    public static String softinfo="";
    
    public static String searchinfo = "";
    public static String nvr_dvr_flag="0";

    public static CameraBean cameraBean;
    
    public static String dayCaptureFlag;
    
    public static String sensitivity;

    public static boolean hasNewImageOrRecord = false;

    /**
     * A boolean kept apart from the String dvrShow above; the names differ only in case, and
     * nothing here keeps the two in step.
     */
    public static boolean dvrshow = false;
    
    
    public static boolean index_init = true;
    
    
    public static int indexFlag = 0;
    public static boolean dvrSettings = false;
    
    
    public static boolean showlist = false;
    
    public static boolean first = true;

    /**
     * Starts as a zero-length array rather than null, so length checks work before any channels
     * are assigned.
     */
    public static String[] channelList = new String[]{};

    public static int channelNo = 0;

    
    public static Terminal terminal;
    
    public static List<Terminal> terminalList = new ArrayList<Terminal>();


    
    /**
     * Separate from directionalFlowFlag above despite differing only in capitalization; both
     * default to "1", and writing one leaves the other unchanged.
     */
    public static String DirectionalFlowFlag = "1";


    
    public static List<String> cameraNames = new ArrayList<String>();
    
    public static List<String> ids = new ArrayList<String>();
    
    public static List<String> alarmCameraNames = new ArrayList<String>();
    
    public static List<String> alarmIds = new ArrayList<String>();


    
    /**
     * Left at Java's default of 0, as is gifFlag below.
     */
    public static int changeFragment;
    
    public static int gifFlag;
    
    
    public static String aliasLoginName = "";

    public static boolean isCloudToHis = false;
    
    public static boolean isCloudFinishToHis = false;
    
    public static boolean fromCloudSetToAdvancedSet = false;
}
