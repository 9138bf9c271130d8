/*
 * Wraps the Wilddog SDK to read, watch and update an app's cloud data: user fields, orders, driver
 * records and geo-indexed driver positions. getInstance builds or reuses one shared controller,
 * refreshes its Context and initializes the SDK before any query runs. Each query method builds a
 * slash-joined path from a root constant or argument plus ids, then attaches a one-shot listener,
 * a continuing listener or a WildGeo radius query. Every method overwrites the shared
 * syncReference field, so it always holds the reference from the latest call only.
 */
package com.vellalor.client.tools;

import android.content.Context;

import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogSync;
import com.wilddog.wilddogcore.WilddogApp;
import com.wilddog.wilddogcore.WilddogOptions;
import com.wilddog.wildgeo.GeoLocation;
import com.wilddog.wildgeo.GeoQuery;
import com.wilddog.wildgeo.GeoQueryEventListener;
import com.wilddog.wildgeo.WildGeo;

import java.util.Map;

public class WilddogController {

	/**
	 * Sync URL that getWilddog passes to the SDK options builder.
	 */
	public static final String Wilddog_URL = "https://sync-app.example/";

	private static final String Wilddog_befsuf = "";
	/**
	 * Appended to each online, busy and route node name below, so all these geo nodes share one
	 * suffix while the plain record roots use Wilddog_befsuf instead.
	 */
	private static final String Wilddog_suf = "_baichuantong";
	
	public static final String Wilddoginfo = ".info/connected";
	
	public static final String WilddogUsers = "users" + Wilddog_befsuf;
	
	public static final String WilddogDrivers = "drivers" + Wilddog_befsuf;
	public static final String Drivers_Online = "drivers_online"+Wilddog_suf;
	public static final String Drivers_Busy = "drivers_busy"+Wilddog_suf;
	
	
	public static final String WilddogKnight = "knights" + Wilddog_befsuf;
	public static final String Knight_Online = "knights_online"+Wilddog_suf;
	public static final String Knight_Busy = "knights_busy"+Wilddog_suf;
	
	public static final String WilddogCars = "cardrivers" + Wilddog_befsuf;
	/**
	 * Root for queryOnlineCityCar, which adds one child per line id and runs its geo query there.
	 */
	public static final String Carroute_Online = "cardrivers_online_route"+Wilddog_suf;
	public static final String Cars_Online = "cardrivers_online"+Wilddog_suf;
	public static final String Cars_Busy = "cardrivers_busy"+Wilddog_suf;
	
	/**
	 * Order roots meant for the WilddogOrd parameter of the order methods, which append "/" and an
	 * order id.
	 */
	public static final String WilddogDriverOrd = "orders" + Wilddog_befsuf;
	public static final String WilddogKnightOrd = "knight_orders" + Wilddog_befsuf;
	public static final String WilddogCarsOrd = "car_orders" + Wilddog_befsuf;
	
	
	
	
	
	
	

	private String Tag = "WilddogController";
	private Context context = null;
	
	
	
	

	/**
	 * Shared by all methods and replaced on each call, so it is only meaningful right after the
	 * call that set it; callers should keep the returned reference instead.
	 */
	private SyncReference syncReference;





	public WilddogController(Context context) {
		this.context = context;
	}
	
	
	private static WilddogController wilddogController = null;

	/**
	 * Lazily creates the single shared controller; later calls swap in the new Context. getWilddog
	 * runs on every call, not only the first, and its Exception propagates to the caller.
	 */
	public static WilddogController getInstance(Context context) throws Exception {

		if (wilddogController == null) {

			wilddogController = new WilddogController(context);
		} else {
			wilddogController.context = context;
		}

		wilddogController.getWilddog();


		return wilddogController;

	}

	/**
	 * Builds options with the fixed sync URL, initializes the app for the current Context and
	 * takes the root reference. Any exception during setup is replaced by a new Exception with a
	 * fixed message, so the original cause is not carried along.
	 */
	public void getWilddog() throws Exception {

		try {
			WilddogOptions options = new WilddogOptions.Builder().setSyncUrl(Wilddog_URL).build();
			WilddogApp.initializeApp(context, options);

			syncReference = WilddogSync.getInstance().getReference();
		} catch (Exception e) {

			throw new Exception("UserData is no");
		}

	}

