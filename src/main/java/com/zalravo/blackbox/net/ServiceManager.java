/*
 * Sends POST requests through JsonHandler and returns the parsed ResultVo, turning every failure
 * into a YWMException with a localized message. All public overloads fill in nulls and a timeout
 * of -1, then call the six-argument postRequest. That method checks connectivity, builds the
 * handler, runs the request and maps exceptions by type.
 */
package com.zalravo.blackbox.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.exception.YWMException;
import com.zalravo.blackbox.vo.ResultVo;
import com.zalravo.blackbox.vo.type.RequestMethod;
import com.zalravo.blackbox.vo.type.RequestType;
import com.zalravo.blackbox.vo.type.RouteType;

import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class ServiceManager {

    private static int authRetryCount = 0;
    private static int MAX_AUTH_RETRY_COUNT = 3;

    private Context context;
    private Handler handler;
    private final YWMLog logger = new YWMLog(ServiceManager.class);


    public ServiceManager(Context context) {
        this.context = context;
    }

    public ServiceManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public ResultVo postRequest(RouteType route, String address,
                                RequestType requestType, int actionTimeoutSeconds)
            throws YWMException {
        return postRequest(route, address, null, null, requestType, actionTimeoutSeconds);
    }

    public ResultVo postRequest(RouteType route, String address,
                                RequestType requestType)
            throws YWMException {
        // Passing -1 keeps the Client's own connection timeout, because only positive values are
        // applied.
        return postRequest(route, address, null, null, requestType, -1);
    }

    public ResultVo postRequest(RouteType route, String address,
                                Map<String, Object> objectParams, RequestType requestType)
            throws YWMException {
        return postRequest(route, address, objectParams, null, requestType, -1);
    }

    public ResultVo postRequest(RouteType route, String address,
                                String jsonString, RequestType requestType)
            throws YWMException {
        return postRequest(route, address, null, jsonString, requestType, -1);
    }

    public ResultVo postRequest(RouteType route, String address,
                                String jsonString, RequestType requestType, int actionTimeoutSeconds)
            throws YWMException {
        return postRequest(route, address, null, jsonString, requestType, actionTimeoutSeconds);
    }

    /**
     * A new JsonHandler is built per call, so no parameters or body carry over between requests.
     */
    public ResultVo postRequest(RouteType route, String address,
                                Map<String, Object> objectParams, String jsonString,
                                RequestType requestType, int actionTimeoutSeconds) throws YWMException {

        // Fails before any handler or connection is created when Common reports no network.
        if(!Common.isNetworkAvailable(context)) {
            throw new YWMException(
                    AndroidUtil.getString(context, R.string.ywm_error_message_for_network_is_unavailable),
                    new Exception("Network is not available!"));
        }
        try {
            JsonHandler jsonHandler = new JsonHandler(context, route, address, jsonString);
            // Zero and negative values are ignored; 15 sets a 15000 ms connection timeout.
            if (actionTimeoutSeconds > 0) {
                jsonHandler.setConnectionTimeoutSeconds(actionTimeoutSeconds);
            }

            // Object parameters are sent only for JSON requests; for any other RequestType the map
            // is dropped without error.
            if(objectParams != null && requestType == RequestType.JSON) {
                jsonHandler.addObjectParams(objectParams);
            }

            // Non-200 responses or an empty body make execute throw, which the generic catch below
            // wraps.
            ResultVo result = (ResultVo) jsonHandler.execute(RequestMethod.POST,
                    requestType, ResultVo.class);
            // Gson can yield null, for example from a JSON body of null, so this guard keeps the
            // method from returning null.
            if (result != null) {
                return result;
            } else {
                throw new YWMException(
                        AndroidUtil.getString(context, R.string.ywm_error_message_for_data_is_null),
                        new Exception("ResultVo must be not null!"));
            }
        } catch (ConnectTimeoutException e) {
            throw new YWMException(
                    AndroidUtil.getString(context, R.string.ywm_error_message_for_service_unavailable), e);
        } catch (HttpHostConnectException e) {
            throw new YWMException(
                    AndroidUtil.getString(context, R.string.ywm_error_message_for_service_unavailable), e);
        } catch (UnknownHostException e) {
            throw new YWMException(
                    AndroidUtil.getString(context, R.string.ywm_error_message_for_network_is_unavailable), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new YWMException(
                    AndroidUtil.getString(context, R.string.ywm_error_message_for_service_unavailable), e);
        }
    }

    /**
     * Casts the context to Activity, so this needs a ServiceManager built from an Activity, and
     * posts a short service-unavailable toast on the UI thread.
     */
    private void toast(int resId) {
        Activity activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Common.toast(context, AndroidUtil.getString(context,
                        R.string.ywm_error_message_for_service_unavailable),
                        Toast.LENGTH_SHORT);
            }
        });
    }
}
