package com.solrivo.library;

public final class R {
    public static final class attr {
        /**
		 * <p>Sets the camera bearing for the map. (shortcut for camera bearing)
         *
		 *
		 * <p>Must be a floating point value, such as "<code>1.2</code>".
		 * 
		 * @attr name com.solrivo.library:cameraBearing
		 */
        public static final int cameraBearing = 2130771969;
        /**
		 * <p>Sets the camera target for the map. (shortcut for camera target)
         *
		 *
		 * <p>Must be a floating point value, such as "<code>1.2</code>".
		 * 
		 * @attr name com.solrivo.library:cameraTargetLat
		 */
        public static final int cameraTargetLat = 2130771970;
        /**
		 * @attr name com.solrivo.library:cameraTargetLng
		 */
        public static final int cameraTargetLng = 2130771971;
        /**
		 * <p>Sets the camera tilt for the map. (shortcut for camera tilt)
         *
		 *
		 * <p>Must be a floating point value, such as "<code>1.2</code>".
		 * 
		 * @attr name com.solrivo.library:cameraTilt
		 */
        public static final int cameraTilt = 2130771972;
        /**
		 * <p>Sets the camera zoom for the map. (shortcut for camera zoom)
         *
		 *
		 * <p>Must be a floating point value, such as "<code>1.2</code>".
		 * 
		 * @attr name com.solrivo.library:cameraZoom
		 */
        public static final int cameraZoom = 2130771973;
        /**
		 * <p>Sets the basemap type for the map.
		 * 
		 * @attr name com.solrivo.library:mapType
		 */
        public static final int mapType = 2130771968;
        /**
		 * <p>Sets the preference for whether the compass should be shown or not. (shortcut for
		 * UiSettings.compassEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiCompass
		 */
        public static final int uiCompass = 2130771974;
        /**
		 * <p>Sets the preference for whether rotate gestures should be enabled or not.
		 * (shortcut for UiSettings.rotateGesturesEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiRotateGestures
		 */
        public static final int uiRotateGestures = 2130771975;
        /**
		 * <p>Sets the preference for whether scroll gestures should be enabled or not.
		 * (shortcut for UiSettings.scrollGesturesEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiScrollGestures
		 */
        public static final int uiScrollGestures = 2130771976;
        /**
		 * <p>Sets the preference for whether tilt gestures should be enabled or not.
		 * (shortcut for UiSettings.tiltGesturesEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiTiltGestures
		 */
        public static final int uiTiltGestures = 2130771977;
        /**
		 * <p>Sets the preference for whether zoom controls should be displayed or not.
		 * (shortcut for UiSettings.zoomControlsEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiZoomControls
		 */
        public static final int uiZoomControls = 2130771978;
        /**
		 * <p>Sets the preference for whether zoom gestures should be enabled or not.
		 * (shortcut for UiSettings.zoomGesturesEnabled)
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:uiZoomGestures
		 */
        public static final int uiZoomGestures = 2130771979;
        /**
		 * <p>Use map view lifecycle.
         *
		 *
		 * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		 * 
		 * @attr name com.solrivo.library:useViewLifecycle
		 */
        public static final int useViewLifecycle = 2130771980;
        /**
		 * @attr name com.solrivo.library:zOrderOnTop
		 */
        public static final int zOrderOnTop = 2130771981;
    }
    public static final class drawable {
        public static final int admin_battery_charge_1=0x7f020000;
        public static final int admin_battery_charge_2=0x7f020001;
        public static final int admin_battery_charge_3=0x7f020002;
        public static final int admin_battery_charge_4=0x7f020003;
        public static final int anim_battery_charge=0x7f020004;
        public static final int bkg_button=0x7f020005;
        public static final int btn_seek_bar=0x7f020006;
        public static final int btn_seek_bar_pause=0x7f020007;
        public static final int btn_seek_bar_play=0x7f020008;
        public static final int floating_screen=0x7f020009;
        public static final int ic_jog_dial_sound_on=0x7f02000b;
        public static final int ic_lock_ringer_on=0x7f02000d;
        public static final int ic_lock_silent_mode_off=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int seek_bar=0x7f020010;
        public static final int speaker=0x7f020011;
        public static final int speakerdk32x32=0x7f020012;
        public static final int splashscreen=0x7f020013;
        public static final int solrivo=0x7f020014;
    }
    public static final class id {
        public static final int backGround=0x7f05001d;
        public static final int battery_image=0x7f050015;
        public static final int battery_layout=0x7f050008;
        public static final int btn_play_pause=0x7f050007;
        public static final int btn_update=0x7f050011;
        public static final int button1=0x7f050012;
        public static final int exit_button=0x7f050010;
        public static final int hybrid=0x7f050004;
        public static final int icon=0x7f050017;
        public static final int icon_image=0x7f050014;
        public static final int imageView1=0x7f05001b;
        public static final int layout_player=0x7f050005;
        public static final int level_text=0x7f050016;
        public static final int more=0x7f05001a;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int satellite=0x7f050002;
        public static final int seekBar1=0x7f05001c;
        public static final int seek_bar=0x7f050006;
        public static final int snippet=0x7f050019;
        public static final int start_button=0x7f050013;
        public static final int status_text=0x7f050009;
        public static final int terrain=0x7f050003;
        public static final int title=0x7f050018;
        public static final int tour_details=0x7f05000a;
        public static final int zapk_ver=0x7f05000d;
        public static final int zlib_ver=0x7f05000f;
        public static final int zloc_ver=0x7f05000e;
        public static final int ztour_ver=0x7f05000b;
        public static final int ztriggers_ver=0x7f05000c;
    }
    public static final class layout {
        public static final int audio_player=0x7f030000;
        public static final int charging_content=0x7f030001;
        public static final int gm_info=0x7f030002;
        public static final int list_info=0x7f030003;
        public static final int media_volume_control=0x7f030004;
        public static final int screen_saver=0x7f030005;
        public static final int update_view=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f060011;
        public static final int auth_client_availability_notification_title=0x7f06000e;
        public static final int auth_client_play_services_err_notification_msg=0x7f06000f;
        public static final int auth_client_requested_by_msg=0x7f060010;
        public static final int charging_exit=0x7f060017;
        public static final int charging_level_unknown=0x7f060015;
        public static final int charging_start=0x7f060016;
        public static final int charging_status_charging=0x7f060012;
        public static final int charging_status_discharging=0x7f060013;
        public static final int charging_status_full=0x7f06001e;
        public static final int charging_status_unknown=0x7f060014;
        public static final int charging_status_update=0x7f06001f;
        public static final int charging_status_upload=0x7f060020;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text_long=0x7f06000d;
        public static final int created_by=0x7f060018;
        public static final int language_children=0x7f06001d;
        public static final int language_english=0x7f060019;
        public static final int language_french=0x7f06001a;
        public static final int language_german=0x7f06001b;
        public static final int language_spanish=0x7f06001c;
        public static final int weather_dialog_loading=0x7f060021;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a HelloGallery.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #HelloGallery_android_galleryItemBackground android:galleryItemBackground}</code></td><td></td></tr>
         * </table>
         * @see #HelloGallery_android_galleryItemBackground
         */
        public static final int[] HelloGallery = {
            0x0101004c
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
         * attribute's value can be found in the {@link #HelloGallery} array.
         *
         * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * @attr name android:galleryItemBackground
         */
        public static final int HelloGallery_android_galleryItemBackground = 0;
        /**
         * The set of attributes for a map. These attributes may be specified by a map fragment
         * tag or as options to a
         * <code>com.google.android.gms.maps.MapView</code>.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MapAttrs_cameraBearing com.solrivo.library:cameraBearing}</code></td><td>Sets the camera bearing for the map.</td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTargetLat com.solrivo.library:cameraTargetLat}</code></td><td>Sets the camera target for the map.</td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTargetLng com.solrivo.library:cameraTargetLng}</code></td><td></td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraTilt com.solrivo.library:cameraTilt}</code></td><td>Sets the camera tilt for the map.</td></tr>
         * <tr><td><code>{@link #MapAttrs_cameraZoom com.solrivo.library:cameraZoom}</code></td><td>Sets the camera zoom for the map.</td></tr>
         * <tr><td><code>{@link #MapAttrs_mapType com.solrivo.library:mapType}</code></td><td>Sets the basemap type for the map.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiCompass com.solrivo.library:uiCompass}</code></td><td>Sets the preference for whether the compass should be shown or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiRotateGestures com.solrivo.library:uiRotateGestures}</code></td><td>Sets the preference for whether rotate gestures should be enabled or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiScrollGestures com.solrivo.library:uiScrollGestures}</code></td><td>Sets the preference for whether scroll gestures should be enabled or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiTiltGestures com.solrivo.library:uiTiltGestures}</code></td><td>Sets the preference for whether tilt gestures should be enabled or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiZoomControls com.solrivo.library:uiZoomControls}</code></td><td>Sets the preference for whether zoom controls should be displayed or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_uiZoomGestures com.solrivo.library:uiZoomGestures}</code></td><td>Sets the preference for whether zoom gestures should be enabled or not.</td></tr>
         * <tr><td><code>{@link #MapAttrs_useViewLifecycle com.solrivo.library:useViewLifecycle}</code></td><td>Use map view lifecycle.</td></tr>
         * <tr><td><code>{@link #MapAttrs_zOrderOnTop com.solrivo.library:zOrderOnTop}</code></td><td></td></tr>
         * </table>
         * @see #MapAttrs_cameraBearing
         * @see #MapAttrs_cameraTargetLat
         * @see #MapAttrs_cameraTargetLng
         * @see #MapAttrs_cameraTilt
         * @see #MapAttrs_cameraZoom
         * @see #MapAttrs_mapType
         * @see #MapAttrs_uiCompass
         * @see #MapAttrs_uiRotateGestures
         * @see #MapAttrs_uiScrollGestures
         * @see #MapAttrs_uiTiltGestures
         * @see #MapAttrs_uiZoomControls
         * @see #MapAttrs_uiZoomGestures
         * @see #MapAttrs_useViewLifecycle
         * @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#cameraBearing}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the camera bearing for the map. (shortcut for camera bearing)
         *
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * @attr name com.solrivo.library:cameraBearing
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#cameraTargetLat}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the camera target for the map. (shortcut for camera target)
         *
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * @attr name com.solrivo.library:cameraTargetLat
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#cameraTargetLng}
         * attribute's value can be found in the {@link #MapAttrs} array.
         * @attr name com.solrivo.library:cameraTargetLng
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#cameraTilt}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the camera tilt for the map. (shortcut for camera tilt)
         *
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * @attr name com.solrivo.library:cameraTilt
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#cameraZoom}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the camera zoom for the map. (shortcut for camera zoom)
         *
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         * @attr name com.solrivo.library:cameraZoom
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#mapType}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the basemap type for the map.
         *
         * <p>Must be a one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>none</code></td><td>0</td><td>No basemap tiles.</td></tr>
         * <tr><td><code>normal</code></td><td>1</td><td>Basic maps.</td></tr>
         * <tr><td><code>satellite</code></td><td>2</td><td>Satellite maps with no labels.</td></tr>
         * <tr><td><code>terrain</code></td><td>3</td><td>Terrain maps.</td></tr>
         * <tr><td><code>hybrid</code></td><td>4</td><td>Satellite maps with a transparent
         *  			layer of major streets.</td></tr>
         * </table>
         * @attr name com.solrivo.library:mapType
         */
        public static final int MapAttrs_mapType = 0;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiCompass}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether the compass should be shown or not. (shortcut for
         * UiSettings.compassEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiCompass
         */
        public static final int MapAttrs_uiCompass = 6;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiRotateGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether rotate gestures should be enabled or not.
         * (shortcut for UiSettings.rotateGesturesEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiRotateGestures
         */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiScrollGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether scroll gestures should be enabled or not.
         * (shortcut for UiSettings.scrollGesturesEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiScrollGestures
         */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiTiltGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether tilt gestures should be enabled or not.
         * (shortcut for UiSettings.tiltGesturesEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiTiltGestures
         */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiZoomControls}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether zoom controls should be displayed or not.
         * (shortcut for UiSettings.zoomControlsEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiZoomControls
         */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#uiZoomGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Sets the preference for whether zoom gestures should be enabled or not.
         * (shortcut for UiSettings.zoomGesturesEnabled)
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:uiZoomGestures
         */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#useViewLifecycle}
         * attribute's value can be found in the {@link #MapAttrs} array.
         *
         * <p>Use map view lifecycle.
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * @attr name com.solrivo.library:useViewLifecycle
         */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
         * <p>This symbol is the offset where the {@link com.solrivo.library.R.attr#zOrderOnTop}
         * attribute's value can be found in the {@link #MapAttrs} array.
         * @attr name com.solrivo.library:zOrderOnTop
         */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
