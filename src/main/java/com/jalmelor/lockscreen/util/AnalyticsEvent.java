/*
 * Turns a numeric event code into an analytics record made of an app name, a category, an action
 * name and a caller-supplied value. The only way to get an instance is the static factory ofCode,
 * because the constructor is private; it switches on the code and builds a new object holding that
 * case's three fixed strings plus the given value. Codes with no case, and codes whose case is
 * written as return null, both yield null, so each call site must test the result before reading
 * its fields. Nothing is cached and no state is shared between calls, so ofCode can be called in
 * any order and as often as needed.
 */
package com.jalmelor.lockscreen.util;

/**
 * Represents an analytics event: app, category, action and value.
 */

public class AnalyticsEvent {
    /**
     * Name of the reporting app. Every case in ofCode that builds an object passes the same
     * literal here, so this field is identical across all instances; it has no access modifier, so
     * only code in the same package can read it directly.
     */
    String app;
    /**
     * Group the action belongs to, taken verbatim from the case that built the object. The strings
     * used are Global, Main_Screen_Unlock, Main_Screen_Icon, Control_Panel, Setting, Weather and
     * Notification; they are chosen case by case and do not follow the numeric blocks of codes, so
     * grouping by category and grouping by code range give different sets.
     */
    String category;
    /**
     * Event name for the code, copied as written in its case, including its exact spelling,
     * capitals and underscores; anything that matches on action names has to use the string
     * exactly as it appears in ofCode.
     */
    String action;
    /**
     * Free-form detail supplied by the caller of ofCode. It is stored unchanged with no check, so
     * it may be null or empty and carries whatever meaning the caller gives it.
     */
    String value;
    /**
     * Private so that instances come only from ofCode, which ties each app/category/action triple
     * to one code. It stores the four references as given and validates nothing, so a null value
     * passed to ofCode ends up here as null.
     */
    private AnalyticsEvent(String app,String category,String action,String value){
        this.app=app;
        this.category=category;
        this.action=action;
        this.value=value;
    }

