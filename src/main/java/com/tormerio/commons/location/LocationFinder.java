/*
 * Finds the device's position and then the place names around it, reporting both steps to one
 * listener. request() picks either a device fix, falling back to the platform's last known fix, a
 * fix saved in preferences and a preset default, or a server lookup that posts nearby cell data
 * and decrypts an AES reply. When coordinates are found they go into location, onResult fires, and
 * reverseGeocode fills the name fields and cityCenter on a worker thread before onComplete. The
 * Handler made in request() carries worker-thread outcomes back, and stop() detaches the listener.
 */
package com.tormerio.commons.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;

import com.tormerio.app.analytics.AppEventLogger;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.http.HttpConstants.Method;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFinder {
    private final static String TAG = LocationListener2.class.getSimpleName();

    /**
     * Selects the lookup path in request(): DEVICE starts a device fix, and every other value,
     * NO_VALUE included, takes the server path.
     */
    public static enum RequestType {
        NO_VALUE(-1), IP(0), DEVICE(1);

        private int code = -1;
        static HashMap<String, Integer> codes = new HashMap<String, Integer>();
        static {
            codes.put("", -1);
            codes.put("ip", 0);
            codes.put("device", 1);
        }

        RequestType(int code) {
            this.code = code;
        }
    };

    /**
     * Where the server says its coordinates came from, read from the optional "source" field of
     * its reply.
     */
    public static enum LocationOrigin {
        NO_VALUE(-1), IP(0), CELL(1);

        private int code = -1;
        static HashMap<String, Integer> codes = new HashMap<String, Integer>();
        static {
            codes.put("", -1);
            codes.put("ip", 0);
            codes.put("cell", 1);
        }

        LocationOrigin(int code) {
            this.code = code;
        }

        /**
         * Maps -1, 0 and 1 to their constants; any other code falls back to IP rather than
         * NO_VALUE.
         */
        public static LocationOrigin fromCode(int code) {
            switch (code) {
            case -1:
                return NO_VALUE;
            case 0:
                return IP;
            case 1:
                return CELL;
            default:
                return IP;
            }
        }

        /**
         * Null or empty text gives NO_VALUE, a string absent from codes gives IP, and a known
         * string goes through fromCode, so "cell" yields CELL.
         */
        public static LocationOrigin fromString(String codeString) {
            if (TextUtils.isEmpty(codeString))
                return NO_VALUE;

            Integer code = codes.get(codeString);
            if (code == null)
                return IP;

            return fromCode(code);
        }
    };

    /**
     * Records which step supplied the current location: a fresh fix, the platform's last known
     * fix, the fix saved by saveLastAppLocation, or defaultLocation; NO_VALUE when every step
     * failed.
     */
    public static enum LocationSource {
        NO_VALUE(-1), GPS(0), LAST_KNOW(1), LAST_APP(2), DEFAULT(3);
        private int value = -1;

        LocationSource(int value) {
            this.value = value;
        }
    };

    /**
     * A lookup normally produces onResult once coordinates are known or have failed, then
     * onComplete when the place-name step ends; both pass this finder so the caller can read
     * getLocation() and the name getters.
     */
    public interface LocationListener2 {
        void onResult(boolean success, LocationFinder locationFinder);

        void onComplete(boolean success, LocationFinder locationFinder);
    };

    /**
     * locationType and addressType are only compared in notifyListener: passing locationType (0)
     * calls onResult, any other value calls onComplete.
     */
    private int locationType = 0;
    private int addressType = 1;
    /**
     * Created in request() on the calling thread, which must have a Looper; worker threads post
     * their outcome through it.
     */
    private Handler handler = null;
    private LocationListener2 listener;
    private Context context;
    /**
     * Non-null only while a device fix is running; requestDeviceLocation uses it as a guard
     * against starting a second one, and it is cleared in each provider callback and in stop().
     */
    private LocationProvider locationProvider;
    private Location location;
    /**
     * Coordinates chosen by pickCityCenter; reset to null when each reverse geocode starts and
     * filled only if that lookup succeeds.
     */
    private Location cityCenter;
    /**
     * Last-resort coordinates for both lookup paths when every other source fails; while null,
     * those paths report failure instead.
     */
    private Location defaultLocation;
    private LocationOrigin origin = LocationOrigin.NO_VALUE;
    private LocationSource source;
    /**
     * Passed to the provider only when zero or more, so -1 leaves the provider's own timeout in
     * place.
     */
    private int timeout = -1;
    /**
     * Raw offset of the default time zone in seconds, set on each request(); an offset of
     * 3,600,000 ms for UTC+1 gives 3600. Daylight saving is not included.
     */
    private int timeZoneOffset;

    private String city;
    private String neighborhood;
    private String sublocality;
    private String state;
    private String country;
    private String countryCode;

    private static int[] gsmNetworkTypes = { TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_UMTS };

    @SuppressLint("InlinedApi")
    private static int[] cdmaNetworkTypes = { TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_LTE };

    /**
     * One cell as sent to the location server; a field left at -1, or radio left empty, means the
     * value was not available and buildCellJson omits it.
     */
    private class CellRecord {
        public int mcc;
        public int mnc;
        public int lac;
        public int cid;
        public String radio;

        public CellRecord(int mcc, int mnc, int lac, int cid, String radio) {
            this.mcc = mcc;
            this.mnc = mnc;
            this.lac = lac;
            this.cid = cid;
            this.radio = radio;
        }

        @Override
        public String toString() {
            // Multi-line form used for debug logging in buildCellJson.
            return "mcc: " + this.mcc + "\n" + "mnc: " + this.mnc + "\n" + "lac: " + this.lac + "\n" + "cid: " + this.cid + "\n" + "radio: "
                    + this.radio;
        }
    };

    /**
     * Returns the coordinates the last lookup settled on, or null before any lookup.
     */
    public Location getLocation() {
        return location;
    }

    public LocationFinder(Context context) {
        this.context = context;
    }

    /**
     * Synchronized with stop(), so a callback either sees the listener before stop() clears it or
     * not at all; a null listener silently drops the result.
     */
    private synchronized void notifyListener(boolean success, int type) {
        if (listener == null)
            return;

        if (type == locationType) {
            listener.onResult(success, this);
        } else {
            listener.onComplete(success, this);
        }
    }

    /**
     * Each name getter maps null to an empty string, so callers get "" rather than null for a
     * field that was never filled.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public String getNeighborhood() {
        return neighborhood == null ? "" : neighborhood;
    }

    public String getSublocality() {
        return sublocality == null ? "" : sublocality;
    }

    public String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }

    /**
     * apiLevel 2 reads every visible cell through getAllCellInfo, which exists from Jelly Bean MR1
     * on; older systems get null so buildCellJson moves to level 1. Any other apiLevel merges the
     * serving GSM or CDMA cell and its neighbours from the legacy calls. A null list from
     * getAllCellInfo gives an empty list.
     */
    private List<CellRecord> getCellRecords(int apiLevel) {
        List<CellRecord> list = new ArrayList<LocationFinder.CellRecord>();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = manager.getNetworkType();
        Logger.debug(TAG, "NetworkType = " + networkType);

        if (apiLevel == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<CellInfo> cellInfoList = manager.getAllCellInfo();
                if (cellInfoList == null)
                    return list;

                Logger.debug(TAG, "all cells count: " + cellInfoList.size());
                for (int i = 0; i < cellInfoList.size(); i++) {
                    CellInfo tmp = cellInfoList.get(i);
                    int mcc = -1;
                    int mnc = -1;
                    int lac = -1;
                    int cid = -1;
                    // Each cell starts with -1 fields and an empty radio, so a CellInfo subtype
                    // not matched below still produces a record with every field unknown.
                    String radio = "";

                    if (tmp instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) tmp;

                        mcc = cellInfoGsm.getCellIdentity().getMcc();
                        mnc = cellInfoGsm.getCellIdentity().getMnc();
                        lac = cellInfoGsm.getCellIdentity().getLac();
                        cid = cellInfoGsm.getCellIdentity().getCid();

                        radio = "gsm";
                    } else if (tmp instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) tmp;

                        mcc = cellInfoLte.getCellIdentity().getMcc();
                        mnc = cellInfoLte.getCellIdentity().getMnc();
                        // LTE has no LAC, so the tracking area code fills that slot and the cell
                        // identity fills cid.
                        lac = cellInfoLte.getCellIdentity().getTac();
                        cid = cellInfoLte.getCellIdentity().getCi();

                        radio = "lte";
                    } else if (tmp instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) tmp;

                        // CDMA identities carry no MCC, so it is taken from the first three digits
                        // of the operator code; a shorter or non-numeric code leaves it at -1, the
                        // latter also logging an event.
                        if (manager.getNetworkOperator().length() >= 3) {
                            try {
                                mcc = Integer.parseInt(manager.getNetworkOperator().substring(0, 3));
                            } catch (Exception e) {
                                mcc = -1;
                                AppEventLogger.logEvent("HSLocationException", "type", "getCellIDInfoList2", "msg", "getCellIDInfoList2-"
                                        + manager.getNetworkOperator());
                            }
                        }

                        // System ID, network ID and base station ID stand in for mnc, lac and cid.
                        mnc = cellInfoCdma.getCellIdentity().getSystemId();
                        lac = cellInfoCdma.getCellIdentity().getNetworkId();
                        cid = cellInfoCdma.getCellIdentity().getBasestationId();

                        radio = "cdma";
                    } else if (tmp instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) tmp;

                        mcc = cellInfoWcdma.getCellIdentity().getMcc();
                        mnc = cellInfoWcdma.getCellIdentity().getMnc();
                        lac = cellInfoWcdma.getCellIdentity().getLac();
                        cid = cellInfoWcdma.getCellIdentity().getCid();

                        radio = "wcdma";
                    }

                    CellRecord cellRecord = new CellRecord(mcc, mnc, lac, cid, radio);
                    list.add(cellRecord);
                }

                return list;
            } else
                return null;
        } else {
            // Normally only one of these yields a list, since each checks the concrete type of
            // getCellLocation(); the other returns null and is skipped.
            List<CellRecord> gsmCellRecords = getGsmCells(manager, networkType);
            List<CellRecord> cdmaCellRecords = getCdmaCells(manager, networkType);

            if (gsmCellRecords != null)
                list.addAll(gsmCellRecords);
            if (cdmaCellRecords != null)
                list.addAll(cdmaCellRecords);
        }

        return list;
    }

    /**
     * Builds the serving cell plus each neighbour reported by getNeighboringCellInfo; returns null
     * when the current cell location is not a GsmCellLocation.
     */
    private List<CellRecord> getGsmCells(TelephonyManager manager, int networkType) {
        List<CellRecord> list = new ArrayList<LocationFinder.CellRecord>();

        if (!(manager.getCellLocation() instanceof GsmCellLocation))
            return null;

        GsmCellLocation gsmCell = (GsmCellLocation) manager.getCellLocation();
        if (gsmCell == null) {
            Logger.debug(TAG, "GsmCellLocation is null");
            return null;
        }

        int lac = gsmCell.getLac();
        int mcc = -1;
        int mnc = -1;
        int cid = -1;
        String radio = "gsm";

        // The operator code is MCC followed by MNC: for "310260", mcc becomes 310 and, because the
        // length is at least 5, mnc becomes 260. A parse failure resets that part to -1 and logs
        // the raw code.
        if (manager.getNetworkOperator().length() >= 3) {
            try {
                mcc = Integer.parseInt(manager.getNetworkOperator().substring(0, 3));
            } catch (Exception e) {
                mcc = -1;
                AppEventLogger.logEvent("HSLocationException", "type", "getGsmCellList1", "msg",
                        "getGsmCellList1-" + manager.getNetworkOperator());
            }
        }

        if (manager.getNetworkOperator().length() >= 5) {
            try {
                mnc = Integer.parseInt(manager.getNetworkOperator().substring(3));
            } catch (Exception e) {
                mnc = -1;
                AppEventLogger.logEvent("HSLocationException", "type", "getGsmCellList2", "msg",
                        "getGsmCellList2-" + manager.getNetworkOperator());
            }
        }

        cid = gsmCell.getCid();

        // Radio follows the network type, not the cell class: LTE and UMTS override the default
        // "gsm".
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
            radio = "lte";
        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS)
            radio = "umts";

        CellRecord cellRecord = new CellRecord(mcc, mnc, lac, cid, radio);
        list.add(cellRecord);

        // Neighbours reuse the serving cell's mcc, mnc, lac and radio and differ only in cid; a
        // null list leaves just the serving cell.
        List<NeighboringCellInfo> neighboringCellInfos = manager.getNeighboringCellInfo();
        if (neighboringCellInfos == null)
            return list;

        Logger.debug(TAG, "gsm neighbor cells count: " + neighboringCellInfos.size());
        for (int i = 0; i < neighboringCellInfos.size(); i++) {
            NeighboringCellInfo tmp = neighboringCellInfos.get(i);
            cid = tmp.getCid();
            CellRecord cellRecord2 = new CellRecord(mcc, mnc, lac, cid, radio);
            list.add(cellRecord2);
        }

        return list;
    }

    /**
     * CDMA counterpart of getGsmCells: returns null unless the current cell location is a
     * CdmaCellLocation.
     */
    private List<CellRecord> getCdmaCells(TelephonyManager manager, int networkType) {
        List<CellRecord> list = new ArrayList<LocationFinder.CellRecord>();

        if (!(manager.getCellLocation() instanceof CdmaCellLocation))
            return null;

        CdmaCellLocation cdmaCell = (CdmaCellLocation) manager.getCellLocation();
        if (cdmaCell == null) {
            Logger.debug(TAG, "CdmaCellLocation is null");
            return null;
        }

        // The CDMA network ID fills the lac slot, the system ID the mnc slot and the base station
        // ID the cid slot.
        int lac = cdmaCell.getNetworkId();
        int mcc = -1;
        int mnc = -1;
        int cid = -1;
        String radio = "cdma";

        if (manager.getNetworkOperator().length() >= 3) {
            try {
                mcc = Integer.parseInt(manager.getNetworkOperator().substring(0, 3));
            } catch (Exception e) {
                mcc = -1;
                AppEventLogger.logEvent("HSLocationException", "type", "getCdmaCellList1", "msg",
                        "getCdmaCellList1-" + manager.getNetworkOperator());
            }
        }

        // A parse failure sets mnc to 0, which passes the range check in buildCellJson and is
        // sent.
        try {
            mnc = Integer.parseInt(String.valueOf(cdmaCell.getSystemId()));
        } catch (Exception e) {
            mnc = 0;
            AppEventLogger.logEvent("HSLocationException", "type", "getCdmaCellList2", "msg",
                    "getCdmaCellList2-" + cdmaCell.getSystemId());
        }

        cid = cdmaCell.getBaseStationId();

        // Only LTE changes the radio; any other network type keeps "cdma".
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
            radio = "lte";

        CellRecord cellRecord = new CellRecord(mcc, mnc, lac, cid, radio);
        list.add(cellRecord);

        List<NeighboringCellInfo> neighboringCellInfos = manager.getNeighboringCellInfo();
        if (neighboringCellInfos == null)
            return list;

        Logger.debug(TAG, "cdma neighbor cells count: " + neighboringCellInfos.size());
        for (int i = 0; i < neighboringCellInfos.size(); i++) {
            NeighboringCellInfo tmp = neighboringCellInfos.get(i);
            cid = tmp.getCid();
            CellRecord cellRecord2 = new CellRecord(mcc, mnc, lac, cid, radio);
            list.add(cellRecord2);
        }

        return list;
    }

    /**
     * Starts one lookup. Must be called on a thread with a Looper because callbacks are posted
     * through the Handler made here; calling it again replaces the handler and listener that later
     * posts and callbacks use.
     */
    public void request(LocationFinder.RequestType type, LocationFinder.LocationListener2 listener) {
        handler = new Handler();

        this.listener = listener;
        TimeZone aTimeZone = TimeZone.getDefault();
        timeZoneOffset = aTimeZone.getRawOffset() / 1000;

        if (type == LocationFinder.RequestType.DEVICE) {
            // start getting device location
            requestDeviceLocation();
        } else {
            // start getting IP/cell location
            requestIpLocation();
            Logger.debug(TAG, "start getting IP/Cell/Wifi location.");
        }
    }

    /**
     * Tries sources in a fixed order: the platform's last known fix, then the fix saved by
     * saveLastAppLocation, then defaultLocation. The first non-null one becomes location, source
     * records which it was, onResult(true) fires and reverse geocoding starts; if all are null
     * both callbacks report false and location keeps its previous value.
     */
    private void fallbackLocation() {
        Location tmpLocation = LocationProvider.getLastKnownLocation();
        if (tmpLocation != null) {
            location = tmpLocation;
            Logger.debug(TAG, "Get Device Location Succeeds, start reversing.");
            source = LocationSource.LAST_KNOW;
            notifyListener(true, locationType);
            reverseGeocode(location);
        } else {
            tmpLocation = loadLastAppLocation();
            if (tmpLocation != null) {
                location = tmpLocation;
                Logger.debug(TAG, "Get Last APP Device Location From Cache, start reversing.");
                source = LocationSource.LAST_APP;
                notifyListener(true, locationType);
                reverseGeocode(location);
            } else if (defaultLocation != null) {
                location = defaultLocation;
                Logger.debug(TAG, "Get Default Location From Cache, start reversing.");
                source = LocationSource.DEFAULT;
                notifyListener(true, locationType);
                reverseGeocode(location);
            } else {
                source = LocationSource.NO_VALUE;
                notifyListener(false, locationType);
                notifyListener(false, addressType);
                Logger.debug(TAG, "Get Device Location Failed with NULL location.");
            }
        }

    }

    /**
     * Returns without any callback if a device fix is already running. When both the GPS and
     * network providers are disabled it goes straight to fallbackLocation.
     */
    private void requestDeviceLocation() {
        if (locationProvider != null)
            return;

        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProviderEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && !networkProviderEnabled) {
            // Posting rather than calling directly delivers the fallback callbacks after request()
            // has returned, on this thread's Looper.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    fallbackLocation();
                }
            });

            return;
        }

        // A fresh provider per attempt; the field is nulled again in each callback below.
        locationProvider = new LocationProvider(context);

        if (timeout >= 0)
            locationProvider.setTimeout(timeout);

        locationProvider.requestLocation(new GpsLocationListener() {

            @Override
            public void onLocationReceived(Location location) {
                // A null fix is handled like a failure. In both branches the provider is stopped
                // and the field cleared before the listener hears anything, so a listener that
                // calls request() again from its callback can start a new fix.
                if (location == null) {
                    // Get Device Location Failed
                    locationProvider.stop();
                    locationProvider = null;
                    fallbackLocation();

                } else {
                    // Got the location!
                    locationProvider.stop();
                    locationProvider = null;
                    Logger.debug(TAG, "Get Device Location Succeeds, start reversing.");
                    LocationFinder.this.location = location;
                    source = LocationSource.GPS;
                    notifyListener(true, locationType);
                    reverseGeocode(location);

                    // Only a fresh fix is saved, after reverse geocoding has started; fallback
                    // sources are never written back.
                    saveLastAppLocation(location);
                }
            }

            @Override
            public void onLocationFailed(String reason) {
                // Get Device Location Failed
                Logger.debug(TAG, "Get Device Location Failed.");
                locationProvider.stop();
                locationProvider = null;
                fallbackLocation();
            }

        });
    }

    /**
     * Latitude and longitude are narrowed to float, which keeps about seven significant digits, so
     * 48.8583701 may come back as about 48.85837. The provider string doubles as the marker that a
     * fix was saved.
     */
    private void saveLastAppLocation(Location location) {
        Preferences prefs = Preferences.getDefault();

        prefs.putString("LastAppDeviceLocationProvider", location.getProvider());
        prefs.putLong("LastAppDeviceLocationTime", location.getTime());
        prefs.putFloat("LastAppDeviceLocationLatitude", (float) location.getLatitude());
        prefs.putFloat("LastAppDeviceLocationLongitude", (float) location.getLongitude());
    }

    /**
     * Returns null when no provider name was saved. The coordinate defaults 91 and 181 lie outside
     * valid latitude and longitude ranges and the time defaults to 0; they only appear if the
     * provider key exists without the others.
     */
    private Location loadLastAppLocation() {
        Preferences prefs = Preferences.getDefault();
        String provider = prefs.getString("LastAppDeviceLocationProvider", "");

        if (TextUtils.isEmpty(provider))
            return null;

        Location location = new Location(provider);

        location.setLatitude(prefs.getFloat("LastAppDeviceLocationLatitude", 91.0F));
        location.setLongitude(prefs.getFloat("LastAppDeviceLocationLongitude", 181.0F));
        location.setTime(prefs.getLong("LastAppDeviceLocationTime", 0L));

        Logger.debug("Get Last App Device Location: Latitude = " + prefs.getFloat("LastAppDeviceLocationLatitude", 91.0F) + ", Longitude = "
                + prefs.getFloat("LastAppDeviceLocationLongitude", 181.0F));

        return location;
    }

    /**
     * Prefers the full cell list and falls back to the legacy serving-plus-neighbour list when
     * that is null or empty; returns null when neither finds a cell. Each record becomes an object
     * holding only the fields that are set, so a record with nothing known becomes an empty
     * object. A JSONException drops just that cell.
     */
    private JSONArray buildCellJson() {
        List<CellRecord> list = getCellRecords(2);
        if (list == null || list.isEmpty())
            list = getCellRecords(1);
        if (list == null || list.isEmpty())
            return null;

        JSONArray cellRecordArray = new JSONArray();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject cellRecord = new JSONObject();

                try {
                    CellRecord record = list.get(i);
                    if (record != null) {
                        Logger.debug(TAG, record.toString());
                        if (!TextUtils.isEmpty(record.radio))
                            cellRecord.put("radio", record.radio);
                        // The -1 defaults fail these checks, and so does Integer.MAX_VALUE, which
                        // the platform reports for unavailable identity values.
                        if (record.mcc >= 0 && record.mcc < Integer.MAX_VALUE)
                            cellRecord.put("mcc", record.mcc);
                        if (record.mnc >= 0 && record.mnc < Integer.MAX_VALUE)
                            cellRecord.put("mnc", record.mnc);
                        if (record.lac >= 0 && record.lac < Integer.MAX_VALUE)
                            cellRecord.put("lac", record.lac);
                        if (record.cid >= 0 && record.cid < Integer.MAX_VALUE)
                            cellRecord.put("cid", record.cid);
                    }

                    cellRecordArray.put(cellRecord);
                } catch (JSONException e) {
                    // skip this cell
                }
            }
        }

        return cellRecordArray;
    }

    /**
     * Adds a trailing slash when missing, so a configured base ending in "geo" becomes "geo/".
     */
    private String getIpLocationUrl() {
        String url = ConfigManager.getString("libCommons", "LocationManager", "IPLocationServerURL");

        if (!url.endsWith("/"))
            url += "/";

        return url;
    }

    /**
     * Runs the server lookup on a new thread. Whatever happens, the finally block stores the
     * outcome in location and origin and posts to handler, which reports the server fix,
     * substitutes defaultLocation, or reports failure on both callbacks. The returns inside try
     * and catch still pass through finally.
     */
    private void requestIpLocation() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                Location tmpLocation = null;
                LocationOrigin tmpLocationOrigin = LocationOrigin.NO_VALUE;

                boolean success = false;
                JSONArray cellRecordArray = null;

                try {
                    // A failure while collecting cells is only logged; the request then goes out
                    // without cell data.
                    cellRecordArray = buildCellJson();
                } catch (Exception e) {
                    AppEventLogger.logEvent("HSLocationException", "type", "CellInfoArrayError", "msg", "CellInfoArrayError-" + e);
                }

                try {
                    JSONObject aResponse;
                    String ipLocationServerURL = getIpLocationUrl();
                    Logger.verbose("ipLocationServerURL= " + ipLocationServerURL);
                    HttpRequest request = new HttpRequest(ipLocationServerURL, Method.POST);
                    // The body is a single form field, data={"cell":[...]}, sent only when at
                    // least one cell was found.
                    if (cellRecordArray != null && cellRecordArray.length() > 0) {
                        JSONObject geoJson = new JSONObject();
                        geoJson.put("cell", cellRecordArray);

                        Logger.debug(TAG, "get request data: " + geoJson.toString());
                        String tmp = "data=" + geoJson.toString();
                        request.setPostData(tmp);
                    }

                    // fetch location json from ip location server
                    request.connect();
                    if (!request.isSucceeded()) {
                        Logger.debug(TAG, "Non-200 response code: " + request.getResponseCode() + request.getError().toString());
                        return;
                    }

                    String encryptedString = request.getBodyString();
                    Logger.debug(TAG, "encryptedString = " + encryptedString);
                    // The body is Base64 text decrypted with the configured key; decrypt returns
                    // null for a key that is not 16 characters, and the toString call below then
                    // throws into the catch.
                    String decryptedString = decrypt(encryptedString, ConfigManager.getString("libCommons", "LocationManager", "IPLocationKey"));
                    Logger.verbose(TAG, "decryptedString = " + decryptedString);

                    aResponse = new JSONObject(decryptedString.toString());
                    // Coordinates are accepted only when result.statusCode in the decrypted JSON
                    // is 200; a missing latitude or longitude throws, which counts as failure.
                    if (aResponse.getJSONObject("result").getInt("statusCode") == 200) {
                        JSONObject data = aResponse.getJSONObject("data");
                        tmpLocation = new Location("IP_Location");
                        tmpLocation.setLatitude(data.getDouble("latitude"));
                        tmpLocation.setLongitude(data.getDouble("longitude"));
                        // optString gives "" for a missing source, which fromString maps to
                        // NO_VALUE.
                        tmpLocationOrigin = LocationOrigin.fromString(data.optString("source"));
                        success = true;
                    }
                } catch (Exception e) {
                    AppEventLogger.logEvent("HSLocationException", "type", "ConnectionError", "msg", "ConnectionError-" + e);
                    e.printStackTrace();
                    return;
                } finally {
                    // These writes happen on the worker thread; a failed lookup sets location to
                    // null before the posted runnable may replace it with defaultLocation.
                    location = tmpLocation;
                    origin = tmpLocationOrigin;
                    final boolean result = success;

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // On success the posted runnable, running on the request() thread,
                            // fires onResult and starts reverse geocoding of the server
                            // coordinates.
                            if (result) {
                                notifyListener(true, locationType);
                                reverseGeocode(location);
                            } else {
                                if (defaultLocation != null) {
                                    location = defaultLocation;
                                    source = LocationSource.DEFAULT;
                                    notifyListener(true, locationType);
                                    reverseGeocode(defaultLocation);
                                } else {
                                    notifyListener(false, locationType);
                                    notifyListener(false, addressType);
                                }
                            }
                        }
                    });
                }

            }
        })).start();
    }

    /**
     * A null array or type counts as no match; entries are compared as strings with equals, so
     * matching is case-sensitive.
     */
    private boolean hasType(JSONArray array, String type) throws JSONException {
        if (array == null || type == null)
            return false;

        for (int i = 0; i < array.length(); ++i)
            if (array.getString(i).equals(type))
                return true;

        return false;
    }

    /**
     * Resets every name field, then fills each from a chain of component types, taking the most
     * common name across all results. An empty state then takes the country, and an empty city
     * takes the state, so results naming only a country give city, state and country the same
     * value. An exception ends parsing silently, leaving fields not yet filled null, which the
     * getters turn into empty strings.
     */
    private void parseGeocodeResults(JSONArray results) {
        city = null;
        neighborhood = null;
        state = null;
        country = null;
        sublocality = null;
        city = null;
        state = null;
        countryCode = null;

        try {
            country = extractCountryLongName(results);
            countryCode = extractCountryShortName(results);
            state = extractComponentName(results, "administrative_area_level_1");
            if (TextUtils.isEmpty(state)) {
                state = extractComponentName(results, "administrative_area_level_2");
            }

            city = extractComponentName(results, "locality");
            if (TextUtils.isEmpty(city)) {
                city = extractComponentName(results, "postal_town");
            }

            sublocality = extractComponentName(results, "sublocality_level_1");
            if (TextUtils.isEmpty(sublocality)) {
                sublocality = extractComponentName(results, "administrative_area_level_3");
            }

            neighborhood = extractComponentName(results, "neighborhood");
            if (TextUtils.isEmpty(neighborhood)) {
                neighborhood = extractComponentName(results, "sublocality_level_2");
            }

            if (TextUtils.isEmpty(neighborhood)) {
                neighborhood = extractComponentName(results, "administrative_area_level_4");
            }

            if (TextUtils.isEmpty(state))
                state = country;

            if (TextUtils.isEmpty(city))
                city = state;

        } catch (Exception e) {
        }
    }

    /**
     * Returns the long name of the first component typed "country", scanning results in order;
     * null if there is none.
     */
    private String extractCountryLongName(JSONArray results) throws JSONException {
        // component type -> long name
        for (int j = 0; j < results.length(); j++) {
            JSONObject resultObj = results.getJSONObject(j);
            JSONArray components = resultObj.getJSONArray("address_components");

            for (int i = 0; i < components.length(); ++i) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                if (hasType(types, "country")) {
                    return component.getString("long_name");
                }
            }
        }
        return null;
    }

    /**
     * Same scan as extractCountryLongName but returns short_name.
     */
    private String extractCountryShortName(JSONArray results) throws JSONException {
        // component type -> short name
        for (int j = 0; j < results.length(); j++) {
            JSONObject resultObj = results.getJSONObject(j);
            JSONArray components = resultObj.getJSONArray("address_components");

            for (int i = 0; i < components.length(); ++i) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                if (hasType(types, "country")) {
                    return component.getString("short_name");
                }
            }
        }
        return null;
    }

    /**
     * Counts, per result, the long name of the first component of the requested type, then returns
     * the name counted most often. With results naming "A", "A" and "B", "A" wins with 2. Ties go
     * to whichever name the HashMap yields first; no match returns "" rather than null, which the
     * TextUtils.isEmpty fallbacks in parseGeocodeResults test for.
     */
    private String extractComponentName(JSONArray results, String componentType) throws JSONException {
        Map<String, Integer> names = new HashMap<String, Integer>();

        for (int j = 0; j < results.length(); j++) {
            JSONObject resultObj = results.getJSONObject(j);
            JSONArray components = resultObj.getJSONArray("address_components");

            for (int i = 0; i < components.length(); ++i) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                if (hasType(types, componentType)) {
                    String name = component.getString("long_name");
                    Integer count = names.get(name);
                    names.put(name, (count == null ? 1 : count + 1));
                    // The break keeps one vote per result even if it lists several components of
                    // this type.
                    break;
                }
            }
        }
        // pick the most voted name
        Integer bestNum = 0;
        String bestName = "";

        for (Map.Entry<String, Integer> entry : names.entrySet()) {
            Integer num = entry.getValue();
            if (num > bestNum) {
                bestNum = num;
                bestName = entry.getKey();
            }
        }

        return bestName;
    }

    /**
     * Reads geometry.location.lat and lng from one geocode result; null when any of those is
     * missing.
     */
    private Location geometryLocation(JSONObject result) {
        JSONObject geometry, location;
        geometry = result.optJSONObject("geometry");
        if (geometry == null)
            return null;
        location = geometry.optJSONObject("location");
        if (location == null || !location.has("lat") || !location.has("lng"))
            return null;
        Location aLocation = new Location("CityCenter");
        aLocation.setLatitude(location.optDouble("lat"));
        aLocation.setLongitude(location.optDouble("lng"));
        return aLocation;
    }

    /**
     * Returns the geometry of the first result, in result order, whose own types include any of
     * the given types; matching results without usable geometry are passed over.
     */
    private Location findLocation(JSONArray results, String... componentTypes) {
        for (int j = 0; j < results.length(); j++) {
            JSONObject result = results.optJSONObject(j);
            JSONArray types = result.optJSONArray("types");

            for (String componentType : componentTypes) {
                try {
                    if (hasType(types, componentType)) {
                        Location aLocation = geometryLocation(result);
                        if (aLocation != null)
                            return aLocation;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Looks for coordinates in decreasing precision: locality, then postal town, then the two
     * administrative levels. Each type gets a full pass over the results before the next is tried,
     * so a locality in a late result beats an administrative area in the first one.
     */
    private Location pickCityCenter(JSONArray results) {
        if (results == null)
            return null;

        // locality
        Location aLocation = findLocation(results, "locality");
        if (aLocation != null)
            return aLocation;

        // postal_town
        aLocation = findLocation(results, "postal_town");
        if (aLocation != null)
            return aLocation;

        // admin area level 2
        aLocation = findLocation(results, "administrative_area_level_2");
        if (aLocation != null)
            return aLocation;

        // admin area level 1
        aLocation = findLocation(results, "administrative_area_level_1");
        if (aLocation != null)
            return aLocation;

        return null;
    }

    /**
     * Looks up place names for the given coordinates on a new thread, clearing cityCenter first so
     * stale coordinates are not read during the lookup. The finally block always posts onComplete
     * through handler, with true only when the server answered with status OK and at least one
     * result.
     */
    private void reverseGeocode(final Location location) {
        Logger.verbose("startReverseGeocoding");
        cityCenter = null;
        (new Thread(new Runnable() {

            @Override
            public void run() {
                boolean ret = false;

                try {
                    // fetch name by latlong from the geocode server that the config names (google maps by default)
                    String server = ConfigManager.getString("http://maps.googleapis.com/maps/api/geocode/json",
                            new String[]{"libCommons", "LocationManager", "GeocodeServerURL"});
                    // Locale.US keeps a dot as the decimal separator, and %f prints six decimals,
                    // so 52.52, 13.405 becomes latlng=52.520000,13.405000.
                    String url = String.format(Locale.US, "%s?latlng=%f,%f&sensor=true",
                            server, location.getLatitude(), location.getLongitude());

                    HttpRequest request = new HttpRequest(url, Method.GET);
                    // Both timeouts are 30 seconds, given in milliseconds.
                    request.setConnectTimeout(30000);
                    request.setReadTimeout(30000);
                    request.connect();
                    if (!request.isSucceeded()) {
                        return;
                    }

                    String strResult = request.getBodyString();
                    Logger.verbose(TAG, "google reversing json = " + strResult);
                    JSONObject json = new JSONObject(strResult);
                    String status = json.optString("status");
                    if (status == null || !status.equals("OK")) {
                        return;
                    }

                    JSONArray results = json.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        // Name fields and cityCenter are written from this worker thread before
                        // the completion callback is posted.
                        parseGeocodeResults(results);
                        cityCenter = pickCityCenter(results);
                        ret = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    boolean result = ret;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(result, addressType);
                        }
                    });
                }

            }
        })).start();
    }

    /**
     * The first argument is the Base64 ciphertext and the second the key text, which must be
     * exactly 16 characters or null is returned. The decoded bytes are copied through streams in
     * 1024-byte chunks, the key text's bytes in the default charset form the AES key (16 ASCII
     * characters give 128 bits), and the plaintext is read as UTF-8. Decryption errors propagate
     * to the caller.
     */
    private String decrypt(String key, String ivText) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (ivText == null || ivText.length() != 16)
            return null;

        byte[] response = Base64.decode(key, Base64.DEFAULT);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ByteArrayInputStream gin = new ByteArrayInputStream(response);

        byte[] buf = new byte[1024];
        int read = 0;

        while ((read = gin.read(buf)) >= 0)
            bout.write(buf, 0, read);

        gin.close();

        byte[] iv = ivText.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] resultBytes = cipher.doFinal(bout.toByteArray());

        bout.close();

        String result = new String(resultBytes, "utf-8");
        return result;
    }

    /**
     * Detaches the listener under the same lock as notifyListener, so results still in flight are
     * dropped, and stops a device fix in progress. Server and geocode threads keep running and
     * still write fields.
     */
    public synchronized void stop() {
        listener = null;
        if (locationProvider != null) {
            locationProvider.stop();
            locationProvider = null;
        }
    }

    @Override
    public String toString() {
        // Built from the getters, so missing names show as empty.
        return "neighborhood: " + getNeighborhood() + " sublocality: " + getSublocality() + "city: = " + getCity() + " state: " + getState()
                + " country: " + getCountry() + " country code: " + getCountryCode();
    }
}
