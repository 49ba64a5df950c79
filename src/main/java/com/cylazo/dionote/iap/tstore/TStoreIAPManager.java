/*
 * Wraps the store's IapPlugin. The constructor gets a plugin in development mode; payment or
 * command requests are then sent through it with a caller's callback, and the bundle each send
 * returns is reduced to a boolean. The payment path also keeps the bundle's code, message and id
 * in fields, and closeIapPlusin calls exit on the plugin.
 */
package com.cylazo.dionote.iap.tstore;

import android.content.Context;
import android.os.Bundle;

import com.cylazo.dionote.iap.tstore.helper.CommandBuilder;
import com.skplanet.dodo.IapPlugin;

public class TStoreIAPManager {

    private static final String API_VER = "1";
    private static final String AID = "YOUR_APP_ID";
    private static final String KEY_AID = "appid";
    private static final String KEY_API_VER = "api_version";
    private static final String KEY_PID = "product_id";
    private static final String METHOD_PARAM = "auth_item";
    private static final String MODE_DEVELOPMENT = "development";
    private static final String MODE_RELEASE = "release";
    private static final String PID = "YOUR_PRODUCT_ID";

    private IapPlugin mIapPlugin = null;
    private String mRequestParam = KEY_AID + "=" + AID + "&" + KEY_PID + "=" + PID + "&KEY_API_VER=" + API_VER;

    private Context mContext = null;

    private CommandBuilder mBuilder = new CommandBuilder();

    private String mRequestCode;
    private String mRequestMessage;
    private String mRequestID;

    public TStoreIAPManager(Context context) {
        mContext = context;
        // Called here so mIapPlugin is set before any request method uses it.
        initIapPlugin(context);
    }

    public void initIapPlugin(Context context) {
        mIapPlugin = IapPlugin.getPlugin(context, MODE_DEVELOPMENT);
    }

    public void closeIapPlusin() {
        // Relies on initIapPlugin having run, which the constructor ensures.
        mIapPlugin.exit();
    }

    public boolean requestUpgradePremium(IapPlugin.RequestCallback listener) {
        boolean isSuccess = false;

        Bundle resultBundle = mIapPlugin.sendPaymentRequest(mRequestParam, listener);

        if (resultBundle != null) {
            // These fields are overwritten only when a bundle comes back; a null bundle leaves the
            // previous request's values in place.
            this.mRequestCode = resultBundle.getString("req.rescode");
            mRequestMessage = resultBundle.getString("req.resmsg");
            mRequestID = resultBundle.getString("req.id");
            // Success needs no result code and a non-empty request id: rescode null with id "abc"
            // gives true, while any rescode, or an empty id, gives false.
            isSuccess = (this.mRequestCode == null && mRequestID != null && !mRequestID.isEmpty()) ? true : false;
        }
        else {
            isSuccess = false;
        }

        return isSuccess;
    }

    public boolean requestCommand(IapPlugin.RequestCallback listener) {
        boolean isSuccess = false;

        // The command body comes from CommandBuilder.authItem with the fixed app and product ids,
        // not from mRequestParam.
        String params = makeRequest();

        Bundle resultBundle = mIapPlugin.sendCommandRequest(params, listener);
        if (resultBundle != null) {
            String rid = resultBundle.getString("req.id");
            // Only the request id is checked; any result code in the bundle is ignored, and
            // nothing is stored in fields.
            isSuccess = (rid != null && !rid.isEmpty()) ? true : false;
        }
        else {
            isSuccess = false;
        }

        return isSuccess;
    }

    public IapPlugin getIpaPlugin() {
        return mIapPlugin;
    }

    private String makeRequest() {
        return mBuilder.authItem(AID, PID);
    }

    public static String getLinkAID() {
        // Replaces the first two characters of AID with "00" and keeps the rest; an AID shorter
        // than two characters would make substring throw.
        return "00" + AID.substring(2);
    }
}