	/**
	 * 获取野狗用户字段数据
	 * @param userid
	 * @param lisvalue
	 * @param valueEventListener
	 * @return
	 */
	public SyncReference addUserValuelisvalue(String userid, String lisvalue, ValueEventListener valueEventListener) {

		// For example, userid "7" and lisvalue "name" give the path "users" + Wilddog_befsuf +
		// "/7/name"; the listener fires now and again on every change.
		syncReference = WilddogSync.getInstance().getReference(WilddogUsers + "/" + userid + "/" + lisvalue);
		syncReference.addValueEventListener(valueEventListener);
		return syncReference;
	}
	

	/**
	 * 更新订单
	 * @param WilddogOrd 订单路径
	 * @param order_id 订单id
	 * @param ordermap 更新的订单数据
	 */
	public void updatafreshOrder(String WilddogOrd,String order_id, Map<String,Object> ordermap){

		syncReference = WilddogSync.getInstance().getReference(WilddogOrd+"/" + order_id);
		// updateChildren writes only the keys present in ordermap under the order node; other
		// fields of the order stay as they are.
		syncReference.updateChildren(ordermap);
	}
	
	/**
	 * 设置订单监听，返回监听ER
	 * @param WilddogOrd
	 * @param order_id
	 * @param valueEventListener
	 * @return
	 */
	public SyncReference setOrderlistener(String WilddogOrd,String order_id, ValueEventListener valueEventListener){

		syncReference = WilddogSync.getInstance().getReference(WilddogOrd+"/" + order_id);
		// A continuing listener: it fires with the current order value and again on each change
		// until removed from the returned reference.
		syncReference.addValueEventListener(valueEventListener);
		
		return syncReference;
	}
	/**
	 * 设置订单某个字段的值变换监听
	 * @param WilddogOrd
	 * @param order_id
	 * @param child
	 * @param valueEventListener
	 * @return
	 */
	public SyncReference setOrdervaluelistener(String WilddogOrd,String order_id,String child, ValueEventListener valueEventListener){

		// For example, "orders", "42" and "status" give "orders/42/status", so only changes to
		// that one field reach the listener.
		syncReference = WilddogSync.getInstance().getReference(WilddogOrd+"/" + order_id + "/" + child);
		syncReference.addValueEventListener(valueEventListener);
		return syncReference;
	}
	
	
	/**
	 * 查询一次订单值变换
	 * @param WilddogOrd
	 * @param order_id
	 * @param valueEventListener
	 */
	public void queryOrderlistener(String WilddogOrd, String order_id,ValueEventListener valueEventListener){
		
		syncReference = WilddogSync.getInstance().getReference(WilddogOrd+"/" + order_id);
		// A one-shot read: the listener gets the current order value once and is then dropped, so
		// nothing needs to be removed.
		syncReference.addListenerForSingleValueEvent(valueEventListener);
	}
	
	/**
	 * 查询一次所传字段值
	 * @param WilddogOrd 订单路径
	 * @param order_id 订单id
	 * @param child 字段
	 * @param valueEventListener
	 */
	public void queryOrdervalue(String WilddogOrd, String order_id,String child,ValueEventListener valueEventListener){
		
		syncReference = WilddogSync.getInstance().getReference(WilddogOrd+"/" + order_id + "/" + child);
		syncReference.addListenerForSingleValueEvent(valueEventListener);
	}
	
	
	
	
	
	/**
	 * 查询一次单个司机的值
	 * @param WilddogDriver 司机路径
	 * @param driver_id
	 * @param valueEventListener
	 */
	public void queryDriver(String WilddogDriver,String driver_id, ValueEventListener valueEventListener){

		 syncReference = WilddogSync.getInstance().getReference(WilddogDriver + "/" + driver_id);
		 // One-shot read of the whole driver node at WilddogDriver/driver_id.
		 syncReference.addListenerForSingleValueEvent(valueEventListener);
	}
	/**
	 * 查询司机某个字段变换
	 * @param driver_id
	 * @param lisvalue 子目录
	 * @param valueEventListener
	 */
	public void setdriverSinglelisvalue(String WilddogDriver,String driver_id, String lisvalue,ValueEventListener valueEventListener){
		 syncReference = WilddogSync.getInstance().getReference(WilddogDriver + "/" + driver_id + "/" + lisvalue);
		 // Although this reads a single field, it uses a one-shot listener, so it reports the
		 // current value once and does not follow later changes.
		 syncReference.addListenerForSingleValueEvent(valueEventListener);
	}
	
