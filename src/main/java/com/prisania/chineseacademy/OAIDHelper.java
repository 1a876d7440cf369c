/*
 * Fetches the device OAID through MdidSdkHelper and reports it, along with log text, to a
 * GetOAIDCallback. Initialize builds a fresh instance, whose constructor loads the native library,
 * then runs getDeviceIds. getDeviceIds initializes the certificate, sets a 3000 ms global timeout
 * and calls InitSdk with this object as the listener. Failure codes pass an empty IdSupplierImpl
 * straight into onSupport so the callback still hears back. For the async and sync codes, the
 * result is expected through the listener. The start and end timestamps are static fields, shared
 * across instances.
 */
package com.prisania.chineseacademy;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class OAIDHelper implements IIdentifierListener {
    /**
     * Holds the instance from the latest Initialize call; each call replaces it.
     */
    private static OAIDHelper _instance;
    private static String _unityGameObjectName = "OAIDHelperListener";
    private static String _unityLogMethod = "LogMethod";
    private static String _unityUpdateIdsMethod = "UpdateIdsMethod";
    private static long _startTimeNanos;
    private static long _endTimeNanos;
    private boolean _isLogOn;
    private boolean _isCertInit = false;
    private GetOAIDCallback _callback;

    public OAIDHelper(boolean isLogOn, GetOAIDCallback callback) {
        super();
        _callback = callback;
        _isLogOn = isLogOn;
        // This runs after _callback and _isLogOn are assigned because loadLibrary reports failures
        // through LogError, which calls the callback.
        this.loadLibrary("msaoaidsec");
    }

    public static void Initialize(boolean isLogOn, String cert, GetOAIDCallback callback){
        _instance = new OAIDHelper(isLogOn, callback);
        _instance.getDeviceIds(UnityPlayer.currentActivity,cert, true, false, false);
    }

    private void getDeviceIds(Context cxt, String cert, boolean getOaid, boolean getVaid, boolean getAaid) {
        //getOaid 是否获取OAID
        //getVAID 是否获取VAID，开发者模式相关
        //getAAID 是否获取AAID，开发者模式相关
        int _errorCode=0;
        // _isCertInit starts false on every new instance, and Initialize always creates a new one,
        // so each Initialize call sends the certificate to InitCert again.
        if(!_isCertInit){
            try {
                _startTimeNanos= System.nanoTime();
                Log("cert from oss:\n"+cert);
                _isCertInit = MdidSdkHelper.InitCert(cxt, cert);
            } catch (Error e) {
                LogError(e.toString());
            }
            // A failed certificate does not stop the flow; InitSdk still runs, and its return code
            // decides what the callback receives.
            if (!_isCertInit) {
                Log( "getDeviceIds: cert init failed");
            }
        }
        try {
            MdidSdkHelper.setGlobalTimeout(3000L);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // An Error thrown by InitSdk counts as an SDK call error, so the callback still gets a
            // result.
            _errorCode = MdidSdkHelper.InitSdk(cxt, _isLogOn, getOaid, getVaid, getAaid, this);
        } catch (Error e) {
            e.printStackTrace();
            _errorCode = 1008615;
        } finally {
            // The logged duration uses the static _endTimeNanos, which only onSupport writes.
            Log("Time Consume:"+(_endTimeNanos-_startTimeNanos));
        }
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // Each failure code passes an empty IdSupplierImpl to onSupport so OnGetResult is still
        // called. The async and sync codes make no such call here, and an unknown code gets no
        // result from this method.
        if (_errorCode == 1008616) {
            Log( "cert not init or check not pass");onSupport(idSupplier);
        } else if (_errorCode == 1008612) {
            Log( "device not supported");onSupport(idSupplier);
        } else if (_errorCode == 1008613) {
            Log( "failed to load config file");onSupport(idSupplier);
        } else if (_errorCode == 1008611) {
            Log( "manufacturer not supported");onSupport(idSupplier);
        } else if (_errorCode == 1008615) {
            Log( "sdk call error");onSupport(idSupplier);
        } else if (_errorCode == 1008614) {
            Log( "result delay (async)");
        } else if (_errorCode == 1008610) {
            Log( "result ok (sync)");
        } else {
            Log( "getDeviceIds: unknown code: " + _errorCode);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier returns early without calling OnGetResult.
        if (idSupplier == null) {
            LogError( "onSupport: supplier is null" );
            return;
        }
        boolean support = idSupplier.isSupported();
        boolean limit = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        // The detailed id text is only built when logging is on; Log checks the same flag again.
        if (_isLogOn) {
            String ids = "support: " + (support ? "true" : "false") + "\n"
                    + "limit: " + (limit ? "true" : "false") + "\n"
                    + "OAID: " + oaid + "\n"
                    + "VAID: " + vaid + "\n"
                    + "AAID: " + aaid + "\n";
            Log( "onSupport: ids: \n" + ids );
        }
        _endTimeNanos = System.nanoTime();
        // Only the OAID is forwarded to the callback; the support, limit, VAID and AAID values are
        // read only for the log text.
        _callback.OnGetResult(oaid);
    }

    private void loadLibrary(String name) {
        Class<?> sysCls = null;
        try {
            sysCls = Class.forName("android.os.SystemProperties");
            Method get = sysCls.getMethod("get", String.class, String.class);
            get.invoke(sysCls, "ro.product.cpu.abi", "");
            System.loadLibrary(name);
        } catch (Throwable e) {
            LogError( e.toString() );
        }
    }

    /**
     * Log is gated on _isLogOn, while LogError always reaches the callback and logcat, so errors
     * still show with logging off.
     */
    private void Log(String msg) {
        if (_isLogOn) {
            _callback.LogCallback( msg );
            Log.d( "OAIDHelper", msg);
        }
    }

    private void LogError(String msg) {
        _callback.LogCallback( msg );
        Log.e( "OAIDHelper", msg);
    }
}
