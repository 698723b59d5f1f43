/*
 * Collects the serving and neighbouring cell towers reported by TelephonyManager and keeps two
 * cached lists. locationCells holds at most one record, built from the legacy CellLocation plus
 * the latest SignalStrength. cells holds records built from CellInfo entries of each radio type,
 * each tagged with an age from a CellAgeTracker. Both lists are filled by refresh(), which runs at
 * most once per 45 seconds after the last update, and by a PhoneStateListener and, on API 29+, a
 * CellInfoCallback, both of which skip events within 500 ms of the last update. Readers get copies
 * through synchronized getters, a summary bit mask or a string key. destroy() unregisters the
 * listener and drops the TelephonyManager.
 */
package app.cellinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state is written by listener callbacks and by refresh(), so list mutation and the list
 * getters synchronize on this instance.
 */
@SuppressLint("NewApi")
public final class CellInfoManager {
    /**
     * Latest snapshot from onSignalStrengthsChanged; addLocationCell reads it to fill the signal
     * of GSM and CDMA location cells, and it stays null until the first callback or after destroy.
     */
    SignalStrength signalStrength;
    /**
     * Created lazily by updateCellInfo and reused for every later requestCellInfoUpdate call.
     */
    @SuppressLint("NewApi") private TelephonyManager.CellInfoCallback cellInfoCallback;
    private CellChangeListener listener;
    /**
     * Set only by addCellInfos when at least one usable record was built; it feeds bit 4 of
     * getStateFlags.
     */
    private boolean hasCellInfo = false;
    private boolean hasNetworkOperator = false;
    /**
     * Rebuilt from scratch by addLocationCell, so it holds zero or one record.
     */
    ArrayList<CellRecord> locationCells = new ArrayList<CellRecord>();
    private String networkOperator = null;
    private ArrayList<CellRecord> cells = new ArrayList<CellRecord>();
    private Context context;
    TelephonyManager telephonyManager = null;
    private CellAgeTracker ageTracker = null;
    private long lastUpdateTime = 0L;
    PhoneStateListener phoneStateListener = null;
    /**
     * Guards listener teardown in destroy; the list methods lock on this instance instead.
     */
    private Object lock = new Object();
    /**
     * Set by CellInfoReceiver; updateCellInfo polls it to end its short wait early.
     */
    private boolean cellInfoReceived = false;

    /**
     * Refreshed from the location setting at the start of each refresh(); while true, getters
     * return null and buildCellKey clears the lists.
     */
    boolean disabled = false;
    /**
     * Reused across buildCellKey calls and emptied at the start of each call, so the returned
     * String is the only result that outlives the call.
     */
    StringBuilder cellKeyBuilder = null;
    /**
     * Holds the message of the last SecurityException from a telephony call; a later successful
     * call clears it.
     */
    String errorMessage = null;

