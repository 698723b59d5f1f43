/*
 * Routes search results, posted as Messages, to the listener callbacks of each search type on the
 * thread of the main Looper. msg.arg1 picks the search family and msg.what picks the operation, or
 * for bus line, bus station, input tips and nearby it is the status passed to the callback.
 * msg.obj carries either the listener itself or a holder that pairs a result with its listener.
 * The error code comes from msg.arg2 or from the data Bundle's "errorCode" key, depending on the
 * family. Any Throwable raised while decoding or inside a callback is caught and logged, so the
 * Looper keeps running.
 */
package app.search.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.NearbySearchResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.amap.api.services.route.DriveRoutePlanResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.TruckRouteRestult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.routepoisearch.RoutePOISearch;
import com.amap.api.services.routepoisearch.RoutePOISearchResult;
import com.amap.api.services.share.ShareSearch;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 在主线程分发搜索结果回调
 */
public final class SearchResultHandler extends Handler
{
    /**
     * Lazily created shared handler; reads and writes happen only inside the synchronized
     * getInstance, so concurrent first calls still build a single instance.
     */
    private static SearchResultHandler instance;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper; getInstance uses
     * it only after checking that this Looper is the main one.
     */
    SearchResultHandler() {}

    /**
     * Binds to the given Looper explicitly, so the handler can be created from a thread whose own
     * Looper is missing or is not the main one.
     */
    private SearchResultHandler(Looper mainLooper) {
        super(mainLooper);
    }

    
    /**
     * 功能描述: 获取单例方法<br>
     *  
     * @return 绑定主线程的单例
     */
    public static synchronized SearchResultHandler getInstance()
    {
        // Both branches yield a handler on the main Looper. Example: a worker thread without a
        // Looper gets null from myLooper, flag is false, and the main Looper is passed in
        // explicitly.
        if(instance == null)
        {
            Looper looper = Looper.myLooper();
            boolean flag = looper != null && looper == Looper.getMainLooper();
            instance = flag ? new SearchResultHandler() : new SearchResultHandler(Looper.getMainLooper());
        }
        return instance;
    }
    /**
     * 功能描述: 处理消息的核心方法<br>
     *  
     */
    @Override
    public final void handleMessage(Message msg)
    {
        // The whole dispatch sits in one try, so a ClassCastException from an unexpected msg.obj
        // type or an exception thrown by a listener is logged below instead of escaping into the
        // Looper.
        try
        {
            // Each arg1 family expects its own layout of obj, arg2 and Bundle; the same what value
            // can mean different things in different families, for example 104 here versus the
            // truck case.
            switch (msg.arg1)
            {
                case 11: // '\013'
                {
                    // For share results obj is the listener itself, the error code is arg2, and
                    // the URL is read from the Bundle key "shareurlkey"; getData supplies an empty
                    // Bundle when none was set, so a missing key gives a null URL.
                    int errorcode = msg.arg2;
                    ShareSearch.OnShareSearchListener shareSearchListener = (ShareSearch.OnShareSearchListener) msg.obj;
                    String s = msg.getData().getString("shareurlkey");
                    if (shareSearchListener != null)
                        switch (msg.what)
                        {
                            case 1100:
                                shareSearchListener.onPoiShareUrlSearched(s, errorcode);
                                break;

                            case 1101:
                                shareSearchListener.onLocationShareUrlSearched(s, errorcode);
                                break;

                            case 1102:
                                shareSearchListener.onNaviShareUrlSearched(s, errorcode);
                                break;

                            case 1103:
                                shareSearchListener.onBusRouteShareUrlSearched(s, errorcode);
                                break;

                            case 1104:
                                shareSearchListener.onDrivingRouteShareUrlSearched(s, errorcode);
                                break;

                            case 1105:
                                shareSearchListener.onWalkRouteShareUrlSearched(s, errorcode);
                                break;

                            default:
                                break;
                        }
                }
                break;
                case 1: // '\001'
                    // Route results put the listener directly in obj and carry both "errorCode"
                    // and a Parcelable "result" in the data Bundle; getInt returns 0 when
                    // "errorCode" is absent.
                    RouteSearch.OnRouteSearchListener routeSearchListener = (RouteSearch.OnRouteSearchListener) msg.obj;
                    if (routeSearchListener != null)
                    {

                        int cd2;
                        Bundle bundle;
                        switch (msg.what)
                        {
                            case 100: // 'd'


                                bundle = msg.getData();
                                if (bundle != null)
                                {
                                    cd2 = bundle.getInt("errorCode");
                                    Bundle d1 = msg.getData();
                                    BusRouteResult result = d1.getParcelable("result");
                                    routeSearchListener.onBusRouteSearched(result, cd2);
                                }
                                break;

                            case 101: // 'e'

                                bundle = msg.getData();
                                if (bundle != null)
                                {
                                    cd2 = bundle.getInt("errorCode");
                                    Bundle d2 = msg.getData();
                                    DriveRouteResult result = d2.getParcelable("result");
                                    routeSearchListener.onDriveRouteSearched(result, cd2);
                                }
                                break;

                            case 102: // 'f'

                                bundle = msg.getData();
                                if (bundle != null)
                                {
                                    cd2 = bundle.getInt("errorCode");
                                    Bundle d2 = msg.getData();
                                    WalkRouteResult result = d2.getParcelable("result");
                                    routeSearchListener.onWalkRouteSearched(result, cd2);
                                }
                                break;
                            // Under arg1 1, what 104 is read as a ride result; under arg1 17 the
                            // same value 104 means a truck route.
                            case 104: // 'h'
                                bundle = msg.getData();
                                if (bundle != null)
                                {
                                    int cd2_ = bundle.getInt("errorCode");
                                    Bundle d2 = msg.getData();
                                    RideRouteResult result = d2.getParcelable("result");
                                    routeSearchListener.onRideRouteSearched(result, cd2_);
                                }
                                break;

                            // Both 103 and 104 in this family deliver a RideRouteResult to
                            // onRideRouteSearched.
                            case 103: // 'g'

                                bundle = msg.getData();
                                if (bundle != null)
                                {
                                    cd2 = bundle.getInt("errorCode");
                                    Bundle d2 = msg.getData();
                                    RideRouteResult result = d2.getParcelable("result");
                                    routeSearchListener.onRideRouteSearched(result, cd2);
                                }
                                break;


                            default:
                                break;

                        }

                    }
                    break;


                case 2: // '\002'
                    switch (msg.what)
                    {
                        // Geocode and reverse geocode share one listener type; what 200 or 201
                        // selects the holder type to cast obj to and which callback runs, with the
                        // error code taken from arg2.
                        case 200: // '\310'
                            GeocodeHolder geoHolder = (GeocodeHolder) msg.obj;
                            if (geoHolder != null)
                            {
                                GeocodeSearch.OnGeocodeSearchListener listener = geoHolder.listener;
                                if (listener != null)
                                    listener.onGeocodeSearched(geoHolder.result, msg.arg2);
                            }
                            break;

                        case 201: // '\311'
                            RegeocodeHolder regeoHolder = (RegeocodeHolder) msg.obj;
                            if (regeoHolder != null)
                            {
                                GeocodeSearch.OnGeocodeSearchListener listener = regeoHolder.listener;
                                if (listener != null)
                                    listener.onRegeocodeSearched(regeoHolder.result, msg.arg2);
                            }
                            break;
                    }
                    break;

                case 13: // '\r'
                    // Weather splits live (1301) and forecast (1302) results into separate holder
                    // types; both read the error code from the Bundle rather than from arg2.
                    switch (msg.what)
                    {
                        case 1301:
                            WeatherLiveHolder weatherLive = (WeatherLiveHolder) msg.obj;
                            if (weatherLive != null && weatherLive.listener != null)
                            {
                                Bundle amapfanalysisbundle = msg.getData();
                                if (amapfanalysisbundle != null)
                                {
                                    int cd2 = amapfanalysisbundle.getInt("errorCode");
                                    weatherLive.listener.onWeatherLiveSearched(weatherLive.result, cd2);
                                }
                            }
                            break;
                        case 1302:
                            WeatherForecastHolder weatherForecast = (WeatherForecastHolder) msg.obj;
                            if (weatherForecast != null && weatherForecast.listener != null)
                            {
                                Bundle amapfanalysisbundle2 = msg.getData();
                                if (amapfanalysisbundle2 != null)
                                {
                                    int cd3 = amapfanalysisbundle2.getInt("errorCode");
                                    weatherForecast.listener.onWeatherForecastSearched(weatherForecast.result, cd3);
                                }
                            }
                            break;
                    }
                    break;

                case 3: // '\003'
                    // Bus line status travels in msg.what, not arg2.
                    BusLineHolder busLineHolder = (BusLineHolder) msg.obj;

                    if (busLineHolder != null && busLineHolder.listener != null)
                    {
                        // The holder's result is passed only when the status equals 1000; any
                        // other status sends null even if a result was stored. Example: what 1001
                        // calls onBusLineSearched(null, 1001).
                        BusLineResult busLineResult = msg.what != 1000 ? null : busLineHolder.result;
                        busLineHolder.listener.onBusLineSearched(busLineResult, msg.what);
                    }
                    break;

                case 4: // '\004'
                    // District search passes only the result to the listener, with no separate
                    // error code; the result is read from the Bundle key "result".
                    DistrictSearch.OnDistrictSearchListener distSearchListener = (DistrictSearch.OnDistrictSearchListener) msg.obj;
                    if (distSearchListener != null)
                    {
                        Bundle districtbundel = msg.getData();
                        DistrictResult distResult = districtbundel.getParcelable("result");
                        distSearchListener.onDistrictSearched(distResult);
                    }
                    break;

                case 5: // '\005'
                    Inputtips.InputtipsListener inputtipslistener = (Inputtips.InputtipsListener) msg.obj;
                    if (inputtipslistener != null)
                    {
                        // Tips are read from the Bundle only when what equals 1000; for any other
                        // value the listener gets a null list along with that code.
                        ArrayList<Tip> inputtipsarray = msg.what != 1000 ? null : (ArrayList<Tip>) msg.getData().getParcelableArrayList("result");
                        inputtipslistener.onGetInputtips(inputtipsarray, msg.what);
                    }
                    break;

                case 6: // '\006'
                    // POI family: 600 delivers a whole result page through PoiResultHolder, 602 a
                    // single PoiItem through PoiItemHolder; both read the error code from the
                    // Bundle.
                    switch (msg.what)
                    {
                        case 600:
                            PoiResultHolder poiholder = (PoiResultHolder) msg.obj;
                            if (poiholder != null && poiholder.listener != null)
                            {
                                Bundle bundleresult = msg.getData();
                                if (bundleresult != null)
                                {
                                    int cd4 = bundleresult.getInt("errorCode");
                                    poiholder.listener.onPoiSearched(poiholder.result, cd4);
                                }
                            }
                            break;
                        case 602:
                            PoiItemHolder poiitemholder = (PoiItemHolder) msg.obj;
                            if (poiitemholder != null)
                            {
                                // Unlike the 600 case, the listener taken from this holder is not
                                // checked before the call; a null listener raises an exception
                                // that the outer catch logs.
                                PoiSearch.OnPoiSearchListener onpoisealistener = poiitemholder.listener;
                                Bundle bundleresult = msg.getData();
                                if (bundleresult != null)
                                {
                                    int cd4 = bundleresult.getInt("errorCode");
                                    onpoisealistener.onPoiItemSearched(poiitemholder.result, cd4);
                                }
                            }
                            break;
                    }
                    break;

                case 7: // '\007'
                    // Bus station follows the bus line pattern: what is the status, and the result
                    // is passed only when it equals 1000.
                    BusStationHolder busStationHolder = (BusStationHolder) msg.obj;

                    if (busStationHolder != null && busStationHolder.listener != null)
                    {
                        BusStationResult busStationResult = msg.what != 1000 ? null : busStationHolder.result;
                        busStationHolder.listener.onBusStationSearched(busStationResult, msg.what);
                    }
                    break;

                case 8: // '\b'
                case 10: // '\n'
                    // Families 8 and 10 share this branch; obj is a list of listeners and every
                    // one is called in list order, with what as the code. arg1 8 calls
                    // onUserInfoCleared, arg1 10 calls onNearbyInfoUploaded; a null or empty list
                    // calls nothing.
                    List<NearbySearch.NearbyListener> searchcleardatalistener = (List<NearbySearch.NearbyListener>) msg.obj;
                    if (searchcleardatalistener != null && searchcleardatalistener.size() != 0)
                    {
                        for (NearbySearch.NearbyListener clearusercallback : searchcleardatalistener)
                            if (msg.arg1 == 8)
                                clearusercallback.onUserInfoCleared(msg.what);
                            else
                                clearusercallback.onNearbyInfoUploaded(msg.what);

                    }
                    break;

                case 9: // '\t'
                    // Nearby search results reach several listeners through one holder.
                    NearbyHolder nearbyholder = (NearbyHolder) msg.obj;
                    if (nearbyholder != null)
                    {
                        List<NearbySearch.NearbyListener> searchnearbylistener = nearbyholder.listeners;
                        if (searchnearbylistener != null && searchnearbylistener.size() != 0)
                        {
                            // The result is chosen once, so every listener receives the same
                            // object, or null when what is not 1000.
                            NearbySearchResult nearbySearchResult = msg.what != 1000 ? null : nearbyholder.result;
                            for (NearbySearch.NearbyListener nearbysearchcallback : searchnearbylistener)
                                nearbysearchcallback.onNearbyInfoSearched(nearbySearchResult, msg.what);

                        }
                    }
                    break;

                case 12: // '\f'
                    // Cloud results take the error code from arg2; 700 carries a result page, 701
                    // one item's detail.
                    switch (msg.what)
                    {
                        case 700:
                            CloudResultHolder cloudreslutholder = (CloudResultHolder) msg.obj;
                            if (cloudreslutholder != null)
                                cloudreslutholder.listener.onCloudSearched(cloudreslutholder.result, msg.arg2);
                            break;

                        case 701:
                            CloudItemDetailHolder clouditemdetailholder = (CloudItemDetailHolder) msg.obj;
                            if (clouditemdetailholder != null)
                                clouditemdetailholder.listener.onCloudItemDetailSearched(clouditemdetailholder.result, msg.arg2);
                            break;
                    }
                    break;

                case 14: // '\016'
                    // Route POI results pair the result and listener in a holder but read the
                    // error code from the Bundle.
                    RoutePoiHolder routepoiholder = (RoutePoiHolder) msg.obj;
                    if (routepoiholder != null && routepoiholder.listener != null)
                    {
                        Bundle bundle = msg.getData();
                        if (bundle != null)
                        {
                            int cd5 = bundle.getInt("errorCode");
                            routepoiholder.listener.onRoutePoiSearched(routepoiholder.result, cd5);
                        }
                    }
                    break;
                case 16: // '\020'
                    DistanceSearch.OnDistanceSearchListener distancesearchlistener = (DistanceSearch.OnDistanceSearchListener) msg.obj;
                    // Only what 400 is delivered; other what values under this family are dropped.
                    if (distancesearchlistener != null && msg.what == 400)
                    {
                        Bundle distancebundle = msg.getData();
                        if (distancebundle != null)
                        {
                            int cd6 = distancebundle.getInt("errorCode");
                            distancebundle = msg.getData();
                            DistanceResult result = distancebundle.getParcelable("result");
                            distancesearchlistener.onDistanceSearched(result, cd6);
                        }
                    }
                    break;
                // 货车路径规划
                case 17: // '\021'
                    RouteSearch.OnTruckRouteSearchListener truckroutelistener = (RouteSearch.OnTruckRouteSearchListener) msg.obj;
                    // Only what 104 reaches the truck listener; the result and error code come
                    // from the Bundle like the other route cases.
                    if (truckroutelistener != null && msg.what == 104)
                    {
                        Bundle truckroutebundle = msg.getData();
                        if (truckroutebundle != null)
                        {
                            int cd7 = truckroutebundle.getInt("errorCode");
                            truckroutebundle = msg.getData();
                            TruckRouteRestult truckRouteRestult = truckroutebundle.getParcelable("result");
                            truckroutelistener.onTruckRouteSearched(truckRouteRestult, cd7);
                        }
                    }
                    break;

                case 18: // '\022'
                    RouteSearch.OnRoutePlanSearchListener routeplanearchlistener = (RouteSearch.OnRoutePlanSearchListener) msg.obj;
                    // Drive route plan results are accepted only with what 105; the listener type
                    // differs from the one used for arg1 1 route results.
                    if (routeplanearchlistener != null && msg.what == 105)
                    {
                        Bundle routeplanbundle = msg.getData();
                        if (routeplanbundle != null)
                        {
                            int cd8 = routeplanbundle.getInt("errorCode");
                            routeplanbundle = msg.getData();
                            DriveRoutePlanResult result = routeplanbundle.getParcelable("result");
                            routeplanearchlistener.onDriveRoutePlanSearched(result, cd8);
                        }
                    }
                    break;
            }
        }
        catch (Throwable e)
        {
            // The failing message is dropped after logging; its callback is not retried, and later
            // messages are still handled.
            ErrorLogger.logException(e, "MessageHandler", "handleMessage");
        }
    }