	public GeoQuery queryOnlineCityCar(double latitude,double longitude, String lineid,int search_radius, GeoQueryEventListener geoQueryEventListener){
		
		// 在运营线路的周边查找车源

		LogUtil.showELog("queryOnlineCityCar", Carroute_Online+"/"+lineid);

		// The search runs only under one line's node, so drivers stored under other line ids never
		// appear in the results.
		syncReference = WilddogSync.getInstance().getReference(Carroute_Online+"/"+lineid);
		WildGeo wildgeo = new WildGeo(syncReference);
		// search_radius is an int widened to double here; the query centre is the given latitude
		// and longitude.
		GeoQuery geoQuery = wildgeo.queryAtLocation(new GeoLocation(latitude, longitude), search_radius);

		geoQuery.addGeoQueryEventListener(geoQueryEventListener);

		return geoQuery;
	}
	
	/**
	 * Same radius search as queryOnlineCityCar but over any root passed in WilddogOnline; the
	 * caller owns the returned GeoQuery and its listener.
	 */
	public GeoQuery queryOnlineDrivers(String WilddogOnline,double latitude,double longitude,int radius, GeoQueryEventListener geoQueryEventListener){
		
		syncReference = WilddogSync.getInstance().getReference(WilddogOnline);
		WildGeo wildgeo = new WildGeo(syncReference);
		 GeoQuery geoQuery = wildgeo.queryAtLocation(new GeoLocation(latitude, longitude), radius);
		 
		 geoQuery.addGeoQueryEventListener(geoQueryEventListener);
		 
		 return geoQuery;
	}

	/**
	 * 查询司机当前位置
	 * @param WilddogOnline 野狗目录
	 * @param driver_id 司机id
	 */
	public void queryOnlineDriverloc(String WilddogOnline, String driver_id, ValueEventListener valueEventListener) {

		// Reads only the "l" child of the driver entry, so the listener receives that node rather
		// than the whole driver record, and receives it once.
		syncReference = WilddogSync.getInstance().getReference(WilddogOnline + "/" + driver_id + "/l");
		syncReference.addListenerForSingleValueEvent(valueEventListener);

	}

	/**
	 * 设置监听一个特定的司机当前坐标
	 * @param WilddogOnline 野狗目录
	 * @param driver_id 司机id
	 * @param valueEventListener
	 * @return
	 */
	public SyncReference setOnlineDriverloc(String WilddogOnline, String driver_id, ValueEventListener valueEventListener) {
		// Same "l" path as queryOnlineDriverloc, but the listener keeps firing as the position
		// changes until removed from the returned reference.
		syncReference = WilddogSync.getInstance().getReference(WilddogOnline + "/" + driver_id + "/l");
		syncReference.addValueEventListener(valueEventListener);
		return syncReference;
	}

	/**
	 * 实时监听忙碌的司机，半径20
	 * @param WilddogBusy 忙碌司机在野狗的位置
	 * @param latitude 乘客上车地点纬度
	 * @param longitude 乘客上车地点经度
	 * @return
	 */
	public GeoQuery queryBusyDrivers(String WilddogBusy,double latitude,double longitude, GeoQueryEventListener geoQueryEventListener){

		syncReference = WilddogSync.getInstance().getReference(WilddogBusy);
		WildGeo wildgeo = new WildGeo(syncReference);
		// Radius is fixed at 20.0, in the unit queryAtLocation uses; unlike queryOnlineDrivers the
		// caller cannot change it.
		GeoQuery geoQuery = wildgeo.queryAtLocation(new GeoLocation(latitude, longitude), 20.0);

		geoQuery.addGeoQueryEventListener(geoQueryEventListener);

		return geoQuery;
	}

	/**
	 * 查询忙碌司机当前位置
	 * @param WilddogBusy 野狗目录
	 * @param driver_id 司机id
	 */
	public void queryBusyDriverloc(String WilddogBusy, String driver_id, ValueEventListener valueEventListener) {

		// One-shot read of the busy driver's "l" child, mirroring queryOnlineDriverloc for the
		// busy root.
		syncReference = WilddogSync.getInstance().getReference(WilddogBusy + "/" + driver_id + "/l");
		syncReference.addListenerForSingleValueEvent(valueEventListener);

	}

	/**
	 * 设置监听一个特定的司机当前坐标
	 * @param WilddogBusy 野狗目录
	 * @param driver_id 司机id
	 * @param valueEventListener
	 * @return
	 */
	public SyncReference setBusyDriverloc(String WilddogBusy, String driver_id, ValueEventListener valueEventListener) {
		// Continuing watch on the busy driver's "l" child; detach the listener from the returned
		// reference when tracking ends.
		syncReference = WilddogSync.getInstance().getReference(WilddogBusy + "/" + driver_id + "/l");
		syncReference.addValueEventListener(valueEventListener);
		return syncReference;
	}

}