    /**
     * Registers the phone state listener before the age tracker exists, then creates and starts
     * the tracker; a null TelephonyManager skips registration.
     */
    public CellInfoManager(Context context, Handler mainHandler) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) DeviceUtil.getSystemService(context, "phone");
        ensureListening();
        ageTracker = new CellAgeTracker(context, "cellAge", mainHandler);
        ageTracker.start();
    }

    /**
     * Returns null without a TelephonyManager, for example after destroy, and addLocationCell then
     * leaves locationCells empty.
     */
    private CellLocation getCellLocation() {
        if (telephonyManager == null) return null;
        return requestCellLocation();
    }

    @SuppressLint("NewApi")
    private List<CellInfo> getCellInfoList() {
        List<CellInfo> cells = null;
        try {
            if (DeviceUtil.getSdkInt() < 18) {
                return null;
            }
            if (telephonyManager == null) {
                return null;
            }
            try {
                cells = telephonyManager.getAllCellInfo();
                errorMessage = null;
            } catch (SecurityException e) {
                errorMessage = e.getMessage();
            }
        } catch (Throwable e) {
            LogUtil.logError(e, "Cgi", "getNewCells");
        }
        return cells;
    }

    /**
     * Builds at most one record from the legacy cell location, with mcc and mnc taken from the
     * operator code. A null location or an unknown subclass leaves locationCells empty. Each
     * record is marked as not coming from CellInfo and passed to the age tracker.
     */
    private synchronized void addLocationCell(CellLocation cellLocation) {
        String[] mccmnc = DeviceUtil.getMccMnc(telephonyManager);
        locationCells.clear();
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation loc = (GsmCellLocation) cellLocation;
            CellRecord cell = new CellRecord(1, true);
            cell.mcc = DeviceUtil.toInt(mccmnc[0]);
            cell.mnc = DeviceUtil.toInt(mccmnc[1]);
            cell.lac = loc.getLac();
            cell.cid = loc.getCid();
            if (signalStrength != null) {
                // GSM ASU is converted to dBm, for example asu 10 gives 10 * 2 - 113 = -93; the
                // value 99 is the platform's "unknown", stored as Integer.MAX_VALUE.
                int asu = signalStrength.getGsmSignalStrength();
                if (asu == 99) {
                    cell.signal = Integer.MAX_VALUE;
                } else {
                    cell.signal = asuToDbm(asu);
                }
            }
            cell.fromCellInfo = false;
            ageTracker.track(cell);
            locationCells.add(cell);
        } else {
            if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                CellRecord cell = new CellRecord(2, true);
                cell.mcc = Integer.parseInt(mccmnc[0]);
                cell.mnc = Integer.parseInt(mccmnc[1]);
                cell.latitude = loc.getBaseStationLatitude();
                cell.longitude = loc.getBaseStationLongitude();
                cell.systemId = loc.getSystemId();
                cell.networkId = loc.getNetworkId();
                cell.baseStationId = loc.getBaseStationId();
                if (signalStrength != null) {
                    // With no SignalStrength snapshot yet, the signal field keeps whatever the
                    // CellRecord constructor set.
                    cell.signal = signalStrength.getCdmaDbm();
                }
                cell.fromCellInfo = false;
                ageTracker.track(cell);
                locationCells.add(cell);
            }
        }
    }

    @SuppressLint("NewApi")
    private static CellRecord toGsmCell(CellInfoGsm gsm, boolean registered) {
        if (gsm == null || gsm.getCellIdentity() == null) {
            return null;
        }
        CellIdentityGsm cellIdentity = gsm.getCellIdentity();
        CellRecord cell = createCell(1, registered, cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getLac(), cellIdentity.getCid(), gsm.getCellSignalStrength().getDbm());
        if (Build.VERSION.SDK_INT >= 24) {
            cell.primaryCode = gsm.getCellIdentity().getBsic();
            cell.channel = gsm.getCellIdentity().getArfcn();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            cell.timingAdvance = gsm.getCellSignalStrength().getTimingAdvance();
        }
        cell.signal = gsm.getCellSignalStrength().getDbm();
        return cell;
    }

    /**
     * Builds an LTE record, type 3, with TAC as lac and CI as cid. PCI goes into primaryCode and,
     * from API 24, EARFCN into channel.
     */
    private static CellRecord toLteCell(CellInfoLte lte, boolean registered) {
        if (lte == null || lte.getCellIdentity() == null) {
            return null;
        }
        CellIdentityLte cellIdentity = lte.getCellIdentity();
        CellRecord cell = createCell(3, registered, cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getTac(), cellIdentity.getCi(), lte.getCellSignalStrength().getDbm());
        cell.primaryCode = cellIdentity.getPci();
        if (Build.VERSION.SDK_INT >= 24) {
            cell.channel = cellIdentity.getEarfcn();
        }
        cell.timingAdvance = lte.getCellSignalStrength().getTimingAdvance();
        cell.signal = lte.getCellSignalStrength().getDbm();
        return cell;
    }

    /**
     * Builds an NR record, type 5; cid stays 0 because the 64-bit NCI is stored separately in nci.
     * mcc and mnc are parsed from strings, and both stay 0 when either string is null or not
     * numeric. Signal level comes from the SS-RSRP value.
     */
    private static CellRecord toNrCell(CellInfoNr nr, boolean registered) {
        if (nr == null || nr.getCellIdentity() == null) {
            return null;
        }
        CellIdentityNr cellIdentity = (CellIdentityNr) nr.getCellIdentity();
        int tac = cellIdentity.getTac();
        // Some Huawei devices report the TAC only through a vendor method
        if (tac == Integer.MAX_VALUE && "HUAWEI".equals(Build.MANUFACTURER)) {
            try {
                tac = ReflectUtil.invokeIntMethod(cellIdentity, "getHwTac");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        long nci = cellIdentity.getNci();
        int mcc = 0;
        int mnc = 0;
        try {
            mcc = Integer.parseInt(cellIdentity.getMccString());
            mnc = Integer.parseInt(cellIdentity.getMncString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int dbm = ((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrp();
        CellRecord cell = createCell(5, registered, mcc, mnc, cellIdentity.getTac(), 0, dbm);
        cell.nci = nci;
        // TAC is squeezed into the 16-bit lac: above 16777215, for example the Integer.MAX_VALUE
        // "unavailable" value, lac becomes 65535. Between 65536 and 16777215, for example 70000,
        // lac becomes 65535 and the full value goes into timingAdvance. At or below 65535, for
        // example 300, it is used as is.
        if (tac > 16777215) {
            cell.lac = 65535;
        } else {
            if (tac > 65535) {
                cell.lac = 65535;
                cell.timingAdvance = tac;
            } else {
                cell.lac = tac;
            }
        }

        cell.primaryCode = cellIdentity.getPci();
        cell.channel = cellIdentity.getNrarfcn();
        cell.signal = nr.getCellSignalStrength().getDbm();
        return cell;
    }

    /**
     * Returns 0 when there is no location cell or when disabled, otherwise the type of the first
     * one: 1 for GSM or 2 for CDMA.
     */
    private int getFirstCellType() {
        CellRecord cell = getFirstLocationCell();
        return cell != null ? cell.type : 0;
    }

    /**
     * Like getCellInfoList, a SecurityException records its message, and any other failure clears
     * the message, is logged and gives null.
     */
    private CellLocation requestCellLocation() {
        if (telephonyManager != null) {
            try {
                CellLocation cl = telephonyManager.getCellLocation();
                errorMessage = null;
                return cl;
            } catch (SecurityException e) {
                errorMessage = e.getMessage();
            } catch (Throwable e) {
                errorMessage = null;
                LogUtil.logError(e, "CgiManager", "getCellLocation");
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    private void updateCellInfo(boolean requestUpdate, boolean waitForResponse) {
        if (!disabled &&
                telephonyManager != null &&
                android.os.Build.VERSION.SDK_INT >= 29 &&
                context.getApplicationInfo().targetSdkVersion >= 29) {
            if (cellInfoCallback == null) {
                cellInfoCallback = new CellInfoReceiver();
            }
            telephonyManager.requestCellInfoUpdate(SdkConfig.getInstance().getExecutor(), cellInfoCallback);
            if (waitForResponse || requestUpdate) {
                int count = 0;
                while (!cellInfoReceived && count < 20) {
                    try {
                        Thread.sleep(5);
                    } catch (Throwable e) {
                    }
                    count++;
                }
            }
        }
        // An empty or null operator string leaves hasNetworkOperator false, which clears bit 8 in
        // getStateFlags.
        hasNetworkOperator = false;
        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                hasNetworkOperator = true;
            }
        }
        lastUpdateTime = DeviceUtil.currentTimeMillis();
    }

    /**
     * Shared constructor for the CellInfo-based converters; callers then fill the type-specific
     * fields.
     */
    private static CellRecord createCell(int type, boolean registered, int mcc, int mnc, int lac, int cid, int signalStrength) {
        CellRecord cell = new CellRecord(type, registered);
        cell.mcc = mcc;
        cell.mnc = mnc;
        cell.lac = lac;
        cell.cid = cid;
        cell.dbm = signalStrength;
        return cell;
    }

    /**
     * Without a TelephonyManager, no listener is registered and only refresh() and explicit calls
     * update state.
     */
    private void ensureListening() {
        if (telephonyManager == null) {
            return;
        }
        startListening();
    }

    /**
     * Due when location is enabled and at least 45 000 ms have passed since the last update by
     * refresh or any callback; destroy sets lastUpdateTime to 0, which makes the next call due.
     */
    private boolean isRefreshDue() {
        return !disabled && (DeviceUtil.currentTimeMillis() - lastUpdateTime) >= 45 * 1000;
    }

    /**
     * Builds a WCDMA record, type 4, with PSC in primaryCode and, from API 24, UARFCN in channel.
     */
    private static CellRecord toWcdmaCell(CellInfoWcdma wcdma, boolean registered) {

        if (wcdma == null || wcdma.getCellIdentity() == null) {
            return null;
        }

        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();
        CellRecord cell = createCell(4, registered, cellIdentity.getMcc(), cellIdentity.getMnc(), cellIdentity.getLac(), cellIdentity.getCid(), wcdma.getCellSignalStrength().getDbm());
        cell.primaryCode = cellIdentity.getPsc();
        if (Build.VERSION.SDK_INT >= 24) {
            cell.channel = wcdma.getCellIdentity().getUarfcn();
        }
        cell.signal = wcdma.getCellSignalStrength().getDbm();
        return cell;
    }

    /**
     * True only for 1 to 15 inclusive; 0, negative values and 16 or more are rejected.
     */
    public static boolean isValidLevel(int asu) {
        return asu > 0 && asu <= 15;
    }

    /**
     * API 17 and later also subscribe to CellInfo changes; older releases get only location,
     * signal and data state events. A registration failure is printed and leaves the listener
     * field set but unregistered.
     */
    private void startListening() {
        this.phoneStateListener = new CellStateListener();
        final int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            flags = PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
        } else {
            flags = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
        }
        try {
            this.telephonyManager.listen(this.phoneStateListener, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects identities with a systemId of 0 or less or a negative network or base station id,
     * returning null so addCellInfos skips them. mcc and mnc come from the operator code and stay
     * 0 when parsing fails. lac and cid are 0 because CDMA uses the system, network and base
     * station ids instead.
     */
    private CellRecord toCdmaCell(CellInfoCdma cdma, boolean registered) {
        if (cdma == null || cdma.getCellIdentity() == null) {
            return null;
        }
        CellIdentityCdma cellIdentity = cdma.getCellIdentity();
        if (cellIdentity.getSystemId() <= 0 ||
                cellIdentity.getNetworkId() < 0 ||
                cellIdentity.getBasestationId() < 0) {
            return null;
        }
        CellIdentityCdma cdmaCell = cdma.getCellIdentity();
        String[] mccMnc = DeviceUtil.getMccMnc(this.telephonyManager);
        int mcc = 0;
        int mnc = 0;
        try {
            mcc = Integer.parseInt(mccMnc[0]);
            mnc = Integer.parseInt(mccMnc[1]);
        } catch (Throwable e) {
        }
        CellRecord cell = createCell(2, registered, mcc, mnc, 0, 0, cdma.getCellSignalStrength().getCdmaDbm());

        cell.systemId = cdmaCell.getSystemId();
        cell.networkId = cdmaCell.getNetworkId();
        cell.baseStationId = cdmaCell.getBasestationId();
        cell.latitude = cdmaCell.getLatitude();
        cell.longitude = cdmaCell.getLongitude();
        cell.signal = cdma.getCellSignalStrength().getCdmaDbm();
        return cell;
    }

    /**
     * Linear ASU to dBm mapping used for GSM: 0 gives -113, 31 gives -51.
     */
    private static int asuToDbm(int asu) {
        return asu * 2 - 113;
    }

    /**
     * Resets both lists and both availability flags, so getStateFlags returns 0 afterwards.
     */
    final synchronized void clearCells() {
        errorMessage = null;
        locationCells.clear();
        cells.clear();
        hasCellInfo = false;
        hasNetworkOperator = false;
    }

    /**
     * Always empties cells first, then converts each non-null entry by its runtime type; NR is
     * handled only on API 29+. If the input is null or empty, hasCellInfo keeps its previous value
     * while cells stays empty.
     */
    final synchronized void addCellInfos(List<CellInfo> cellInfos) {
        if (cells != null) {
            cells.clear();
        }
        if (cellInfos != null && cellInfos.size() > 0) {
            for (int j = 0; j < cellInfos.size(); j++) {
                CellInfo info = cellInfos.get(j);
                if (info == null) continue;
                CellRecord cellRecord = null;
                boolean registered = info.isRegistered();
                if (info instanceof CellInfoCdma) {
                    cellRecord = toCdmaCell((CellInfoCdma) info, registered);
                } else if (info instanceof CellInfoGsm) {
                    cellRecord = toGsmCell((CellInfoGsm) info, registered);
                } else if (info instanceof CellInfoWcdma) {
                    cellRecord = toWcdmaCell((CellInfoWcdma) info, registered);
                } else if (info instanceof CellInfoLte) {
                    cellRecord = toLteCell((CellInfoLte) info, registered);
                } else if (android.os.Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoNr) {
                    cellRecord = toNrCell((CellInfoNr) info, registered);
                }

                if (cellRecord != null) {
                    ageTracker.track(cellRecord);
                    // The tracked age is capped at 65535 before it is stored as a short score.
                    cellRecord.score = (short) Math.min(65535L, ageTracker.getAge(cellRecord));
                    cellRecord.fromCellInfo = true;
                }
                // A null record, from an unhandled type or failed validation, is not added, so
                // hasCellInfo is true only when a usable cell was found.
                if (cellRecord != null) {
                    this.cells.add(cellRecord);
                }
            }

            boolean hasCellInfo = false;
            if (cells != null && cells.size() > 0) {
                hasCellInfo = true;
            }
            this.hasCellInfo = hasCellInfo;
        }
    }

    public final void setListener(CellChangeListener listener) {
        this.listener = listener;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Prefers the first registered cell and otherwise falls back to the first cell in the list. It
     * returns a copy, so callers cannot change the cache.
     */
    public final synchronized CellRecord getRegisteredCell() {
        if (disabled) {
            return null;
        }
        if (cells.size() > 0) {
            for (CellRecord cell : cells) {
                if (cell.registered) {
                    return cell.copy();
                }
            }

            return cells.get(0).copy();
        }
        return null;
    }

    /**
     * Resets the age tracker and zeroes lastUpdateTime before tearing down. Listening with flags 0
     * unregisters the listener. After this, telephonyManager is null, so later refreshes skip
     * telephony calls and hasSim relies only on the active network type.
     */
    public final void destroy(boolean clearCache) {
        this.ageTracker.reset(clearCache);
        this.lastUpdateTime = 0L;
        synchronized (lock) {
            if (this.telephonyManager != null &&
                    this.phoneStateListener != null) {
                try {
                    this.telephonyManager.listen(this.phoneStateListener, 0);
                } catch (Throwable e) {
                    LogUtil.logError(e, "CgiManager", "destroy");
                }
            }
            this.phoneStateListener = null;
            this.signalStrength = null;
            this.telephonyManager = null;
        }
    }

    /**
     * Combines the first location cell type (1 or 2) with 4 when cell info is present and 8 when
     * an operator is known. For example, a GSM location cell with cell info and an operator gives
     * 1 | 4 | 8 = 13.
     */
    public final int getStateFlags() {
        int flag = 0;
        flag |= getFirstCellType();
        if (hasCellInfo) {
            flag |= 4;
        }
        if (hasNetworkOperator) {
            flag |= 8;
        }
        return flag;
    }

    /**
     * Queries the platform directly and builds public BaseCellInfo objects; it does not read or
     * update the cached lists or the age tracker. Below API 17, or when the platform returns null,
     * the result is an empty list. NR entries, and WCDMA below API 18, match no branch and are
     * left out.
     */
    public final List<BaseCellInfo> getCellInfos() {
        List<BaseCellInfo> results = new ArrayList<BaseCellInfo>();
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        if (Build.VERSION.SDK_INT < 17 || cellInfos == null) {
            return results;
        }
        for (CellInfo info : cellInfos) {
            BaseCellInfo baseCellInfo = null;
            if (info instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) info;
                CellIdentityCdma cell = cdma.getCellIdentity();
                baseCellInfo = new CdmaCellInfo(info.isRegistered(), true);
                CdmaCellInfo cellInfo = (CdmaCellInfo) baseCellInfo;
                cellInfo.latitude = cell.getLatitude();
                cellInfo.longitude = cell.getLongitude();
                cellInfo.systemId = cell.getSystemId();
                cellInfo.networkId = cell.getNetworkId();
                cellInfo.basestationId = cell.getBasestationId();
                baseCellInfo.asuLevel = cdma.getCellSignalStrength().getAsuLevel();
                baseCellInfo.dbm = cdma.getCellSignalStrength().getCdmaDbm();
            } else if (info instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) info;
                CellIdentityGsm cell = gsm.getCellIdentity();
                baseCellInfo = new GsmCellInfo(info.isRegistered(), true);
                GsmCellInfo cellInfo = (GsmCellInfo) baseCellInfo;
                cellInfo.mcc = String.valueOf(cell.getMcc());
                cellInfo.mnc = String.valueOf(cell.getMnc());
                cellInfo.lac = cell.getLac();
                cellInfo.cid = cell.getCid();
                cellInfo.dbm = gsm.getCellSignalStrength().getDbm();
                cellInfo.asuLevel = gsm.getCellSignalStrength().getAsuLevel();
                if (Build.VERSION.SDK_INT >= 24) {
                    cellInfo.arfcn = cell.getArfcn();
                    cellInfo.bsic = cell.getBsic();
                }
            } else if (info instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) info;
                CellIdentityLte cell = lte.getCellIdentity();
                baseCellInfo = new LteCellInfo(info.isRegistered());
                LteCellInfo cellInfo = (LteCellInfo) baseCellInfo;
                baseCellInfo.mcc = String.valueOf(cell.getMcc());
                baseCellInfo.mnc = String.valueOf(cell.getMnc());
                cellInfo.pci = cell.getPci();
                baseCellInfo.asuLevel = lte.getCellSignalStrength().getAsuLevel();
                cellInfo.ci = cell.getCi();
                cellInfo.tac = cell.getTac();
                cellInfo.timingAdvance = lte.getCellSignalStrength().getTimingAdvance();
                baseCellInfo.dbm = lte.getCellSignalStrength().getDbm();
                if (Build.VERSION.SDK_INT >= 24) {
                    cellInfo.earfcn = cell.getEarfcn();
                }
            } else if (Build.VERSION.SDK_INT >= 18 && info instanceof CellInfoWcdma) {
                CellInfoWcdma cdma = (CellInfoWcdma) info;
                CellIdentityWcdma cell = cdma.getCellIdentity();
                baseCellInfo = new WcdmaCellInfo(info.isRegistered(), true);
                WcdmaCellInfo cellInfo = (WcdmaCellInfo) baseCellInfo;
                cellInfo.mcc = String.valueOf(cell.getMcc());
                cellInfo.mnc = String.valueOf(cell.getMnc());
                cellInfo.lac = cell.getLac();
                cellInfo.cid = cell.getCid();
                cellInfo.psc = cell.getPsc();
                cellInfo.asuLevel = cdma.getCellSignalStrength().getAsuLevel();
                cellInfo.dbm = cdma.getCellSignalStrength().getDbm();
                if (Build.VERSION.SDK_INT >= 24) {
                    cellInfo.uarfcn = cell.getUarfcn();
                }
            }

            if (baseCellInfo != null) {
                results.add(baseCellInfo);
            }
        }

        return results;
    }

    /**
     * Returns deep copies so callers can hold the result without the lock; the list is empty
     * rather than null when there is no location cell.
     */
    public final synchronized ArrayList<CellRecord> getLocationCells() {
        ArrayList<CellRecord> copy = new ArrayList<>();
        if (this.locationCells != null) {
            for (CellRecord r : locationCells) {
                copy.add(r.copy());
            }
        }
        return copy;
    }

    /**
     * Reports a SIM when either the SIM operator code or its country ISO is non-empty. Failures
     * there are ignored and the next check still runs.
     */
    public final boolean hasSim() {
        try {
            if (telephonyManager != null) {
                if (!TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                    return true;
                }
                if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        try {
            // Fall back to the type group of the active network
            int type = DeviceUtil.getNetworkTypeGroup(DeviceUtil.getActiveNetworkInfo(context));
            if (type == 0 ||
                    type == 4 ||
                    type == 2 ||
                    type == 5 ||
                    type == 3) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Masks off the cell-info and operator bits, leaving 0, 1 or 2.
     */
    public final int getCellType() {
        int flag = getFirstCellType() & 3;
        return flag;
    }

    public final TelephonyManager getTelephonyManager() {
        return this.telephonyManager;
    }

    /**
     * Deep copies as in getLocationCells; the list is empty when no usable CellInfo was seen.
     */
    public final synchronized ArrayList<CellRecord> getCells() {
        ArrayList<CellRecord> copy = new ArrayList<>();
        if (this.cells != null) {
            for (CellRecord r : cells) {
                copy.add(r.copy());
            }
        }
        return copy;
    }

    public final String getNetworkOperator() {
        return this.networkOperator;
    }

    /**
     * Order matters here. updateCellInfo first, which may wait briefly for a fresh callback, then
     * the location cell, then the cell-info list. When location is disabled, the lists are cleared
     * whether or not a refresh ran. A SecurityException is kept as the error message; other
     * failures are only logged.
     */
    public final void refresh(boolean requestUpdate, boolean waitForResponse) {
        try {
            disabled = DeviceUtil.isLocationDisabled(context);
            if (isRefreshDue()) {
                updateCellInfo(requestUpdate, waitForResponse);
                addLocationCell(getCellLocation());
                addCellInfos(getCellInfoList());
            }
            if (disabled) {
                clearCells();
            }
        } catch (SecurityException e) {
            errorMessage = e.getMessage();
        } catch (Throwable e) {
            LogUtil.logError(e, "CgiManager", "refresh");
        }
    }

    /**
     * Returns a copy of the single location cell, or null when disabled or when none is cached.
     */
    public final synchronized CellRecord getFirstLocationCell() {
        if (disabled) {
            return null;
        }
        if (locationCells.size() > 0) {
            return locationCells.get(0).copy();
        }
        return null;
    }

    /**
     * Joins cell identifiers into one string that can be compared between scans. Location cells
     * add "#mnc|lac|cid" only when the first location cell is GSM. Each GSM, LTE, WCDMA or NR
     * record adds "#type|mcc|mnc|lac|" plus its own key. CDMA records add "#2|mcc|sid|nid|bsid".
     * The leading "#" is then removed, so a single GSM location cell with mnc 1, lac 100 and cid
     * 200 gives "1|100|200".
     */
    public final synchronized String buildCellKey() {
        if (disabled) {
            // With location disabled the lists are emptied, so the key comes out as an empty
            // string.
            clearCells();
        }
        if (cellKeyBuilder == null) {
            cellKeyBuilder = new StringBuilder();
        } else {
            cellKeyBuilder.delete(0, cellKeyBuilder.length());
        }

        int cellType = getCellType();
        if (cellType == 1) {
            // Both loops start at index 0, so every location cell and cell-info entry is part of
            // the key.
            for (int i = 0; i < locationCells.size(); i++) {
                cellKeyBuilder.append("#").append(locationCells.get(i).mnc);
                cellKeyBuilder.append("|").append(locationCells.get(i).lac);
                cellKeyBuilder.append("|").append(locationCells.get(i).cid);
            }
        }

        for (int i = 0; i < cells.size(); i++) {
            CellRecord cell = cells.get(i);
            if (cell.type == 1 || cell.type == 3 ||
                    cell.type == 4 || cell.type == 5) {
                cellKeyBuilder.append("#").append(cell.type);
                cellKeyBuilder.append("|").append(cell.mcc);
                cellKeyBuilder.append("|").append(cell.mnc);
                cellKeyBuilder.append("|").append(cell.lac);
                cellKeyBuilder.append("|").append(cell.getCellKey());
            } else if (cell.type == 2) {
                cellKeyBuilder.append("#").append(cell.type);
                cellKeyBuilder.append("|").append(cell.mcc);
                cellKeyBuilder.append("|").append(cell.systemId);
                cellKeyBuilder.append("|").append(cell.networkId);
                cellKeyBuilder.append("|").append(cell.baseStationId);
            }
        }

        if (cellKeyBuilder.length() > 0) {
            cellKeyBuilder.deleteCharAt(0);
        }

        return cellKeyBuilder.toString();
    }

    /**
     * Receives platform callbacks and feeds them into the same cache methods refresh() uses. The
     * locking inside those methods keeps callbacks and refresh from interleaving list updates.
     */
    final class CellStateListener extends PhoneStateListener {
        @Override
        public final void onCellInfoChanged(List<CellInfo> cellInfos) {
            try {
                // The listener is notified even when the update below is skipped by the 500 ms
                // window.
                if (listener != null) {
                    listener.onCellChanged();
                }
                if (DeviceUtil.currentTimeMillis() - lastUpdateTime < 500) {
                    return;
                }
                // The location cell is re-read here because this callback supplies only the
                // CellInfo list.
                CellLocation location = getCellLocation();
                addLocationCell(location);
                addCellInfos(cellInfos);
                lastUpdateTime = DeviceUtil.currentTimeMillis();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCellLocationChanged(CellLocation cellLocation) {
            // Events within 500 ms of the last update are dropped; otherwise the reported location
            // is used and the CellInfo list is fetched to match it.
            if (DeviceUtil.currentTimeMillis() - lastUpdateTime < 500) {
                return;
            }
            try {
                addLocationCell(cellLocation);
                List<CellInfo> cellInfos = getCellInfoList();
                addCellInfos(cellInfos);
                lastUpdateTime = DeviceUtil.currentTimeMillis();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
        }

        @Override
        public final void onServiceStateChanged(ServiceState serviceState) {
            try {
                int state = serviceState.getState();
                if (state == ServiceState.STATE_IN_SERVICE) {
                    refresh(false, false);
                } else if (state == ServiceState.STATE_OUT_OF_SERVICE) {
                    clearCells();
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public final void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength sgnlStrength) {
            if (sgnlStrength == null) {
                return;
            }
            signalStrength = sgnlStrength;
            try {
                if (listener != null) {
                    listener.onCellChanged();
                }
            } catch (Throwable e) {
            }
        }

    }

    @SuppressLint("NewApi")
    final class CellInfoReceiver extends TelephonyManager.CellInfoCallback {
        @Override
        public final void onCellInfo(List<CellInfo> cellInfos) {
            try {
                if (DeviceUtil.currentTimeMillis() - lastUpdateTime < 500) {
                    return;
                }
                cellInfoReceived = true;
                CellLocation location = getCellLocation();
                addLocationCell(location);
                addCellInfos(cellInfos);
                lastUpdateTime = DeviceUtil.currentTimeMillis();
            } catch (SecurityException e) {
                errorMessage = e.getMessage();
            } catch (Throwable e) {
                LogUtil.logError(e, "Cgi", "cellInfo");
            }
        }
    }
}