    /**
     * Holders let a single msg.obj carry both a typed result and the listener that should get it;
     * the fields are public and start as null, so the sender must fill both before posting.
     */
    public static final class RoutePoiHolder
    {
        public RoutePOISearchResult result;
        public RoutePOISearch.OnRoutePOISearchListener listener;

    }

    /**
     * Forecast and live weather use the same listener type; the separate holder classes and what
     * values 1301 and 1302 are what tell the two callbacks apart.
     */
    public static final class WeatherForecastHolder
    {
        public LocalWeatherForecastResult result;
        public WeatherSearch.OnWeatherSearchListener listener;
    }

    /**
     * Matched by what 1301; handleMessage calls onWeatherLiveSearched with this result and the
     * Bundle's error code.
     */
    public static final class WeatherLiveHolder
    {
        public LocalWeatherLiveResult result;
        public WeatherSearch.OnWeatherSearchListener listener;
    }

    /**
     * Matched by what 701 in the cloud family; the error code for onCloudItemDetailSearched comes
     * from arg2.
     */
    public static final class CloudItemDetailHolder
    {
        public CloudItemDetail result;
        public CloudSearch.OnCloudSearchListener listener;
    }

    /**
     * Matched by what 700 in the cloud family; the holder is checked for null but its listener is
     * not before onCloudSearched runs.
     */
    public static final class CloudResultHolder
    {
        public CloudResult result;
        public CloudSearch.OnCloudSearchListener listener;
    }