    /**
     * Looks the code up in a switch and returns a fresh object for a known code, or null. Each
     * case returns straight away, so there is no fall-through and no break is needed. Worked
     * example: ofCode(2, "x") reaches case 2 and returns an object with category Global, action
     * LockScreen_UnLocked and value "x"; ofCode(105, "x") matches no case, leaves the switch and
     * hits the final return null. Two calls with the same arguments give two distinct objects, and
     * since equals is not overridden they compare unequal.
     */
    public static AnalyticsEvent ofCode(int code, String value) {
        // Cases are matched by value, not by position, so their order in the source has no effect:
        // case 5 sits before case 3, and case 309 sits among the 240s, yet each is found the same
        // way. A new code can be inserted anywhere, but a label that repeats an existing one will
        // not compile.
        switch (code) {
            //locker
            case 1:
                // Lock and unlock events (codes 1 and 2) are the only ones filed under the Global
                // category.
                return new AnalyticsEvent("fastrack_locker","Global","LockScreen_Locked",value);
            case 2:
                return new AnalyticsEvent("fastrack_locker","Global","LockScreen_UnLocked",value);
            case 5:
                // Codes 3, 4, 5 and 21 all describe the password screen and share the
                // Main_Screen_Unlock category, even though 21 is far from the others numerically.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Suspended",value);
            case 3:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Opened",value);
            case 21:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Cancel",value);
            case 4:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Enter",value);
            case 6:
                // Camera and wallpaper each get a pair of codes, one for the click and one for the
                // screen actually opening, so the two can be counted separately.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","LockScreen_Camera_Clicked",value);
            case 7:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","LockScreen_Camera_Opened",value);
            case 8:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","LockScreen_Wallpaper_Clicked",value);
            case 9:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","LockScreen_Wallpaper_Opened",value);
            case 17:
                // Codes 17, 19 and 20 belong to the intruder guide; code 18 has no case and
                // therefore returns null from the final statement.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification__Guide_Intruder_Clicked",value);
            case 19:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification__Guide_Intruder_Photo_Shown",value);
            case 20:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_Guide_Intruder_SetPassword_Clicked",value);
            case 22:
                // Codes 22 to 24 record the password screen menu and its two options, all under
                // Main_Screen_Unlock.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Menu_Clicked",value);
            case 23:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Menu_Vibrate_Clicked",value);
            case 24:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Unlock","LockScreen_Password_Menu_Invisible_Clicked",value);

            //control panel
            case 100:
                // An explicit null gives exactly the same result as a code with no case at all, so
                // a caller cannot tell these two situations apart from the return value.
                return null;

            case 101:
                // Code 101 is the first control panel code that produces an object; 100, 102 and
                // 103 around it all return null.
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Slided",value);
            case 102:
                // Like code 100, codes 102 and 103 are listed but produce no event.
                return null;
            case 103:
                return null;
            case 104:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_App_Shortcut_Clicked",value);

            // Code 105 has no case and is handled by the final return null; the same holds for
            // 111, 113 and 114 in this block.
            case 106:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Flashlight_Clicked",value);
            case 107:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Calculator_Clicked",value);
            case 108:
                // The value passed with this code is stored as is; nothing here converts or limits
                // a slider position or any other number.
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Brightness_Draged",value);
            case 109:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Wifi_Clicked",value);
            case 110:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Bluetooth_Clicked",value);
            case 112:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_MobileData_Clicked",value);

            case 115:
                // Code 115 returns null, while 116 to 119 after it all build Control_Panel events.
                return null;
            case 116:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_App_Shortcut_Add_Clicked",value);
            case 117:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_App Shortcut_LongPressed",value);
            case 118:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_App Shortcut_Added",value);
            case 119:
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_App Shortcut_Deleted",value);
            //settings
            case 200:
                // The settings block starts with three codes in a row, 200 to 202, that all return
                // null.
                return null;
            case 201:
                return null;
            case 202:
                return null;
            case 203:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Sidebar_Disable_Clicked ",value);
            case 204:
                // Code 204 and code 220 are separate events with different action names, so they
                // are counted apart.
                return new AnalyticsEvent("fastrack_locker","Setting","Password_Type_Clicked",value);
            case 205:
                return null;
            case 206:
                return null;
            case 207:
                // Code 207 builds a Setting event; codes 205 and 206 just before it return null.
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_TurnOff_SystemLock_Clicked",value);
            case 208:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Sidebar_Review_Clicked",value);
            case 209:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Sidebar_Feedback_Clicked",value);
            case 210:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Sidebar_Update_Clicked",value);
            case 211:
                // Codes 211, 212 and 213 give three separate actions for the steps of drawing and
                // confirming a password, so each step can be counted on its own.
                return new AnalyticsEvent("fastrack_locker","Setting","Password_First_Drawn",value);
            case 212:
                return new AnalyticsEvent("fastrack_locker","Setting","Password_Confirm_Drawn",value);
            case 213:
                return new AnalyticsEvent("fastrack_locker","Setting","Password_ConfirmPassword_Drawn",value);
            case 214:
                // Codes 214 to 216 and 218, 219 all return null, leaving 217 as the only code in
                // that stretch that builds an object.
                return null;
            case 215:
                return null;
            case 216:
                return null;
            case 217:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Showed",value);
            case 218:
                return null;
            case 219:
                return null;
            case 220:
                // Code 220 returns an object; code 221 right after it returns null, and 222 to 227
                // have no case and also return null.
                return new AnalyticsEvent("fastrack_locker","Setting","Password_Type",value);
            case 221:
                return null;
            case 228:
                // The wallpaper and notification setting codes resume at 228 and run up to 239
                // without gaps.
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Daily_Shown",value);
            case 229:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Clicked",value);
            case 230:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Recommended_Shown",value);
            case 231:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Local_Clicked",value);
            case 232:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Detail_Slide",value);
            case 233:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Recommended_Set",value);
            case 234:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Local_AddWallpaper",value);
            case 235:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Local_Deleted",value);
            case 236:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_Access_Granted",value);
            case 237:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_Clicked",value);
            case 238:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_Submenu_Shown",value);
            case 239:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_Autowake_Clicked",value);
            case 240:
                // Code 240 returns null explicitly, even though its neighbours 239 and 241 build
                // events.
                return null;
            case 309:
                // Code 309 is placed here but is found by value like any other case; its position
                // among the 240s changes nothing.
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Weather_Clicked",value);
            case 241:
                // Codes 241 to 243 use the Main_Screen_Icon category although they sit among the
                // settings codes, because the category is fixed per case and not by range.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_Dismissed",value);
            case 242:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_Opened",value);

            case 243:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_Cleared",value);
            case 244:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_Access_Shown",value);
            case 245:
                // Codes 245 to 250 all return null, so any of them passed to ofCode gives no
                // event.
                return null;
            case 246:
                return null;
            case 247:
                return null;
            case 248:
                return null;
            case 249:
                return null;
            case 250:
                return null;
            case 251:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_ScreenLock_UsageAlert_Shown",value);
            case 252:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_ScreenLock_UsageAlert_Clicked",value);
            case 253:
                // Code 253 returns null; code 276 below it builds an event and is written out of
                // numeric order, which the switch does not care about.
                return null;
            case 276:
                return new AnalyticsEvent("fastrack_locker","Setting","Password_Reset",value);
            case 254:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_ScreenLock_Usage_Granted",value);
            case 255:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_ScreenLock_MoreOption_Clicked",value);
            case 256:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_VibrateWithInput_Clicked",value);
            case 257:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_ShowAppShortcuts_Clicked",value);
            case 258:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Local_Add_Clicked",value);
            case 259:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Local_Added_Twice",value);
            case 260:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_AccessAlert_Shown",value);
            case 261:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_AccessAlert_Clicked",value);
            case 262:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_ShowNotification_Clicked",value);
            case 277:
                // Code 277 builds an object; codes 263 to 275 and 278, 279 have no case and return
                // null.
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Failed_Toast",value);
            case 280:
                // Codes 280 and 281 record location lookups and use the Weather category.
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_GetLocation_Device",value);
            case 281:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_GetLocation_IP",value);
            case 285:
                // In codes 285 to 298 the category switches between Weather and Setting case by
                // case (292, 296 and 298 use Setting), so these events do not all land in one
                // group.
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Clicked",value);
            case 286:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_SetPasswordAlert_Shown",value);
            case 287:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_SetPasswordAlert_Clicked",value);
            case 289:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Enable_Clicked",value);
            case 290:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_IncorrectEntries_Set",value);
            case 291:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Album_Clicked",value);
            case 292:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Intruder_Selfie_LongPress",value);
            case 293:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Selfie_Deleted",value);
            case 294:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Selfie_Clicked",value);
            case 295:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Intruder_Alert_Shown",value);
            case 296:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Intruder_Alert_RateClicked",value);
            case 298:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Intruder_Alert_Close_Clicked",value);
            case 299:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Default_NotSet",value);
            case 300:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Default_Set",value);
            case 301:
                // Code 301 uses the Weather category while 302 right after it uses Setting; each
                // case sets its own category.
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Sidebar_Feedback_Shown",value);
            case 302:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Sidebar_Feedback_Send_Clicked",value);
            case 305:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_Main_Daily_Wallpaper_Clicked",value);
            case 306:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Recommended_Feature_Clicked",value);
            case 307:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_UnlockMotion_Changed",value);
            case 311:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Wallpaper_DailyChanger_Clicked",value);
            case 312:
                return new AnalyticsEvent("fastrack_locker","Setting","Notification_Guide_DailyChanger_Clicked",value);
            case 315:
                // Codes 315 to 326 record theme events, all under the Setting category.
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Viewed",value);
            case 316:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_List_Back_Clicked",value);
            case 317:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_List_Slide",value);
            case 318:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_List_LoadResult",value);
            case 320:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_List_Thumbnail_Clicked",value);
            case 321:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Detail_Back_Clicked",value);
            case 322:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Detail_LoadResult",value);
            case 324:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Detail_Apply_BtnClicked",value);
            case 325:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Detail_ApplyResult",value);
            case 326:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Name_UseTime",value);
            case 327:
                // Codes 327 to 345 all use the Weather category and run without gaps.
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Show",value);
            case 328:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Request_Result",value);
            case 329:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Back_Clicked",value);
            case 330:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Setting_Clicked",value);
            case 331:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_VerticalSlide",value);
            case 332:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Hours_HorizontalSlide",value);
            case 333:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_TenDaysForecast_Viewed",value);
            case 334:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Bottom_Viewed",value);
            case 335:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_Refresh",value);
            case 336:
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Detail_SlideToOtherCity",value);
            case 337:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_AddCity_Search_Back_Clicked",value);
            case 338:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_AddCity_Search_Delete_Clicked",value);
            case 339:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_AddCity_Search_Result_Clicked",value);
            case 340:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_Temperature_Clicked",value);
            case 341:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_Distance_Clicked",value);
            case 342:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_OtherCity_Clicked",value);
            case 343:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_DeleteCity_Clicked",value);
            case 344:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_DeleteCity_Canceled",value);
            case 345:
                return new AnalyticsEvent("fastrack_locker","Weather","Setting_Weather_AddCity_Clicked",value);
            case 350:
                // Codes 350 to 354 record wallpaper thumbnail and detail events; 355 has no case
                // and returns null.
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Recommended_Feature_Thumbnail_Clicked",value);
            case 351:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Dailywallpaper_Thumbnail_Clicked",value);
            case 352:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Detail_Back_Clicked",value);
            case 353:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Hd_Screen_Clicked",value);
            case 354:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Recommended_Thumbnail_Clicked",value);
            case 356:
                // Codes 356 to 367 use the Main_Screen_Icon category, including the sidebar and
                // pattern setting actions among them.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_ADNative_AD_Viewed",value);
            case 357:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_ADNative_AD_Operated",value);
            case 358:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_SpeedCharging_PowerOn",value);
            case 359:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_SpeedCharging_PowerOff",value);
            case 360:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Notification_SpeedCharging_Viewed",value);
            case 363:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Setting_Sidebar_Viewed",value);
            case 364:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Setting_Sidebar_Disable_Alert_BtnClicked",value);
            case 366:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Setting_PatternVisible_Clicked",value);
            case 367:
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","Setting_SpeedCharging_Clicked",value);
            case 370:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Showed",value);
            case 371:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Launcher_Thumbnail_Clicked",value);
            case 372:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Local_Clicked",value);
            case 373:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Local_LongPressed",value);
            case 374:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Local_Deleted",value);
            case 375:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Local_List_Clicked",value);
            case 376:
                // Notification as a category first appears here, with codes 376 to 379.
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Intruder_Viewed",value);
            case 377:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_DailyChanger_Viewed",value);
            case 378:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Charging_Viewed",value);
            case 379:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Charging_Clicked",value);
            case 380:
                // Code 380 uses Weather; the codes that follow, 381 to 384, go back to Setting.
                return new AnalyticsEvent("fastrack_locker","Weather","Weather_Load",value);
            case 381:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_List_Retry_Clicked",value);
            case 382:
                return new AnalyticsEvent("fastrack_locker","Setting","Theme_Launcher_guide_Clicked",value);
            case 383:
                return new AnalyticsEvent("fastrack_locker","Setting","Local_Showed",value);
            case 384:
                return new AnalyticsEvent("fastrack_locker","Setting","Homekey_Pressed",value);
            case 400:
                // Codes 400 to 404 form a run of wallpaper events; 385 to 399 have no case and
                // return null.
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Category_Type_Clicked",value);
            case 401:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Thumbnail_Clicked",value);
            case 402:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Detail_Set",value);
            case 403:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Detail_Screen_Clicked",value);
            case 404:
                return new AnalyticsEvent("fastrack_locker","Setting","Wallpaper_Local_LongPressed",value);
            case 500:
                // Codes 500 to 503 use Setting; 504 to 509 have no case and return null.
                return new AnalyticsEvent("fastrack_locker","Setting","Others_RateAlert_Showed",value);
            case 501:
                return new AnalyticsEvent("fastrack_locker","Setting","Others_MusicControl_Show",value);
            case 502:
                return new AnalyticsEvent("fastrack_locker","Setting","Others_Tab_Clicked",value);
            case 503:
                return new AnalyticsEvent("fastrack_locker","Setting","Others_App_Opened",value);

            case 510:
                // Guide events for codes 510 to 515 come in pairs, one for the guide being shown
                // and one for it being acted on.
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_CloseSystemLocker_Operate",value);
            case 511:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_CloseSystemLocker_Showed",value);
            case 512:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_ThemeWeekly_Operated",value);
            case 513:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_ThemeWeekly_Showed",value);
            case 514:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_NewTheme_Operated",value);
            case 515:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_NewTheme_Showed",value);

            case 516:
                return new AnalyticsEvent("fastrack_locker","Notification","Wallpaper_Daily_Guide_Viewed",value);

            case 517:
                return new AnalyticsEvent("fastrack_locker","Notification","Others_SystemLockerToast_Showed",value);
            case 518:
                return new AnalyticsEvent("fastrack_locker","Notification","Others_LockKey_Clicked_From_SystemLockerToast",value);
            case 519:
                return new AnalyticsEvent("fastrack_locker","Notification","Others_SystemLocker_Monitored",value);
            case 520:
                return new AnalyticsEvent("fastrack_locker","Notification","Password_SystemLockerSuspension_Clicked",value);
            case 521:
                return new AnalyticsEvent("fastrack_locker","Notification","Password_SystemLockerSuspension_Showed",value);

            case 522:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Badweather_Showed",value);
            case 523:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Badweather_Operated",value);
            case 524:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_CleanApps_Showed",value);
            case 525:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_CleanApps_Operated",value);
            case 526:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Lowpower_Operated",value);
            case 527:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_Guide_Lowpower_Showed",value);
            case 528:
                return new AnalyticsEvent("fastrack_locker","Notification","Wallpaper_Daily_Guide_Clicked",value);

            case 529:
                // Codes 529 to 539 use the Notification category except for 536, whose case sets
                // Control_Panel.
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_Boost_DeviceOptimalToast_Showed",value);
            case 530:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_Clicked",value);
            case 531:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_App_Shortcut_ToastMostApps_Showed",value);
            case 532:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_App_Shortcut_Done_Clicked",value);
            case 533:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_App_Shortcut_GuideLongPress_Showed",value);
            case 534:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_Boost_Clicked",value);

            case 535:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_Boost_ReleaseMemoryToast_Showed",value);

            case 536:
                // Code 536 is the one code in this run whose category is Control_Panel.
                return new AnalyticsEvent("fastrack_locker","Control_Panel","Toggle_Sound_Clicked",value);
            case 537:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_Vibration_Clickerd",value);
            case 538:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_SystemSettings_Clicked",value);
            case 539:
                return new AnalyticsEvent("fastrack_locker","Notification","Toggle_LockerSettings_Clicked",value);

            case 540:
                // Codes 540 to 544 cover charging and music control notifications, all under the
                // Notification category.
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_SpeedCharging_ChargingViewed_Operated",value);
            case 541:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_SpeedCharging_RemindedViewed_Operated",value);
            case 542:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_MusicControl_Voice_Draged",value);

            case 543:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_MusicControl_BrandPic_Clicked",value);
            case 544:
                return new AnalyticsEvent("fastrack_locker","Notification","Notification_MusicControl_Operated",value);

            case 545:
                return new AnalyticsEvent("fastrack_locker","Notification","Setting_Notification_Goback_Clicked",value);

            case 546:
                return new AnalyticsEvent("fastrack_locker","Notification","Setting_Notification_SelectApps_Clicked",value);
            case 547:
                return new AnalyticsEvent("fastrack_locker","Notification","Setting_Notification_SelectApps_App_Clicked",value);
            case 548:
                return new AnalyticsEvent("fastrack_locker","Notification","Setting_Notification_SelectApps_Goback_Clicked",value);

            case 549:
                return new AnalyticsEvent("fastrack_locker","Notification","Others_SystemLockeOperationGuide_Showed",value);
            case 550:
                return new AnalyticsEvent("fastrack_locker","Notification","Others_SystemLockerOperationGuide_Closed",value);
            case 551:
                // Codes 551 to 557 return to the Setting category; 558 and 559 have no case and
                // return null.
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Slidebar_Enable_Clicked",value);
            case 552:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Enable_Alert_Shown",value);
            case 553:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Enable_Alert_BtnClicked",value);
            case 554:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_WakeDuration_Clicked",value);
            case 555:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_WakeDuration_Confirm_Clicked",value);
            case 556:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_WakeDuration_Cancel_Clicked",value);
            case 557:
                return new AnalyticsEvent("fastrack_locker","Setting","Setting_Notification_PrivacyProtection_Clicked",value);
            case 560:
                // Code 560 uses Main_Screen_Icon, the same category as the other lock screen icon
                // codes near the top.
                return new AnalyticsEvent("fastrack_locker","Main_Screen_Icon","LockScreen_Flashlight_Clicked",value);
            case 1000:
                // Code 1000 and code 1001 are the highest codes handled; any larger code, and any
                // negative code or zero, reaches the final return null.
                return new AnalyticsEvent("fastrack_locker","Setting","DefaultThemeUniversal",value);
            case 1001:
                return new AnalyticsEvent("fastrack_locker","Setting","DefaultThemePolygon",value);

        }
        // Reached only when no case label equals the code, since every case returns before the
        // switch ends. The result is null, so a caller that reads a field of the result without
        // checking it first gets a NullPointerException.
        return null;
    }
}