    /**
     * Unlike the other holders this one carries a list of listeners; each one receives the same
     * result in list order.
     */
    public static final class NearbyHolder
    {
        public NearbySearchResult result;
        public List<NearbySearch.NearbyListener> listeners;
    }

    /**
     * Cast from obj when what is 201; its result goes to onRegeocodeSearched with arg2 as the
     * code.
     */
    public static final class RegeocodeHolder
    {
        public RegeocodeResult result;
        public GeocodeSearch.OnGeocodeSearchListener listener;
    }

    /**
     * Cast from obj when what is 200; its result goes to onGeocodeSearched with arg2 as the code.
     */
    public static final class GeocodeHolder
    {
        public GeocodeResult result;
        public GeocodeSearch.OnGeocodeSearchListener listener;
    }

    /**
     * Used for what 600; both the holder and its listener are checked before onPoiSearched runs.
     */
    public static final class PoiResultHolder
    {
        public PoiResult result;
        public PoiSearch.OnPoiSearchListener listener;
    }

    /**
     * Used for what 602; the result is a single PoiItem rather than a result page.
     */
    public static final class PoiItemHolder
    {
        public PoiItem result;
        public PoiSearch.OnPoiSearchListener listener;
    }

    /**
     * Used under arg1 7; result is forwarded only when msg.what equals 1000.
     */
    public static final class BusStationHolder
    {
        public BusStationResult result;
        public BusStationSearch.OnBusStationSearchListener listener;
    }

    /**
     * Used under arg1 3; result is forwarded only when msg.what equals 1000, otherwise the
     * listener gets null with that status.
     */
    public static final class BusLineHolder
    {
        public BusLineResult result;
        public BusLineSearch.OnBusLineSearchListener listener;
    }


}
